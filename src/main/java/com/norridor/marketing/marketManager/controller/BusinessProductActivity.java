/*
 * Shows up to three recommended product categories for one company and opens a product web page
 * for the category tapped. initView picks a preference key by whether the "type" extra is present,
 * loads any cached picks for the company named in the extras and, if there are none, requests the
 * product title list; it also requests the business type list either way. When the type response
 * arrives and no cached picks exist, getCompanyProductList draws names from the parsed titles,
 * caches them under the same key and builds the list. requestMap is shared state, written just
 * before each request() call and read in doInBackground.
 */
package com.norridor.marketing.marketManager.controller;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.BaseViewManager.BaseHuiApp;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.CommonAdapter.BaseViewHolder;
import com.norridor.marketing.CommonAdapter.CommonAdapter;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.controller.WebContentActivity;
import com.norridor.marketing.marketManager.model.BusinessTypeModel;
import com.norridor.marketing.marketManager.model.MyProductListModel;
import com.norridor.marketing.marketManager.model.MyRecommendListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_business_product)
public class BusinessProductActivity extends BaseActivity {

    /**
     * Business types from the latest type response; cleared on every such response and used both
     * to choose which title groups qualify and to choose between the empty state and the list.
     */
    private final List<BusinessTypeModel.DataBean> listType = new ArrayList<>();
    /**
     * Filled from the CompanyId, CompanyName and type extras; typeFlag stays empty unless the type
     * extra is present.
     */
    private String companyName = "", companyId = "", typeFlag = "";
    /**
     * Title groups parsed from the static page response, in response order; getCompanyProductList
     * reads it by the same index as listType.
     */
    private List<MyProductListModel> listProduct = new ArrayList<>();
    /**
     * Every company's cached picks as read from preferences; a new company's picks are appended
     * and the whole list is saved back.
     */
    private List<MyRecommendListModel> listCompanyProduct = new ArrayList<>();
    /**
     * Backing list of the recommendation adapter: this company's cached picks, or the freshly
     * drawn ones.
     */
    private final List<MyRecommendListModel.DataBean> listRecommend = new ArrayList<>();
    /**
     * Candidate category names gathered by getCompanyProductList before the shuffle and the cut to
     * three.
     */
    private final List<String> listName = new ArrayList<>();

    @ViewInject(R.id.llEmpty_bg)
    private LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    private TextView tvEmpty_bg;
    @ViewInject(R.id.tvBusiness_more)
    private TextView tvBusiness_more;
    @ViewInject(R.id.recycler_view_list)
    private RecyclerView recycler_view;
    private CommonAdapter adapterRecommend;

    private final String companyProductWebUrl = BaseHuiApp.APP_SERVER_NAME + "/StaticPage/yewu.html?code=";

