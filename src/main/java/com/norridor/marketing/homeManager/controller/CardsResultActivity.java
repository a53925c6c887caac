/*
 * Shows a business card, either typed by hand or prefilled from a recognition result passed in the
 * intent, lets the user edit it, and saves or enriches it. The save button branches on the switch:
 * individual mode validates four fields and posts the card straight to the server through the base
 * class's request, doInBackground and onSuccess callbacks. Company mode looks the company up in a
 * business registry on a worker thread, fills the card's blank name, mobile and address from the
 * registry record, and opens the company result screen. When the exact lookup finds nothing, a
 * dialog offers a fuzzy search whose chosen name comes back through onActivityResult. The op
 * fields, cardBean and requestMap are shared between the click handler, the network callbacks and
 * the dialogs.
 */
package com.norridor.marketing.homeManager.controller;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import com.norridor.marketing.Utils.HttpUtils;
import com.norridor.marketing.Utils.MD5Utils;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.model.BusinessCardModel;
import com.norridor.marketing.homeManager.model.CardResultBean;
import com.norridor.marketing.homeManager.model.CompanyResultModel;
import com.norridor.marketing.mainManager.controller.MarketApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cards_result)
public class CardsResultActivity extends BaseActivity {

    /**
     * Request code for the company-name picker; onActivityResult treats any other request code
     * with RESULT_OK as a finished flow, so this value must stay distinct from the other request
     * code used here.
     */
    public static final int NEW_COMPANY_NAME = 1000;

    /**
     * Built lazily on first use and then reused, so its listeners are attached only once.
     */
    private SelfTwoButtonDialog conformDialog;
    /**
     * Overwritten in initView from the intent, where a missing extra gives 0 rather than this
     * initial 1.
     */
    private int typeFrom = 1;

    /**
     * Image reference of the recognised card; set only when the screen is opened with TypeFrom 2,
     * otherwise it stays empty and is still copied into the card bean.
     */
    private String opimg = "";
    private String opName = "";
    private String opPost = "";
    private String opMobile = "";
    private String opPhone = "";
    private String opEmail = "";
    private String opCompany = "";
    private String opAddress = "";
    /**
     * Carries the card across the asynchronous lookup; company mode reuses an existing instance on
     * a repeated save, while individual mode replaces it each time.
     */
    private CardResultBean cardBean;
    @ViewInject(R.id.etCards_company)
    private EditText etCards_company;

    @ViewInject(R.id.sw_single)
    private Switch sw_single;

    /**
     * Mirrors the switch state and decides both which fields are required and which save flow
     * runs; it starts false, matching the company-mode labels.
     */
    boolean isSingle;
    @ViewInject(R.id.etCards_name)
    private EditText etCards_name;
    @ViewInject(R.id.etCards_post)
    private EditText etCards_post;
    @ViewInject(R.id.etCards_mobile)
    private EditText etCards_mobile;
    @ViewInject(R.id.etCards_phone)
    private EditText etCards_phone;
    @ViewInject(R.id.etCards_email)
    private EditText etCards_email;
    @ViewInject(R.id.etCards_address)
    private EditText etCards_address;
    @ViewInject(R.id.tvCards_company)
    private TextView tvCards_company;
    @ViewInject(R.id.tvCards_address)
    private TextView tvCards_address;
    @ViewInject(R.id.tvCards_phone)
    private TextView tvCards_phone;
    @ViewInject(R.id.tvCards_save)
    private TextView tvCards_save;

    /**
     * Created during construction so it is bound to the main thread before any worker thread posts
     * to it.
     */
    Handler handler = new Handler();


