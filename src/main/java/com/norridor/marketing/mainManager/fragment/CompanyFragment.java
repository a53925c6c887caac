/*
 * Shows a paged, searchable list of companies for the current user, fetched from the server, where
 * tapping a row opens a details screen. Every load ends in requestCompanyListDataApi, then the
 * base class request, then doInBackground, then onSuccess or onFailure. Parsed rows land in
 * listCompany, the list the adapter reads. The search box, pull-to-refresh and load-more listeners
 * share pageNum, searchWord and the isRefreshing and isLoadingMore flags; page 1 replaces the list
 * and higher pages append to it. initView builds the adapter before the first request, so a
 * response always finds adapterCompany set.
 */
package com.norridor.marketing.mainManager.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseFragment;
import com.norridor.marketing.CommonAdapter.BaseViewHolder;
import com.norridor.marketing.CommonAdapter.CommonAdapter;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.controller.CompanyDetailsActivity;
import com.norridor.marketing.homeManager.model.CompanyListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class CompanyFragment extends BaseFragment {

    //top
    @ViewInject(R.id.tvTopM_tittle)
    private TextView tvTopM_tittle;

    @ViewInject(R.id.etSearchF_words)
    private EditText etSearchF_words;
    @ViewInject(R.id.ivSearchF_cancel)
    private ImageView ivSearchF_cancel;
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refresh_layout;
    @ViewInject(R.id.refresh_recycler)
    private RecyclerView recycler_View;

    @ViewInject(R.id.llEmpty_bg)
    private LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    private TextView tvEmpty_bg;


    /**
     * True from onLoadMoreData until onHideLoadMore; while it is set, onFailure rolls pageNum back
     * and isLoadingData blocks new refresh or load-more requests.
     */
    private boolean isLoadingMore = false;
    /**
     * True from onLoadRefresh until onHideRefresh; while it is set, isLoadingData reports busy.
     */
    private boolean isRefreshing = false;

    /**
     * 1-based page sent as currentpage; 1 means the response replaces listCompany, and any higher
     * value appends to it.
     */
    private int pageNum = 1;//第几页
    /**
     * Backing list for adapterCompany; it is changed in place and never reassigned, because the
     * adapter was built around this same instance.
     */
    private final List<CompanyListModel.DataBean> listCompany = new ArrayList<>();

    private CommonAdapter adapterCompany;

    @Override
    public int attachLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initView(View parentView) {
        tvTopM_tittle.setText("企业夹");
        // The adapter and layout manager are set up before the first request, because
        // getCompanyListInfo calls updateListViews, which notifies adapterCompany.
        initCompanyViews();
        onLoadDataRefresh();
        initViewListener();
    }

    private void initViewListener() {
        // Clearing the box only empties the text; searchWord keeps its old value until the next
        // search action, so refresh and load-more still use the last submitted term.
        ivSearchF_cancel.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                etSearchF_words.setText("");
            }
        });
        etSearchF_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action starts a query; it resets to page 1 so the
                // response replaces the list, and returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWord = etSearchF_words.getText().toString();
                    pageNum = 1;
                    // This path sets neither isRefreshing nor isLoadingMore.
                    requestCompanyListDataApi();
                    return true;
                }
                return false;
            }
        });

        //控制刷新
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull while another load is in flight is ignored rather than queued; the layout
                // still gets a finish call below.
                if (!isLoadingData()) {
                    onLoadRefresh();
                }
                // Finishes the header after a 5000 ms delay as a fallback; when a response arrives
                // first, onHideRefresh finishes it at once.
                refreshLayout.finishRefresh(5 * 1000);
            }
        });
        //控制加载更多
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (!isLoadingData()) {
                    onLoadMoreData();
                }
                // Same 5000 ms fallback for the footer; onHideLoadMore closes it as soon as a
                // response or failure is handled.
                refreshLayout.finishLoadMore(5 * 1000);
            }
        });
    }

    /**
     * Busy when the base class dialog is showing or when either loading flag is set.
     */
    public boolean isLoadingData() {
        if (dialog.isShowing()) {
            return true;
        } else if (isRefreshing) {
            return true;
        }
        return isLoadingMore;
    }

    /**
     * Reloads from page 1; the flag is set before the request, so the listeners see a busy state
     * until the response is handled.
     */
    public void onLoadRefresh() {
        isRefreshing = true;
        pageNum = 1;
        onLoadData();
    }

    public void onLoadMoreData() {
        isLoadingMore = true;
        // Advances the page before requesting, e.g. after page 2 the next call asks for page 3;
        // onFailure undoes the increment.
        pageNum++;
        onLoadData();
    }

    /**
     * Clears only the first matching state per call, checked in the order dialog, refresh,
     * load-more; a flag that is set while the dialog is showing stays set after this call.
     */
    public void updateLoadingStatus() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else if (isRefreshing) {
            onHideRefresh();
        } else if (isLoadingMore) {
            onHideLoadMore();
        }
    }

    public void onHideRefresh() {
        if (isRefreshing) {
            refresh_layout.finishRefresh();
            // Re-enables the load-more footer after a refresh that starts again from page 1,
            // undoing an earlier setNoMoreData(true).
            refresh_layout.resetNoMoreData();
            isRefreshing = false;
        }
    }

    public void onHideLoadMore() {
        if (isLoadingMore) {
            refresh_layout.finishLoadMore();
            refresh_layout.setEnableLoadMore(true);
            isLoadingMore = false;
        }
    }

    /**
     * Term sent as enterprisename; it is set only by the search action and kept for later refresh
     * and load-more pages.
     */
    private String searchWord = "";

    /**
     * 相关企业
     */
    public void initCompanyViews() {
        recycler_View.setHasFixedSize(true);
        recycler_View.setNestedScrollingEnabled(false);
        adapterCompany = new CommonAdapter<CompanyListModel.DataBean>(mContext, R.layout.item_company_list, listCompany) {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                // Only the first row shows the llCompanyL_top block; rows are recycled, so the
                // else branch must hide it explicitly.
                if (position == 0) {
                    holder.setVisibility(R.id.llCompanyL_top, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.llCompanyL_top, View.GONE);
                }
                CompanyListModel.DataBean company = listCompany.get(position);
                holder.setTitleText(R.id.tvCompanyL_company, company.getQyname());
                holder.setTitleText(R.id.tvCompanyL_industry, company.getQyindustry());
                holder.setTitleText(R.id.tvCompanyL_legal, company.getQylegalop());
                holder.setTitleText(R.id.tvCompanyL_contact, company.getOpname());
                holder.setTitleText(R.id.tvCompanyL_address, company.getQyregisteraddress());
            }
        };
        adapterCompany.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // The position indexes straight into listCompany, so the list and the adapter must
                // stay in step when a row is tapped.
                CompanyListModel.DataBean company = listCompany.get(position);

                Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
                // Opens the details screen with TypeFrom 2 and the row's id as DetailId.
                intent.putExtra("TypeFrom", 2);
                intent.putExtra("DetailId", company.getId());
                startActivity(intent);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recycler_View.setLayoutManager(layoutManager);
        recycler_View.setAdapter(adapterCompany);
        adapterCompany.notifyDataSetChanged();
    }

    private void requestCompanyListDataApi() {
        Map<String, String> params = new HashMap<>();
        // currentpage is sent as a decimal string, e.g. page 3 becomes "3".
        params.put("userid", commonPreferences.getUserId());
        params.put("currentpage", "" + pageNum);
        params.put("enterprisename", searchWord);

        // requestMap is shared with the base class and read later in doInBackground, so it is
        // rebuilt before request is called; the params travel as one JSON string under data.
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_COMPANY_INFO, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        switch (requestCode) {
            case CommonCode.REQUEST_COMPANY_INFO:
                // Posts the company-list request with the requestMap prepared just before; other
                // request codes do nothing here.
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestGetCompanyInfoUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        switch (requestCode) {
            case CommonCode.REQUEST_COMPANY_INFO:
                getCompanyListInfo(obj.toString());
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object obj) {
        //error
        if (isLoadingMore) {
            pageNum--;
        }
        updateLoadingStatus();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    public void getCompanyListInfo(String response) {
        // A page-1 response clears the list and refreshes the views before parsing, so a failed or
        // empty page 1 shows the empty background instead of old rows.
        if (pageNum == 1) {
            listCompany.clear();
            updateListViews();
        }
        // Indicators are closed before parsing, so they close even when parsing fails or the
        // status is not 1.
        updateLoadingStatus();

        if (!TextUtils.isEmpty(response)) {
            try {
                CompanyListModel model = JsonMananger.jsonToBean(response, CompanyListModel.class);
                if (model != null) {
                    // Only status 1 counts as success; any other status, a null model or an
                    // unparsable body shows a failure toast and keeps the current list.
                    if (model.getStatus() == 1) {
                        // An empty page puts the footer into its no-more-data state; e.g. page 4
                        // returning zero rows leaves the list unchanged and stops further
                        // load-more.
                        refresh_layout.setNoMoreData(model.getData().size() <= 0);
                        for (CompanyListModel.DataBean company : model.getData()) {
                            listCompany.add(company);
                        }
                        updateListViews();
                    } else {
                        ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                    }
                } else {
                    ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                }
            } catch (HttpException e) {
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
            }
        } else {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
        }
    }

    private void updateListViews() {
        // Switches between the empty background and the list depending on whether listCompany has
        // rows, then redraws the adapter.
        if (listCompany.size() > 0) {
            llEmpty_bg.setVisibility(View.GONE);
            recycler_View.setVisibility(View.VISIBLE);
        } else {
            llEmpty_bg.setVisibility(View.VISIBLE);
            recycler_View.setVisibility(View.GONE);
        }
        adapterCompany.notifyDataSetChanged();
    }

    /**
     * Initial load from initView; like the search path, it sets neither loading flag.
     */
    public void onLoadDataRefresh() {
        onLoadData();
    }

    /**
     * The refresh, load-more and initial paths all go through here; it requests whatever page and
     * term are current.
     */
    public void onLoadData() {
        requestCompanyListDataApi();
    }

}
