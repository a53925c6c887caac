/*
 * Shows one level of a three-level business category tree for a company and lets the user move
 * down it. initView reads the level (TypeFrom), the company id and the customer flag from the
 * intent, builds the adapter, then requests that level's categories. doInBackground picks the
 * endpoint by request code, and onSuccess hands the JSON to getBusinessTypeDataToBean, which
 * refills listType and calls updateListViews. Tapping a row starts this same activity one level
 * deeper, or at level 3 the product list, so each level is its own instance that carries the
 * company id and flag forward. getCompanyProductList builds a recommendation panel from listType
 * and listProduct.
 */
package com.norridor.marketing.marketManager.controller;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.controller.CompanyDetailsActivity;
import com.norridor.marketing.homeManager.controller.WebContentActivity;
import com.norridor.marketing.marketManager.model.BusinessTypeModel;
import com.norridor.marketing.marketManager.model.MyProductListModel;
import com.norridor.marketing.marketManager.model.MyRecommendListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 描    述：业务匹配数量界面
 */

@ContentView(R.layout.activity_business_details)
public class BusinessDetailsActivity extends BaseActivity {

    /**
     * Shown in place of the list when listType is empty; updateListViews always toggles it and
     * rvBusiness_detail as a pair.
     */
    @ViewInject(R.id.llEmpty_bg)
    private LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    private TextView tvEmpty_bg;

    @ViewInject(R.id.rvBusinessD_list)
    private RecyclerView rvBusiness_detail;
    private CommonAdapter adapterType;
    /**
     * Backing list of adapterType, cleared and refilled on each response; at level 1 for
     * non-personal customers its first entry is a locally built company info row, not server data.
     */
    private final List<BusinessTypeModel.DataBean> listType = new ArrayList<>();

    //产品推荐
    @ViewInject(R.id.llBusinessD_recommend)
    private LinearLayout llBusinessD_recommend;
    @ViewInject(R.id.rvBusinessD_recommend)
    private RecyclerView rvBusinessD_recommend;
    /**
     * Created only in initRecommendProductViews, so it stays null until getCompanyProductList
     * finds at least one product name.
     */
    private CommonAdapter adapterRecommend;

    private final String companyName = "";
    private String companyId = "";
    private String firstId = "";
    private String secondId = "";
    private final String thirdId = "";
    /**
     * initView overwrites it from the TypeFrom extra with a default of 0, so the initial 1 is
     * always replaced; the request, convert and click code only act on the values 1, 2 and 3.
     */
    private int typeFrom = 1;//业务分类层级：1一级，2二级，3三级
    /**
     * The value "个人客户" adds typeFlag to every request and removes the local company info row at
     * level 1; any other value takes the enterprise branches.
     */
    private String typeFlag = "";

    private final List<MyProductListModel> listProduct = new ArrayList<>();
    private final List<MyRecommendListModel> listCompanyProduct = new ArrayList<>();
    private final List<MyRecommendListModel.DataBean> listRecommend = new ArrayList<>();
    /**
     * Product names gathered by getCompanyProductList; nothing here clears it, so a second call
     * appends to the names from the first.
     */
    private final List<String> listName = new ArrayList<>();

    /**
     * The category name is appended to the code parameter URL-encoded.
     */
    private final String companyProductWebUrl = BaseHuiApp.APP_SERVER_NAME + "/StaticPage/yewu.html?code=";

    @Override
    public void initView(String title) {
        // The base title is used at level 1; levels 2 and 3 replace the center title just below.
        super.initView("业务匹配详情");
        typeFrom = getIntent().getIntExtra("TypeFrom", 0);
        companyId = getIntent().getStringExtra("CompanyId");
        // Only a non-null extra replaces the default, so typeFlag stays a string and is passed
        // unchanged to deeper levels.
        if (getIntent().getStringExtra("typeFlag") != null) {
            typeFlag = getIntent().getStringExtra("typeFlag");
        }
        if (typeFrom == 2) {
            tv_top_center.setText("业务类目匹配");
            // Id of the level-1 category tapped on the parent screen, sent as layer1.
            firstId = getIntent().getStringExtra("FirstId");
        } else if (typeFrom == 3) {
            tv_top_center.setText("关键业务匹配");
            // Id of the level-2 category tapped on the parent screen, sent as layer2.
            secondId = getIntent().getStringExtra("SecondId");
        }
        // The adapter has to exist before the request, because the response path calls
        // adapterType.notifyDataSetChanged through updateListViews.
        initBusinessTypeViews();
        requestBusinessTypeDataApi();
    }

