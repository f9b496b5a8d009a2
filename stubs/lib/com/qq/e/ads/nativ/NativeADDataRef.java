// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): an old-API self-render ad's data; the app reports its exposure and click.
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.List;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    List<String> getImgList();

    int getAdPatternType();

    int getPictureWidth();

    int getPictureHeight();

    void onExposured(View view);

    void onClicked(View view);
}
