/*
 * Shows company registration details passed in by intent next to a scanned business-card record,
 * and saves both to the server in two chained requests. initView reads the two serializable
 * extras, fills the text views and wires the save button; if the card's company name differs from
 * the registry name, a confirm dialog must be accepted before saving. The card request runs first,
 * and only when its reply has status 1 does the company request start, carrying that reply's
 * message. Both requests share the requestMap field, which each call replaces just before calling
 * request. The dialog shown at the start stays up until a failure or the final success.
 */
package com.norridor.marketing.homeManager.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAction.StatusMessage;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.DialogToast.SelfTwoButtonDialog;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.model.CardResultBean;
import com.norridor.marketing.homeManager.model.CompanyResultModel;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_company_result)
public class CompanyResultActivity extends BaseActivity {

    /**
     * Created on the first name mismatch and reused afterwards, so its text and listeners are set
     * only once.
     */
    private SelfTwoButtonDialog conformDialog;
    /**
     * Both beans come from the "CardsBean" and "CompanyBean" extras, and every method below reads
     * them, so initView must run before any request is sent.
     */
    private CardResultBean cardBean;
    private CompanyResultModel.DataBeanX.DataBean companyBean;

    @ViewInject(R.id.tvCompany_name)
    private TextView tvCompany_name;//名称
    @ViewInject(R.id.tvCompany_type)
    private TextView tvCompany_type;//企业类型
    @ViewInject(R.id.tvCompany_legal)
    private TextView tvCompany_legal;//法定代表人
    @ViewInject(R.id.tvCompany_capital)
    private TextView tvCompany_captial;//注册资本

    @ViewInject(R.id.tvCompany_code)
    private TextView tvCompany_code;//统一社会信用代码
    @ViewInject(R.id.tvCompany_date)
    private TextView tvCompany_date;//成立日期

    @ViewInject(R.id.tvCompany_state)
    private TextView tvCompany_state;//开业状态
    @ViewInject(R.id.tvCompany_effective)
    private TextView tvCompany_effective;//有效期至
    @ViewInject(R.id.tvCompany_address)
    private TextView tvCompany_address;//注册地址

    @ViewInject(R.id.tvCompany_industry)
    private TextView tvCompany_industry;//国民经济行业
    @ViewInject(R.id.tvCompany_scope)
    private TextView tvCompany_scope;//经营范围

    @ViewInject(R.id.tvCompany_save)
    private TextView tvCompany_save;//保存

