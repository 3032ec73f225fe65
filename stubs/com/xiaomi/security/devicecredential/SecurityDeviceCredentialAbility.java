/*
 * Stand-in for the platform's device-credential service, which is not rebuilt here: the device id
 * it gives is the device's ANDROID_ID.
 */
package com.xiaomi.security.devicecredential;

import android.content.Context;
import android.provider.Settings;

public class SecurityDeviceCredentialAbility {
    private final Context mContext;

    public SecurityDeviceCredentialAbility(Context context) {
        mContext = context;
    }

    public String getSecurityDeviceId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void release() {
    }
}
