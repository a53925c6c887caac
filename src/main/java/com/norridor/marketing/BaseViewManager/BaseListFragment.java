/*
 * Fragment base for a paged list with pull-to-refresh and load-more, built on the layout from
 * attachLayoutId. initView binds the list, empty view and refresh layout and wires both gestures
 * to onLoadRefresh and onLoadMoreData. Those methods set a flag, adjust pageNum and call
 * onLoadData, which subclasses fill in. Subclasses call updateLoadingStatus or the hide methods
 * when data arrives to clear the flags. isLoadingData blocks a new load while the wait dialog, a
 * refresh or a load-more is active.
 */
package com.norridor.marketing.BaseViewManager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.norridor.huibase.Utils.DialogToast.T;
import com.norridor.marketing.R;

public abstract class BaseListFragment extends LazyLoadFragment implements IBaseListView<T> {

    protected RefreshLayout refresh_layout;
    protected RecyclerView recycler_View;
    protected LinearLayout llEmpty_bg;
    protected TextView tvEmpty_bg;

    protected boolean isLoadingMore = false;
    protected boolean isRefreshing = false;
    protected int pageNum = 1;

    @Override
    public void initView(View viewRoot) {

        recycler_View = viewRoot.findViewById(R.id.refresh_recycler);

        llEmpty_bg = viewRoot.findViewById(R.id.llEmpty_bg);
        tvEmpty_bg = viewRoot.findViewById(R.id.tvEmpty_bg);

        refresh_layout = viewRoot.findViewById(R.id.refresh_layout);
        // Load-more starts only from an explicit pull, not automatically when the list reaches its
        // end.
        refresh_layout.setEnableAutoLoadMore(false);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (!isLoadingData()) {
                    onLoadRefresh();
                }
                // Schedules the indicator to close after 5000 ms even if onHideRefresh is never
                // called, so an unanswered request does not leave it spinning; a skipped refresh
                // also closes this way.
                refreshLayout.finishRefresh(5000);
            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (!isLoadingData()) {
                    onLoadMoreData();
                }
                refreshLayout.finishLoadMore(5000);
            }
        });

        // initData is empty in BaseFragment, so nothing loads here unless a subclass overrides it.
        initData();
    }

    public void onLoadData() {
    }

    /**
     * 下拉刷新
     */
    public void onLoadRefresh() {
        // A refresh resets pageNum to 1, and each load-more then adds one. Example: a refresh
        // followed by two load-mores requests pages 1, 2 and 3.
        isRefreshing = true;
        pageNum = 1;
        onLoadData();
    }

    /**
     * 上拉加载
     */
    public void onLoadMoreData() {
        isLoadingMore = true;
        pageNum++;

        onLoadData();
    }

    /**
     * 隐藏下拉刷新
     */
    public void onHideRefresh() {
        if (isRefreshing) {
            refresh_layout.finishRefresh();//传入false表示加载失败
            // Clears any no-more-data state from earlier paging so load-more works again after a
            // refresh.
            refresh_layout.resetNoMoreData();
            isRefreshing = false;
        }
    }

    /**
     * 隐藏上拉加载
     */
    public void onHideLoadMore() {
        if (isLoadingMore) {
            refresh_layout.finishLoadMore();//传入false表示加载失败
            refresh_layout.setEnableLoadMore(true);
            isLoadingMore = false;
        }
    }

    /**
     * 网络错误
     */
    @Override
    public void onShowNetError() {
        T.showAnimErrorToast(getActivity(), "网络错误");
    }

    /**
     * 没有更多数据
     */
    @Override
    public void onShowNoMore() {
        T.showToast(getActivity(), "我是有底线的");//没有更多了
    }

    /**
     * 隐藏空数据视图
     */
    public void hideEmptyView() {
        llEmpty_bg.setVisibility(View.GONE);
        recycler_View.setVisibility(View.VISIBLE);
    }

    /**
     * 没有数据
     */
    public void showEmptyView() {
        llEmpty_bg.setVisibility(View.VISIBLE);
        recycler_View.setVisibility(View.GONE);
    }

    @Override
    public void onShowLoading() {

    }

    @Override
    public void onHideLoading() {
    }


    public boolean isLoadingData() {
        // The wait dialog comes from BaseFragment.initDialog, so this must not run before
        // onCreateView.
        if (dialog.isShowing()) {
            return true;
        } else if (isRefreshing) {
            return true;
        } else if (isLoadingMore) {
            return true;
        } else {
            return false;
        }
    }

    public void updateLoadingStatus() {
        // Clears only the first active state, checked in the order dialog, refresh, load-more; if
        // two are active, a second call is needed for the other.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else if (isRefreshing) {
            onHideRefresh();
        } else if (isLoadingMore) {
            onHideLoadMore();
        }
    }

    @Override
    public int attachLayoutId() {
        return R.layout.recycler_refresh_fragment;
    }

    @Override
    public void fetchData() {
        // Loads with the current pageNum and leaves the refresh and load-more flags untouched.
        onLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
