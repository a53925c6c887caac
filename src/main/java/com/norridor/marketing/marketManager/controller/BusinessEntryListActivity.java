/*
 * Lists the business records entered for one enterprise and opens the entry form to add or edit
 * one. initView sets the empty text, reads BusinessId and sets up the adapter, then
 * onLoadDataRefresh shows the dialog and posts the user id and enterprise id. The reply goes
 * through onSuccess to getListDataToBean, which refills list and toggles the empty background. The
 * add button and each row open EntryInformationActivity for a result, and a RESULT_OK return both
 * reloads the list and passes RESULT_OK up to this screen's caller.
 */
package com.norridor.marketing.marketManager.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.CommonAdapter.BaseViewHolder;
import com.norridor.marketing.CommonAdapter.CommonAdapter;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.marketManager.model.BusinessInformationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 描    述：业务信息录入列表界面
 */

@ContentView(R.layout.activity_business_entry_list)
public class BusinessEntryListActivity extends BaseActivity {

    @ViewInject(R.id.llEmpty_bg)
    private LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    private TextView tvEmpty_bg;

    @ViewInject(R.id.tvEntryL_save)
    private TextView tvEntryL_save;

    @ViewInject(R.id.recycler_view_list)
    private RecyclerView rv_list;
    /**
     * Backing list of adapter, cleared and refilled by getListDataToBean on each response.
     */
    private final List<BusinessInformationModel.DataBean> list = new ArrayList<>();
    private CommonAdapter adapter;

    /**
     * Enterprise id from the intent, sent as enterid and handed to the form when adding a record.
     */
    private String businessId = "";


    @Override
    public void initView(String title) {
        super.initView("业务信息列表");

        tvEmpty_bg.setText("尚未录入业务信息");
        businessId = getIntent().getStringExtra("BusinessId");

        initListViews();
        onLoadDataRefresh();

        // Adding a record: the form gets the enterprise id and no existing bean.
        tvEntryL_save.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                Intent intent = new Intent(mContext, EntryInformationActivity.class);
                intent.putExtra("BusinessId", businessId);
                startActivityForResult(intent, CommonCode.REQUESTCODE_Entry_Information);
            }
        });

    }

    private void initListViews() {
        adapter = new CommonAdapter<BusinessInformationModel.DataBean>(mContext, R.layout.item_entry_list, list) {
            @Override
            public void convert(BaseViewHolder holder, final int position) {

                // The header block shows only above the first row; GONE is set otherwise because
                // holders are reused.
                if (position == 0) {
                    holder.setVisibility(R.id.llEntryL_top, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.llEntryL_top, View.GONE);
                }
                BusinessInformationModel.DataBean bean = list.get(position);
                holder.setTitleText(R.id.tvEntryL_date, bean.getComplatedate());
                holder.setTitleText(R.id.tvEntryL_money, bean.getMoney());
                holder.setTitleText(R.id.tvEntryL_number, bean.getQuantity());
                holder.setTitleText(R.id.tvEntryL_name, bean.getServicename());

            }
        };

        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                BusinessInformationModel.DataBean bean = list.get(position);
                Intent intent = new Intent(mContext, EntryInformationActivity.class);
                // Editing passes an empty BusinessId and the tapped record as BusinessEntryBean,
                // so the form is given the record instead of the enterprise id.
                intent.putExtra("BusinessId", "");
                intent.putExtra("BusinessEntryBean", bean);
                startActivityForResult(intent, CommonCode.REQUESTCODE_Entry_Information);
            }
        });

        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    //请求业务信息值接口
    private void requestListDataApi() {

        HashMap<String, String> map = new HashMap<String, String>();
        // The body pairs the logged-in user's id with the enterprise id; requestMap is a shared
        // field that doInBackground reads, so it is set before request() is called.
        map.put("userid", commonPreferences.getUserId());
        map.put("enterid", businessId);

        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));
        request(CommonCode.REQUEST_GET_INFORMATION, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult result) throws HttpException {
        //1044:获取企业业务信息接口
        if (requestCode == CommonCode.REQUEST_GET_INFORMATION) {
            // Only this request code is handled; any other code sends nothing.
            action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestGetWorkInfoUrl);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object response) {

        if (requestCode == CommonCode.REQUEST_GET_INFORMATION) {
            getListDataToBean(response.toString(), requestCode);
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object response) {
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    private void getListDataToBean(String json, int requestCode) {
        // Old rows are dropped and the empty state shown before parsing, so a failed or empty
        // reply leaves the empty background rather than stale rows.
        list.clear();
        updateListViews();
        dialog.dismiss();

        try {
            if (!TextUtils.isEmpty(json)) {
                BusinessInformationModel model = JsonMananger.jsonToBean(json, BusinessInformationModel.class);
                if (model != null) {
                    // On status 1 each returned record is appended and the views refreshed; any
                    // other status only shows a failure toast and the list stays empty.
                    if (model.getStatus() == 1) {

                        for (BusinessInformationModel.DataBean mode : model.getData()) {
                            list.add(mode);
                        }
                        updateListViews();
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
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    /**
     * The empty background and the list are toggled as a pair by list size, then the adapter is
     * told to redraw.
     */
    private void updateListViews() {
        if (list.size() > 0) {
            llEmpty_bg.setVisibility(View.GONE);
            rv_list.setVisibility(View.VISIBLE);
        } else {
            llEmpty_bg.setVisibility(View.VISIBLE);
            rv_list.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public void onLoadDataRefresh() {
        // Dismissed in getListDataToBean, which runs through onSuccess, or in onFailure.
        dialog.show();
        requestListDataApi();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the form triggers this: it forwards RESULT_OK to this screen's
        // caller and fetches the whole list again.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            onLoadDataRefresh();
        }
    }

}
