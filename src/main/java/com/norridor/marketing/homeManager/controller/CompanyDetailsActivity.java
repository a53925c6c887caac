/*
 * Shows one company's registry details together with a contact card, and in one entry mode lets
 * the user edit and save the contact part. initView reads the mode and record id from the intent
 * and sends a detail request. The base class then calls doInBackground with the request code,
 * which posts to the matching URL, and onSuccess routes the reply to a parser that fills the
 * views. Only after a successful fill does isEditAndSave either wire a Save button (mode 1) or
 * lock the contact fields. The shared requestMap field carries each request's parameters from the
 * builder method to doInBackground, so it must be set before request is called.
 */
package com.norridor.marketing.homeManager.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAction.StatusMessage;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.CommonUtils;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.model.CompanyDetailsModel;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 企业详情
 */
@ContentView(R.layout.activity_company_details)
public class CompanyDetailsActivity extends BaseActivity {

    /**
     * Contact-card inputs. They are filled from the detail reply and, in mode 1, read back by
     * checkEditInformation for saving.
     */
    @ViewInject(R.id.etCompanyD_name) private EditText etCompanyD_name;
    @ViewInject(R.id.etCompanyD_post) private EditText etCompanyD_post;
    @ViewInject(R.id.etCompanyD_mobile) private EditText etCompanyD_mobile;
    @ViewInject(R.id.etCompanyD_phone) private EditText etCompanyD_phone;
    @ViewInject(R.id.etCompanyD_email) private EditText etCompanyD_email;
    @ViewInject(R.id.etCompanyD_company_address) private EditText etCompanyD_company_address;

    //companyInformation
    @ViewInject(R.id.tvCompanyD_company_name) private TextView tvCompanyD_company_name;
    /**
     * Registry fields are display-only; the company name and credit code views also copy their
     * text to the clipboard on a long press.
     */
    @ViewInject(R.id.tvCompanyD_company) private TextView tvCompanyD_company;
    @ViewInject(R.id.tvCompanyD_type) private TextView tvCompanyD_type;
    @ViewInject(R.id.tvCompanyD_legal) private TextView tvCompanyD_legal;
    @ViewInject(R.id.tvCompanyD_capital) private TextView tvCompanyD_captial;
    @ViewInject(R.id.tvCompanyD_code) private TextView tvCompanyD_code;
    @ViewInject(R.id.tvCompanyD_date) private TextView tvCompanyD_date;
    @ViewInject(R.id.tvCompanyD_state) private TextView tvCompanyD_state;
    @ViewInject(R.id.tvCompanyD_effective) private TextView tvCompanyD_effective;
    @ViewInject(R.id.tvCompanyD_address) private TextView tvCompanyD_address;
    @ViewInject(R.id.tvCompanyD_industry) private TextView tvCompanyD_industry;
    @ViewInject(R.id.tvCompanyD_scope) private TextView tvCompanyD_scope;

    /**
     * Entry mode: 1 selects the card-detail endpoint and enables saving, while 2 or 3 select the
     * company-detail endpoint with the contact fields locked. The initializer is overwritten in
     * initView.
     */
    private int typeFrom = 1;
    /**
     * Record id from the intent; it is sent as "id" when loading and as "keyid" when saving.
     */
    private String opId = "";
    /**
     * Snapshots of the contact inputs, taken by checkEditInformation just before the save request
     * is built.
     */
    private String opName = "";
    private String opPost = "";
    private String opMobile = "";
    private String opPhone = "";
    private String opEmail = "";
    private String opAddress = "";

    @Override
    public void initView(String title) {
        // The passed title is ignored in favour of a fixed one.
        super.initView("企业工商信息详情");

        // A missing extra yields 0, which matches neither branch in requestCompanyDataApi, so no
        // detail request is sent in that case.
        typeFrom = getIntent().getIntExtra("TypeFrom", 0);
        opId = getIntent().getStringExtra("DetailId");

        requestCompanyDataApi();

        initViewListener();
    }

