/*
 * Base screen for the app's activities. onCreate injects the layout and fields through xUtils,
 * builds the shared helpers, registers the activity with the app's activity list and then calls
 * initView. Subclasses override initView for their screen and call request(code, ...). They also
 * override doInBackground, onSuccess and onFailure, which the app-wide AsyncTaskManager calls with
 * the same code. Runtime permissions go through requestPermissions and come back as granted() or
 * denied(). onDestroy removes the activity from the list it joined in onCreate.
 */
package com.norridor.marketing.BaseViewManager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norridor.huibase.BaseAction.BaseDataListener;
import com.norridor.huibase.BaseAction.BasePresenter;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.AsyncTaskManager;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.huibase.Utils.DialogToast.SelfOneButtonDialog;
import com.norridor.huibase.Utils.DialogToast.SweetAlertDialog;
import com.norridor.marketing.R;
import com.norridor.marketing.mainManager.controller.MarketApp;

import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @描述： Activity 基类
 * onCreate injects the @ContentView layout and the @ViewInject fields, prepares the request
 * helpers and the loading dialog, and then calls {@link #initView(String)}, which every
 * subclass overrides to set up its screen.
 */
public class BaseActivity extends AppCompatActivity implements BaseDataListener, IBasePermission {

    protected Context mContext;
    protected Activity mActivity;

    //异步请求管理者
    private AsyncTaskManager mAsyncTaskManager;

    /**
     * Loading dialog, created in onCreate with the wait title; nothing here shows it, so
     * subclasses decide when it appears.
     */
    protected SweetAlertDialog dialog;
    /**
     * Created on the first showOneDialog call and reused for every later one.
     */
    private SelfOneButtonDialog oneDialog;
    protected BasePresenter action;
    protected HashMap<String, String> requestMap;
    protected CommonPreferences commonPreferences;

    //标题栏，布局中没有时为 null
    protected TextView tv_top_center;
    protected LinearLayout ll_top_left;
    protected TextView tv_top_right;

    /**
     * Only permission results carrying this code are turned into granted()/denied(); results with
     * other codes go only to super.
     */
    private static final int PERMISSION_REQUEST_CODE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before anything that touches views: it sets the @ContentView layout, and
        // findViewById in initView would return null without it.
        x.view().inject(this);

        mContext = this;
        mActivity = this;
        // One manager serves the whole app, so requests from every screen share one worker thread
        // and run in submission order.
        mAsyncTaskManager = AsyncTaskManager.getInstance(this);
        action = new BasePresenter(this);
        commonPreferences = new CommonPreferences(this);
        dialog = new SweetAlertDialog(this);
        dialog.setTitleText(getString(R.string.dialog_wait));
        requestMap = new HashMap<>();

        // Paired with removeActivity in onDestroy.
        MarketApp.getInstance().appManager.addActivity(this);

        // Runs last so that overrides can use every helper set up above; the title passed from
        // here is empty.
        initView("");
    }

    /**
     * 初始化视图：查找标题栏，设置标题，返回键关闭页面。
     * Subclasses override it and call super first with their title.
     */
    public void initView(String title) {
        tv_top_center = findViewById(R.id.tv_top_center);
        ll_top_left = findViewById(R.id.ll_top_left);
        tv_top_right = findViewById(R.id.tv_top_right);

        if (tv_top_center != null) {
            tv_top_center.setText(title);
        }
        if (ll_top_left != null) {
            ll_top_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back area closes only this screen.
                    finish();
                }
            });
        }
    }

    /**
     * 网络请求服务：doInBackground 在后台线程执行，onSuccess/onFailure 回到主线程。
     */
    public void request(int requestCode, boolean isModify) {
        // Null only if called before onCreate has run.
        if (mAsyncTaskManager != null) {
            // isModify is passed on unchanged; the result comes back to this activity's onSuccess
            // or onFailure with the same requestCode.
            mAsyncTaskManager.request(requestCode, isModify, this);
        }
    }

    /**
     * Empty by default, so a request that a subclass does not handle reaches onSuccess with empty
     * reply text.
     */
    @Override
    public void doInBackground(int requestCode, AsyncResult result) throws HttpException {
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
    }

    /**
     * state is the HTTP status when the exception is an HttpException, otherwise -1; result is the
     * exception itself.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
    }

    /**
     * 单按钮对话框，"确定"关闭
     */
    public void showOneDialog(String showString) {
        if (oneDialog == null) {
            oneDialog = new SelfOneButtonDialog(mContext);
        }
        oneDialog.setMessage(showString);
        // Once a listener is set the dialog no longer closes on its own, so the listener must
        // dismiss it; it is set again on each call because the dialog is reused.
        oneDialog.setYesOnclickListener("确定", new SelfOneButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                oneDialog.dismiss();
            }
        });
        oneDialog.show();
    }

//______________________________________________________________________________________________________________________________

    /**
     * 申请权限：全部已有时直接 granted()，否则申请缺少的权限，结果在
     * onRequestPermissionsResult 中转为 granted()/denied()。
     */
    public void requestPermissions(Context context, String[] permissions) {
        // Only permissions not yet held are asked for; with the camera held and storage missing,
        // the system prompt covers storage alone.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Runs at once, before this method returns, when nothing is missing.
            granted();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super hands results of fragment requests on to the fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, which comes from an interrupted request, counts as denied.
            boolean allGranted = grantResults.length > 0;
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            // One refusal among several permissions is enough for denied().
            if (allGranted) {
                granted();
            } else {
                denied();
            }
        }
    }

    /**
     * 已授权
     */
    @Override
    public void granted() {
    }

    /**
     * 拒绝授权
     */
    @Override
    public void denied() {
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy(), mirroring addActivity in onCreate.
        MarketApp.getInstance().appManager.removeActivity(this);
        super.onDestroy();
    }
}
