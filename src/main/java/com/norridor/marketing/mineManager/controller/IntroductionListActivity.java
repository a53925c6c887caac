/*
 * Shows a list of business-introduction entries fetched from the server for the id passed in the
 * "ThirdId" extra, and opens the chosen entry's page in WebContentActivity. initView builds the
 * adapter over the shared list before sending the request. The response fills that same list in
 * place, so the adapter always sees it. The request uses the BaseActivity cycle of request,
 * doInBackground, onSuccess and onFailure, keyed by REQUEST_INTRODUCTION_LIST, and requestMap
 * carries the parameters from the request call to the background post. updateListViews switches
 * between the empty placeholder and the list according to the list's size.
 */
package com.norridor.marketing.mineManager.controller;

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
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.controller.WebContentActivity;
import com.norridor.marketing.mineManager.model.IntroductionListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_view_list)
public class IntroductionListActivity extends BaseActivity {

    @ViewInject(R.id.llEmpty_bg)
    private LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    private TextView tvEmpty_bg;
    @ViewInject(R.id.recycler_view_list)
    private RecyclerView rv_list;
    /**
     * The adapter keeps a reference to this list, so it is only cleared and appended to, never
     * replaced.
     */
    private final List<IntroductionListModel.DataBean> list = new ArrayList<>();
    private CommonAdapter adapterIntroduction;

    @Override
    public void initView(String title) {
        // The title argument is ignored and a fixed title is always used.
        super.initView("业务介绍");

        // If the extra is absent, thirdId is null and goes into the params map as a null value.
        String thirdId = getIntent().getStringExtra("ThirdId");

        initIntroductionListViews();
        requestIntroductionListDataApi(thirdId);
    }

    private void initIntroductionListViews() {

        adapterIntroduction = new CommonAdapter<IntroductionListModel.DataBean>(mContext, R.layout.item_company_choose, list) {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                // Only the first row shows the top header; with 3 items, row 0 shows
                // llCompanyC_top and rows 1 and 2 hide it. The explicit GONE is needed because
                // holders are recycled, so a holder that once showed row 0 would otherwise keep
                // its header.
                if (position == 0) {
                    holder.setVisibility(R.id.llCompanyC_top, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.llCompanyC_top, View.GONE);
                }
                holder.setTitleText(R.id.tvCompanyC_name, list.get(position).getMaintitle());
            }
        };

        adapterIntroduction.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // The position indexes the same list that backs the adapter, so it matches the row
                // that was tapped.
                IntroductionListModel.DataBean item = list.get(position);

                Intent intent = new Intent(mContext, WebContentActivity.class);
                // WebContentActivity receives the title and page URL under these exact keys.
                intent.putExtra("Tittle", item.getMaintitle());
                intent.putExtra("WebUrl", item.getUrlpath());
                startActivity(intent);
            }
        });

        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setAdapter(adapterIntroduction);
        // At setup the list is still empty, so this draws no rows until the response arrives.
        adapterIntroduction.notifyDataSetChanged();
    }

    /*
     * 业务介绍接口
     * */
    private void requestIntroductionListDataApi(String thirdId) {
        // Dismissed in getIntroductionListDataToBean once a response is handled, or in onFailure.
        dialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("layer3", thirdId);
        // A new map is built for every request, and it must be assigned before request() because
        // doInBackground reads requestMap rather than taking the params as an argument.
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_INTRODUCTION_LIST, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        switch (requestCode) {
            case CommonCode.REQUEST_INTRODUCTION_LIST: {
                // The request code passed to request() picks this branch; any other code posts
                // nothing.
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestIntroductionListUrl);
                break;
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case CommonCode.REQUEST_INTRODUCTION_LIST:
                getIntroductionListDataToBean(result.toString(), requestCode);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The request code is not checked because this screen sends only one kind of request.
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    private void getIntroductionListDataToBean(String result, int requestCode) {
        // Clearing and redrawing first means a failed parse or a non-success status leaves the
        // empty placeholder showing instead of rows from an earlier load.
        list.clear();
        updateListViews();
        dialog.dismiss();
        try {
            // An empty result, an unparsable model and a status other than 1 all end in the same
            // failure toast.
            if (!TextUtils.isEmpty(result)) {

                IntroductionListModel model = JsonMananger.jsonToBean(result, IntroductionListModel.class);
                if (model != null) {

                    // Only status 1 counts as success; any other value is treated as a failed
                    // request.
                    if (model.getStatus() == 1) {
                        for (IntroductionListModel.DataBean item : model.getData()) {
                            list.add(item);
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
        // With zero items the placeholder is shown and the list hidden; with one or more items it
        // is the other way round.
        if (list.size() > 0) {
            llEmpty_bg.setVisibility(View.GONE);
            rv_list.setVisibility(View.VISIBLE);
        } else {
            llEmpty_bg.setVisibility(View.VISIBLE);
            rv_list.setVisibility(View.GONE);
        }
        adapterIntroduction.notifyDataSetChanged();
    }

}
