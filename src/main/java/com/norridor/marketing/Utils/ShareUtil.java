package com.norridor.marketing.Utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Sends an image file straight to one share screen of another app (here WeChat's
 * "send to chat" screen).
 */
public class ShareUtil {

    private final Context mContext;

    public ShareUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Starts packageName/activityClassName with ACTION_SEND, type image/* and the file as
     * EXTRA_STREAM. If the app is not installed, says so ("未安装微信") and returns.
     * ActivityNotFoundException is left to the caller.
     */
    public void shareImg(String packageName, String activityClassName, File file) {
        if (!isInstalled(packageName)) {
            ToastUtils.showAnimToast("未安装微信");
            return;
        }
        PhotoUtils.allowFileUris();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(packageName, activityClassName));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    private boolean isInstalled(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
