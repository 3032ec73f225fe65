/*
 * Application class that stores itself as a process-wide singleton and sets up modem monitoring
 * based on which process it runs in. In the app's own process it starts VsimMonitorModemService,
 * but only on releases before O. In the phone process it queues a message for one minute later;
 * the handler then registers for modem reset through CommandsInterfaceCompat and stops that same
 * service. The process name is read from /proc/<pid>/cmdline, and getInstance works only after
 * attachBaseContext has stored the instance.
 */
package com.miui.vsimcore.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.miui.vsimcore.service.VsimMonitorModemService;
import com.miui.vsimcore.utils.CommandsInterfaceCompat;
import com.miui.vsimcore.utils.VersionManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class VsimCoreApp extends Application {
    private static final String TAG = "VSC-VsimCoreApp";
    private static final int MSG_MODEM_RESET_REGISTER = 1;
    private static final String PHONE_PROCESS_NAME = "com.android.phone";
    protected static VsimCoreApp sMe;
    private String appID = "YOUR_APP_ID";
    private String appKey = "YOUR_APP_KEY";
    private Handler mHandler;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The instance is stored here rather than in onCreate because Android creates content
        // providers between attachBaseContext and Application.onCreate, and providers in this app
        // call getInstance.
        sMe = this;
        Log.i(TAG, "attachBaseContext");
    }
    /**
     * Throws IllegalStateException instead of returning null when called before attachBaseContext
     * has run in this process.
     */
    public static VsimCoreApp getInstance(){
        if(null == sMe){
            throw new IllegalStateException("No VsimCoreApp here!");
        }
        return sMe;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String sProcess = getProcessName();
        Log.d(TAG, "onCreate: processName=" + sProcess);
        if ((sProcess != null && !TextUtils.isEmpty(sProcess))
                && sProcess.equals(getPackageName())) {
            Intent intent = new Intent(this, VsimMonitorModemService.class);
            if (!VersionManager.isOorLater()) {
                startService(intent);
            }
        }
        // The handler is created in every process, but a message is queued only in the phone
        // process. Because onCreate runs on the main thread, the no-argument Handler binds to the
        // main looper.
        initHandler();
        if ((sProcess != null && !TextUtils.isEmpty(sProcess))
                && sProcess.equals(PHONE_PROCESS_NAME)) {
            // 1 * 60 * 1000 gives 60,000 ms, so the registration runs one minute after the phone
            // process starts.
            mHandler.sendEmptyMessageDelayed(MSG_MODEM_RESET_REGISTER, 1 * 60 * 1000);
        }
    }
    void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_MODEM_RESET_REGISTER) {
                    CommandsInterfaceCompat.getInstance().registerForModemReset();
                    Intent intent = new Intent(VsimCoreApp.getInstance(),VsimMonitorModemService.class);
                    VsimCoreApp.this.stopService(intent);
                }
            }
        };
    }
    /**
     * Returns the first line of the cmdline file, trimmed. It gives null if the file can't be
     * opened or read, or if it is empty: readLine then returns null, trim throws, and the catch
     * logs the error.
     */
    public static String getProcessName() {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid()
                    + "/cmdline"));
            return cmdlineReader.readLine().trim();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        } finally {

            if (null != cmdlineReader) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "" + e);
                }

            }
        }
        return null;
    }
}
