package com.talnobex.common;

import java.util.List;

/**
 * Events of a native feed ad request made by the app.
 */
public interface XAdNativePotListener {
    void onAdRequest();

    void onNativepresent(List<NativeWmResponse> responses);

    void onNoAD(String error);
}
