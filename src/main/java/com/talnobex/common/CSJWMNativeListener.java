package com.talnobex.common;

import java.util.List;

/**
 * Receives the feed ads of a native request.
 */
public interface CSJWMNativeListener {
    void onNativepresent(List<NativeWmResponse> responses);
}
