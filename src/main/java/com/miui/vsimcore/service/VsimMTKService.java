/*
 * Runs a bound service whose Binder methods let a caller whose uid passes the white-list check
 * register a callback and start vsimmain operations. Each method returns 1 when the check fails.
 * The callback is kept in a static field, so the static processApdu, called without a service
 * instance, can forward a request APDU to the client and return its response. It returns null when
 * no callback is set or the remote call fails. printHexString logs byte arrays as spaced uppercase
 * hex pairs.
 */
package com.miui.vsimcore.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.miui.vsimcore.utils.WhiteListMgr;

import vsim.adaptor.client.vsimmain;

public class VsimMTKService extends Service {
    private static final String TAG = "VSC-VsimMTKService";
    public static final int EVENT_REQ = 1;
    public static final int EVENT_RESP = 2;
    /**
     * Shared by binder threads and the static processApdu; each registration replaces the previous
     * one.
     */
    private static IVMTKServiceCallback mCb;

    private final IVMTKService.Stub mBinder = new IVMTKService.Stub() {
        @Override
        public int registerCallback(IVMTKServiceCallback cb) {
            // Every Binder method starts with this uid check and returns 1 on failure without
            // changing any state.
            if (!WhiteListMgr.getInstance().verifyAuthenticity(Stub.getCallingUid())) {
                Log.e(TAG, "Cannot perform! returning failure");
                return 1;
            }

            // A null cb is stored too, which has the same effect as unregistering.
            mCb = cb;
            if (cb == null) {
                Log.d(TAG, "registerCallback() - null cb");
                return 0;
            }
            return 0;
        }

        @Override
        public int unregisterCallback(IVMTKServiceCallback cb) {
            if (!WhiteListMgr.getInstance().verifyAuthenticity(Stub.getCallingUid())) {
                Log.e(TAG, "Cannot perform! returning failure");
                return 1;
            }
            // The argument is not compared; whatever callback is registered gets cleared.
            mCb = null;
            return 0;
        }

        @Override
        public int processVSIM(int framwork_ver, int role_id) throws RemoteException {
            if (!WhiteListMgr.getInstance().verifyAuthenticity(Stub.getCallingUid())) {
                Log.e(TAG, "Cannot perform! returning failure");
                return 1;
            }
            Log.e(TAG, "enable" + framwork_ver);
            // The result from vsimmain is passed back to the caller unchanged.
            return vsimmain.processVSIM(framwork_ver, role_id);
        }

        @Override
        public int restartVSIM(int role_id) throws RemoteException {
            if (!WhiteListMgr.getInstance().verifyAuthenticity(Stub.getCallingUid())) {
                Log.e(TAG, "Cannot perform! returning failure");
                return 1;
            }
            return vsimmain.restartVSIM(role_id);
        }

        @Override
        public int getPlatformCapability() throws RemoteException {
            if (!WhiteListMgr.getInstance().verifyAuthenticity(Stub.getCallingUid())) {
                Log.e(TAG, "Cannot perform! returning failure");
                return 1;
            }
            return vsimmain.getPlatformCapability();
        }
    };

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
        stopSelf();
        super.onDestroy();
    }

    public static byte[] processApdu(byte[] req_apdu){
        // Read once: unregisterCallback may clear mCb on a binder thread meanwhile.
        IVMTKServiceCallback cb = mCb;
        if (cb == null) {
            return null;
        }
        try {
            byte[] resp_apdu = cb.uimRemoteApduIndication(req_apdu);
            printHexString("get response apdu ", resp_apdu);
            return resp_apdu;
        } catch (RemoteException e){
            Log.e(TAG, "failed to authUsim: " + req_apdu, e);
            return null;
        }
    }

    public static void printHexString(String prefix, byte[] b) {
        if (b == null) {
            Log.i("VSC-UIM-COMMOND", prefix + " is null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking turns a signed byte into 0..255, so -1 gives "ff" rather than "ffffffff". A
            // byte of 10 gives "a", which is padded to "0a" and appended as "0A ".
            String strHex = Integer.toHexString((b[i] & 0xFF));
            if (strHex.length() == 1) {
                strHex = "0" + strHex;
            }
            sb.append(strHex.toUpperCase() + " ");
        }
        Log.i("VSC-UIM-COMMOND", prefix + " is " + sb.toString());
    }
}
