package com.norridor.marketing.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @描述： Toast 工具
 * Short toasts shown with the application context that MarketApp hands over at start. Call on
 * the main thread.
 */
public class ToastUtils {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 普通提示
     */
    public static void showAnimToast(String text) {
        show(text);
    }

    /**
     * 成功提示
     */
    public static void showAnimSuccessToast(String text) {
        show(text);
    }

    /**
     * 错误提示
     */
    public static void showAnimErrorToast(String text) {
        show(text);
    }

    private static void show(String text) {
        // A toast without text cannot be shown, so null becomes "".
        Toast.makeText(appContext, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }
}
