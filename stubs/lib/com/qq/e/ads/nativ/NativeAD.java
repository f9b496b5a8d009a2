// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): the old self-render ad loader; it fills with placeholder data
// (title "Placeholder ad n", no images).
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.view.View;

import com.qq.e.comm.Placeholder;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads are answered by Placeholder on the main thread rather than by a server, and a filled load
 * gives at least one ad, even for a count of zero.
 */
public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }

    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        Placeholder.answer(posId, listener::onNoAD, () -> {
            List<NativeADDataRef> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new Data(i));
            listener.onADLoaded(ads);
        });
    }

    static final class Data implements NativeADDataRef {
        private final int index;

        Data(int index) {
            this.index = index;
        }

        @Override public String getTitle() { return "Placeholder ad " + (index + 1); }
        @Override public String getDesc() { return "A placeholder ad"; }
        @Override public String getIconUrl() { return null; }
        @Override public String getImgUrl() { return null; }
        @Override public List<String> getImgList() { return Collections.emptyList(); }
        @Override public int getAdPatternType() { return 1; }
        @Override public int getPictureWidth() { return 0; }
        @Override public int getPictureHeight() { return 0; }
        /**
         * Both are empty in this stub, so the exposures and clicks the app reports go nowhere; the
         * real SDK records them.
         */
        @Override public void onExposured(View view) { }
        @Override public void onClicked(View view) { }
    }
}
