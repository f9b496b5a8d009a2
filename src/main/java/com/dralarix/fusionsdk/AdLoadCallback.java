package com.dralarix.fusionsdk;

import java.util.List;

/**
 * 广告位配置回调：按优先级分组的配置，或请求失败
 */
public interface AdLoadCallback {
    void onSuccess(List<List<AdConfig>> configs);

    void onFailure(int code, String msg);
}