    private void initBusinessTypeViews() {

        adapterType = new CommonAdapter<BusinessTypeModel.DataBean>(mContext, R.layout.item_business_type, listType) {
            @Override
            public void convert(BaseViewHolder holder, final int position) {

                // The header block shows only above the first row; the GONE branch is needed
                // because a reused holder may have been row 0 before.
                if (position == 0) {
                    holder.setVisibility(R.id.llBusinessT_top, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.llBusinessT_top, View.GONE);
                }
                final BusinessTypeModel.DataBean bean = listType.get(position);
                holder.setTitleText(R.id.tvBusinessT_name, bean.getCategoryname());
                // At level 3 the count becomes a yes/no: tagnum "0" shows gray 不匹配, any other
                // value shows 匹配.
                if (typeFrom == 3) {
                    if (bean.getTagnum().equals("0")) {
                        holder.setTitleTextColor(R.id.tvBusinessT_number, getResources().getColor(R.color.text_gray), "不匹配");
                    } else {
                        holder.setTitleTextColor(R.id.tvBusinessT_number, getResources().getColor(R.color.default_color), "匹配");
                    }
                } else {
                    // At level 1, row 0 is the company info row unless the flag is "个人客户", so its
                    // count text is set only for personal customers, whose row 0 comes from the
                    // server, and cleared otherwise, as the row may be a reused one.
                    if (typeFrom == 1 && position == 0) {
                        if ("个人客户".equals(typeFlag)) {
                            holder.setTitleTextColor(R.id.tvBusinessT_number, getResources().getColor(R.color.default_color), bean.getTagnum() + "个业务标签匹配");
                        } else {
                            holder.setTitleText(R.id.tvBusinessT_number, "");
                        }
                    } else {
                        holder.setTitleTextColor(R.id.tvBusinessT_number, getResources().getColor(R.color.default_color), bean.getTagnum() + "个业务标签匹配");
                    }
                }

            }
        };

        adapterType.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {

                // At level 1 this bean is fetched even for the local company row, whose branch
                // uses companyId instead of its id.
                final BusinessTypeModel.DataBean bean = listType.get(position);
                if (typeFrom == 1) {
                    // For non-personal customers row 0 is the local company info row, so it opens
                    // CompanyDetailsActivity with TypeFrom 3 and the company id instead of moving
                    // down a level.
                    if (position == 0 && !"个人客户".equals(typeFlag)) {
                        Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
                        intent.putExtra("TypeFrom", 3);
                        intent.putExtra("DetailId", companyId);
                        startActivity(intent);
                    } else {
                        // Moves to level 2: tapping a level-1 row with id "12" opens a new
                        // instance that requests layer1=12 for the same company and flag.
                        Intent intent = new Intent(mContext, BusinessDetailsActivity.class);
                        intent.putExtra("TypeFrom", 2);
                        intent.putExtra("FirstId", bean.getId());
                        intent.putExtra("CompanyId", companyId);
                        intent.putExtra("typeFlag", typeFlag);
                        startActivity(intent);
                    }
                } else if (typeFrom == 2) {//如果是二级目录
                    Intent intent = new Intent(mContext, BusinessDetailsActivity.class);
                    intent.putExtra("TypeFrom", 3);
                    intent.putExtra("SecondId", bean.getId());
                    intent.putExtra("CompanyId", companyId);
                    intent.putExtra("typeFlag", typeFlag);
                    startActivity(intent);
                } else if (typeFrom == 3) {//如果是三级目录
                    // Level 3 leaves the category screens; only the category id and flag are
                    // passed, not the company id.
                    Intent intent = new Intent(mContext, ProductListActivity.class);
                    intent.putExtra("ThirdId", bean.getId());
                    intent.putExtra("typeFlag", typeFlag);
                    startActivity(intent);
                }
            }
        });

        rvBusiness_detail.setLayoutManager(new LinearLayoutManager(mContext));
        rvBusiness_detail.setAdapter(adapterType);
        adapterType.notifyDataSetChanged();

    }

    private void requestBusinessTypeDataApi() {

        // Dismissed in getBusinessTypeDataToBean once a non-null response is parsed, else in
        // onSuccess or onFailure.
        dialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        // Personal customers send typeFlag as well; level 1 sends the company as id, levels 2 and
        // 3 send it as enterid plus layer1 or layer2. requestMap is a shared field that
        // doInBackground reads, so it must be set before request() is called.
        if ("个人客户".equals(typeFlag)) {
            if (typeFrom == 1) {
                map.put("id", companyId);
                map.put("typeFlag", typeFlag);
                requestMap = new HashMap<>();
                requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));
                request(CommonCode.REQUEST_BUSINESS_TYPE1, true);
            } else if (typeFrom == 2) {
                map.put("enterid", companyId);
                map.put("layer1", firstId);
                map.put("typeFlag", typeFlag);
                requestMap = new HashMap<>();
                requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));
                request(CommonCode.REQUEST_BUSINESS_TYPE2, true);
            } else if (typeFrom == 3) {
                map.put("enterid", companyId);
                map.put("layer2", secondId);
                map.put("typeFlag", typeFlag);
                requestMap = new HashMap<>();
                requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));
                request(CommonCode.REQUEST_BUSINESS_TYPE3, true);
            }
        } else {
            if (typeFrom == 1) {
                map.put("id", companyId);
                requestMap = new HashMap<>();
                requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));
                request(CommonCode.REQUEST_BUSINESS_TYPE1, true);
            } else if (typeFrom == 2) {
                map.put("enterid", companyId);
                map.put("layer1", firstId);
                requestMap = new HashMap<>();
                requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));
                request(CommonCode.REQUEST_BUSINESS_TYPE2, true);
            } else if (typeFrom == 3) {
                map.put("enterid", companyId);
                map.put("layer2", secondId);
                requestMap = new HashMap<>();
                requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(map));
                request(CommonCode.REQUEST_BUSINESS_TYPE3, true);
            }
        }
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult result) throws HttpException {
        //1032:业务分类1级
        //1033:业务分类2级
        //1034:业务分类3级
        switch (requestCode) {
            case CommonCode.REQUEST_BUSINESS_TYPE1:
                // The request code chosen in requestBusinessTypeDataApi selects the URL, and the
                // requestMap built there is the body.
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestEnterpriseLayerFirstUrl);
                break;
            case CommonCode.REQUEST_BUSINESS_TYPE2:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestEnterpriseLayerSecondUrl);
                break;
            case CommonCode.REQUEST_BUSINESS_TYPE3:
                action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestEnterpriseLayerThirdUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object response) {

        // A null response only toasts and closes the dialog, leaving the list as it was.
        if (response == null) {
            dialog.dismiss();
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        } else {
            switch (requestCode) {
                case CommonCode.REQUEST_BUSINESS_TYPE1:
                    // All three levels return the same model shape, so they share one parser.
                    getBusinessTypeDataToBean(response.toString(), requestCode);
                    break;
                case CommonCode.REQUEST_BUSINESS_TYPE2:
                    getBusinessTypeDataToBean(response.toString(), requestCode);
                    break;
                case CommonCode.REQUEST_BUSINESS_TYPE3:
                    getBusinessTypeDataToBean(response.toString(), requestCode);
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object response) {
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    private void getBusinessTypeDataToBean(String json, int requestCode) {

        // The list is cleared first and the local row added before any server rows, keeping it at
        // index 0, which convert and onItemClick rely on.
        listType.clear();

        if (typeFrom == 1) {
            if (!"个人客户".equals(typeFlag)) {
                BusinessTypeModel.DataBean contentBean = new BusinessTypeModel.DataBean();
                contentBean.setCategoryname("企业工商信息");
                // Tag "0" keeps this row out of getCompanyProductList, and its count text is
                // cleared in convert.
                contentBean.setTagnum("0");
                listType.add(contentBean);
            }
        }

        try {
            if (!TextUtils.isEmpty(json)) {
                BusinessTypeModel model = JsonMananger.jsonToBean(json, BusinessTypeModel.class);
                if (model != null) {
                    // A status other than 1 adds nothing and shows no toast; for a non-personal
                    // level 1 the list still shows the single local row.
                    if (model.getStatus() == 1) {
                        for (BusinessTypeModel.DataBean mode : model.getData()) {
                            listType.add(mode);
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
        // Dismiss and refresh run after every path, including a parse error, so the empty
        // background appears whenever no rows were added.
        dialog.dismiss();
        updateListViews();
    }

    private void updateListViews() {
        // At level 1 for non-personal customers the local row keeps the list non-empty, so the
        // empty background never shows there.
        if (listType.size() > 0) {
            llEmpty_bg.setVisibility(View.GONE);
            rvBusiness_detail.setVisibility(View.VISIBLE);
        } else {
            llEmpty_bg.setVisibility(View.VISIBLE);
            rvBusiness_detail.setVisibility(View.GONE);
        }
        adapterType.notifyDataSetChanged();
    }


    private void initRecommendProductViews() {

        adapterRecommend = new CommonAdapter<MyRecommendListModel.DataBean>(mContext, R.layout.item_business_product, listRecommend) {
            @Override
            public void convert(BaseViewHolder holder, int position) {

                MyRecommendListModel.DataBean bean = listRecommend.get(position);
                holder.setTitleText(R.id.tvBusinessP_name, bean.getCategoryname());

            }

        };

        adapterRecommend.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {

                MyRecommendListModel.DataBean bean = listRecommend.get(position);
                Intent intent = new Intent(mContext, WebContentActivity.class);
                intent.putExtra("Tittle", "产品介绍");
                intent.putExtra("WebUrl", companyProductWebUrl + Uri.encode(bean.getCategoryname()));
                startActivity(intent);
            }


        });

        rvBusinessD_recommend.setLayoutManager(new LinearLayoutManager(mContext));
        rvBusinessD_recommend.setAdapter(adapterRecommend);
        adapterRecommend.notifyDataSetChanged();

        // The recommendation panel is made visible only here, so it appears only after
        // getCompanyProductList finds at least one product name.
        llBusinessD_recommend.setVisibility(View.VISIBLE);

    }

    private void getCompanyProductList() {

        // Each row with a tag other than "0" reads the sub list of listProduct entry i - 1, one
        // behind the row index; the local row at index 0 has tag "0" and is skipped.
        for (int i = 0; i < listType.size(); i++) {
            BusinessTypeModel.DataBean bean = listType.get(i);
            if (!bean.getTagnum().equals("0")) {
                List<MyProductListModel.DataBean> subList = listProduct.get(i - 1).getSubList();
                for (MyProductListModel.DataBean product : subList) {
                    listName.add(product.getName());
                }
            }
        }

        // At most three names are picked: with 5 names the list is shuffled and the first 3 taken,
        // so the picks are random; with 2 names getSize becomes 2 and both are kept in order.
        int getSize = 3;
        if (listName.size() > 0) {

            if (listName.size() > 3) {
                Collections.shuffle(listName);
            } else {
                getSize = listName.size();
            }

            // The picks are wrapped in a model with an empty company name, appended to
            // listCompanyProduct, and the whole list is saved under "CompanyProductRecommend".
            MyRecommendListModel localBean = new MyRecommendListModel();
            localBean.setCompanyName("");
            List<MyRecommendListModel.DataBean> subList = new ArrayList<>();
            for (int i = 0; i < getSize; i++) {
                String name = listName.get(i);
                MyRecommendListModel.DataBean dataBean = new MyRecommendListModel.DataBean();
                dataBean.setCategoryname(name);
                subList.add(dataBean);
            }
            localBean.setData(subList);

            listCompanyProduct.add(localBean);
            commonPreferences.saveCommonBean("CompanyProductRecommend", listCompanyProduct);

            // The same picks back the recommendation adapter; initRecommendProductViews builds a
            // new adapter on each call.
            listRecommend.addAll(subList);
            initRecommendProductViews();
        }

    }

}
