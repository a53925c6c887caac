/*
 * Lets a user sign in with a phone number and an SMS code. Tapping the code button checks the
 * number's format and asks the server about it. On a status other than 1, it goes on to a
 * send-code request; that reply's message is stored as messageCode and a countdown starts on the
 * button. Submitting requires that the phone field still matches the number the code went to, that
 * the MD5 of the typed code equals messageCode, and that the agreement toggle is on; only then is
 * the login posted. Each request puts its body in the shared requestMap, doInBackground picks the
 * URL by request code, and onSuccess routes the reply to its parser; a successful login saves the
 * user through LoginActivity and opens MainActivity.
 */
package com.norridor.marketing.loginManager.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAction.StatusMessage;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.CommonUtils;
import com.norridor.marketing.Utils.CountDownTimer;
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
 * 验证码登录
 */
@ContentView(R.layout.activity_login_message)
public class LoginMessageActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.llMessage_back)    private LinearLayout llMessage_back;
    @ViewInject(R.id.etMessage_phone)    private EditText etMessage_phone;
    @ViewInject(R.id.etMessage_code)    private EditText etMessage_code;
    @ViewInject(R.id.tvMessage_code)    private TextView tvMessage_code;
    @ViewInject(R.id.tvMessage_submit)    private TextView tvMessage_submit;

    @ViewInject(R.id.ivMessage_agree)    private ImageView ivMessage_agree;
    @ViewInject(R.id.tvMessage_agree)    private TextView tvMessage_agree;

    /**
     * LoginActivity instance looked up from the app's activity manager; requestLoginDataApi,
     * loginClassBeanData and gotoMainActivity all call into it, so those paths rely on that lookup
     * having found one.
     */
    private LoginActivity loginActivity;
    /**
     * loginPhone is the number captured when a code was requested, not the live field text;
     * messageCode is the message from a successful send-code reply. Both stay empty until a code
     * request gets that far.
     */
    private String loginPhone="", messageCode="";
    /**
     * Agreement state, flipped by the ivMessage_agree tap and required before the login request is
     * sent.
     */
    private boolean isAgree=false;

    @Override
    public void initView(String title) {
        // An empty title is passed to the base class in place of the one received.
        super.initView("");
        initViewListener();
    }

    private void initViewListener() {

        llMessage_back.setOnClickListener(this);
        tvMessage_code.setOnClickListener(this);
        tvMessage_submit.setOnClickListener(this);
        ivMessage_agree.setOnClickListener(this);
        tvMessage_agree.setOnClickListener(this);

        // Looked up once here and kept for the whole life of this screen.
        loginActivity = (LoginActivity) MarketApp.getInstance().appManager.getActivity(LoginActivity.class);
    }

    @Override
    public void onClick(View v) {
        // Every tap first passes the app-wide MarketApp.isCanClick() gate; when it returns false
        // the tap is dropped with no feedback.
        if (!MarketApp.isCanClick())
            return ;

        switch (v.getId()) {
            case R.id.llMessage_back:
                finish();
                break;
            case R.id.tvMessage_code:
                // The number is captured at code-request time, so the submit branch can later
                // notice if the field was edited.
                loginPhone = etMessage_phone.getText().toString();
                if (!CommonUtils.isTelPhoneNumber(loginPhone)){
                    ToastUtils.showAnimErrorToast("手机号格式不正确");
                    break ;
                }
                judgePhoneInServerDataApi();
                break ;

            case R.id.tvMessage_submit:
                String messCode = etMessage_code.getText().toString();
                String tempPhone = etMessage_phone.getText().toString();
                // Rejects submit when the field differs from the number the code was requested
                // for; e.g. a code sent to one number, then the field changed to another, gives
                // the mismatch toast.
                if (!tempPhone.equals(loginPhone)){
                    ToastUtils.showAnimErrorToast("手机号前后不一致");
                    break ;
                }
                if (TextUtils.isEmpty(messCode)) {
                    ToastUtils.showAnimErrorToast("请输入验证码");
                    break;
                }
                // The typed code is only compared in hashed form: its MD5 must equal messageCode
                // exactly, so login can only go ahead after a send-code reply has set it.
                if (!MD5.md5(messCode).equals(messageCode)){
                    ToastUtils.showAnimErrorToast("验证码输入不正确");
                    break ;
                }
                // The agreement check runs last and uses a dialog instead of a toast.
                if(!isAgree){
                    showOneDialog("请先阅读并同意用户协议~");
                    break ;
                }
                requestLoginDataApi();
                break ;

            case R.id.ivMessage_agree:
                // Flag and icon are changed together in each branch so the image always matches
                // isAgree.
                if (isAgree){
                    isAgree = false;
                    ivMessage_agree.setImageResource(R.mipmap.ic_choose_01);
                }else{
                    isAgree = true;
                    ivMessage_agree.setImageResource(R.mipmap.ic_choose_02);
                }
                break ;

            case R.id.tvMessage_agree:
                // Opens the web page screen, passing its title under the key "Tittle".
                Intent intent = new Intent(mContext, WebContentActivity.class);
                intent.putExtra("Tittle", "隐私政策");
                startActivity(intent);
                break ;
        }
    }

    //请求接口
    public void judgePhoneInServerDataApi() {
        // The dialog shown here stays up through the chained send-code request. It is closed by
        // the register-check parser only on its stopping paths; otherwise getPhoneCodeToData or
        // onFailure closes it.
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", loginPhone);
        // requestMap is a shared field read later by doInBackground, so each request replaces it
        // with a fresh map holding the JSON-wrapped params under "data".
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_IS_REGISTER, true);
    }

    //发送验证码
    public void sendPhoneMessageCode() {
        // Called only from judgePhoneRegisterToData; it does not show the dialog again because the
        // check request left it open.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", loginPhone);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_SEND_CODE, true);
    }

    //短信验证码登录
    public void requestLoginDataApi() {
        dialog.show();
        // The phone is handed to LoginActivity before the request goes out, so it is saved whether
        // or not the login succeeds.
        loginActivity.saveUserPhoneLoginMacId(loginPhone);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", loginPhone);
        // The code is sent exactly as typed, while the local check compared its MD5.
        params.put("code", etMessage_code.getText().toString());
        commonPreferences.getAndroidDeviceId();
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_LOGIN_MES, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult data) throws HttpException {
        // Runs the POST for the pending request: the request code picks the endpoint, and the body
        // is whatever requestMap holds at this moment.
        switch (requestCode) {
            case CommonCode.REQUEST_IS_REGISTER://判断手机号是否注册
                action.requestTunaiCardPostHttpData(data, requestMap, CommonUrl.requestPhoneHasExist);
                break;
            case CommonCode.REQUEST_SEND_CODE://发送验证码
                action.requestTunaiCardPostHttpData(data, requestMap, CommonUrl.requestSendMsgCodeInfoUrl);
                break;
            case CommonCode.REQUEST_LOGIN_MES://请求登录接口
                action.requestTunaiCardPostHttpData(data, requestMap, CommonUrl.requestLoginMesUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object responseData) {
        // Each reply goes by request code to its parser, and those parsers are what close the
        // dialog.
        switch (requestCode) {
            case CommonCode.REQUEST_IS_REGISTER://判断手机号是否注册
                judgePhoneRegisterToData(responseData.toString());
                break;
            case CommonCode.REQUEST_SEND_CODE://发送验证码
                getPhoneCodeToData(responseData.toString());
                break;
            case CommonCode.REQUEST_LOGIN_MES://请求登录接口
                loginClassBeanData(responseData.toString());
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object errorData) {
        // A failure of any request code closes the dialog and shows the generic network error.
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /**
     * 更新UI,进行验证码倒计时
     */
    private void requestVerificationCode() {
        // Calls whatever listener setOnListener stored last; sendMessageCode sets it just before
        // calling this, an order this call relies on.
        updateUIValidationCode.setupdateUIValidationCode();
    }

    public void sendMessageCode() {
        /*接口回调，更新发送短信验证码UI*/
        setOnListener(new UpdateUIValidationCode() {
            @Override
            public void setupdateUIValidationCode() {
                upDatePhoneVerificationCodeUI();
            }
        });
        requestVerificationCode();
    }

    private void upDatePhoneVerificationCodeUI() {
        // Posting to the button's queue makes the timer start on the UI thread. Each successful
        // code send builds a new CountDownTimer from the button and the values 60000 and 1000, and
        // the timer field keeps the latest one for onDestroy.
        tvMessage_code.post(new Runnable() {
            @Override
            public void run() {
                timer = new CountDownTimer(mContext, tvMessage_code, 60000, 1000);
                timer.start();
            }
        });
    }

    //回调函数，更新发送短信验证码UI
    public interface UpdateUIValidationCode {
        void setupdateUIValidationCode();
    }

    /**
     * Set by setOnListener and read by requestVerificationCode; null until sendMessageCode first
     * runs.
     */
    private UpdateUIValidationCode updateUIValidationCode;
    private CountDownTimer timer;

    public void setOnListener(UpdateUIValidationCode updateUIValidationCode) {
        this.updateUIValidationCode = updateUIValidationCode;
    }

    //手机号注册接口的数据处理
    public void judgePhoneRegisterToData(String responseData) {
        try {
            if (!TextUtils.isEmpty(responseData)) {
                StatusMessage statusMessage = JsonMananger.jsonToBean(responseData, StatusMessage.class);
                if (statusMessage != null) {
                    // Status 1 ends the flow here, showing the server's message as an error toast;
                    // any other status requests an SMS code and leaves the dialog open.
                    if (statusMessage.getStatus() == 1) {
                        dialog.dismiss();
                        ToastUtils.showAnimErrorToast(statusMessage.getMessage());
                    } else {
                        sendPhoneMessageCode();//发送手机号验证码对比校验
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

    public void getPhoneCodeToData(String responseData) {
        // The dialog is closed first, so every branch below ends with it gone.
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(responseData)) {
                StatusMessage statusMessage = JsonMananger.jsonToBean(responseData, StatusMessage.class);
                if (statusMessage != null && statusMessage.getStatus() == 1) {
                    // Unlike the register check, status 1 is the success case here: the message
                    // becomes messageCode for the submit comparison and the countdown starts.
                    messageCode = statusMessage.getMessage();//获取短信验证码对比校验
                    sendMessageCode();//发送短信验证码
                } else {
                    ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                }
            } else {
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            }
        } catch (HttpException e) {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    //验证码登录接口的数据处理
    public void loginClassBeanData(String responseData) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(responseData)) {
                UserLoginModel userLoginModel = JsonMananger.jsonToBean(responseData, UserLoginModel.class);
                if (userLoginModel != null) {
                    // Login succeeds only with status 1 and at least one data entry; the first
                    // entry is saved as the user's information and any later ones are ignored.
                    if (userLoginModel.getStatus() == 1 && userLoginModel.getData().size() > 0) {
                        //保存用户信息数据
                        UserLoginModel.DataBean dataBean = userLoginModel.getData().get(0);
                        loginActivity.saveUserLoginInformation(dataBean);

                        gotoMainActivity();
                    } else {
                        ToastUtils.showAnimErrorToast("登录失败");
                    }
                } else {
                    ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                }
            } else {
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            }
        } catch (HttpException e) {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    /**
     * Finishes both this screen and LoginActivity after MainActivity starts, so back navigation
     * returns to neither.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(mContext,MainActivity.class);
        startActivity(intent);
        finish();
        loginActivity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown only if a code send ever started one.
        if (timer != null) timer.cancel();
    }

}
