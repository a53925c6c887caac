/*
 * Base fragment that inflates a layout chosen by the subclass, sets up shared helpers, and gives
 * its subclasses network requests, runtime permission requests and small dialogs. onCreateView
 * inflates attachLayoutId() and builds the activity references, async manager, presenter,
 * preferences and wait dialog. onActivityCreated then runs view injection and hands the root view
 * to initView. Network calls go through mAsyncTaskManager with the fragment itself as listener, so
 * subclasses override onSuccess, onFailure and doInBackground. requestPermissions stores a
 * callback and answers it either at once or later from onRequestPermissionsResult under request
 * code 1024.
 */
package com.norridor.marketing.BaseViewManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norridor.huibase.BaseAction.BaseDataListener;
import com.norridor.huibase.BaseAction.BasePresenter;
import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.AsyncTaskManager;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.huibase.Utils.DialogToast.SelfOneButtonDialog;
import com.norridor.huibase.Utils.DialogToast.SweetAlertDialog;
import com.norridor.huibase.Utils.ViewInjectUtils;
import com.norridor.marketing.R;

import java.util.HashMap;

/**
 * @描述： Fragment 基类简化类
 */
public abstract class BaseFragment extends Fragment implements BaseDataListener {

    /**
     * Root view inflated in onCreateView; getView returns it and initView receives it.
     */
    private View view;

    /**
     * Both are set to the host activity in onCreateView, so they are null until then; mContext is
     * the context the dialogs are built with.
     */
    protected Activity mActivity;
    protected Context mContext;
    protected Bundle mSavedInstanceState;

    //异步请求管理者
    public AsyncTaskManager mAsyncTaskManager;

    /**
     * Wait dialog rebuilt by initDialog on every onCreateView; subclasses show and dismiss it, and
     * the list subclass also treats its visibility as a loading flag.
     */
    protected SweetAlertDialog dialog;
    /**
     * Created lazily by showOneDialog on first use and reused after that.
     */
    public SelfOneButtonDialog oneDialog;
    protected BasePresenter action;
    protected HashMap<String, String> requestMap;
    protected RequestParamsModel requestParamsModel;
    protected CommonPreferences commonPreferences;

    /**
     * Returns the field filled in onCreateView rather than the framework's own view reference, so
     * it is null before that call.
     */
    public View getView() {
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        view = inflater.inflate(attachLayoutId(), container, false);
        mActivity = this.getActivity();
        mContext = this.getActivity();
        mSavedInstanceState = savedInstanceState;
        // This must be set before any request call; both request overloads and cancelRequest
        // silently do nothing while it is null.
        mAsyncTaskManager = AsyncTaskManager.getInstance(this.getContext());
        action = new BasePresenter(this.getActivity());
        commonPreferences = new CommonPreferences(getActivity());
        // Runs last because initDialog builds the dialog from mContext, which is assigned above.
        initDialog();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection runs before initView so annotated view fields are already bound when
        // subclasses set up their views.
        ViewInjectUtils.fragmentInject(this);
        initView(getView());
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {

    }

    /**
     * 异步请求
     */
    @Override
    public void doInBackground(int requestCode, AsyncResult result) throws HttpException {
    }

    /**
     * @param requestName
     * @param requestType
     * @Description: 网络请求服务
     */
    public void request(String requestName, int requestType) {
        // Passes this fragment as the listener, so results reach the BaseDataListener methods
        // above, which are empty unless a subclass overrides them.
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestName, requestType, this);
        }
    }

    public void request(int requestType, boolean isModify) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestType, isModify, this);
        }
    }

    /**
     * @Description: 取消网络请求
     */
    public void cancelRequest() {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.cancelRequest();
        }
    }

    /**
     * @param view
     * @Description: 初始化视图操作
     */
    public abstract void initView(View view);

    /**
     * @return 布局资源ID
     */
    public abstract int attachLayoutId();

    /**
     * @Description: 初始化数据操作
     */
    public void initData() throws NullPointerException {
    }

