package com.dralarix.fusionsdk;

/**
 * 模板页面中的点击
 */
public interface AdClickListener {
    void onAdClicked();
}
