/*
 * Stand-in for the vendor framework's quick-settings ToggleManager. Toggle 9, flight mode, is
 * carried out for real; others are only logged.
 */
package miui.app;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class ToggleManager {
    private static final String TAG = "ToggleManager";
    private static final int TOGGLE_FLIGHT_MODE = 9;
    private final Context mContext;

    private ToggleManager(Context context) {
        mContext = context;
    }

    public static ToggleManager createInstance(Context context) {
        return new ToggleManager(context);
    }

    public void performToggle(int id) {
        if (id != TOGGLE_FLIGHT_MODE) {
            Log.w(TAG, "toggle " + id + " not supported");
            return;
        }
        boolean on = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", on);
        mContext.sendBroadcast(intent);
    }
}
