/*
 * Form for recording or editing one business entry: date, total fee, item count and product name.
 * When the BusinessId extra is empty the form is prefilled from a serialized bean and saving sends
 * an edit keyed by that bean's id; otherwise saving sends a new entry for that business and the
 * current user. Saving checks the fields, copies them into the string fields, builds requestMap
 * and issues a request whose code doInBackground maps to an endpoint. A status 1 reply sets
 * RESULT_OK and closes the screen.
 */
package com.norridor.marketing.marketManager.controller;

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
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.DatePickerUtil.CustomDatePicker;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.mainManager.controller.MarketApp;
import com.norridor.marketing.marketManager.model.BusinessInformationModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_entry_information)
public class EntryInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Form values copied from the views on save and read when the request parameters are built;
     * editId is set only in the prefill path.
     */
    private String businessId = "", date = "", money = "", number = "", name = "", editId = "";
    private CustomDatePicker customDatePicker;
    private BusinessInformationModel.DataBean dataBean;
    /**
     * Current time in the picker's pattern; used as the picker's upper bound and as the time it
     * opens on.
     */
    private String timeNow;

    @ViewInject(R.id.tvEntry_date)
    private TextView tvEntry_date;
    @ViewInject(R.id.tvEntry_save)
    private TextView tvEntry_save;
    @ViewInject(R.id.etEntry_money)
    private EditText etEntry_money;
    @ViewInject(R.id.etEntry_number)
    private EditText etEntry_number;
    @ViewInject(R.id.etEntry_name)
    private EditText etEntry_name;

    /**
     * businessId must be non-null, since equals is called on it; an empty value means the
     * BusinessEntryBean extra is expected and its fields prefill the views.
     */
    @Override
    public void initView(String title) {
        super.initView("业务信息录入");

        businessId = getIntent().getStringExtra("BusinessId");
        if (businessId.equals("")) {
            dataBean = (BusinessInformationModel.DataBean) getIntent().getSerializableExtra("BusinessEntryBean");
            tvEntry_date.setText(dataBean.getComplatedate());
            etEntry_money.setText(dataBean.getMoney());
            etEntry_number.setText(dataBean.getQuantity());
            etEntry_name.setText(dataBean.getServicename());
            editId = dataBean.getId();
        }
        // Must run before any date tap, because onClick calls show on customDatePicker.
        initDatePicker();
        initViewListener();
    }

    private void initViewListener() {
        View[] views = {
                tvEntry_date,
                tvEntry_save
        };

        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Returns early when MarketApp.isCanClick() reports false, so the tap is dropped.
        if (!MarketApp.isCanClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tvEntry_date:
                customDatePicker.show(timeNow);  //开始日期
                break;
            case R.id.tvEntry_save:
                date = tvEntry_date.getText().toString();
                money = etEntry_money.getText().toString();
                number = etEntry_number.getText().toString();
                name = etEntry_name.getText().toString();
                // Fields are checked in the order date, fee, count, name, and only the first empty
                // one is reported; whitespace-only text passes, since only the empty string is
                // rejected.
                if (date.equals("")) {
                    ToastUtils.showAnimToast("请选择业务日期");
                } else if (money.equals("")) {
                    ToastUtils.showAnimToast("请输入总资费");
                } else if (number.equals("")) {
                    ToastUtils.showAnimToast("请输入总件数");
                } else if (name.equals("")) {
                    ToastUtils.showAnimToast("请输入业务产品名称");
                } else {
                    // An empty businessId selects the edit request, matching the prefill done in
                    // initView.
                    if (businessId.equals("")) {
                        requestEditInformationDataApi();
                    } else {
                        requestEntryInformationDataApi();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initDatePicker() {
        timeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // Keeps only the part before the first space, so the chosen day is shown without a
                // time.
                tvEntry_date.setText(time.split(" ")[0]);
            }
        }, "2020-01-01 00:00", timeNow); // 日期格式：yyyy-MM-dd HH:mm
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Sends the record id and the four form values only; no user or business id is included.
     */
    private void requestEditInformationDataApi() {
        dialog.show();
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("keyid", editId);
        mapParams.put("complatedate", date);
        mapParams.put("servicename", name);
        mapParams.put("quantity", number);
        mapParams.put("money", money);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(mapParams));
        request(CommonCode.REQUEST_INFORMATION_EDIT, true);
    }

    /**
     * Sends the user id from preferences and businessId as enterid, along with the form values.
     */
    private void requestEntryInformationDataApi() {
        dialog.show();
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("userid", commonPreferences.getUserId());
        mapParams.put("enterid", businessId);
        mapParams.put("complatedate", date);
        mapParams.put("servicename", name);
        mapParams.put("quantity", number);
        mapParams.put("money", money);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(mapParams));
        request(CommonCode.REQUEST_INFORMATION_ENTRY, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult result) throws HttpException {
        // Entry and edit codes map to separate endpoints; both post the requestMap built just
        // before request().
        switch (requestCode) {
            case CommonCode.REQUEST_INFORMATION_ENTRY:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestCompleteWorkInfoUrl);
                break;
            case CommonCode.REQUEST_INFORMATION_EDIT:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestEditCompleteWorkInfoUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Both request codes share one parser, since each reply is read as a StatusMessage.
        switch (requestCode) {
            case CommonCode.REQUEST_INFORMATION_ENTRY:
                getEntryStatusDataToBean(result.toString());
                break;
            case CommonCode.REQUEST_INFORMATION_EDIT:
                getEntryStatusDataToBean(result.toString());
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Closes the dialog so the form can be saved again after a network error.
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /**
     * The dialog is closed before parsing, so it goes away on every outcome. Status 1 returns
     * RESULT_OK to the caller and finishes with the server's message; other statuses show the
     * server's message and leave the form open for another try.
     */
    private void getEntryStatusDataToBean(String result) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(result)) {
                StatusMessage statusMessage = JsonMananger.jsonToBean(result, StatusMessage.class);
                if (statusMessage != null) {
                    if (statusMessage.getStatus() == 1) {
                        setResult(RESULT_OK);
                        ToastUtils.showAnimSuccessToast(statusMessage.getMessage());
                        finish();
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
}