    /**
     * Reads the launch mode, picks the title, optionally prefills the fields, and wires the save
     * button, the top-left back area and the mode switch.
     */
    @Override
    public void initView(String title) {

        isSingle = false;

        // 1 means manual entry and 2 means a recognition result; any other value, including a
        // missing extra, gets the recognition title but no prefill.
        typeFrom = getIntent().getIntExtra("TypeFrom", 0);

        if (typeFrom == 1) {
            super.initView("手工搜索");
        } else {
            super.initView("识别结果");
        }

        // Only mode 2 carries a recognised card, so only then are the image and model read from
        // the intent.
        if (typeFrom == 2) {
            opimg = getIntent().getStringExtra("OpImg");
            BusinessCardModel cardModel = (BusinessCardModel) getIntent().getSerializableExtra("CardsModel");
            setCardsInformation(cardModel);
        }

        tvCards_save.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Inputs are re-read on every click, so the op fields always hold what was on
                // screen at the last save attempt; the fuzzy search later reuses opCompany.
                opName = etCards_name.getText().toString();
                opPost = etCards_post.getText().toString();
                opMobile = etCards_mobile.getText().toString();
                opPhone = etCards_phone.getText().toString();
                opEmail = etCards_email.getText().toString();
                opCompany = etCards_company.getText().toString();
                opAddress = etCards_address.getText().toString();

                // In individual mode the company and phone fields are relabelled by the switch, so
                // the checks below test industry and annual income through those same fields.
                if (isSingle) {
                    // The checks run in order and stop at the first empty field, so only one error
                    // toast shows per click; email and post may be empty.
                    if (opName.equals("")) {
                        ToastUtils.showAnimErrorToast("请输入姓名");
                    } else if (opPhone.equals("")) {
                        ToastUtils.showAnimErrorToast("请输入个人年收入");
                    } else if (opCompany.equals("")) {
                        ToastUtils.showAnimErrorToast("请输入所属行业");
                    } else if (opMobile.equals("")) {
                        ToastUtils.showAnimErrorToast("请输入个人电话");
                    } else {
                        // Individual cards get no image or address, because those fields are
                        // hidden in this mode.
                        cardBean = new CardResultBean();
                        cardBean.setName(opName);
                        cardBean.setTel_cell(opMobile);
                        cardBean.setTel_work(opPhone);
                        cardBean.setCompany(opCompany);
                        cardBean.setEmail(opEmail);
                        cardBean.setTitle(opPost);

                        requestSaveCardSingle(cardBean);

                    }

                } else {
                    // Only the company name is required in company mode, since the registry lookup
                    // can fill a blank name, mobile and address.
                    if (opCompany.equals("")) {
                        ToastUtils.showAnimErrorToast("请输入公司全名");
                    } else {
                        // Keeps a bean from an earlier attempt, and every field set below is
                        // overwritten from the current inputs.
                        if (null == cardBean) {
                            cardBean = new CardResultBean();
                        }
                        cardBean.setImage(opimg);
                        cardBean.setName(opName);
                        cardBean.setTitle(opPost);

                        cardBean.setTel_cell(opMobile);
                        cardBean.setTel_work(opPhone);
                        cardBean.setEmail(opEmail);

                        cardBean.setCompany(opCompany);

                        cardBean.setAddr(opAddress);

                        // The lookup result decides whether the company screen opens or the
                        // fuzzy-search dialog is offered.
                        getCompanyInformationDataApi();
                    }
                }

            }
        });

        // The top-left area and the back key both lead to the same leave confirmation, so unsaved
        // edits are not dropped by either.
        ll_top_left.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                showConfirmDialog();
            }
        });

        sw_single.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching hides the address row and relabels company and phone as industry and
                // annual income; the typed text stays in the fields.
                if (isChecked) {
                    isSingle = true;
                    etCards_address.setVisibility(View.GONE);
                    tvCards_address.setVisibility(View.GONE);
                    tvCards_company.setText("所属行业");
                    etCards_company.setHint("请输入所属行业");
                    tvCards_phone.setText("年收入");
                    etCards_phone.setHint("请输入个人年收入（单位：万元）");
                    tvCards_save.setText("保存个人名片信息");
                } else {
                    isSingle = false;
                    etCards_address.setVisibility(View.VISIBLE);
                    tvCards_address.setVisibility(View.VISIBLE);
                    tvCards_company.setText("公司全名");
                    etCards_company.setHint("请输入公司全名");
                    tvCards_phone.setText("公司电话");
                    etCards_phone.setHint("请输入公司电话");
                    tvCards_save.setText("识别客户信息");
                }
            }
        });
    }

    /**
     * Copies a recognised card into the inputs: name only when non-empty, mobile and company from
     * the first entry only, and the list fields joined by getDataName.
     */
    private void setCardsInformation(BusinessCardModel cardModel) {
        if (!TextUtils.isEmpty(cardModel.getName()))
            etCards_name.setText(cardModel.getName());
        etCards_post.setText(getDataName(cardModel.getTitle()));
        if (cardModel.getTel_cell().size() > 0)
            etCards_mobile.setText(cardModel.getTel_cell().get(0));
        etCards_phone.setText(getDataName(cardModel.getTel_work()));
        etCards_email.setText(getDataName(cardModel.getEmail()));
        if (cardModel.getCompany().size() > 0)
            etCards_company.setText(cardModel.getCompany().get(0));
        etCards_address.setText(getDataName(cardModel.getAddr()));
    }

    /**
     * Trims each entry, appends a comma after it, then cuts the final comma; for example ["
     * Manager", "Sales "] becomes "Manager,Sales", and an empty list gives "".
     */
    public String getDataName(List<String> dataList) {

        String sBuffer = "";
        if (dataList.size() > 0) {
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < dataList.size(); i++) {
                buffer.append(dataList.get(i).trim() + ",");

            }
            // Drops the trailing comma added after the last entry.
            sBuffer = buffer.substring(0, buffer.length() - 1);
        }

        return sBuffer;
    }

    /**
     * Concatenates the trimmed entries in reverse order with no separator, for example ["Road 5",
     * "City"] gives "CityRoad 5".
     */
    public String getAddressName(List<String> dataList) {

        String sBuffer = "";
        if (dataList.size() > 0) {
            StringBuffer buffer = new StringBuffer();

            // Collections.reverse works in place, so the caller's list is left reversed after this
            // call.
            Collections.reverse(dataList);
            for (int i = 0; i < dataList.size(); i++) {
                buffer.append(dataList.get(i).trim());
            }
            sBuffer = buffer.toString();
        }
        return sBuffer;
    }


    /**
     * Exact company lookup: signs the request, fetches on a worker thread and handles the reply on
     * the main thread through the handler.
     */
    public void getCompanyInformationDataApi() {
        //查询的公司名称
        String companyName = opCompany;

        String appId = "YOUR_APP_ID";
        String appSecret = "YOUR_APP_SECRET";
        // The same millisecond timestamp goes into both the sign and the params, so the two must
        // come from this one value.
        String timestamp = System.currentTimeMillis() + "";
        // The sign is MD5 of "appid&timestamp&secret", with the timestamp in milliseconds. The
        // secret itself is not among the sent params, only the sign derived from it.
        String signTemp = appId + "&" + timestamp + "&" + appSecret;
        String sign = MD5Utils.encrypt(signTemp);

        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        params.put("keyword", companyName);

        // HttpUtils.get blocks, so it runs off the main thread. The Handler was created with the
        // activity on the main thread, so the posted block can touch views and dialogs, unless the
        // user has left the screen meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument is passed as null; the signed params carry the app id,
                // timestamp, sign and keyword.
                String resultInfo = HttpUtils.get(MarketApp.registryBase + "/v4/business2/v2/get", null, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            if (!TextUtils.isEmpty(resultInfo)) {
                                Map<String, Object> resultMap = JsonMananger.jsonToMap(resultInfo);
                                // A failed reply is classified by the first digit of its code; for
                                // example code 100 starts with "1" and offers the fuzzy search,
                                // while 4xx, 5xx and others all show the same contact-support
                                // message.
                                if (resultMap.get("success").equals("false")) {
                                    String code = resultMap.get("code").toString();
                                    if (code.startsWith("1")) {
                                        showConformDialog();
                                    } else if (code.startsWith("4")) {
                                        showOneDialog("查询失败，请联系客服人员");
                                    } else if (code.startsWith("5")) {
                                        showOneDialog("查询失败，请联系客服人员");
                                    } else {
                                        showOneDialog("查询失败，请联系客服人员");
                                    }
                                } else {
                                    // A successful map is parsed again as a typed model, and only
                                    // code 200 together with success true counts as a match.
                                    CompanyResultModel companyModel = JsonMananger.jsonToBean(resultInfo, CompanyResultModel.class);
                                    if (companyModel != null) {
                                        if (companyModel.getCode() == 200 && companyModel.isSuccess()) {
                                            CompanyResultModel.DataBeanX.DataBean companyData = companyModel.getData().getData();
                                            // Registry data only fills fields the user left blank,
                                            // so typed values win over registry values.
                                            if (cardBean.getName().isEmpty())
                                                cardBean.setName(companyData.getLegalPerson());
                                            if (cardBean.getTel_cell().isEmpty()) {

                                                List<String> listNotes = new ArrayList<>();
                                                List<CompanyResultModel.DataBeanX.DataBean.ContactsBean.PhoneNumberBean> listPhones = companyData.getContacts().getPhoneNumber();
                                                if (listPhones != null && !listPhones.isEmpty()) {
                                                    for (int i = 0; i < companyData.getContacts().getPhoneNumber().size(); i++) {
                                                        listNotes.add(listPhones.get(i).getNote());
                                                    }
                                                    // Natural string order puts the greatest note last,
                                                    // so listNotes.get(end) is that greatest note.
                                                    listNotes.sort(Comparator.naturalOrder());

                                                    // pick the last phone whose note equals the greatest note
                                                    int end = listNotes.size() - 1;
                                                    // Defaults to the first phone, although the loop
                                                    // always finds at least one match because the
                                                    // greatest note comes from these same phones.
                                                    int l = 0;
                                                    // Later matches overwrite l; for notes ["b", "a",
                                                    // "b"] the sorted greatest is "b" and l ends at 2.
                                                    for (int i = 0; i <= end; i++) {

                                                        if (listPhones.get(i).getNote().equals(listNotes.get(end))) {
                                                            l = i;
                                                        }
                                                    }

                                                    String tel_cell = companyData.getContacts().getPhoneNumber().get(l).getValue();
                                                    cardBean.setTel_cell(tel_cell);
                                                }
                                            }
                                            if (cardBean.getAddr().isEmpty())
                                                cardBean.setAddr(companyData.getCompanyAddress());

                                            // The company screen receives both the enriched card
                                            // and the registry record; its RESULT_OK reaches
                                            // onActivityResult under a request code other than
                                            // NEW_COMPANY_NAME, which finishes this screen too.
                                            Intent intent = new Intent(mContext, CompanyResultActivity.class);
                                            intent.putExtra("CardsBean", cardBean);
                                            intent.putExtra("CompanyBean", companyData);
                                            startActivityForResult(intent, CommonCode.REQUESTCODE_Company);

                                            // The count request runs through the base-class
                                            // request path after the company screen is launched,
                                            // and its reply changes no view.
                                            requestCountInfoUrl();
                                        } else {
                                            // The numeric code becomes a string so its first digit
                                            // can be tested; for example 102 starts with "1" and
                                            // shows the not-found message and then the
                                            // fuzzy-search dialog.
                                            String code = companyModel.getCode() + "";
                                            if (code.startsWith("1")) {
                                                showOneDialog("未查询到相关内容，请重新核对公司全名");
                                                showConformDialog();
                                            } else if (code.startsWith("4")) {
                                                showOneDialog("查询失败，请联系客服人员");
                                            } else if (code.startsWith("5")) {
                                                showOneDialog("查询失败，请联系客服人员");
                                            } else {
                                                showOneDialog("查询失败，请联系客服人员");
                                            }
                                        }
                                    } else {
                                        ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_result_failed));
                                    }
                                }
                            } else {
                                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                            }
                        } catch (HttpException e) {
                            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
                        }
                        // This runs after every branch, including an HttpException, so the
                        // progress dialog never stays up after the reply.
                        dialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Leave-confirmation dialog, created on first use and reused afterwards.
     */
    public SelfTwoButtonDialog dialogConfirm;

    /**
     * Its listeners are re-attached on every call, so the dialog always finishes this activity on
     * confirm; cancel adds no action.
     */
    public void showConfirmDialog() {

        if (dialogConfirm == null) {
            dialogConfirm = new SelfTwoButtonDialog(this);
        }
        dialogConfirm.setMessage("名片信息尚未提交，确定要退出当前页面吗？");

        dialogConfirm.setYesOnclickListener("确定", new SelfTwoButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                finish();
            }
        });
        dialogConfirm.setNoOnclickListener("取消", new SelfTwoButtonDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {

            }
        });
        dialogConfirm.show();
    }


    /**
     * Posts a type "1" request; requestMap is assigned before request() because doInBackground
     * reads it for the post.
     */
    public void requestCountInfoUrl() {

        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_CARD_INFO, true);

    }


    /**
     * Maps each request code to its URL; both posts send the shared requestMap, so it must hold
     * the params of the request just started.
     */
    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        switch (requestCode) {
            case CommonCode.REQUEST_CARD_INFO:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestCountUsedTimesUrl);
                break;
            case CommonCode.REQUEST_SAVE_CARD:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestSaveBusinessUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result ends with a toast for either request code, before any per-request
        // handling.
        if (result == null) {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            return;
        }
        switch (requestCode) {
            case CommonCode.REQUEST_CARD_INFO:
                getCountInfoDataToBean(result.toString());
                break;
            case CommonCode.REQUEST_SAVE_CARD:
                getSaveCardInfoToDB(result.toString());
                break;
        }
    }

    /**
     * Any failure, whatever its request code, dismisses the progress dialog and shows the same
     * network-error toast.
     */
    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /**
     * Parses the count reply and reads its status, leaving the screen unchanged; a parse
     * HttpException is caught with no message.
     */
    private void getCountInfoDataToBean(String resultInfo) {
        try {
            if (!TextUtils.isEmpty(resultInfo)) {
                StatusMessage statusMessage = JsonMananger.jsonToBean(resultInfo, StatusMessage.class);
                if (statusMessage != null) {

                    statusMessage.getStatus();

                }
            }
        } catch (HttpException e) {

        }
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog();
    }

    /**
     * Handles two returns: a new company name from the fuzzy search, or any other RESULT_OK, which
     * passes RESULT_OK back and finishes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picked name replaces the company field only; the user must press save again to
            // run a new lookup with it.
            if (requestCode == NEW_COMPANY_NAME) {
                String newCompanyName = data.getStringExtra("companyName");
                etCards_company.setText(newCompanyName);
                Toast.makeText(this, "公司全名已更改为\"" + newCompanyName + "\"", Toast.LENGTH_LONG).show();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }


    /**
     * Offers the fuzzy search; the dialog and its listeners are built once, and opCompany is read
     * at click time, so the latest saved-attempt name is searched.
     */
    private void showConformDialog() {
        if (conformDialog == null) {
            conformDialog = new SelfTwoButtonDialog(mContext);
            conformDialog.setMessage("名片信息中的企业名称与工商信息中的企业名称不符，是否进行模糊查询？");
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

                    //查询的公司名称
                    String companyName = opCompany;

                    // Signed the same way as the exact lookup, with a fresh timestamp for this
                    // request.
                    String appId = "YOUR_APP_ID";
                    String appSecret = "YOUR_APP_SECRET";
                    String timestamp = System.currentTimeMillis() + "";
                    String signTemp = appId + "&" + timestamp + "&" + appSecret;
                    String sign = MD5Utils.encrypt(signTemp);

                    Map<String, String> params = new HashMap<>();
                    params.put("appid", appId);
                    params.put("timestamp", timestamp);
                    params.put("sign", sign);

                    params.put("keyword", companyName);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Fuzzy search goes to a different endpoint than the exact lookup and
                            // returns a raw reply for the name picker.
                            String resultInfo = HttpUtils.get(MarketApp.registryBase + "/v4/business3/get", null, params);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    // Unlike the exact lookup there is no HttpException handling
                                    // here, and an empty reply shows the request-failed toast.
                                    if (!TextUtils.isEmpty(resultInfo)) {
                                        Map<String, Object> resultMap = JsonMananger.jsonToMap(resultInfo);
                                        // Failure codes are classified by first digit as in the
                                        // exact lookup, but code 1xx here only reports not found
                                        // and offers no further search.
                                        if (resultMap.get("success").equals("false")) {
                                            String code = resultMap.get("code").toString();
                                            if (code.startsWith("1")) {
                                                showOneDialog("未查询到相关内容，请重新核对公司全名");
                                            } else if (code.startsWith("4")) {
                                                showOneDialog("查询失败，请联系客服人员");
                                            } else if (code.startsWith("5")) {
                                                showOneDialog("查询失败，请联系客服人员");
                                            } else {
                                                showOneDialog("查询失败，请联系客服人员");
                                            }
                                        } else {
                                            Log.d("CardsResultActivity", resultInfo);

                                            // The picker gets the raw JSON and the name the user
                                            // typed, and returns the chosen name under
                                            // NEW_COMPANY_NAME.
                                            Intent intent = new Intent(mContext, CompanyNameActivity.class);
                                            intent.putExtra("result", resultInfo);
                                            intent.putExtra("opCompany", opCompany);

                                            startActivityForResult(intent, NEW_COMPANY_NAME);
                                        }
                                    } else {
                                        ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    }).start();
                }
            });
        }
        conformDialog.show();
    }

    /**
     * Shows the progress dialog and posts the individual card; getSaveCardInfoToDB dismisses it in
     * each of its branches.
     */
    public void requestSaveCardSingle(CardResultBean cardBean) {
        dialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("userid", commonPreferences.getUserId());
        params.put("opname", cardBean.getName());
        // Image, department, website and address are sent empty for individual customers, and the
        // description marks the card as an individual customer.
        params.put("opimg", "");
        params.put("opcompany", cardBean.getCompany());
        params.put("opdepartment", "");
        params.put("oppost", cardBean.getTitle());
        params.put("opemail", cardBean.getEmail());
        params.put("optelephone", cardBean.getTel_work());
        params.put("opwebsite", "");
        params.put("opaddress", "");
        params.put("opmobile", cardBean.getTel_cell());
        params.put("F_Description", "个人客户");

        // requestMap must be replaced before request() because doInBackground posts whatever it
        // holds at that moment.
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_SAVE_CARD, true);
    }

    /**
     * Handles the save reply: status 1 returns RESULT_OK and closes the screen, any other status
     * shows the server's message, and empty or unparseable replies show a generic failure.
     */
    public void getSaveCardInfoToDB(String resultInfo) {
        try {
            if (!TextUtils.isEmpty(resultInfo)) {
                StatusMessage statusMessage = JsonMananger.jsonToBean(resultInfo, StatusMessage.class);
                if (statusMessage != null) {

                    // Only status 1 counts as saved, and RESULT_OK is set before finish so the
                    // calling screen receives it.
                    if (statusMessage.getStatus() == 1) {
                        setResult(RESULT_OK);
                        dialog.dismiss();
                        ToastUtils.showAnimSuccessToast("保存成功");
                        finish();
                    } else {
                        dialog.dismiss();
                        ToastUtils.showAnimErrorToast(statusMessage.getMessage());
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
