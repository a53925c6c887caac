/*
 * Shows the product list for the ThirdId extra and opens each product's content page in
 * WebContentActivity. initView sets the title, builds the adapter over listProduct and sends one
 * request. doInBackground posts that request to the product-list endpoint, and onSuccess passes
 * the reply to getProductListDataToBean, which refills the list. updateListViews then switches
 * between the empty background and the list based on the list size.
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
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.controller.WebContentActivity;
import com.norridor.marketing.marketManager.model.ProductListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/***
 * 产品列表的页面
 */
@ContentView(R.layout.activity_view_list)
public class ProductListActivity extends BaseActivity {

    /**
     * Filled by xUtils view injection from the activity_view_list layout named in ContentView.
     */
    @ViewInject(R.id.llEmpty_bg)
    private LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    private TextView tvEmpty_bg;
    @ViewInject(R.id.recycler_view_list)
    private RecyclerView rv_list;

    private CommonAdapter adapterProduct;
    /**
     * Shared with the adapter and changed only in place with clear and add, so the adapter sees
     * each update.
     */
    private final List<ProductListModel.DataBean> listProduct = new ArrayList<>();

    @Override
    public void initView(String title) {

        // Any title passed in is replaced before the base initView uses it.
        title = "产品列表";
        super.initView(title);

        Intent intent = getIntent();
        // ThirdId is sent as layer3; getStringExtra returns null when the extra is missing.
        String thirdId = intent.getStringExtra("ThirdId");

        // The adapter must exist before the request, because the reply handler notifies it.
        initProductListViews();
        requestProductListDataApi(thirdId);
    }

    private void initProductListViews() {

        adapterProduct = new CommonAdapter<ProductListModel.DataBean>(mContext, R.layout.item_product_list, listProduct) {
            @Override
            public void convert(BaseViewHolder holder, int position) {

                // The header shows only above the first row and is hidden on other rows, because
                // holders are recycled.
                if (position == 0) {
                    holder.setVisibility(R.id.llProductL_top, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.llProductL_top, View.GONE);
                }
                ProductListModel.DataBean itemBean = listProduct.get(position);
                holder.setTitleText(R.id.tvProductL_name, itemBean.getCategoryname());
            }
        };
        // Tapping a row opens its content URL under a fixed page title.
        adapterProduct.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                ProductListModel.DataBean itemBean = listProduct.get(position);
                Intent intent = new Intent(mContext, WebContentActivity.class);
                intent.putExtra("Tittle", "产品介绍");
                intent.putExtra("WebUrl", itemBean.getContenturl());
                startActivity(intent);
            }
        });

        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setAdapter(adapterProduct);
        adapterProduct.notifyDataSetChanged();
    }

    /***
     * 请求产品列表
     */
    private void requestProductListDataApi(String threeId) {
        // Dismissed in getProductListDataToBean on success or in onFailure.
        dialog.show();

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("layer3", threeId);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(mapParams));
        request(CommonCode.REQUEST_PRODUCT_LIST, true);
    }

    /***************************  请求后返回数据 *************************************/

    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        switch (requestCode) {
            case CommonCode.REQUEST_PRODUCT_LIST:
                // Only the product-list code is handled, with the requestMap built in
                // requestProductListDataApi as the body.
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestGetProductListUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object results) {
        switch (requestCode) {
            case CommonCode.REQUEST_PRODUCT_LIST:
                getProductListDataToBean(results.toString(), requestCode);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object errorMsg) {
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /**
     * Clears and redraws before parsing, so a failed reply shows the empty view instead of old
     * rows; on status 1 every returned item is appended.
     */
    private void getProductListDataToBean(String results, int requestCode) {
        listProduct.clear();
        updateListViews();
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(results)) {
                ProductListModel resultData = JsonMananger.jsonToBean(results, ProductListModel.class);
                if (resultData != null) {
                    if (resultData.getStatus() == 1) {
                        for (ProductListModel.DataBean content : resultData.getData()) {
                            listProduct.add(content);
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
     * The empty background and the list are shown in turn, one hidden whenever the other is
     * visible, depending on whether any products are loaded.
     */
    private void updateListViews() {
        if (listProduct.size() > 0) {
            llEmpty_bg.setVisibility(View.GONE);
            rv_list.setVisibility(View.VISIBLE);
        } else {
            llEmpty_bg.setVisibility(View.VISIBLE);
            rv_list.setVisibility(View.GONE);
        }
        adapterProduct.notifyDataSetChanged();
    }

}
