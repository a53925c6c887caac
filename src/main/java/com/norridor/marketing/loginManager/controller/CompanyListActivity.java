/*
 * Lets the user pick a company from a server-fetched list and hands the choice back to the calling
 * screen as the activity result. initView builds the adapter first, then shows the loading dialog
 * and sends the request. The request code is what doInBackground and onSuccess both switch on.
 * getListDataToBean parses the reply and refills the shared listData in place. updateListViews
 * then swaps between the list and the empty-state view. Tapping a row returns that company's full
 * name and id with RESULT_OK and closes the screen.
 */
package com.norridor.marketing.loginManager.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.CommonAdapter.BaseViewHolder;
import com.norridor.marketing.CommonAdapter.CommonAdapter;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.loginManager.model.CompanyListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Describe：单位选择列表
 */
@ContentView(R.layout.activity_recycler_list)
public class CompanyListActivity extends BaseActivity {

    @ViewInject(R.id.recycler_view_list)
    private RecyclerView recyclerView;
    /**
     * Empty-state container; updateListViews shows it instead of the list when the last successful
     * load returned no companies.
     */
    @ViewInject(R.id.llEmpty_bg)
    private LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    private TextView tvEmpty_bg;

    /**
     * Final, so the same list object handed to the adapter and read by the click listener is the
     * one getListDataToBean clears and refills.
     */
    private final List<CompanyListModel.DataBean> listData = new ArrayList<>();
    private CommonAdapter commonAdapter;

    @Override
    public void initView(String titleName) {
        super.initView("单位选择");

        tvEmpty_bg.setText("没有找到可供选择的单位");

        initListView();
        onLoadDataRefresh();
    }

    private void initListView() {
        commonAdapter = new CommonAdapter<CompanyListModel.DataBean>(mContext, R.layout.item_company_choose, listData) {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                // Only row 0 shows the top block, so it appears once above the first company; the
                // else branch is needed because recycled rows may still carry VISIBLE from an
                // earlier bind.
                if (position == 0) {
                    holder.setVisibility(R.id.llCompanyC_top, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.llCompanyC_top, View.GONE);
                }
                holder.setTitleText(R.id.tvCompanyC_name, listData.get(position).getFullname());
            }
        };

        commonAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                CompanyListModel.DataBean classData = listData.get(position);

                // The picked company goes back as the "Name" (full name) and "Id" extras; the
                // caller reads them from its onActivityResult.
                Intent intent = new Intent();
                intent.putExtra("Name", classData.getFullname());
                intent.putExtra("Id", classData.getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(commonAdapter);
        commonAdapter.notifyDataSetChanged();
    }

    public void requestListDataApi() {
        // This request sends no parameters, so the shared map is reset to empty rather than
        // keeping values from an earlier request.
        requestMap = new HashMap<>();
        request(CommonCode.REQUEST_COMPANY_LIST, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        if (requestCode == CommonCode.REQUEST_COMPANY_LIST) {
            action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestGetCompanyListUrl);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        if (requestCode == CommonCode.REQUEST_COMPANY_LIST) {
            getListDataToBean(result.toString());
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Closes the dialog opened in onLoadDataRefresh and keeps whatever list was already shown.
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    public void getListDataToBean(String recordList) {
        // Dismissed before any parsing so that every branch below, error toasts included, ends
        // with the spinner gone.
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(recordList)) {
                CompanyListModel classBean = JsonMananger.jsonToBean(recordList, CompanyListModel.class);
                if (classBean != null) {
                    if (classBean.getStatus() == 1) {
                        // Old entries are dropped only on status 1; empty text, a null parse or
                        // any other status leaves the previous list untouched.
                        listData.clear();
                        for (CompanyListModel.DataBean listData : classBean.getData()) {
                            // "this." is required because the loop variable shadows the field of
                            // the same name.
                            this.listData.add(listData);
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

    private void updateListViews() {
        // For example, a reply with zero entries clears the list, hides the RecyclerView and shows
        // "没有找到可供选择的单位" set in initView.
        if (listData.size() > 0) {
            llEmpty_bg.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            llEmpty_bg.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        commonAdapter.notifyDataSetChanged();
    }

    private void onLoadDataRefresh() {
        dialog.show();
        onLoadData();
    }

    public void onLoadData() {
        requestListDataApi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