    @Override
    public void initView(String title) {
        // The title argument is ignored and a fixed header text is passed up instead.
        super.initView("企业采集");

        cardBean = (CardResultBean) getIntent().getSerializableExtra("CardsBean");
        companyBean = (CompanyResultModel.DataBeanX.DataBean) getIntent().getSerializableExtra("CompanyBean");

        setCompanyInformationDataApi();

        tvCompany_save.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // This is an exact, case-sensitive String.equals check. A card with a shortened
                // form of the registered name counts as a mismatch and opens the dialog instead of
                // saving directly.
                if (companyBean.getCompanyName().equals(cardBean.getCompany())) {
                    requestSaveCardInformationDataApi();
                } else {
                    showConformDialog();
                }
            }
        });
    }

    private void showConformDialog() {
        if (conformDialog == null) {
            conformDialog = new SelfTwoButtonDialog(mContext);
            conformDialog.setMessage("名片信息中的企业名称与工商信息中的企业名称不符，是否确认使用工商信息中的企业名称？");
            conformDialog.setNoOnclickListener("取消", new SelfTwoButtonDialog.onNoOnclickListener() {
                @Override
                public void onNoClick() {
                    conformDialog.dismiss();
                }
            });
            conformDialog.setYesOnclickListener("确认", new SelfTwoButtonDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    conformDialog.dismiss();
                    // Confirming still saves the card with the registry name, because opcompany is
                    // always taken from companyBean.
                    requestSaveCardInformationDataApi();
                }
            });
        }
        conformDialog.show();
    }

    //初始化企业信息
    public void setCompanyInformationDataApi() {
        // Every value goes through getBeanName, so a null or empty field shows the placeholder
        // text instead of a blank view.
        tvCompany_name.setText(getBeanName(companyBean.getCompanyName()));
        tvCompany_type.setText(getBeanName(companyBean.getCompanyType()));
        tvCompany_legal.setText(getBeanName(companyBean.getLegalPerson()));
        tvCompany_captial.setText(getBeanName(companyBean.getCapital()));
        tvCompany_code.setText(getBeanName(companyBean.getCreditNo()));
        tvCompany_date.setText(getBeanName(companyBean.getEstablishDate()));
        tvCompany_state.setText(getBeanName(companyBean.getCompanyStatus()));
        tvCompany_effective.setText(getBeanName(companyBean.getOperationEndDate()));
        tvCompany_address.setText(getBeanName(companyBean.getCompanyAddress()));

        // Industry is a nested object. When it is absent the view is set to an empty string, not
        // the placeholder, so a missing industry looks different from a missing plain field.
        if (companyBean.getIndustry() != null) {
            tvCompany_industry.setText(getBeanName(companyBean.getIndustry().getSubIndustry()));
        } else {
            tvCompany_industry.setText("");
        }

        tvCompany_scope.setText(getBeanName(companyBean.getBusinessScope()));
    }

    private String getBeanName(String name) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one becomes the
        // placeholder. Any other string, including one made only of spaces, is returned unchanged.
        return TextUtils.isEmpty(name) ? "暂无数据" : name;
    }


    //提交信息接口:名片信息
    public void requestSaveCardInformationDataApi() {
        // It is dismissed only in the failure branches or after the company save succeeds, so it
        // stays up across both chained requests.
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("userid", commonPreferences.getUserId());
        map.put("opname", cardBean.getName());//名字
        map.put("opimg", cardBean.getImage());//图片名
        // The company name comes from the registry record, not the card, which is why the mismatch
        // dialog asks before saving.
        map.put("opcompany", companyBean.getCompanyName());//公司
        map.put("opdepartment", cardBean.getDepartment());//部门名称
        map.put("oppost", cardBean.getTitle());//职位,名片上的文字信息
        map.put("opemail", cardBean.getEmail());//邮箱地址
        map.put("optelephone", cardBean.getTel_work());//固定电话
        map.put("opwebsite", "");//网址
        map.put("opaddress", cardBean.getAddr());//地址
        map.put("opmobile", cardBean.getTel_cell());//手机号
        map.put("F_Description", "");//名片简介

        requestMap = new HashMap<>();
        // The whole field map is turned into one JSON "data" entry. doInBackground posts
        // requestMap, so it must be replaced before request is called.
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));
        request(CommonCode.REQUEST_SAVE_CARD, true);
    }


    //提交信息接口:企业信息
    public void requestSaveCompanyInformationDataApi(String status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", commonPreferences.getUserId());
        map.put("opname", status);
        // Unlike the card request, these values pass through getBeanName, so missing fields are
        // sent as the placeholder text rather than as null or empty.
        map.put("qyname", getBeanName(companyBean.getCompanyName()));
        map.put("qytype", getBeanName(companyBean.getCompanyType()));
        map.put("qylegalop", getBeanName(companyBean.getLegalPerson()));
        map.put("qyregistermoney", getBeanName(companyBean.getCapital()));
        map.put("qyregisterno", getBeanName(companyBean.getCompanyCode()));
        map.put("qycreditcode", getBeanName(companyBean.getCreditNo()));
        map.put("qyscope", getBeanName(companyBean.getBusinessScope()));
        map.put("qyregistrar", getBeanName(companyBean.getAuthority()));
        map.put("qyoperationstatus", getBeanName(companyBean.getCompanyStatus()));
        map.put("qyestablishdate", getBeanName(companyBean.getEstablishDate()));
        map.put("qystarttimelimit", getBeanName(companyBean.getOperationStartDate()));
        map.put("qyendtimelimit", getBeanName(companyBean.getOperationEndDate()));
        map.put("qyapprovaldate", getBeanName(companyBean.getIssueDate()));
        map.put("qyregisteraddress", getBeanName(companyBean.getCompanyAddress()));

        if (companyBean.getIndustry() != null) {
            map.put("qyindustry", getBeanName(companyBean.getIndustry().getSubIndustry()));
        } else {
            map.put("qyindustry", "");
        }

        map.put("qylegaloptype", getBeanName(companyBean.getLegalPersonType()));

        // realCapital is not taken as a String, so it is converted with toString before the empty
        // check. When it is absent, the entry holds null.
        if (companyBean.getRealCapital() != null) {
            map.put("qyrealityregistermoney", getBeanName(companyBean.getRealCapital().toString()));
        } else {
            map.put("qyrealityregistermoney", null);
        }

        map.put("qyorganizationcode", getBeanName(companyBean.getOrgCode()));

        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));
        request(CommonCode.REQUEST_SAVE_COMPANY, true);
    }

    @Override
    public void doInBackground(int what, AsyncResult result) throws HttpException {
        // Both codes post the shared requestMap, each to its own endpoint. Any other code does
        // nothing here.
        switch (what) {
            case CommonCode.REQUEST_SAVE_CARD:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestSaveBusinessUrl);
                break;
            case CommonCode.REQUEST_SAVE_COMPANY:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestSaveCompanyInfoUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int what, Object object) {
        switch (what) {
            case CommonCode.REQUEST_SAVE_CARD:
                // Both replies go to the same parser, which uses what to decide whether to chain
                // or to finish.
                saveCardInfoDataToBean(object.toString(), what);
                break;
            case CommonCode.REQUEST_SAVE_COMPANY:
                saveCardInfoDataToBean(object.toString(), what);
                break;
        }
    }

    @Override
    public void onFailure(int what, int status, Object object) {
        // A network failure in either request ends the chain: the dialog closes, an error toast
        // shows, and nothing is retried.
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    private void saveCardInfoDataToBean(String postData, int what) {
        try {
            if (!TextUtils.isEmpty(postData)) {

                StatusMessage statusBase = JsonMananger.jsonToBean(postData, StatusMessage.class);
                if (statusBase != null) {
                    // Status 1 is treated as success. Any other status shows the server's message
                    // and stops the chain.
                    if (statusBase.getStatus() == 1) {
                        if (what == CommonCode.REQUEST_SAVE_CARD) {
                            // A successful card save starts the company save at once, while the
                            // dialog is still showing.
                            requestSaveCompanyInformationDataApi(statusBase.getMessage());
                        } else {
                            // RESULT_OK is set only after both saves have succeeded.
                            setResult(RESULT_OK);
                            dialog.dismiss();
                            ToastUtils.showAnimSuccessToast(statusBase.getMessage());
                            finish();
                        }
                    } else {
                        dialog.dismiss();
                        ToastUtils.showAnimErrorToast(statusBase.getMessage());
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

}
