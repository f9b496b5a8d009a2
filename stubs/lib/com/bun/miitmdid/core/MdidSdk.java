// Stand-in for the OAID device-id SDK (not served by any registry): as MdidSdkHelper, this device
// offers its OAID.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {
    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.InitSdk(context, false, listener);
    }
}
