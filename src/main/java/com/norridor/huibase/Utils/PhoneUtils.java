package com.norridor.huibase.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone helpers.
 */
public class PhoneUtils {

    /** Opens the dialer with the number filled in (ACTION_DIAL, no CALL_PHONE permission). */
    public static void makePhoneCall(Activity activity, String phoneNo) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
        activity.startActivity(intent);
    }
}
