// Stand-in for the OAID device-id SDK (not served by any registry). This device offers no OAID, so
// the listener hears "not supported" with no ids, and the answer is the not-supported code.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    static final int DEVICE_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) listener.OnSupport(false, null);
        return DEVICE_NOT_SUPPORTED;
    }
}
