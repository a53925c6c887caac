package com.norridor.huibase.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App package information.
 */
public class AppUtils {

    /** The installed versionCode, or 0 if the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
