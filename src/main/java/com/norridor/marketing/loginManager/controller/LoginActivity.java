/*
 * Drives the password login screen. It validates the input and then asks the server whether the
 * phone number exists before it sends the login request. judgePhoneInServerDataApi and
 * requestPwdLoginUrl both fill the shared requestMap and pass a request code. doInBackground and
 * onSuccess route on that code, so a status other than 1 from the first reply chains straight into
 * the second request. A successful login saves the user's profile to preferences and opens
 * MainActivity. The register and password-reset screens can return a phone and password through
 * onActivityResult, which logs in directly and skips the existence check.
 */
package com.norridor.marketing.loginManager.controller;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAction.StatusMessage;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.BaseViewManager.BaseHuiApp;
import com.norridor.huibase.Utils.DialogToast.SelfOneButtonDialog;
import com.norridor.huibase.Utils.DialogToast.SelfTwoButtonDialog;
import com.norridor.huibase.Utils.GetDeviceId;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.controller.WebContentActivity;
import com.norridor.marketing.loginManager.model.UserLoginModel;
import com.norridor.marketing.mainManager.controller.MainActivity;
import com.norridor.marketing.mainManager.controller.MarketApp;

import java.util.HashMap;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Describe：用户登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.etLogin_name)
    private EditText etLogin_name;
    @ViewInject(R.id.etLogin_pwd)
    private EditText etLogin_pwd;
    @ViewInject(R.id.ivLogin_pwd)
    private ImageView ivLogin_pwd;
    @ViewInject(R.id.ivLogin_agree)
    private ImageView ivLogin_agree;
    @ViewInject(R.id.tvLogin_login)
    private TextView tvLogin_login;
    @ViewInject(R.id.tvLogin_message)
    private TextView tvLogin_message;
    @ViewInject(R.id.tvLogin_forget)
    private TextView tvLogin_forget;
    @ViewInject(R.id.tvLogin_register)
    private TextView tvLogin_register;
    @ViewInject(R.id.tvLogin_agree)
    private TextView tvLogin_agree;

    /**
     * UI toggles: isPwdOpen tracks whether the password is shown in plain text; isAgree must be
     * true before the login button sends anything.
     */
    private boolean isPwdOpen = false;
    /**
     * Filled from the text fields only when the login button is pressed, or from a returned Intent
     * in startLogin.
     */
    private String loginName = "";
    private String loginPwd = "";
    private boolean isAgree = false;

    @Override
    public void initView(String titleName) {

        super.initView("");

        registerListener();
        requestAndroidDeviceId();

        // The "logged in elsewhere" dialog needs both this "Message" extra and the stored
        // preference flag; either one alone shows nothing.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("Message"))) {
            if (getIntent().getStringExtra("Message").equals("异地登录") && commonPreferences.getIsOtherDeviceLogin()) {
                showOtherLoginDialog();
            }
        }
    }

    private GetDeviceId deviceIdUtils;
    /**
     * Written by a background thread, so it can still be null if the user logs in before
     * GetDeviceId.getDeviceId returns.
     */
    public String deviceID;

    public void requestAndroidDeviceId() {
        deviceIdUtils = new GetDeviceId();
        // The lookup runs off the UI thread; if it throws, the stack trace is printed and deviceID
        // keeps its previous value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deviceID = GetDeviceId.getDeviceId(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void registerListener() {
        View[] views = {ivLogin_pwd, tvLogin_login, tvLogin_message, tvLogin_forget, tvLogin_register, tvLogin_agree, ivLogin_agree};
        for (View view : views) {
            view.setOnClickListener(this);
        }

        // Users whose stored type is "1" get no register link; any other value shows it.
        if (commonPreferences.getUserType().equals("1")) {
            tvLogin_register.setVisibility(View.GONE);
        } else {
            tvLogin_register.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (MarketApp.isCanClick()) {
            switch (v.getId()) {
                case R.id.tvLogin_login://登录
                    // Checks run in order and stop at the first problem: empty name, then empty
                    // password, then agreement not ticked.
                    loginName = etLogin_name.getText().toString();
                    loginPwd = etLogin_pwd.getText().toString();
                    if (loginName.equals("")) {
                        ToastUtils.showAnimErrorToast("请填写用户名/手机号");
                    } else if (loginPwd.equals("")) {
                        ToastUtils.showAnimToast("请填写密码");
                    } else if (!isAgree) {
                        showOneDialog("请先阅读并同意用户协议~");
                    } else {
                        // Login always starts with the existence check; the password request is
                        // only sent from judgePhoneRegisterToData.
                        judgePhoneInServerDataApi();
                    }
                    break;
                case R.id.tvLogin_register://注册
                    gotoRegisterActivity();
                    break;
                case R.id.tvLogin_message://短信登录
                    intent = new Intent(mContext, LoginMessageActivity.class);
                    startActivityForResult(intent, CommonCode.REQUESTCODE_MesLogin);
                    break;
                case R.id.tvLogin_forget: //忘记密码
                    intent = new Intent(this, PwdForgetActivity.class);
                    // Carries the name read on the last login press, which is "" if the login
                    // button was never pressed.
                    intent.putExtra("Phone", loginName);
                    startActivityForResult(intent, CommonCode.REQUESTCODE_PwdReset);
                    break;
                case R.id.ivLogin_pwd: //展示密码
                    // Each tap flips between masked and visible password input and swaps the eye
                    // icon to match.
                    if (isPwdOpen) {
                        isPwdOpen = false;
                        ivLogin_pwd.setImageResource(R.drawable.pwd_close);
                        etLogin_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        isPwdOpen = true;
                        ivLogin_pwd.setImageResource(R.drawable.pwd_open);
                        etLogin_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    break;
                case R.id.tvLogin_agree:
                    intent = new Intent(mContext, WebContentActivity.class);
                    intent.putExtra("Tittle", "隐私政策");
                    startActivity(intent);
                    break;
                case R.id.ivLogin_agree:
                    // Each tap flips the agreement flag and its checkbox image; only the flag is
                    // checked at login.
                    if (isAgree) {
                        isAgree = false;
                        ivLogin_agree.setImageResource(R.mipmap.ic_choose_01);
                    } else {
                        isAgree = true;
                        ivLogin_agree.setImageResource(R.mipmap.ic_choose_02);
                    }
                    break;
            }
        }
    }

    public void saveUserPhoneLoginMacId(String phone) {
        // Phone plus device id, cut to 32 characters: an 11-digit phone with a 40-character id
        // gives 51 characters, and the first 32 are kept. A null deviceID makes Java append the
        // text "null".
        String macStr = phone + deviceID;
        String macId = "";
        if (macStr.length() > 32) {
            macId = macStr.substring(0, 32);
        } else {
            macId = macStr;
        }
        commonPreferences.saveAndroidDeviceId(macId);
    }

    public void requestPwdLoginUrl() {
        // Must run first, because the "Mac" value below is read back from preferences rather than
        // computed here.
        saveUserPhoneLoginMacId(loginName);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("phone", loginName);
        // The password is sent as its xUtils MD5 digest, never as the typed text.
        maps.put("pwd", MD5.md5(loginPwd));
        maps.put("Mac", commonPreferences.getAndroidDeviceId());
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(maps));
        request(CommonCode.REQUEST_LOGIN, true);
    }

    public void judgePhoneInServerDataApi() {
        // The dialog stays open across both requests; it is closed in judgePhoneRegisterToData on
        // every branch except the one that moves on to requestPwdLoginUrl.
        dialog.show();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("phone", loginName);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(maps));
        request(CommonCode.REQUEST_IS_REGISTER, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        switch (requestCode) {
            case CommonCode.REQUEST_IS_REGISTER:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestPhoneHasExist);
                break;
            case CommonCode.REQUEST_LOGIN:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestLoginInfoUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null reply is turned into "" so toString cannot throw and the handlers take their
        // empty-reply branch.
        if (result == null) {
            result = "";
        }
        switch (requestCode) {
            case CommonCode.REQUEST_IS_REGISTER:
                judgePhoneRegisterToData(result.toString());
                break;
            case CommonCode.REQUEST_LOGIN:
                loginClassBeanData(result.toString());
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    public void judgePhoneRegisterToData(String recordList) {
        try {
            if (!TextUtils.isEmpty(recordList)) {
                StatusMessage statusClass = JsonMananger.jsonToBean(recordList, StatusMessage.class);
                if (statusClass != null) {
                    // Status 1 here means the phone is not registered, so the user is offered
                    // registration; any other status goes on to the password login.
                    if (statusClass.getStatus() == 1) {
                        dialog.dismiss();
                        showTishi();
                    } else {
                        // The dialog is left open on purpose; loginClassBeanData dismisses it when
                        // the login reply arrives.
                        requestPwdLoginUrl();
                    }
                } else {
                    dialog.dismiss();
                    ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                }
            } else {
                dialog.dismiss();
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            }
        } catch (HttpException e) {
            dialog.dismiss();
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    public void loginClassBeanData(String loginContext) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(loginContext)) {
                UserLoginModel loginClass = JsonMananger.jsonToBean(loginContext, UserLoginModel.class);
                if (loginClass != null) {
                    // Success needs status 1 and at least one record; only the first record is
                    // saved, and anything else is reported as a wrong account or password.
                    if (loginClass.getStatus() == 1 && loginClass.getData().size() > 0) {
                        UserLoginModel.DataBean loginClassData = loginClass.getData().get(0);
                        saveUserLoginInformation(loginClassData);
                        gotoMainActivity();
                    } else {
                        ToastUtils.showAnimErrorToast("账号密码错误");
                    }
                } else {
                    ToastUtils.showAnimErrorToast("登录失败");
                }
            } else {
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            }
        } catch (HttpException e) {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    public void saveUserLoginInformation(UserLoginModel.DataBean dataBean) {
        // The head image path from the server is stored with BaseHuiApp.APP_SERVER_SUO_URL put in
        // front, so the saved value is a full address.
        commonPreferences.saveUserLoginInfo(
                dataBean.getId(),
                dataBean.getUsername(),
                dataBean.getNickname(),
                BaseHuiApp.APP_SERVER_SUO_URL + dataBean.getHeadimg(),
                dataBean.getCompanyname(),
                dataBean.getPost()
        );
    }

    private void showTishi() {
        final SelfTwoButtonDialog selfTwoButtonDialog = new SelfTwoButtonDialog(LoginActivity.this);
        selfTwoButtonDialog.setMessage("手机号不存在，立即去注册");
        selfTwoButtonDialog.setYesOnclickListener("确定", new SelfTwoButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                selfTwoButtonDialog.dismiss();
                gotoRegisterActivity();
                // Fields are cleared after the register screen is launched; loginName still holds
                // the phone that went into the "Phone" extra.
                etLogin_name.setText("");
                etLogin_pwd.setText("");
            }
        });
        selfTwoButtonDialog.setNoOnclickListener("取消", new SelfTwoButtonDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                selfTwoButtonDialog.dismiss();
            }
        });
        selfTwoButtonDialog.show();
    }

    private void showOtherLoginDialog() {
        // Pre-fills the name field with the stored login name so the user can log in again after
        // reading the notice.
        etLogin_name.setText(commonPreferences.getUserLoginName());
        final SelfOneButtonDialog oneDialog = new SelfOneButtonDialog(LoginActivity.this);
        oneDialog.setMessage(getResources().getString(R.string.test_other_login));
        oneDialog.setYesOnclickListener("知道了", new SelfOneButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                oneDialog.dismiss();
            }
        });
        oneDialog.show();
    }

    private void gotoRegisterActivity() {
        Intent it = new Intent(this, RegisterActivity.class);
        // Passes the last read loginName, which is empty when registration is opened before any
        // login attempt.
        it.putExtra("Phone", loginName);
        startActivityForResult(it, CommonCode.REQUESTCODE_Register);
    }

    private void gotoMainActivity() {
        // MainActivity is started before this screen finishes, and the app's activity manager is
        // then also asked to finish LoginActivity by class.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        MarketApp.getInstance().appManager.finishActivity(LoginActivity.class);
    }

    private void startLogin(Intent data) {
        // Used after registration or a password reset, with "Phone" and "Password" extras from the
        // returned Intent. The existence check is skipped and the password login is sent directly,
        // with the fields refilled so the user sees what was used.
        loginName = data.getStringExtra("Phone");
        loginPwd = data.getStringExtra("Password");

        etLogin_name.setText(loginName);
        etLogin_pwd.setText(loginPwd);

        dialog.show();
        requestPwdLoginUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommonCode.REQUESTCODE_Register) {
            if (resultCode == RESULT_OK) { //注册成功，自动登录
                startLogin(data);
            } else if (resultCode == 1) {
                etLogin_name.setText(data.getStringExtra("Phone"));
            }
        } else if (requestCode == CommonCode.REQUESTCODE_PwdReset) {
            if (resultCode == RESULT_OK) { //忘记密码，自动登录
                startLogin(data);
            }
        }
    }
}
