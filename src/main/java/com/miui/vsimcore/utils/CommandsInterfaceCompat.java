/*
 * Watches for modem resets on the first phone and relays each one as a broadcast limited to a
 * single app package. registerForModemReset reads the phone's mCi field by reflection and
 * registers mHandler with it. When a reset message arrives, the handler calls sendBroadCast.
 * Holder supplies a lazily created shared instance, and any failure during registration is logged,
 * leaving the reset unwatched.
 */
package com.miui.vsimcore.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.miui.vsimcore.base.VsimCoreApp;
import com.miui.vsimcore.utils.reflection.ReflectionUtils;

public class CommandsInterfaceCompat {

    public static final String TAG = "VSC-CommandsIntCompat";
    private final int EVENT_MODEM_RESET = 1;
    private final int EVENT_CELL_LIST= 2;
    /**
     * A Handler built without a looper binds to the constructing thread's looper and throws if
     * that thread has none. Messages other than EVENT_MODEM_RESET are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_MODEM_RESET) {
                Log.i(TAG,"Received the modem reset message");
                sendBroadCast();
            }
        }
    };

    /**
     * Class initialization creates INSTANCE on the first getInstance call, and the JVM makes that
     * thread-safe.
     */
    private static class Holder {
        static final CommandsInterfaceCompat INSTANCE = new CommandsInterfaceCompat();
    }

    public static CommandsInterfaceCompat getInstance() {
        return Holder.INSTANCE;
    }

    public void registerForModemReset() {
        try {
            Log.d(TAG,"registerForModemReset:start ");
            // Only phone 0 is watched, so resets are registered for that phone alone.
            Phone phone = PhoneFactory.getPhone(0);
            if (phone == null) {
                Log.i(TAG,"Phone get failed");
                return;
            }
            // A null result from the reflective read ends registration with only a log line.
            CommandsInterface ci = (CommandsInterface) ReflectionUtils.getField(phone, "mCi");
            if (ci == null) {
                Log.i(TAG,"Ci get failed");
                return;
            }
            Log.d(TAG,"registerForModemReset: end");
            ci.registerForModemReset(mHandler, EVENT_MODEM_RESET, null);
        }catch (Exception e) {
            // Every exception, reflection failures included, is logged and swallowed, so the
            // caller gets no sign that registration failed.
            Log.e(TAG, "" + e);
        }
    }

    public void sendBroadCast() {
        Intent intent = new Intent(ACTION_MODEM_RESET);
        // setPackage limits delivery to that app. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
        // reach it even while it is in the stopped state.
        intent.setPackage(VSIM_PACKAGE_NAME);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        VsimCoreApp.getInstance().sendBroadcast(intent);
        Log.i(TAG,"send modem_reset broadcast to VirtualSim App");
    }
    /**
     * Intent sent when responding to Modem reset.
     */
    public static final String ACTION_MODEM_RESET = "com.miui.intent.action.MODEM_RESET";

    public static final String VSIM_PACKAGE_NAME = "com.miui.virtualsim";

    public CommandsInterfaceCompat() {}

}
