package com.norridor.huibase.Utils.DialogToast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. The text may be null (a server message that is missing): it shows as empty.
 */
public class T {

    /** An error notice. */
    public static void showAnimErrorToast(Context context, String message) {
        show(context, message);
    }

    /** A plain notice. */
    public static void showToast(Context context, String message) {
        show(context, message);
    }

    private static void show(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message == null ? "" : message, Toast.LENGTH_SHORT).show();
    }
}
