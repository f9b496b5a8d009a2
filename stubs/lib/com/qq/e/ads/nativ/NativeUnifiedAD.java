// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): the unified self-render ad loader.
package com.qq.e.ads.nativ;

import android.app.Activity;

import com.qq.e.comm.Placeholder;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Activity activity, String appId, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        Placeholder.answer(posId, listener::onNoAD, () -> {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new NativeUnifiedADData(i));
            listener.onADLoaded(ads);
        });
    }
}
