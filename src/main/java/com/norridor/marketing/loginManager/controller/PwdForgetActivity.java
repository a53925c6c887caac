/*
 * Resets a forgotten password using an SMS code. The code button checks the number's format and
 * asks the server about it. On a status other than 1, it goes on to a send-code request; that
 * reply's message is kept as messageCode and a countdown starts on the button. Saving requires
 * that the phone field matches the number the code went to, that the MD5 of the typed code equals
 * messageCode, and that the new password is not empty. The request then carries the phone, the MD5
 * of the new password and the typed code. Requests share requestMap, doInBackground picks the URL
 * by request code, and a status 1 reset reply hands the phone and new password back as the
 * activity result.
 */
package com.norridor.marketing.loginManager.controller;

import android.content.Intent;
import android.text.InputType;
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
import com.norridor.marketing.mainManager.controller.MarketApp;

import java.util.HashMap;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 忘记密码
 */
@ContentView(R.layout.activity_pwd_forget)
public class PwdForgetActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.llPwdF_back)    private LinearLayout llPwdF_back;
    @ViewInject(R.id.etPwdF_phone)    private EditText etPwdF_phone;
    @ViewInject(R.id.etPwdF_code)    private EditText etPwdF_code;
    @ViewInject(R.id.tvPwdF_code)    private TextView tvPwdF_code;
    @ViewInject(R.id.etPwdF_reset)    private EditText etPwdF_reset;
    @ViewInject(R.id.ivPwdF_reset)    private ImageView ivPwdF_reset;
    @ViewInject(R.id.tvPwdF_save)    private TextView tvPwdF_save;

    /**
     * loginPhone is captured when a code is requested; messageCode is set only by a successful
     * send-code reply, and both stay empty until then.
     */
    private String loginPhone="", messageCode="";
    /**
     * New password from the save tap; kept in plain form for the result intent and hashed only
     * when put into the request.
     */
    private String pwdNew="";
    /**
     * Visibility flag for the new-password field; it starts false, so the first tap on the eye
     * icon switches to visible text.
     */
    private boolean isPwdOpen=false;

    @Override
    public void initView(String title) {
        super.initView("修改密码");

        initViewListener();
    }

    private void initViewListener() {
        llPwdF_back.setOnClickListener(this);
        tvPwdF_code.setOnClickListener(this);
        tvPwdF_save.setOnClickListener(this);
        ivPwdF_reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every tap first passes the app-wide MarketApp.isCanClick() gate; when it returns false
        // the tap is ignored.
        if (!MarketApp.isCanClick())
            return ;

        switch (v.getId()) {
            case R.id.llPwdF_back:
                finish();
                break;
            case R.id.tvPwdF_code:
                // Captured here so that saving can detect a phone field edited after the code was
                // requested.
                loginPhone = etPwdF_phone.getText().toString();
                if (!CommonUtils.isTelPhoneNumber(loginPhone)){
                    ToastUtils.showAnimErrorToast("手机号格式不正确");
                    break ;
                }
                judgePhoneInServerDataApi();
                break ;

            case R.id.tvPwdF_save:
                String messCode = etPwdF_code.getText().toString();
                // pwdNew is read before any check, but it only reaches the server after all the
                // checks below pass.
                pwdNew = etPwdF_reset.getText().toString();
                String tempPhone = etPwdF_phone.getText().toString();
                // Rejects the save when the current phone text differs from the number the code
                // was sent to.
                if (!tempPhone.equals(loginPhone)){
                    ToastUtils.showAnimErrorToast("手机号前后不一致");
                    break ;
                }
                if (TextUtils.isEmpty(messCode)) {
                    ToastUtils.showAnimErrorToast("请输入验证码");
                    break;
                }
                // The typed code must hash to messageCode, so saving cannot proceed before a
                // send-code reply has set it.
                if (!MD5.md5(messCode).equals(messageCode)){
                    ToastUtils.showAnimErrorToast("验证码输入不正确");
                    break ;
                }
                // The empty-password check comes after the code checks, so a wrong code is
                // reported first.
                if (TextUtils.isEmpty(pwdNew)) {
                    ToastUtils.showAnimErrorToast("请输入重置的新密码");
                    break;
                }
                requestEditPasswordDataApi();
                break ;

            case R.id.ivPwdF_reset:
                if (isPwdOpen){
                    isPwdOpen = false;
                    ivPwdF_reset.setImageResource(R.drawable.pwd_close);
                    // Each branch sets both icon and input type so they stay in step; the plain
                    // password variation masks the text and the visible-password variation shows
                    // it.
                    etPwdF_reset.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    isPwdOpen = true;
                    ivPwdF_reset.setImageResource(R.drawable.pwd_open);
                    etPwdF_reset.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break ;
        }
    }

    //请求接口
    public void judgePhoneInServerDataApi() {
        // The dialog stays open through the chained send-code request and is closed by the parsers
        // or onFailure.
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", loginPhone);
        // requestMap is shared with doInBackground, so it is rebuilt for each request with the
        // JSON-wrapped params under "data".
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_IS_REGISTER, true);
    }

    //发送验证码
    public void sendPhoneMessageCode() {
        // Only reached from judgePhoneRegisterToData, with the dialog already showing.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", loginPhone);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_SEND_CODE, true);
    }

    //请求重置密码接口
    public void requestEditPasswordDataApi() {
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", loginPhone);
        // The password goes out as its MD5 while the code goes out exactly as typed.
        params.put("pwd", MD5.md5(pwdNew));
        params.put("code", etPwdF_code.getText().toString());

        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_EDIT_PWD, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult data) throws HttpException {
        // Runs the POST for the pending request, choosing the endpoint by request code and sending
        // the current requestMap.
        switch (requestCode) {
            case CommonCode.REQUEST_IS_REGISTER://判断手机号是否注册
                action.requestTunaiCardPostHttpData(data, requestMap, CommonUrl.requestPhoneHasExist);
                break;
            case CommonCode.REQUEST_SEND_CODE://发送验证码
                action.requestTunaiCardPostHttpData(data, requestMap, CommonUrl.requestSendMsgCodeInfoUrl);
                break;
            case CommonCode.REQUEST_EDIT_PWD:
                action.requestTunaiCardPostHttpData(data, requestMap, CommonUrl.requestForgetPasswordUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object responseData) {
        // Routes each reply by request code to the parser that also closes the dialog.
        switch (requestCode) {
            case CommonCode.REQUEST_IS_REGISTER://判断手机号是否注册
                judgePhoneRegisterToData(responseData.toString());
                break;
            case CommonCode.REQUEST_SEND_CODE://发送验证码
                getPhoneCodeToData(responseData.toString());
                break;
            case CommonCode.REQUEST_EDIT_PWD:
                editPwdBeanData(responseData.toString());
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
        // Calls the listener most recently stored by setOnListener; sendMessageCode sets it right
        // before this call.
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
        // Posted to the button so the timer is built and started on the UI thread; a fresh timer
        // with 60000 and 1000 replaces the field on each successful send.
        tvPwdF_code.post(new Runnable() {
            @Override
            public void run() {
                timer = new CountDownTimer(mContext, tvPwdF_code, 60000, 1000);
                timer.start();
            }
        });
    }

    //回调函数，更新发送短信验证码UI
    public interface UpdateUIValidationCode {
        void setupdateUIValidationCode();
    }

    /**
     * Set by setOnListener; null until sendMessageCode first runs.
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
                    // Status 1 stops here with the server's message as an error toast; any other
                    // status goes on to send a code.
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
        // The dialog is closed before parsing, so every branch leaves it closed.
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(responseData)) {
                StatusMessage statusMessage = JsonMananger.jsonToBean(responseData, StatusMessage.class);
                if (statusMessage != null && statusMessage.getStatus() == 1) {
                    // Here status 1 means success: the message becomes messageCode for the save
                    // check and the countdown begins.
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

    //修改密码接口的数据处理
    public void editPwdBeanData(String responseData) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(responseData)) {
                StatusMessage statusMessage = JsonMananger.jsonToBean(responseData, StatusMessage.class);
                if (statusMessage != null) {
                    // On status 1 the server message shows as a success toast and the screen
                    // closes with a result; any other status shows the same message as an error
                    // and keeps the form open.
                    if (statusMessage.getStatus() == 1) {
                        ToastUtils.showAnimSuccessToast(statusMessage.getMessage());
                        gotoLoginActivity();
                    } else {
                        ToastUtils.showAnimErrorToast(statusMessage.getMessage());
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

    private void gotoLoginActivity() {
        Intent intent = new Intent();
        intent.putExtra("Phone", loginPhone);
        intent.putExtra("Password", pwdNew);
        // Returns the phone and the plain new password under "Phone" and "Password" with RESULT_OK
        // to whichever activity started this one for a result.
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown only if one was started.
        if (timer != null) timer.cancel();
    }
}
