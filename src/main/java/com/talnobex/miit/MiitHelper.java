/*
 * Reads the device OAID through the MIIT MdidSdk and passes it to an AppIdsUpdater callback.
 * getDeviceIds starts the SDK through MdidSdkHelper.InitSdk with this object as the
 * IIdentifierListener. The SDK then calls OnSupport with an IdSupplier, from which the OAID is
 * read before the supplier is shut down and the value is handed to the callback.
 */
package com.talnobex.miit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String oaid);
    }


    private AppIdsUpdater _listener = null;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    private int CallFromReflect(Context cxt) {
        int errCode = 0;
        try {
            // Any Throwable here leaves the returned code at 0.
            errCode = MdidSdkHelper.InitSdk(cxt, true, this);
        } catch (Throwable e) {
        }
        return errCode;
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier this call returns without notifying the callback.
        if (_supplier == null) {
            return;
        }
        String oaid = "";
        try {
            oaid = _supplier.getOAID();
            _supplier.shutDown();

            if (_listener != null) {
                _listener.OnIdsAvalid(oaid);
            }
        } catch (Throwable e) {
        }

    }

    public void getDeviceIds(Context cxt) {

        try {
            this.CallFromReflect(cxt);
        } catch (Throwable e) {
        }

    }

}
