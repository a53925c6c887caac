/*
 * Each chained setter writes into the fragment's arguments Bundle, so the setters must run after
 * newInstance and before the dialog is created, because onCreate and onCreateView read the force
 * flag from there. The "更新" button starts the download on its own thread, which posts progress and
 * the final result back to the main looper.
 */
package com.hailong.appupdate.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the update dialog of the AppUpdate library (com.hailong.appupdate), which no
 * package registry serves here. It is compiled into the app and has only the members
 * UpdateAppActivity calls.
 * <p>
 * It shows the new version and its notes. "更新" downloads the APK from the apk URL on a
 * background thread into the app's external files dir and then closes the dialog; "取消" is
 * hidden when the update is forced. The item-click listener's onClickDismiss() runs whenever the
 * dialog closes.
 */
public class UpdateDialog extends DialogFragment {

    private static final String KEY_CONTENT = "updateContent";
    private static final String KEY_FORCE = "updateForce";
    private static final String KEY_VERSION = "newVersionName";
    private static final String KEY_APK_URL = "apkUrl";

    private onItemClickListener onItemClickListener;

    private TextView tvProgress;
    private Button btnUpdate;
    private Button btnCancel;
    private boolean downloading = false;

    public interface onItemClickListener {
        /** The dialog has closed. */
        void onClickDismiss();
    }

    /**
     * @param context kept for the library's call form; the settings live in the arguments
     */
    public static UpdateDialog newInstance(Context context) {
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /** 更新说明，每项一行 */
    public UpdateDialog setUpdateContent(String[] content) {
        getArguments().putStringArray(KEY_CONTENT, content);
        return this;
    }

    /** 强制更新时不显示“取消”，也不能用返回键关闭 */
    public UpdateDialog setUpdateForce(boolean force) {
        getArguments().putBoolean(KEY_FORCE, force);
        return this;
    }

    /** 新版本名称 */
    public UpdateDialog setNewVernName(String versionName) {
        getArguments().putString(KEY_VERSION, versionName);
        return this;
    }

    /** APK 下载地址 */
    public UpdateDialog setApkUrl(String apkUrl) {
        getArguments().putString(KEY_APK_URL, apkUrl);
        return this;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(!getArguments().getBoolean(KEY_FORCE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        int pad = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView tvTitle = new TextView(context);
        tvTitle.setText("发现新版本 " + nonNull(args.getString(KEY_VERSION)));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.BLACK);
        root.addView(tvTitle);

        TextView tvContent = new TextView(context);
        String[] content = args.getStringArray(KEY_CONTENT);
        tvContent.setText(content == null ? "" : TextUtils.join("\n", content));
        tvContent.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(tvContent);

        tvProgress = new TextView(context);
        tvProgress.setVisibility(View.GONE);
        root.addView(tvProgress);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);

        btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setVisibility(args.getBoolean(KEY_FORCE) ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        buttons.addView(btnCancel);

        btnUpdate = new Button(context);
        btnUpdate.setText("更新");
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        buttons.addView(btnUpdate);

        root.addView(buttons);
        return root;
    }

    private void startDownload() {
        if (downloading) {
            return;
        }
        final String apkUrl = getArguments().getString(KEY_APK_URL);
        final Activity activity = getActivity();
        if (TextUtils.isEmpty(apkUrl) || activity == null) {
            showProgress("下载地址无效");
            return;
        }
        downloading = true;
        btnUpdate.setEnabled(false);
        btnCancel.setEnabled(false);
        showProgress("正在下载...");

        final File dir = activity.getApplicationContext().getExternalFilesDir(null);
        String name = Uri.parse(apkUrl).getLastPathSegment();
        final File apkFile = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(apkUrl, apkFile, mainHandler);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        if (ok) {
                            if (isAdded()) {
                                dismissAllowingStateLoss();
                            }
                        } else if (tvProgress != null) {
                            showProgress("下载失败，请重试");
                            btnUpdate.setEnabled(true);
                            btnCancel.setEnabled(true);
                        }
                    }
                });
            }
        }, "UpdateDialog-download").start();
    }

    /** Runs on the download thread. Returns true once the whole APK is on disk. */
    private boolean download(String apkUrl, File apkFile, Handler mainHandler) {
        HttpURLConnection conn = null;
        try {
            File parent = apkFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            final long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        final int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress("正在下载 " + percent + "%");
                                }
                            });
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            apkFile.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void showProgress(String text) {
        if (tvProgress != null) {
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(text);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onItemClickListener != null) {
            onItemClickListener.onClickDismiss();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
