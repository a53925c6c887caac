/*
 * Registers a new account in three server steps that share the base class's request pipeline.
 * Tapping the code button first asks whether the phone number is already registered, and a status
 * of 1 then triggers the SMS code request. Submit checks every input locally and then posts the
 * registration. Each step fills the shared requestMap and calls request with a request code:
 * doInBackground maps that code to a URL, and onSuccess maps it to the matching parser. A
 * successful registration returns the phone and password to the caller.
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
import com.norridor.huibase.Utils.DialogToast.SelfOneButtonDialog;
import com.norridor.huibase.Utils.DialogToast.SelfTwoButtonDialog;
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

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.llRegister_back)
    private LinearLayout llRegister_back;
    @ViewInject(R.id.tvRegister_code)
    private TextView tvRegister_code;
    @ViewInject(R.id.etRegister_phone)
    private EditText etRegister_phone;
    @ViewInject(R.id.etRegister_code)
    private EditText etRegister_code;
    @ViewInject(R.id.ivRegister_pwd)
    private ImageView ivRegister_pwd;
    @ViewInject(R.id.etRegister_pwd)
    private EditText etRegister_pwd;
    @ViewInject(R.id.ivRegister_second)
    private ImageView ivRegister_second;
    @ViewInject(R.id.etRegister_second)
    private EditText etRegister_second;
    @ViewInject(R.id.llRegister_company)
    private LinearLayout llRegister_company;
    @ViewInject(R.id.tvRegister_company)
    private TextView tvRegister_company;
    @ViewInject(R.id.tvRegister_submit)
    private TextView tvRegister_submit;

    /**
     * Starts as the launching intent, but opening the company picker replaces it with the picker's
     * intent. showTishi and gotoLoginActivity attach their result extras to whichever intent is
     * held at that moment.
     */
    private Intent intent;
    /**
     * loginPhone is captured when a code is requested and must still match the phone field at
     * submit. messageCode is set only by a successful code response and is the value the MD5 of
     * the typed code must equal. companyId stays empty until the company picker returns, and while
     * empty it blocks submit.
     */
    private String loginPhone = "", messageCode = "", loginPwd = "", companyId = "";
    /**
     * Track whether each password field shows plain text; both start hidden and flip on every icon
     * tap.
     */
    private boolean isPwdOpen = false, isSecondOpen = false;

    @Override
    public void initView(String tittle) {
        super.initView("");

        intent = getIntent();
        // Pre-fills the phone field from the caller's "Phone" extra.
        etRegister_phone.setText(intent.getStringExtra("Phone"));

        initViewListener();
    }

    /**
     * Created anew by each successful code response and cancelled in onDestroy.
     */
    private CountDownTimer timer;

    private void initViewListener() {
        // All six clickable views share onClick, which tells them apart by id.
        View[] views = {llRegister_back, tvRegister_code, ivRegister_pwd, ivRegister_second,
                llRegister_company, tvRegister_submit};
        for(View view : views){
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click first passes through MarketApp.isCanClick; when it returns false the tap
        // does nothing.
        if(MarketApp.isCanClick()){
            String messCode;
            switch (view.getId()) {
                case R.id.llRegister_back :
                    finish();
                    break;
                case R.id.tvRegister_code :
                    // The number is stored here, tying the code to this value; editing the field
                    // afterwards makes submit fail the phone consistency check.
                    loginPhone = etRegister_phone.getText().toString();
                    if(!CommonUtils.isTelPhoneNumber(loginPhone)){
                        ToastUtils.showAnimErrorToast("手机号不正确");
                        return;
                    }
                    // Only the registration check is sent now; the SMS request follows from
                    // judgePhoneRegisterToData.
                    judgePhoneInServerDataApi();
                    break;
                case R.id.ivRegister_pwd :
                    // Switching the input type between password and visible password masks or
                    // reveals the text, and the icon is swapped to match.
                    if(isPwdOpen){
                        isPwdOpen = false;
                        ivRegister_pwd.setImageResource(R.drawable.pwd_close);
                        etRegister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }else{
                        isPwdOpen = true;
                        ivRegister_pwd.setImageResource(R.drawable.pwd_open);
                        etRegister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    break;
                case R.id.ivRegister_second :
                    if(isSecondOpen){
                        isSecondOpen = false;
                        ivRegister_second.setImageResource(R.drawable.pwd_close);
                        etRegister_second.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }else{
                        isSecondOpen = true;
                        ivRegister_second.setImageResource(R.drawable.pwd_open);
                        etRegister_second.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    break;
                case R.id.llRegister_company :
                     // Overwrites the intent field, so later results are attached to this picker
                     // intent; onActivityResult reads the chosen company.
                     intent = new Intent(mContext, CompanyListActivity.class);
                     startActivityForResult(intent,CommonCode.REQUESTCODE_Company);
                    break;
                case R.id.tvRegister_submit :
                    // The checks run in order and stop at the first failure with a toast: phone
                    // unchanged since the code request, code entered, MD5 of the code equal to
                    // messageCode, password set, confirmation equal to password, company chosen.
                    messCode = etRegister_code.getText().toString();
                    loginPwd = etRegister_pwd.getText().toString();
                    if(!(etRegister_phone.getText().toString()).equals(loginPhone)){
                        ToastUtils.showAnimErrorToast("手机号不一致");
                        return;
                    }
                    if(TextUtils.isEmpty(messCode)){
                        ToastUtils.showAnimErrorToast("请输入验证码");
                        return;
                    }
                    // The typed code is hashed locally and compared with the value kept from the
                    // code response; messageCode is filled only by getPhoneCodeToData.
                    if(!MD5.md5(messCode).equals(messageCode)){
                        ToastUtils.showAnimErrorToast("验证码输入不正确");
                        return;
                    }
                    if (TextUtils.isEmpty(loginPwd)) {
                        ToastUtils.showAnimErrorToast("请设置新密码");
                        return;
                    }
                    if(!(etRegister_second.getText().toString()).equals(loginPwd)){
                        ToastUtils.showAnimErrorToast("密码不一致");
                        return;
                    }
                    if(companyId.equals("")){
                        ToastUtils.showAnimErrorToast("请选择所属单位");
                        return;
                    }
                    registerSubmitUserInfo();
                    break;
            }
        }
    }

    //判断手机号是否已注册
    public void judgePhoneInServerDataApi() {
        // The progress dialog stays open through both the check and the SMS request. It is closed
        // by the parser of the step that ends the chain, or by onFailure.
        dialog.show();

        // requestMap is shared by every request, so it is rebuilt right before each request call;
        // the phone is wrapped into a single "data" entry.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", loginPhone);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));

        request(CommonCode.REQUEST_IS_REGISTER, true);
    }

    //获取验证码
    public void sendPhoneMessageCode() {
        // No dialog.show here, because the dialog opened by judgePhoneInServerDataApi is still
        // showing.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", loginPhone);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));

        request(CommonCode.REQUEST_SEND_CODE, true);
    }

    //提交信息
    public void registerSubmitUserInfo() {
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("phone", loginPhone);
        // The password is sent as its MD5, while the code goes as typed.
        map.put("pwd", MD5.md5(loginPwd));
        map.put("company", companyId);
        map.put("code", etRegister_code.getText().toString());
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));

        request(CommonCode.REQUEST_REGISTER, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        // Maps each request code to its endpoint. All three post the current requestMap, so the
        // map built just before request is the one sent.
        switch (requestCode) {
            case CommonCode.REQUEST_IS_REGISTER:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestPhoneHasExist);
                break;
            case CommonCode.REQUEST_SEND_CODE:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestSendMsgCodeInfoUrl);
                break;
            case CommonCode.REQUEST_REGISTER:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestRegisterInfoUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Routes the response text to the parser for the same request code.
        switch (requestCode) {
            case CommonCode.REQUEST_IS_REGISTER:
                judgePhoneRegisterToData(result.toString());
                break;
            case CommonCode.REQUEST_SEND_CODE:
                getPhoneCodeToData(result.toString());
                break;
            case CommonCode.REQUEST_REGISTER:
                registerToData(result.toString());
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int errorNo, Object errorMsg) {
        // Shared by all three requests, so a network failure in any step closes the progress
        // dialog and shows the same error.
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /**
     * Registers a listener and invokes it at once, so each call amounts to one run of
     * upDatePhoneVerificationCodeUI.
     */
    public void sendMessageCode() {
        setOnListener(new RegisterActivity.UpdateUIValidationCode() {
            @Override
            public void setUpdateUIValidationCode() {
                upDatePhoneVerificationCodeUI();
            }
        });
        requestVerificationCode();
    }

    private void requestVerificationCode(){
        // updateUIValidationCode is null until setOnListener runs, so this must follow it, as it
        // does in sendMessageCode.
        updateUIValidationCode.setUpdateUIValidationCode();
    }

    private RegisterActivity.UpdateUIValidationCode updateUIValidationCode;

    public  interface UpdateUIValidationCode{
        public void setUpdateUIValidationCode();
    }

    private void upDatePhoneVerificationCodeUI(){
        tvRegister_code.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the code button's queue; the timer is given the button, a 60000 ms total
                // and a 1000 ms step, which makes 60 ticks.
                timer = new CountDownTimer(mContext,tvRegister_code,60000L, 1000L);
                timer.start();
            }
        });
    }

    public void setOnListener(
            RegisterActivity.UpdateUIValidationCode updateUIvalidationCode){
        this.updateUIValidationCode = updateUIvalidationCode;
    }

    //判断手机号是否已注册 data
    public void judgePhoneRegisterToData(String result) {
        try {
            // Empty text, a null model and an HttpException each close the dialog and show a
            // toast; only a parsed model lets the chain continue.
            if (!TextUtils.isEmpty(result)) {
                StatusMessage model = JsonMananger.jsonToBean(result, StatusMessage.class);
                if (model != null) {
                    // Status 1 sends the SMS request with the dialog still open; any other status
                    // closes it and offers to log in with this number instead.
                    if (model.getStatus() == 1) {
                        sendPhoneMessageCode();
                    } else {
                        dialog.dismiss();
                        showTishi();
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

    //验证码 data
    public void getPhoneCodeToData(String result) {
        // Closes the dialog left open since the registration check, whatever the outcome.
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(result)) {
                StatusMessage model = JsonMananger.jsonToBean(result, StatusMessage.class);
                if (model != null && model.getStatus() == 1) {
                    // The server's message is kept as the expected MD5 for submit, and then the
                    // countdown starts.
                    messageCode = model.getMessage();
                    sendMessageCode();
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

    //提交信息 data
    public void registerToData(String result) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(result)) {
                StatusMessage model = JsonMananger.jsonToBean(result, StatusMessage.class);
                if (model != null) {
                    // On status 1 the server message fills the success dialog; otherwise the
                    // server message itself becomes the error toast.
                    if (model.getStatus() == 1) {
                        showRegisterSuccessDialog(model.getMessage());
                    } else {
                        ToastUtils.showAnimErrorToast(model.getMessage());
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

    //已经有账户，是否直接登陆
    private void showTishi(){
        SelfTwoButtonDialog selfTwoButtonDialog = new SelfTwoButtonDialog(this);
        selfTwoButtonDialog.setMessage("手机号已注册，是否直接登陆");
        selfTwoButtonDialog.setYesOnclickListener("登录", new SelfTwoButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                selfTwoButtonDialog.dismiss();

                // Returns result code 1 rather than RESULT_OK, with the phone extra, and closes
                // the screen.
                setResult(1, intent.putExtra("Phone", loginPhone));
                finish();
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

    //触发 注册成功后提示
    private void showRegisterSuccessDialog(String message) {
        SelfOneButtonDialog successDialog = new SelfOneButtonDialog(this);
        // Not cancelable, so the only way out is the button, which always leads to
        // gotoLoginActivity.
        successDialog.setCancelable(false);
        successDialog.setMessage(message);
        successDialog.setYesOnclickListener("确定", new SelfOneButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                successDialog.dismiss();
                gotoLoginActivity();
            }
        });
        successDialog.show();
    }

    //去登陆
    private void gotoLoginActivity() {
        // Hands back the phone and the unhashed password with RESULT_OK.
        intent.putExtra("Phone", loginPhone);
        intent.putExtra("Password", loginPwd);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read. The picker's "Name" is displayed and its "Id" becomes
        // companyId, which unblocks submit.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CommonCode.REQUESTCODE_Company:
                    String companyName = data.getStringExtra("Name");
                     companyId = data.getStringExtra("Id");
                    tvRegister_company.setText(companyName);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the most recently created countdown when the screen is destroyed.
        if (timer != null) timer.cancel();
    }

}
