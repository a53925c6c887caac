package com.norridor.marketing.Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Small helpers for input checks, the clipboard and read-only fields.
 */
public class CommonUtils {

    // 大陆手机号：11位，以1开头，第二位3-9
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True when the text is an 11-digit mainland mobile number (1 followed by 3-9 and 9 digits).
     */
    public static boolean isTelPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return MOBILE_PATTERN.matcher(phone).matches();
    }

    /**
     * Puts the text on the system clipboard and tells the user.
     */
    public static void copyContentToClipboard(String content, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", content));
        ToastUtils.showAnimSuccessToast("已复制到剪贴板");
    }

    /**
     * Makes the field editable (true) or read-only (false): a read-only field takes no focus and
     * no typing, but its text stays visible.
     */
    public static void isEdit(boolean editable, EditText editText) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
        editText.setLongClickable(editable);
        if (!editable) {
            editText.clearFocus();
        }
    }
}
