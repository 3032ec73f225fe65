/*
 * Stand-in for Qualcomm's remote-SIM client service, a vendor part not rebuilt here: it takes the
 * disableVSIM request and logs it.
 */
package com.qualcomm.uimremoteclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class UimRemoteClientService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("disableVSIM", false)) {
            Log.i("UimRemoteClientService", "disable virtual SIM");
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
