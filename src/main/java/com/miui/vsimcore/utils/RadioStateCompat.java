/*
 * Reports and watches radio power for each SIM slot by reaching each phone's mCi command interface
 * through reflection. One shared instance is built by the Holder class on the first getInstance
 * call, and it reads the slot count once at that point. The route to mCi depends on the SDK level.
 * On exactly M it is read from the object that getActivePhone returns. On N and later it is read
 * straight from the phone. Below M, isRadioStateOn returns false and registerForRadioState
 * registers nothing.
 */
package com.miui.vsimcore.utils;

import android.os.Handler;
import android.util.Log;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.miui.vsimcore.utils.reflection.ReflectionUtils;

import miui.telephony.TelephonyManager;

public class RadioStateCompat {
    private static final String TAG = "VS-" + RadioStateCompat.class.getSimpleName();
    /** What the handler passed to registerForRadioState gets as each radio state changes. */
    public static final int EVENT_RADIO_AVAILABLE = 10;
    public static final int EVENT_RADIO_NOT_AVAILABLE = 11;

    /**
     * Read once when the instance is built. The registration loops then cover slots 0 to simSlots
     * - 1.
     */
    private int simSlots = TelephonyManager.getDefault().getPhoneCount();

    private RadioStateCompat() {}

    private static class Holder {
        static final RadioStateCompat INSTANCE = new RadioStateCompat();
    }

    public static RadioStateCompat getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * slotId indexes PhoneFactory.getPhones() directly, so it must lie within the array's bounds
     * or the access throws.
     */
    public boolean isRadioStateOn(int slotId) {
        if (!VersionManager.isMorLater()) {
            return false;
        }

        if (VersionManager.isM()) {
            return getRadioStateM(slotId);
        }

        return getRadioStateN(slotId);
    }

    private boolean getRadioStateM(int slotId) {
        Phone[] phones = PhoneFactory.getPhones();

        Object activePhone = ReflectionUtils.callMethod(phones[slotId],
                "getActivePhone");
        CommandsInterface ci = (CommandsInterface) ReflectionUtils.getField(activePhone, "mCi");
        Object o = ci.getRadioState();
        // An Integer state of 1 counts as on, and any other integer counts as off.
        if (o instanceof Integer) {
            Integer state = (Integer) o;
            return state == 1;
        } else {
            // Older platforms report an enum; ordinal 2 is the "radio on" state
            Enum state = (Enum) o;
            return state.ordinal() == 2;
        }
    }

    /**
     * Same decoding as getRadioStateM; only the route to mCi differs.
     */
    private boolean getRadioStateN(int slotId) {
        Phone[] phones = PhoneFactory.getPhones();

        CommandsInterface ci = (CommandsInterface) ReflectionUtils.getField(phones[slotId],
                "mCi");
        Object o = ci.getRadioState();
        if (o instanceof Integer) {
            Integer state = (Integer) o;
            return state == 1;
        } else {
            // Older platforms report an enum; ordinal 2 is the "radio on" state
            Enum state = (Enum) o;
            return state.ordinal() == 2;
        }
    }

    /**
     * Every slot registers once for available and once for not-available, so a two-slot device
     * makes four registrations per call.
     */
    public void registerForRadioState(Handler handler) {
        if (VersionManager.isM()) {
            for (int slot = 0; slot < simSlots; slot++) {
                registerM(handler, slot);
            }
        } else if (VersionManager.isNorLater()) {
            for (int slot = 0; slot < simSlots; slot++) {
                registerN(handler, slot);
            }
        }
    }

    private void registerM(Handler handler, int slotId) {
        Log.i(TAG, "registerM");
        Phone[] phones = PhoneFactory.getPhones();
        Object activePhone = ReflectionUtils.callMethod(phones[slotId],
                "getActivePhone");
        CommandsInterface ci = (CommandsInterface) ReflectionUtils.getField(activePhone, "mCi");

        // The slot id is the user object, so one handler can serve every slot.
        ci.registerForAvailable(handler, EVENT_RADIO_AVAILABLE, new Integer(slotId));
        ci.registerForNotAvailable(handler, EVENT_RADIO_NOT_AVAILABLE, new Integer(slotId));
    }

    /**
     * Makes the same two registrations as registerM, but reads mCi directly from the phone object.
     */
    private void registerN(Handler handler, int slotId) {
        Log.i(TAG, "registerN");
        Phone[] phones = PhoneFactory.getPhones();
        CommandsInterface ci = (CommandsInterface) ReflectionUtils
                .getField(phones[slotId], "mCi");

        ci.registerForAvailable(handler, EVENT_RADIO_AVAILABLE, new Integer(slotId));
        ci.registerForNotAvailable(handler, EVENT_RADIO_NOT_AVAILABLE, new Integer(slotId));
    }
}
