/*
 * Loads a page, chosen by the "Tittle" extra, into a web view and lets the user share a screenshot
 * of the window as a JPEG. initView maps known titles to server paths, rewrites a fixed host in
 * URLs passed by callers, and calls showWebViews. The share button captures the decor view and
 * asks for write-storage permission; it writes and shares the file only if that permission is
 * already granted. Otherwise onRequestPermissionsResult (request code 1) and onActivityResult
 * (code 2, the settings screen) click the button again once the user answers or comes back.
 */
package com.norridor.marketing.homeManager.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norridor.huibase.BaseViewManager.BaseHuiApp;
import com.norridor.marketing.BaseViewManager.BaseWebContentActivity;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ShareUtil;
import com.norridor.marketing.Utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web_content)
public class WebContentActivity extends BaseWebContentActivity {

    /**
     * Holds the most recently shown permission dialog, so its positive button can dismiss it.
     */
    private AlertDialog mDialog;
    Bitmap bitmap;
    ShareUtil shareUtil;
    private String webUrl = "";

    @ViewInject(R.id.web_content)
    private WebView wv_imgweb;
    @ViewInject(R.id.shareButton)
    private Button shareButton;

    @Override
    public void initView(String titleName) {
        // The key is spelled "Tittle" and must match what callers put in the intent. The same
        // string decides the header and the page.
        String title = getIntent().getStringExtra("Tittle");//获取文字

        // From API 21 this lets the web view draw its whole document, not just the visible part,
        // when it is drawn into a canvas as in captureScreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        super.initView(title);
        initPhotoError();

        // Fixed pages join the server base with a known path. "通知详情" joins the base with a
        // relative path from the extra. The last three branches take a full URL and are identical.
        if (title.equals("隐私政策")) {
            webUrl = BaseHuiApp.APP_SERVER_SUO_URL + CommonUrl.requestPrivacyUrl;
        } else if (title.equals("用户协议")) {
            webUrl = BaseHuiApp.APP_SERVER_SUO_URL + CommonUrl.requestUserAgreementUrl;
        } else if (title.equals("企业介绍")) {
            webUrl = BaseHuiApp.APP_SERVER_SUO_URL + CommonUrl.requestQiyeInstructionUrl;
        } else if (title.equals("业务介绍")) {
            webUrl = BaseHuiApp.APP_SERVER_SUO_URL + CommonUrl.requestYewuInstructionUrl;
        } else if (title.equals("帮助说明")) {
            webUrl = BaseHuiApp.APP_SERVER_SUO_URL + CommonUrl.requestHelpInstructionUrl;
        } else if (title.equals("通知详情")) {
            web_frame_layout.setBackgroundColor(getResources().getColor(R.color.white));
            webUrl = BaseHuiApp.APP_SERVER_SUO_URL + getIntent().getStringExtra("WebUrl");
        } else if (title.equals("广告详情")) {
            webUrl = getIntent().getStringExtra("WebUrl");
            // replaceAll swaps every occurrence of the fixed host prefix for APP_SERVER_NAME, so
            // links stored with that host open on the configured server.
            webUrl = webUrl.replaceAll("http://app-server.example", BaseHuiApp.APP_SERVER_NAME);
        } else if (title.equals("产品介绍")) {
            webUrl = getIntent().getStringExtra("WebUrl");
            webUrl = webUrl.replaceAll("http://app-server.example", BaseHuiApp.APP_SERVER_NAME);
        } else {
            webUrl = getIntent().getStringExtra("WebUrl");
            webUrl = webUrl.replaceAll("http://app-server.example", BaseHuiApp.APP_SERVER_NAME);
        }
        showWebViews(webUrl);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The screenshot comes first. requestPermission only starts the system prompt and
                // returns at once, so without the permission the share waits for the answer and
                // goes on from onRequestPermissionsResult.
                bitmap = captureScreen(WebContentActivity.this);
                requestPermission();
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                try {
                    // The directory is created only when missing, and share.jpg is overwritten on
                    // each share, so only the latest screenshot is kept.
                    File file = new File(Environment.getExternalStorageDirectory() + "/testpic/app");
                    if (!file.exists() && !file.isDirectory()) {//判断文件目录是否存在
                        file.mkdirs();
                    }
                    String filename = Environment.getExternalStorageDirectory().getPath() + "/testpic/app/share.jpg";
                    FileOutputStream out = new FileOutputStream(filename);
                    // 70 is the JPEG quality on the 0–100 scale. The stream is closed before the
                    // file is handed to the sharing code.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();

                    shareUtil = new ShareUtil(mContext);
                    File outfile = new File(filename);
                    // 分享到微信
                    shareUtil.shareImg("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", outfile);
                } catch (Exception e) {

                    // Any failure in writing or sharing appears as a toast with the exception's
                    // message.
                    ToastUtils.showAnimErrorToast(e.getMessage());
                }
            }

        });
    }

    private final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, //写入权限
            Manifest.permission.READ_EXTERNAL_STORAGE};//读取权限

    public void requestPermission() {
        int hasWritePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            // Only the write permission is asked for, with request code 1, which matches case 1
            // below.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Each denied result opens a dialog. When a rationale is due, the user can still
                // be asked, so its button asks again. Otherwise the button opens the app's
                // settings page.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //shouldShowRequestPermissionRationale 第一次请求权限时返回false；第二次请求权限时，用户拒绝了，返回true；第二次请求权限时,用户勾选了“不在提示”，返回false；设备策略禁止当前应用获取这个权限的权限，返回false
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("授权");
                            builder.setMessage("需要允许授权才可使用");

                            builder.setPositiveButton("去允许", (dialog, which) -> {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            });
                            mDialog = builder.create();
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();

                        } else {
                            //需要自己判断是会否为用户点了拒绝了(不在提示)权限.因为shouldShowRequestPermissionRationale在你没有请求权限，或者点击了（不在提示）是都会返回false
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("授权");
                            builder.setMessage("需要允许授权才可使用");
                            builder.setPositiveButton("去授权", (dialog, which) -> {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                //引导用户到设置中去进行设置
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Request code 2 is checked in onActivityResult.
                                startActivityForResult(intent, 2);
                            });
                            mDialog = builder.create();
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        }
                    }
                }
                // Only one permission is requested, so grantResults[0] is the write result.
                // Clicking again takes a fresh screenshot and, now with permission, writes and
                // shares it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareButton.performClick();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings clicks again without checking the result code. If the permission
        // is still missing, the click asks for it again.
        if (requestCode == 2) {
            //从设置页返回后重新请求存储权限，已授权则分享
            shareButton.performClick();
        }
    }

    private void initPhotoError() {
        //替换默认VmPolicy，避免分享文件Uri时抛出FileUriExposedException
        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    private Bitmap captureScreen(Activity activity) {
        // 获取根视图
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so it covers the whole window as laid
        // out at click time.
        int width = view.getWidth();
        int height = view.getHeight();

        // 创建与根视图同尺寸的位图
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 生成bitmap
        Canvas canvas = new Canvas(result);
        // draw renders the whole view tree, including the web view, into the bitmap before
        // returning.
        view.draw(canvas);
        return result;
    }



}
