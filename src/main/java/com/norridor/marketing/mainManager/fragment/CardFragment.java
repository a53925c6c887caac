/*
 * Lists the user's business-card records in a paged list and supports keyword search,
 * pull-to-refresh and load-more. Every trigger sets pageNum and, for pull gestures, a loading
 * flag, then runs the same request through the base class. doInBackground posts the shared
 * requestMap, and the reply reaches getCardsListInfo. There, page 1 replaces the list while higher
 * pages append. The open loading indicator is closed, and an empty page marks the end of data.
 * onFailure undoes a load-more page step, so the next load-more retries that page. Each resume
 * reloads page 1.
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
import com.norridor.marketing.homeManager.model.CardsListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class CardFragment extends BaseFragment {

    @ViewInject(R.id.tvTopM_tittle)
    private TextView tvTopM_tittle;
    @ViewInject(R.id.ivSearchF_cancel)
    private ImageView ivSearchF_cancel;
    @ViewInject(R.id.etSearchF_words)
    private EditText etSearchF_words;

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refresh_layout;
    @ViewInject(R.id.refresh_recycler)
    private RecyclerView recycler_View;

    @ViewInject(R.id.llEmpty_bg)
    private LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    private TextView tvEmpty_bg;
    /**
     * Bound to listCards itself; the list is changed in place and notifyDataSetChanged refreshes
     * the rows.
     */
    private CommonAdapter adapterCards;

    private boolean isLoadingMore = false;
    private boolean isRefreshing = false;
    /**
     * 1-based. A value of 1 means a fresh load that replaces the list, and any higher value
     * appends to it.
     */
    private int pageNum = 1;

    private final List<CardsListModel.DataBean> listCards = new ArrayList<CardsListModel.DataBean>();
    /**
     * Sent with every request, including refresh, load-more and the resume reload. It changes only
     * on the search action, so clearing the text box alone keeps the old keyword until the next
     * search.
     */
    private String searchWord = "";

    @Override
    public int attachLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initView(View view) {
        tvTopM_tittle.setText("名片夹");
        initCardsViews();
        initViewListener();
    }

    private void initViewListener() {
        ivSearchF_cancel.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                etSearchF_words.setText("");
            }
        });
        etSearchF_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query, starting again at page 1 so the
                // results replace the list. Neither loading flag is set here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWord = etSearchF_words.getText().toString();
                    pageNum = 1;
                    requestCradListDataApi();
                    return true;
                }
                return false;
            }
        });

        //下拉刷新
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Skipped while another load is running, so two pull gestures cannot send
                // overlapping requests.
                if (!isLoadingData()) {
                    onLoadRefresh();
                }
                // The spinner is told to finish after 5 seconds in any case; isRefreshing is
                // cleared only when a response or failure arrives.
                refreshLayout.finishRefresh(5 * 1000);
            }
        });
        //上拉加载
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (!isLoadingData()) {
                    onLoadMoreData();
                }
                refreshLayout.finishLoadMore(5 * 1000);
            }
        });
    }

    //判断当前是否存在刷新
    public boolean isLoadingData() {
        // The base-class dialog counts as a load too, so pull gestures are ignored while a
        // dialog-backed load such as onLoadDataRefresh is running.
        if (dialog.isShowing()) {
            return true;
        } else if (isRefreshing) {
            return true;
        } else if (isLoadingMore) {
            return true;
        }
        return false;
    }

    //请求刷新数据
    public void onLoadRefresh() {
        isRefreshing = true;
        pageNum = 1;
        onLoadData();
    }

    //加载更多数据
    public void onLoadMoreData() {
        isLoadingMore = true;
        // Incremented before sending; on failure it is decremented again, so a failed request for
        // page 3 leaves pageNum at 2.
        pageNum = pageNum + 1;
        onLoadData();
    }

    //关闭刷新或加载对话框
    public void updateLoadingStatus() {
        // The else-if chain closes only one indicator per call, checking the dialog first, then
        // refresh, then load-more.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else if (isRefreshing) {
            onHideRefresh();
        } else if (isLoadingMore) {
            onHideLoadMore();
        }
    }

    //结束刷新对话框
    public void onHideRefresh() {
        if (isRefreshing) {
            refresh_layout.finishRefresh();
            // A refresh restarts paging, so the no-more-data state left by an earlier end of list
            // is cleared.
            refresh_layout.resetNoMoreData();
            isRefreshing = false;
        }
    }

    //结束加载更多对话框
    public void onHideLoadMore() {
        if (isLoadingMore) {
            refresh_layout.finishLoadMore();
            // Load-more is turned back on after each completed load-more.
            refresh_layout.setEnableLoadMore(true);
            isLoadingMore = false;
        }
    }

    public void initCardsViews() {
        recycler_View.setHasFixedSize(true);
        recycler_View.setNestedScrollingEnabled(false);

        adapterCards = new CommonAdapter<CardsListModel.DataBean>(mContext, R.layout.item_cards_list, listCards) {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                // The header block appears only above the first row; rows are recycled, so it must
                // be hidden explicitly on every other position.
                if (position == 0) {
                    holder.setVisibility(R.id.llCodesL_top, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.llCodesL_top, View.GONE);
                }

                CardsListModel.DataBean bean = listCards.get(position);
                holder.setImageUrl(R.id.ivCodesL_image, bean.getOpimg());
                holder.setTitleText(R.id.tvCodesL_name, bean.getOpname());
                holder.setTitleText(R.id.tvCodesL_phone, bean.getOpmobile());
                holder.setTitleText(R.id.tvCodesL_post, bean.getOppost());
                holder.setTitleText(R.id.tvCodesL_company, bean.getOpcompany());
            }
        };

        adapterCards.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                CardsListModel.DataBean bean = listCards.get(position);
                Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
                intent.putExtra("TypeFrom", 1);
                intent.putExtra("DetailId", bean.getId());
                // Started from the host activity, so the result for REQUESTCODE_Company_Details
                // goes to the activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, CommonCode.REQUESTCODE_Company_Details);
            }
        });

        recycler_View.setLayoutManager(new LinearLayoutManager(mContext));
        recycler_View.setAdapter(adapterCards);
        adapterCards.notifyDataSetChanged();
    }

    /*
     * 名片识别记录
     *
     * userid  用户id
     * currentpage  当前页码
     * keyword  关键字
     * */
    private void requestCradListDataApi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", commonPreferences.getUserId());
        // The page number is sent as a decimal string, so 3 becomes "3".
        params.put("currentpage", pageNum + "");
        params.put("keyword", searchWord);

        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));

        request(CommonCode.REQUEST_CARDS_LIST, true);
    }

    @Override
    public void doInBackground(int what, AsyncResult result) throws HttpException {
        if (what == CommonCode.REQUEST_CARDS_LIST) {
            // Uses the requestMap built in requestCradListDataApi; the shared field must be set
            // before request is called.
            action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.requestGetBusinessUrl);
        }
    }

    @Override
    public void onSuccess(int what, Object result) {
        if (what == CommonCode.REQUEST_CARDS_LIST) {
            getCardsListInfo(result.toString());
        }
    }

    @Override
    public void onFailure(int what, int resultCode, Object exception) {
        // A failed load-more asks for the same page again next time.
        if (isLoadingMore) {
            pageNum = pageNum - 1;
        }
        updateLoadingStatus();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    public void getCardsListInfo(String result) {
        // Page 1 clears the old rows before parsing, so a failed or empty first page leaves the
        // empty-state view showing.
        if (pageNum == 1) {
            listCards.clear();
            updateListViews();
        }

        // Indicators are closed before parsing, so they close even when the reply is empty or
        // fails to parse.
        updateLoadingStatus();

        try {
            if (!TextUtils.isEmpty(result)) {
                CardsListModel cardsListModel = JsonMananger.jsonToBean(result, CardsListModel.class);
                if (cardsListModel != null && cardsListModel.getStatus() == 1) {
                    // An empty page marks the end of data. For example, page 4 with zero items
                    // stops further load-more, and the list keeps pages 1 to 3.
                    refresh_layout.setNoMoreData(cardsListModel.getData().isEmpty());
                    for (CardsListModel.DataBean item : cardsListModel.getData()) {
                        listCards.add(item);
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
    }

    private void updateListViews() {
        // Shows the empty-state view instead of the list whenever no rows are held.
        if (listCards.size() > 0) {
            llEmpty_bg.setVisibility(View.GONE);
            recycler_View.setVisibility(View.VISIBLE);
        } else {
            llEmpty_bg.setVisibility(View.VISIBLE);
            recycler_View.setVisibility(View.GONE);
        }
        adapterCards.notifyDataSetChanged();
    }

    public void onLoadDataRefresh() {
        // Showing the dialog first makes isLoadingData return true, and updateLoadingStatus
        // dismisses it when the response or failure arrives.
        dialog.show();
        onLoadData();
    }

    public void onLoadData() {
        requestCradListDataApi();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from page 1 on every resume, with the current searchWord; page 1 clears the list first.
        pageNum = 1;
        onLoadData();
    }
}
