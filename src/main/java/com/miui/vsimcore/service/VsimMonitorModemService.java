/*
 * On creation the service registers its handler with RadioStateCompat. When a radio-not-available
 * message arrives, the handler logs it and has CommandsInterfaceCompat send its broadcast. The
 * service does nothing on bind.
 */
package com.miui.vsimcore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.miui.vsimcore.utils.CommandsInterfaceCompat;
import com.miui.vsimcore.utils.RadioStateCompat;

/**
 * Watches each slot's radio while the app runs before O, and tells the virtual SIM app when a
 * modem goes away.
 */
public class VsimMonitorModemService extends Service {
    private static final String TAG = "VSC-VsimMonitorModemService";

    /**
     * A Handler built without a looper uses the one of the thread that creates the service, so
     * messages run there. Any message other than radio not available is dropped, including the
     * radio-available event.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RadioStateCompat.EVENT_RADIO_NOT_AVAILABLE) {
                Log.i(TAG, "radio not available");
                CommandsInterfaceCompat.getInstance().sendBroadCast();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
        RadioStateCompat.getInstance().registerForRadioState(mHandler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can be started but not bound.
        return null;
    }
}
