package com.norridor.huibase.Utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device identifier used in the sign-in "Mac" value.
 */
public class GetDeviceId {

    public GetDeviceId() {
    }

    /** Settings.Secure.ANDROID_ID (needs no permission). */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
