/*
 * Supplies the device OAID through one shared MiitHelper that is created on the first getMiitID
 * call. That call loads the MIIT library, builds the helper with a callback that stores the OAID
 * in miitId, and starts the request. Each call returns miitId as it stands, which is null until
 * the callback runs.
 */
package com.talnobex.miit;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.JLibrary;

public class MiitHelperFactory {
    private static MiitHelper mSingleInstance = null;
    private static String miitId;

    public static String getMiitID(Context context) {
        try {
            if (mSingleInstance == null) {
                JLibrary.InitEntry(context);

                // The second null check under the lock stops concurrent first callers from
                // building two helpers.
                synchronized (MiitHelper.class) {
                    if (mSingleInstance == null) {
                        mSingleInstance = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                            @Override
                            public void OnIdsAvalid(@NonNull String oaid) {
                                miitId = oaid;
                                Log.d("WMiitHelper", "miitId----" + miitId);
                            }
                        });
                        mSingleInstance.getDeviceIds(context);
                    }
                }
            }
        } catch (Throwable e) {
        }

        return miitId;
    }
}
