/*
 * Page indicator contract: accepts a tab click listener and reports the initially selected
 * position.
 */
package com.welvizo.lollipopmr.acommon.interfaces;

public interface ViewPageIndicatorInterface {
    /**
     * 设置点击时触发事件
     */
    void setOnIndicatorClickListener(OnViewPageIndicatorClickListener listener);

    /**
     * 默认选中哪个
     */
    int getDefaultSelectedPosition();
}