//______________________________________________________________________________________________________________________________

    private final int mRequestCode = 1024;
    /**
     * Set by each requestPermissions call and read later by onRequestPermissionsResult; a newer
     * request replaces the callback of an older one.
     */
    private RequestPermissionCallBack mRequestPermissionCallBack;//申请权限

    public interface RequestPermissionCallBack {
        void granted();      //已授权

        void denied();       //拒绝授权
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results carrying mRequestCode, the code requestPermissions uses, are handled; any
        // other code falls through untouched.
        switch (requestCode) {
            case mRequestCode:
                boolean isRequestSucceed = true;
                // Acts only on the first denied entry: the loop breaks after reacting to it, so
                // later denials in the same result are not examined.
                for (int i = 0; i < grantResults.length; i++) {
                    int res = grantResults[i];
                    if (res == PackageManager.PERMISSION_DENIED) {
                        // A false result for a denied permission means the system will not show
                        // its own prompt again, so the dialog sends the user to this app's
                        // settings page; a true result reports denied() straight away.
                        boolean hasRequest = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i]);
                        if (!hasRequest) {
                            Activity parent = mActivity;
                            // Climbs to the top-level activity so the dialog attaches to that
                            // window even when the fragment's activity is nested in another.
                            while (parent.getParent() != null) {
                                parent = parent.getParent();
                            }
                            new AlertDialog.Builder(parent)
                                    .setTitle("权限许可提示")
                                    .setMessage("需要手动授权否则会导致某些功能无法使用")
                                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The package: URI for this app makes the settings
                                            // screen open on this app's details page.
                                            Uri packageURI = Uri.parse("package:" + mActivity.getApplicationContext().getPackageName());
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if (mRequestPermissionCallBack != null) {
                                                mRequestPermissionCallBack.granted();
                                            }
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else if (mRequestPermissionCallBack != null) {
                            mRequestPermissionCallBack.denied();
                        }
                        isRequestSucceed = false;
                        break;
                    }
                }
                // isRequestSucceed is still true here only when no entry was denied, which
                // includes an empty result array.
                if (isRequestSucceed && mRequestPermissionCallBack != null) {
                    mRequestPermissionCallBack.granted();
                }
                break;
        }
    }

    /**
     * Checks each permission in order and acts on the first one not yet held. Example: with two
     * permissions where only the second is missing, the first passes, the second triggers either
     * the explanation dialog or a direct request, and granted() is not called now but later from
     * onRequestPermissionsResult.
     */
    public void requestPermissions(final Context context,
                                   final String[] permissions,
                                   final RequestPermissionCallBack callBack) {
        mRequestPermissionCallBack = callBack;

        //缺少的权限
        boolean isQuestSucceed = true;
        for (String permission : permissions) {
            int res = ContextCompat.checkSelfPermission(context, permission);
            if (res == PackageManager.PERMISSION_DENIED) {
                // The context is cast to Activity, so callers must pass an Activity here.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    //去请求
                    Activity parent = mActivity;
                    while (parent.getParent() != null) {
                        parent = parent.getParent();
                    }
                    new AlertDialog.Builder(parent)
                            .setTitle("权限许可提示")
                            .setMessage("您好！请允许该权限开通否则会影响正常功能的使用")
                            .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Requests the whole array, not just the missing entry, under
                                    // mRequestCode so the result returns to this fragment's
                                    // onRequestPermissionsResult.
                                    requestPermissions(permissions, mRequestCode);
                                }
                            })
                            .setCancelable(false)
                            .show()
                            .getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                } else {
                    requestPermissions(permissions, mRequestCode);
                }
                isQuestSucceed = false;
                break;
            }
        }
        // Still true only when every permission was already held, so the callback fires
        // synchronously and no system prompt appears.
        if (isQuestSucceed) {
            mRequestPermissionCallBack.granted();
        }
    }

    /**
     * 单按钮对话框
     */
    public void showOneDialog(String showString) {
        // The same instance is reused; the listeners below are set again on each call and replace
        // the previous ones.
        if (oneDialog == null) {
            oneDialog = new SelfOneButtonDialog(mContext);
        }
        oneDialog.setMessage(showString);
        oneDialog.setYesOnclickListener("确定", new SelfOneButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Dismisses first, then calls the overridable confirm hook.
                oneDialog.dismiss();
                setConfirmByOneDialog();
            }
        });
        oneDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setCancelByOneDialog();
            }
        });
        oneDialog.show();
    }

    /**
     * Empty hooks for subclasses: this one runs after the confirm button, the next one when the
     * one-button dialog is cancelled.
     */
    public void setConfirmByOneDialog() {
    }

    public void setCancelByOneDialog() {
    }

    /**
     * 设置城市名
     */
    public void setCityName(TextView cityView) {
        // Falls back from area to city to province name. Example: an empty area name and a stored
        // city name show the city; when all three are empty the text is cleared.
        if (!TextUtils.isEmpty(commonPreferences.getMapAreaName())) {
            cityView.setText(commonPreferences.getMapAreaName());
        } else if (!TextUtils.isEmpty(commonPreferences.getMapCityName())) {
            cityView.setText(commonPreferences.getMapCityName());
        } else if (!TextUtils.isEmpty(commonPreferences.getMapProvinceName())) {
            cityView.setText(commonPreferences.getMapProvinceName());
        } else {
            cityView.setText("");
        }
    }

    //_____________________________________________________________________________

    public void initDialog() {
        // getResources needs the fragment attached to its activity, which holds when this is
        // called from onCreateView.
        dialog = new SweetAlertDialog(mContext);
        dialog.setTitleText(getResources().getString(R.string.dialog_wait));
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