    /**
     * Both branches do the same work with different preference keys: SingleProductRecommend when
     * the type extra is present, CompanyProductRecommend otherwise, and only the first passes
     * typeFlag on to the details page. Cached picks are used only when a cached entry's company
     * name equals the CompanyName extra; if several entries match, all their picks are added.
     */
    @Override
    public void initView(String title) {
        super.initView("推荐产品");
        companyId = getIntent().getStringExtra("CompanyId");
        companyName = getIntent().getStringExtra("CompanyName");
        if (getIntent().getStringExtra("type") != null) {
            typeFlag = getIntent().getStringExtra("type");
            if (commonPreferences.getCommonBean("SingleProductRecommend") != null) {
                listCompanyProduct = (List<MyRecommendListModel>) commonPreferences.getCommonBean("SingleProductRecommend");
                for (MyRecommendListModel bean : listCompanyProduct) {
                    if (bean.getCompanyName().equals(companyName)) {
                        listRecommend.addAll( bean.getData());
                    }
                }
            }
            // With cached picks the list is shown at once and no title request is sent; without
            // them the titles are fetched so getCompanyProductList can draw from them once the
            // business types arrive.
            if (listRecommend.size() > 0) {
                initRecommendProductViews();
            }else {
                getMyProductList();
            }
            // Sent in both cases, since listType decides whether the list or the empty state is
            // shown.
            requestBusinessTypeDataApi();
            // The more link opens BusinessDetailsActivity with TypeFrom 1 and this company's id,
            // plus the type flag in this branch.
            tvBusiness_more.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    Intent intent = new Intent(mContext, BusinessDetailsActivity.class);
                    intent.putExtra("TypeFrom",1);
                    intent.putExtra("CompanyId",companyId);
                    intent.putExtra("typeFlag",typeFlag);
                    startActivity(intent);
                }
            });

        }else {
            if (commonPreferences.getCommonBean("CompanyProductRecommend") != null) {
                listCompanyProduct = (List<MyRecommendListModel>) commonPreferences.getCommonBean("CompanyProductRecommend");
                for (MyRecommendListModel bean : listCompanyProduct) {
                    if (bean.getCompanyName().equals(companyName)) {
                        listRecommend.addAll( bean.getData());
                    }
                }
            }
            if (listRecommend.size() > 0) {
                initRecommendProductViews();
            }else {
                getMyProductList();
            }
            requestBusinessTypeDataApi();
            tvBusiness_more.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    Intent intent = new Intent(mContext, BusinessDetailsActivity.class);
                    intent.putExtra("TypeFrom",1);
                    intent.putExtra("CompanyId",companyId);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Posts the company id to the static page title endpoint; the reply fills listProduct, which
     * getCompanyProductList reads when the business types are parsed.
     */
    private void getMyProductList() {
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("id", companyId);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(mapParams));
        request(CommonCode.REQUEST_STATICPAGECONTENTTITLE, true);
    }

    /**
     * Shows the progress dialog, which is closed when the type reply is parsed or when a request
     * fails.
     */
    private void requestBusinessTypeDataApi() {
        dialog.show();
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("id", companyId);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(mapParams));
        request(CommonCode.REQUEST_BUSINESS_TYPE1, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult result) throws HttpException {
        // Each request code maps to one endpoint, posted with the requestMap set by the method
        // that issued the request.
        switch (requestCode) {
            case CommonCode.REQUEST_BUSINESS_TYPE1:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestEnterpriseLayerFirstUrl);
                break;
            case CommonCode.REQUEST_BUSINESS_TYPE2:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestEnterpriseLayerSecondUrl);
                break;
            case CommonCode.REQUEST_BUSINESS_TYPE3:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestEnterpriseLayerThirdUrl);
                break;
            case CommonCode.REQUEST_STATICPAGECONTENTTITLE:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestStaticPageContentTitleUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null body ends handling with a toast and a closed dialog; nothing is parsed and the
        // views are not updated.
        if (result == null) {
            dialog.dismiss();
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
            return;
        }
        switch (requestCode) {
            case CommonCode.REQUEST_BUSINESS_TYPE1:
                getBusinessTypeDataToBean(result.toString(), requestCode);
                break;
            case CommonCode.REQUEST_BUSINESS_TYPE2:
                getBusinessTypeDataToBean(result.toString(), requestCode);
                break;
            case CommonCode.REQUEST_BUSINESS_TYPE3:
                getBusinessTypeDataToBean(result.toString(), requestCode);
                break;
            case CommonCode.REQUEST_STATICPAGECONTENTTITLE:
                Log.d("BusinessProductActivity",result.toString());
                getStaticPageContentTitle(result.toString());
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Any failure, for any request code, only closes the dialog and shows a network error; the
        // lists keep their current contents.
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /**
     * Turns a JSON array of groups into MyProductListModel entries, one per element, appended to
     * listProduct. subList is read as a string and stripped of quotes and brackets before
     * splitting on commas, so ["A","B"] gives names A and B, and [] gives one entry with an empty
     * name. A JSONException stops the loop, and groups already parsed stay in listProduct.
     */
    private void getStaticPageContentTitle(String result) {
        try {
            JSONArray arrays = new JSONArray(result);
            for (int i = 0; i < arrays.length(); i++) {
                MyProductListModel bean = new MyProductListModel();
                JSONObject object = ((JSONObject) arrays.get(i));
                bean.setTypeName(object.getString("typeName"));
                List<MyProductListModel.DataBean> listData = new ArrayList<>();
                List<String> listStr= Arrays.asList(object.getString("subList").replace("\"","").replace("[","").replace("]","").split(","));
                for (int j = 0; j < listStr.size(); j++) {
                    MyProductListModel.DataBean dataBean = new MyProductListModel.DataBean();
                    dataBean.setName(listStr.get(j));
                    listData.add(dataBean);
                }
                bean.setSubList(listData);
                listProduct.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * listType is cleared first, so a failed reply or a status other than 1 leaves it empty and
     * updateListViews shows the empty state. Only status 1 copies the types and, when no cached
     * picks exist, draws new ones; the dialog is closed and the views updated on every path
     * through here.
     */
    private void getBusinessTypeDataToBean(String result, int requestCode) {
        listType.clear();
        try {
            if (!TextUtils.isEmpty(result)) {
                BusinessTypeModel bean = JsonMananger.jsonToBean(result, BusinessTypeModel.class);
                if (bean != null) {
                    if (bean.getStatus() == 1) {
                        List<BusinessTypeModel.DataBean> list = bean.getData();
                        for (BusinessTypeModel.DataBean item : list) {
                            listType.add(item);
                        }
                        if (listRecommend.size() == 0) {
                            getCompanyProductList();
                        }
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
        dialog.dismiss();
        updateListViews();
    }

    /**
     * Visibility follows listType rather than listRecommend, so the empty background shows
     * whenever no business types came back, even if picks are listed.
     */
    private void updateListViews() {
        if (listType.size() > 0) {
            llEmpty_bg.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
        } else {
            llEmpty_bg.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        }
        // the adapter only exists once there is something to recommend
        if (adapterRecommend != null) {
            adapterRecommend.notifyDataSetChanged();
        }
    }

    private void initRecommendProductViews() {
        // The adapter holds listRecommend itself, so later additions to that list only need
        // notifyDataSetChanged.
        adapterRecommend = new CommonAdapter<MyRecommendListModel.DataBean>(mContext, R.layout.item_business_product, listRecommend) {
            @Override
            public void convert(BaseViewHolder viewHolder, int position) {
                viewHolder.setTitleText(R.id.tvBusinessP_name, listRecommend.get(position).getCategoryname());
            }
        };
        adapterRecommend.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                // Looked up in listRecommend by adapter position, the same list the rows are drawn
                // from.
                MyRecommendListModel.DataBean bean = listRecommend.get(position);
                Intent intent = new Intent(mContext, WebContentActivity.class);
                intent.putExtra("Tittle", "产品介绍");
                // The category name is appended URL-encoded as the value of code.
                intent.putExtra("WebUrl", companyProductWebUrl + Uri.encode(bean.getCategoryname()));
                startActivity(intent);
            }
        });
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
        recycler_view.setAdapter(adapterRecommend);
        adapterRecommend.notifyDataSetChanged();
        recycler_view.setVisibility(View.VISIBLE);
    }

    /**
     * Collects names from listProduct.get(i) for each listType index i: every group when typeFlag
     * equals the compared literal, otherwise only groups whose type's tagnum is not "0". It
     * expects listProduct to hold at least as many groups as listType.
     */
    private void getCompanyProductList() {
        for (int i = 0; i < listType.size(); i++) {
            BusinessTypeModel.DataBean bean = listType.get(i);
            if ("个人客户".equals(typeFlag)) {
                for (MyProductListModel.DataBean catBean : listProduct.get(i).getSubList()) {
                    listName.add(catBean.getName());
                }
            }else {
                if (!bean.getTagnum().equals("0")) {
                    for (MyProductListModel.DataBean catBean : listProduct.get(i).getSubList()) {
                        listName.add(catBean.getName());
                    }
                }
            }
        }

        // More than three names are shuffled and the first three taken; three or fewer are used in
        // their original order. For example five names yield three random ones, while two names
        // yield both.
        if (listName.size() > 0) {
            int loopsize = 3;
            if (listName.size() > 3) {
                Collections.shuffle(listName);
            }else {
                loopsize = listName.size();
            }
            // The picks are stored under this company's name so initView can match them on a later
            // visit.
            MyRecommendListModel model = new MyRecommendListModel();
            model.setCompanyName(companyName);

            List<MyRecommendListModel.DataBean> listCatId = new ArrayList<>();
            for (int i = 0; i < loopsize; i++) {
                String name = listName.get(i);
                MyRecommendListModel.DataBean idsModel = new MyRecommendListModel.DataBean();
                idsModel.setCategoryname(name);
                listCatId.add(idsModel);
            }
            model.setData(listCatId);
            // Appended to whatever was loaded from preferences, so other companies' cached picks
            // are kept when saving.
            listCompanyProduct.add(model);
            // The key must match the one read in initView (chosen by the "type" extra), or the
            // picks are never found again.
            if (getIntent().getStringExtra("type") != null) {
                commonPreferences.saveCommonBean("SingleProductRecommend", listCompanyProduct);
            }else {
                commonPreferences.saveCommonBean("CompanyProductRecommend", listCompanyProduct);
            }
            // Filling listRecommend before building the adapter makes updateListViews and later
            // visits see these picks.
            listRecommend.addAll(listCatId);
            initRecommendProductViews();
        }
    }

}
