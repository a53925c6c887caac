/*
 * Shows the user's profile from commonPreferences and turns a list of rows into actions: opening
 * pages, calling customer service, logging out, deleting the account and downloading a file. The
 * download and the account deletion are network requests. Each stores its parameters in requestMap
 * and calls request with a code, and the same code picks the URL in doInBackground and the result
 * parser in onSuccess. A successful path request saves downloadPath, asks for confirmation, then
 * downloads on a worker thread and reports back through handler. A successful deletion reuses the
 * logout path in setConfirmByOneDialog.
 */
package com.norridor.marketing.mainManager.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAction.StatusMessage;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.DialogToast.SelfTwoButtonDialog;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.huibase.Utils.PhoneUtils;
import com.norridor.huibase.Utils.PrivacyUtil;
import com.norridor.marketing.BaseViewManager.BaseFragment;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.DownloadUtil.HttpDownloader;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.controller.WebContentActivity;
import com.norridor.marketing.loginManager.controller.LoginActivity;
import com.norridor.marketing.mainManager.controller.MarketApp;
import com.norridor.marketing.mineManager.controller.IntroductionListActivity;
import com.norridor.marketing.mineManager.controller.PersonalActivity;
import com.norridor.marketing.mineManager.model.FilePathModel;

import java.util.HashMap;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ViewInject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.tvTopM_tittle)
    private TextView tvTopM_tittle;

    @ViewInject(R.id.llMine_name)
    private LinearLayout llMine_name;
    @ViewInject(R.id.ivMine_head)
    private ImageView ivMine_head;
    @ViewInject(R.id.tvMine_name)
    private TextView tvMine_name;
    @ViewInject(R.id.tvMine_mobile)
    private TextView tvMine_mobile;

    @ViewInject(R.id.tvMine_company)
    private TextView tvMine_company;
    @ViewInject(R.id.tvMine_position)
    private TextView tvMine_position;

    @ViewInject(R.id.llMine_qi_ye)
    private LinearLayout llMine_qi_ye;
    @ViewInject(R.id.llMine_ye_wu)
    private LinearLayout llMine_ye_wu;
    @ViewInject(R.id.llMine_fang_an)
    private LinearLayout llMine_fang_an;
    @ViewInject(R.id.llMine_ke_fu)
    private LinearLayout llMine_ke_fu;
    @ViewInject(R.id.llMine_help)
    private LinearLayout llMine_help;
    @ViewInject(R.id.llMine_agreement)
    private LinearLayout llMine_agreement;
    @ViewInject(R.id.llMine_exit)
    private LinearLayout llMine_exit;
    @ViewInject(R.id.llMine_writeoff)
    private LinearLayout llMine_writeoff;

    private boolean isPwdOpen = false;

    /**
     * Storage permissions checked before the download flow, since the file is written to local
     * storage.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public int attachLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView(View parentView) {
        tvTopM_tittle.setText("个人中心");

        updateUserInformation();

        initViewListener();
    }

    private void initViewListener() {
        View[] listenerViews = new View[]{llMine_name, llMine_qi_ye, llMine_ye_wu, llMine_fang_an, llMine_ke_fu, llMine_help, llMine_agreement, llMine_writeoff, llMine_exit};
        for (View view : listenerViews) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Every row action passes through this gate, so while MarketApp.isCanClick returns false a
        // tap does nothing.
        if (MarketApp.isCanClick()) {
            switch (view.getId()) {
                case R.id.llMine_name:
                    jumpToPersonalActivity();
                    break;
                case R.id.llMine_qi_ye:
                    gotoWebActivity("企业介绍");
                    break;
                case R.id.llMine_ye_wu:
                    Intent intent = new Intent(mContext, IntroductionListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.llMine_fang_an:
                    //检测是否有读取路径权限（第一次安装后需要授权）
                    getRequestPermissions();
                    break;
                case R.id.llMine_ke_fu:
                    // Dials the service number held on MarketApp.
                    PhoneUtils.makePhoneCall(mActivity, MarketApp.servicePhoneNo);
                    break;
                case R.id.llMine_help:
                    gotoWebActivity("帮助说明");
                    break;
                case R.id.llMine_agreement:
                    gotoWebActivity("隐私政策");
                    break;
                case R.id.llMine_exit:
                    showOneDialog("确定要退出当前登录账号吗？");
                    break;
                case R.id.llMine_writeoff:
                    showWriteoffConfirmDialog();
                    break;
            }
        }
    }

    @Override
    public void setConfirmByOneDialog() {
        // Clears the stored login, opens the login screen and finishes the host activity, so Back
        // cannot return to the signed-in screens; the successful account deletion also lands here.
        commonPreferences.userLogoutApp();
        startActivity(new Intent(mContext, LoginActivity.class));
        mActivity.finish();
    }

    private void gotoWebActivity(String title) {
        Intent intent = new Intent(mContext, WebContentActivity.class);
        intent.putExtra("Tittle", title);
        startActivity(intent);
    }

    public void jumpToPersonalActivity() {
        Intent intent = new Intent(mContext, PersonalActivity.class);
        // The result comes back through onActivityResult, which reloads the header from
        // commonPreferences.
        startActivityForResult(intent, CommonCode.REQUESTCODE_Personal);
    }

    //检测权限管理
    private void getRequestPermissions() {
        // Only the granted callback continues to the path request; a denial ends the flow with a
        // toast.
        requestPermissions(mContext, permissions, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                requestDownloadPathApi();
            }

            @Override
            public void denied() {
                ToastUtils.showAnimToast("权限不足");
            }
        });
    }

    //获取文件下载路径
    private void requestDownloadPathApi() {
        dialog.show();
        // A fresh, empty map, so no parameters from an earlier write-off request are sent with the
        // path request.
        requestMap = new HashMap<>();
        request(CommonCode.REQUEST_DOWNLOAD_PATH, true);
    }

    @Override
    public void doInBackground(int code, AsyncResult result) throws HttpException {
        // Both codes post requestMap through the same action method and differ only in the URL.
        switch (code) {
            case CommonCode.REQUEST_DOWNLOAD_PATH:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestDownloadFilePathUrl);
                break;
            case CommonCode.REQUEST_WRITEOFF:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestWriteoffUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int code, Object obj) {
        switch (code) {
            case CommonCode.REQUEST_DOWNLOAD_PATH:
                getDownloadPathDataToBean(obj.toString());
                break;
            case CommonCode.REQUEST_WRITEOFF:
                getWriteoffResult(obj.toString());
                break;
        }

    }

    @Override
    public void onFailure(int code, int errorNo, Object strMsg) {
        // Shared by both request codes: the loading dialog opened by either flow is closed and a
        // generic network error shown.
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /**
     * Written by getDownloadPathDataToBean on a successful response and read later by the download
     * thread; it holds the first item's download address.
     */
    private String downloadPath = "";
    /**
     * Created when the fragment is created, so posting to it runs code on that thread, where the
     * dialog and toasts can be touched.
     */
    Handler  handler    = new Handler();

    private void getDownloadPathDataToBean(String stringData) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(stringData)) {
                FilePathModel returnModel = JsonMananger.jsonToBean(stringData, FilePathModel.class);
                if (returnModel != null) {
                    // Status 1 alone is not enough: an empty data list is also treated as a
                    // failure, because the path is taken from element 0.
                    if (returnModel.getStatus() == 1 && returnModel.getData().size() > 0) {
                        downloadPath = returnModel.getData().get(0).getDownload();
                        showConfirmDialog();
                    } else {
                        ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                    }
                } else {
                    ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                }
            } else {
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            }
        } catch (HttpException e) {
            // Only HttpException from the JSON conversion is caught here.
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    private void getWriteoffResult(String stringData) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(stringData)) {
                StatusMessage returnModel = JsonMananger.jsonToBean(stringData, StatusMessage.class);
                if (returnModel != null) {
                    // Status 1 both toasts the server message and logs the user out; any other
                    // status toasts the message and keeps the session.
                    if (returnModel.getStatus() == 1) {
                        ToastUtils.showAnimSuccessToast(returnModel.getMessage());
                        setConfirmByOneDialog();
                    } else {
                        ToastUtils.showAnimSuccessToast(returnModel.getMessage());
                    }
                }
            } else {
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            }
        } catch (Exception e) {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    public SelfTwoButtonDialog dialogConfirm;

    public void showConfirmDialog() {
        // The dialog is built once and reused, while its message and both listeners are set again
        // on every show.
        if (dialogConfirm == null) {
            dialogConfirm = new SelfTwoButtonDialog(mContext);
        }
        dialogConfirm.setMessage("下载过程中请勿关闭，以防下载文件丢失！");
        dialogConfirm.setYesOnclickListener("下载", new SelfTwoButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                getDownloadFilePath();
            }
        });
        dialogConfirm.setNoOnclickListener("返回", new SelfTwoButtonDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
            }
        });
        dialogConfirm.show();
    }


    private SelfTwoButtonDialog writeoffConfirmDialog;

    //注销账号
    @ViewInject(R.id.et_writeoff_pwd_text)
    private EditText et_writeoff_pwd_text;

    public void showWriteoffConfirmDialog() {
        if (writeoffConfirmDialog == null) {
            writeoffConfirmDialog = new SelfTwoButtonDialog(mContext);
        }
        writeoffConfirmDialog.setMessage("此操作将注销您的账户！系统内所有关于您的信息将被清除且无法恢复！确定要注销吗？");
        // Deletion needs three steps in order: this warning, a password prompt, then a second
        // confirmation; only the last step's Yes calls doWriteoff.
        writeoffConfirmDialog.setYesOnclickListener("确定", new SelfTwoButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.activity_writeoff_pwd, null);
                builder.setTitle("请输入您的登录密码：");
                builder.setView(dialogView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Looks the field up in the inflated dialogView, because the password
                        // prompt is a separate layout built for this dialog.
                        EditText et_writeoff_pwd_text = dialogView.findViewById(R.id.et_writeoff_pwd_text);
                        writeoffPwd = et_writeoff_pwd_text.getText().toString();
                        // An empty password stops the flow here with a toast, so doWriteoff never
                        // runs without input.
                        if (writeoffPwd.isEmpty() || writeoffPwd.equals("")) {
                            Toast.makeText(mContext, "您没有输入密码！无法执行删除操作！", Toast.LENGTH_SHORT).show();
                        } else {
                            // A new confirmation dialog is built for each password entry rather
                            // than reusing dialogConfirm.
                            SelfTwoButtonDialog dialogConfirm = new SelfTwoButtonDialog(mContext);
                            dialogConfirm.setTitle("您确定要注销您的账户吗？");
                            dialogConfirm.setMessage("注销后系统内所有关于您的信息将被清除且无法恢复！确定要注销吗？");
                            dialogConfirm.setYesOnclickListener("确定", new SelfTwoButtonDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    doWriteoff();
                                }
                            });
                            dialogConfirm.setNoOnclickListener("取消", new SelfTwoButtonDialog.onNoOnclickListener() {
                                @Override
                                public void onNoClick() {
                                    // Cancelling the last confirmation also closes the first
                                    // warning dialog kept in writeoffConfirmDialog.
                                    writeoffConfirmDialog.dismiss();
                                }
                            });
                            dialogConfirm.show();
                        }
                    }
                });
                builder.show();
            }
        });
        writeoffConfirmDialog.setNoOnclickListener("取消", new SelfTwoButtonDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                writeoffConfirmDialog.dismiss();
            }
        });
        writeoffConfirmDialog.show();
    }


    private String writeoffPwd;

    private void doWriteoff() {
        dialog.show();
        HashMap<String, String> commonMap = new HashMap<>();
        commonMap.put("userId", commonPreferences.getUserId());
        // The password is sent as its MD5 digest from the xUtils MD5 helper, together with the
        // stored user id.
        commonMap.put("pwd", MD5.md5(writeoffPwd));
        requestMap = new HashMap<>();
        // Both fields are packed into one JSON value under the key data by RequestParamsModel.
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(commonMap));
        request(CommonCode.REQUEST_WRITEOFF, true);
    }

    //下载文件地址
    private void getDownloadFilePath() {
        // The loading dialog is made non-cancelable during the download and restored to cancelable
        // in the posted callback below.
        dialog.setTitleText("下载中..");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The download runs on a new thread so the main thread stays responsive; the result is
        // handed back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpDownloader httpDownloader = new HttpDownloader();
                String dirName = "data/";
                // Takes the text after the last slash as the file name, so files/report.pdf gives
                // report.pdf; with no slash, lastIndexOf returns -1 and the whole string is used.
                String fileName = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);
                int result = httpDownloader.downlaodFile(downloadPath, dirName, fileName);
                // The dialog and toasts are updated only inside this posted runnable, on the
                // handler's thread, not on the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.dismiss();
                        //0表示下载完成，1表示已存在该文件，-1表示下载失败
                        if (result == 0) {
                            ToastUtils.showAnimSuccessToast("下载成功！");
                        } else if (result == 1) {
                            ToastUtils.showAnimSuccessToast("已经下载！");
                        } else if (result == -1) {
                            ToastUtils.showAnimErrorToast("下载失败！");
                        }
                    }
                });
            }
        }).start();
    }

    private void updateUserInformation() {
        tvMine_company.setText(commonPreferences.getUserCompanyName());
        // With no stored post the position view keeps its layout text.
        if (!TextUtils.isEmpty(commonPreferences.getUserPost())) {
            tvMine_position.setText("职位：" + commonPreferences.getUserPost());
        }

        // The placeholder stays in place while the image loads and when no header image is stored.
        Glide.with(mContext)
                .load(commonPreferences.getUserHeaderImg())
                .apply(new RequestOptions().placeholder(R.drawable.ic_head))
                .into(ivMine_head);

        // An empty nickname or login name is shown as a placeholder label instead of a blank view.
        if (commonPreferences.getUserNickName().equals("")) {
            tvMine_name.setText("未设置");
        } else {
            tvMine_name.setText(commonPreferences.getUserNickName());
        }

        if (commonPreferences.getUserLoginName().equals("")) {
            tvMine_mobile.setText("未设置");
        } else {
            // The login name is passed through PrivacyUtil.encryptPhoneNo before it is shown.
            String phoneNo = PrivacyUtil.encryptPhoneNo(commonPreferences.getUserLoginName());
            tvMine_mobile.setText(phoneNo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any result code, so edits saved in PersonalActivity appear even when it
        // does not return a specific result.
        if (requestCode == CommonCode.REQUESTCODE_Personal) {
            updateUserInformation();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called each time the fragment is shown again after being hidden.
        if (!hidden) {
            onLoadData();
        }
    }

    public void onLoadData() {
    }
}
