/*
 * Stand-in for the platform's advertising-id service, which is not rebuilt here: it has no id.
 */
package com.android.id;

import android.content.Context;

public class IdentifierManager {

    public static String getOAID(Context context) {
        return null;
    }
}
