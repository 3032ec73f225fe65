/*
 * Runs a bound service that lets a white-listed caller register a callback and ask daemon to
 * register a SIM slot with the modem. registerToModem starts a background thread on first use and
 * posts the daemon call onto it, so the binder call returns success at once without waiting. The
 * static getCardData and authUsim forward requests to the client through the stored callback. They
 * return null when none is registered or the remote call throws. The static callback field is
 * written by binder threads and read by those forwarding methods.
 */
package com.miui.vsimcore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.miui.vsimcore.utils.WhiteListMgr;

import usb.uicc.client.daemon;

public class VsimOnchipService extends Service {
    private static final String TAG = "VSC-VsimOnchipService";

    /**
     * Codes returned by every binder method, where 1 means the caller's uid failed the white-list
     * check.
     */
    public static class VsimRemoteError{
        public static final int VSIM_REMOTE_SUCCESS = 0;
        public static final int VSIM_REMOTE_ERROR = 1;
    }

    /**
     * One thread per service instance; daemon registrations run on it one at a time, in the order
     * they were posted.
     */
    private HandlerThread mAuthThread = new HandlerThread("auth_thread");

    private final IVsimOnchipService.Stub mBinder = new IVsimOnchipService.Stub() {
        @Override
        public int registerCallback(IVsimOnchipServiceCallback cb) {
            if (!WhiteListMgr.getInstance().verifyAuthenticity(Stub.getCallingUid())) {
                Log.e(TAG, "Cannot perform! returning failure");
                return VsimRemoteError.VSIM_REMOTE_ERROR;
            }

            mCb = cb;

            if (cb == null) {
                Log.d(TAG, "registerCallback() - null cb");
                return VsimRemoteError.VSIM_REMOTE_SUCCESS;
            }
            return VsimRemoteError.VSIM_REMOTE_SUCCESS;
        }

        @Override
        public int unregisterCallback(IVsimOnchipServiceCallback cb) {
            if (!WhiteListMgr.getInstance().verifyAuthenticity(Stub.getCallingUid())) {
                Log.e(TAG, "Cannot perform! returning failure");
                return VsimRemoteError.VSIM_REMOTE_ERROR;
            }
            mCb = null;
            return VsimRemoteError.VSIM_REMOTE_SUCCESS;
        }
        @Override
        public synchronized int registerToModem(int slotId) {
            if (!WhiteListMgr.getInstance().verifyAuthenticity(Stub.getCallingUid())) {
                Log.e(TAG, "Cannot perform! returning failure");
                return VsimRemoteError.VSIM_REMOTE_ERROR;
            }

            if(!mAuthThread.isAlive()) {
                // A daemon thread does not keep the JVM from exiting.
                mAuthThread.setDaemon(true);
                mAuthThread.start();
            }
            // getLooper waits until the thread has prepared its looper, so the Handler is always
            // attached. The success returned below means only that the task was queued.
            new Handler(mAuthThread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "register to modem, slotId is " + slotId);
                    daemon.registerToModem(slotId);
                }
            });
            return VsimRemoteError.VSIM_REMOTE_SUCCESS;
        }
    };

    private static IVsimOnchipServiceCallback mCb;
    public static final int EVENT_REQ = 1;
    public static final int EVENT_RESP = 2;

    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
    }

    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind()");
        return mBinder;
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // quitSafely lets registrations already queued run before the looper stops.
        mAuthThread.quitSafely();
        stopSelf();
        super.onDestroy();
    }

    public static byte[] getCardData(String action){
        // Read once: unregisterCallback may clear mCb on a binder thread meanwhile.
        IVsimOnchipServiceCallback cb = mCb;
        if (cb == null) {
            return null;
        }
        try {
            return cb.getCardData(action);
        }catch (RemoteException e){
            Log.e(TAG, "failed to getCardData: " + action, e);
            return null;
        }
    }

    public static byte[] authUsim(byte[] cmd) {
        // Read once, as in getCardData, so a concurrent unregister cannot null the callback
        // between the check and the call.
        IVsimOnchipServiceCallback cb = mCb;
        if (cb == null) {
            return null;
        }
        try {
            return cb.authUsim(cmd);
        }catch (RemoteException e) {
            Log.e(TAG, "failed to call authUsim", e);
            return null;
        }
    }
}
