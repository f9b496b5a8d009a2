// Stand-in for the OAID device-id SDK (not served by any registry). This device offers an OAID, made
// once for it and kept in its own preferences, so it stays the same across restarts; the listener is
// handed it through a supplier at once, and the answer is the success code.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    static final int INIT_OK = 0;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences store = context.getSharedPreferences("miitmdid", Context.MODE_PRIVATE);
        String oaid = store.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            store.edit().putString("oaid", oaid).apply();
        }
        if (listener != null) listener.OnSupport(true, new DeviceIds(oaid));
        return INIT_OK;
    }

    /** The ids of this device, until shutDown ends the supplier. */
    static class DeviceIds implements IdSupplier {
        private String oaid;

        DeviceIds(String oaid) {
            this.oaid = oaid;
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public void shutDown() {
            oaid = null;
        }
    }
}
