// Stand-in for the OAID device-id SDK (not served by any registry): its entry, which keeps the
// context it was started with.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static Context context;

    public static void InitEntry(Context ctx) {
        context = ctx;
    }
}