    private void initViewListener() {
        tvCompanyD_company.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils.copyContentToClipboard(tvCompanyD_company.getText().toString(),mContext);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        tvCompanyD_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils.copyContentToClipboard(tvCompanyD_code.getText().toString(),mContext);
                return false;
            }
        });

    }

    /**
     * Reads all six inputs, then checks name, post, mobile and address in that order. The first
     * empty one shows an error toast and stops, so only one message appears per tap. Phone and
     * email may be left empty. Text of only spaces passes, since each check is an exact match
     * against the empty string.
     */
    private void checkEditInformation() {
        opName = etCompanyD_name.getText().toString();
        opPost = etCompanyD_post.getText().toString();
        opMobile = etCompanyD_mobile.getText().toString();
        opPhone = etCompanyD_phone.getText().toString();
        opEmail = etCompanyD_email.getText().toString();
        opAddress = etCompanyD_company_address.getText().toString();

        if (opName.equals("")) {
            ToastUtils.showAnimErrorToast("请输入姓名");
        } else if (opPost.equals("")) {
            ToastUtils.showAnimErrorToast("请输入职位");
        } else if (opMobile.equals("")) {
            ToastUtils.showAnimErrorToast("请输入个人电话");
        } else if (opAddress.equals("")) {
            ToastUtils.showAnimErrorToast("请输入公司地址");
        } else {
            requestEditCardInformationDataApi();
        }
    }

    /******************  企业工商信息详情列表数据 ********************/

    /**
     * 企业工商信息详情列表数据
     */
    private void requestCompanyDataApi() {
        // The loading dialog is dismissed by whichever callback ends the request: a parser or
        // onFailure.
        dialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("id", opId);
        // A fresh map replaces the shared field; doInBackground reads it later, when the base
        // class runs the request.
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(data));
        // Example: TypeFrom 1 posts to the enterprise-details URL, 2 or 3 to the company-details
        // URL, and any other value sends nothing.
        if (typeFrom == 1) {
            request(CommonCode.REQUEST_CARDS_DETAIL, true);
        } else if (typeFrom == 2 || typeFrom == 3) {
            request(CommonCode.REQUEST_COMPANY_DETAIL, true);
        }
    }

    /******************  编辑/保存公司信息 ********************/

    /**
     * 编辑/保存公司信息
     */
    public void requestEditCardInformationDataApi() {
        dialog.show();
        HashMap<String, String> data = new HashMap<>();
        // The same id goes out under "keyid" here, unlike "id" in the load request.
        data.put("keyid", opId);
        data.put("opname", opName);
        data.put("oppost", opPost);
        data.put("opmobile", opMobile);
        data.put("optelephone", opPhone);
        data.put("opemail", opEmail);
        data.put("opaddress", opAddress);

        // Image, department and website are always sent blank, since this screen has no inputs for
        // them.
        data.put("opimg", "");
        data.put("opdepartment", "");
        data.put("opwebsite", "");

        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(data));
        request(CommonCode.REQUEST_EDIT_CARDS, true);
    }

    /******************
     * 请求接口回调数据
     ********************/

    @Override
    public void doInBackground(int requestCode, AsyncResult result) throws HttpException {
        // Runs the blocking post for the code chosen by the request method. The action fills
        // result, which the base class later hands to onSuccess or onFailure. Unknown codes do
        // nothing.
        switch (requestCode) {
            case CommonCode.REQUEST_CARDS_DETAIL:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestEnterpriseDetailsUrl);
                break;
            case CommonCode.REQUEST_COMPANY_DETAIL:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestGetCompanyDetailsUrl);
                break;
            case CommonCode.REQUEST_EDIT_CARDS:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestEditBusinessCardUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            // Both detail endpoints answer with the same shape, so one parser serves both.
            case CommonCode.REQUEST_CARDS_DETAIL:
            case CommonCode.REQUEST_COMPANY_DETAIL:
                getCompanyInfoDataToBean(result.toString(), requestCode);
                break;
            case CommonCode.REQUEST_EDIT_CARDS:
                saveCardInfoDataToBean(result.toString(), requestCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Every failure gets the same generic network-error toast, whatever the request code or
        // state.
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /******************
     * 获取企业详情列表
     ********************/
    private void getCompanyInfoDataToBean(String result, int code) {
        // Dismissed first, so every exit path, including a parse error, clears the dialog.
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(result)) {
                CompanyDetailsModel model = JsonMananger.jsonToBean(result, CompanyDetailsModel.class);
                if (model != null) {
                    // Needs status 1 and at least one record. Only the first record is shown, even
                    // if the list holds more.
                    if (model.getStatus() == 1 && model.getData().size() > 0) {
                        CompanyDetailsModel.DataBean detailsBean = model.getData().get(0);
                        etCompanyD_name.setText(detailsBean.getOpName());
                        etCompanyD_post.setText(detailsBean.getOpPost());
                        etCompanyD_mobile.setText(detailsBean.getOpMobile());
                        etCompanyD_phone.setText(detailsBean.getOpTelPhone());
                        etCompanyD_email.setText(detailsBean.getOpEmail());

                        // The card's own company name goes to a separate view from the registry
                        // name set below.
                        tvCompanyD_company_name.setText(detailsBean.getOpCompany());
                        etCompanyD_company_address.setText(detailsBean.getOPAddress());

                        tvCompanyD_company.setText(detailsBean.getQYName());
                        tvCompanyD_type.setText(detailsBean.getQYType());
                        tvCompanyD_legal.setText(detailsBean.getQYLegalOP());
                        tvCompanyD_captial.setText(detailsBean.getQYRegisterMoney());
                        tvCompanyD_code.setText(detailsBean.getQYCreditCode());
                        tvCompanyD_date.setText(detailsBean.getQYEstablishDate());
                        tvCompanyD_state.setText(detailsBean.getQYOperationStatus());
                        tvCompanyD_effective.setText(detailsBean.getQYEndTimeLimit());
                        tvCompanyD_address.setText(detailsBean.getQYRegisterAddress());
                        tvCompanyD_industry.setText(detailsBean.getQYIndustry());
                        tvCompanyD_scope.setText(detailsBean.getQYScope());

                        // Called only here, so the Save button or the field locking appears only
                        // after a successful load.
                        isEditAndSave();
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
            // Parse failures come out of the JSON helper as HttpException and get their own toast.
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    /******************
     * 保存名片信息
     ********************/
    private void saveCardInfoDataToBean(String result, int code) {
        // Same layered checks as the detail parser: non-empty text, then a parsed object, then
        // status 1.
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(result)) {
                StatusMessage model = JsonMananger.jsonToBean(result, StatusMessage.class);
                if (model != null) {
                    if (model.getStatus() == 1) {
                        // RESULT_OK tells the calling screen that a save succeeded. The activity
                        // is not finished here, so the user stays on the page.
                        setResult(RESULT_OK);
                        ToastUtils.showAnimSuccessToast(model.getMessage());
                    } else {
                        // On failure the server's own message is shown rather than a fixed string.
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

    private void isEditAndSave() {
        // Mode 1 gets an editable card with a Save action in the top bar; each tap re-runs
        // validation before posting.
        if (typeFrom ==1) {//工商信息
            tv_top_right.setText("保存");
            tv_top_right.setVisibility(View.VISIBLE);
            tv_top_right.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    checkEditInformation();
                }
            });
        } else {
            // Every mode other than 1 locks the six contact inputs.
            CommonUtils.isEdit(false, etCompanyD_name);
            CommonUtils.isEdit(false, etCompanyD_post);
            CommonUtils.isEdit(false, etCompanyD_mobile);
            CommonUtils.isEdit(false, etCompanyD_phone);
            CommonUtils.isEdit(false, etCompanyD_email);
            CommonUtils.isEdit(false, etCompanyD_company_address);
        }
    }
}
