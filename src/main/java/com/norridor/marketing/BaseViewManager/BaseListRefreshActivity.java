/*
 * Activity counterpart of the list fragment: an injected refresh layout and RecyclerView with an
 * empty-state view, paged through pageNum. onCreate wires pull-to-refresh to reset pageNum to 1
 * and load-more to advance it; each gesture sets its flag and calls onLoadData, which subclasses
 * override. The flags are cleared through onHideRefreshing, onHideLoadingMore or
 * updateLoadingStatus once data arrives. isLoadingData ignores new gestures while any load or the
 * inherited wait dialog is active.
 */
package com.norridor.marketing.BaseViewManager;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.norridor.marketing.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @描述： 基类刷新内容
 */
@ContentView(R.layout.recycler_refresh_list)
public class BaseListRefreshActivity<T> extends BaseActivity {

    @ViewInject(R.id.refreshL_layout)
    protected RefreshLayout refresh_layout;
    @ViewInject(R.id.refreshL_recycler)
    protected RecyclerView recycler_View;
    @ViewInject(R.id.llEmpty_bg)
    protected LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    protected TextView tvEmpty_bg;

    protected boolean isLoadingMore = false;
    protected boolean isRefreshing = false;
    protected int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listeners are attached after super.onCreate, so refresh_layout must already be bound by
        // then.
        super.onCreate(savedInstanceState);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (!isLoadingData()) {
                    isRefreshing = true;
                    // Example: a refresh asks for page 1, and two later load-mores ask for pages 2
                    // and 3.
                    pageNum = 1;
                    onLoadData();
                }
                // Closes the indicator after 5000 ms as a fallback, including when the pull was
                // ignored because a load was already running.
                refreshLayout.finishRefresh(5000);
            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (!isLoadingData()) {
                    isLoadingMore = true;
                    pageNum++;
                    onLoadData();
                }
                refreshLayout.finishLoadMore(5000);
            }
        });
    }

    public void onLoadData() {

    }

    /**
     * 隐藏下拉刷新
     */
    public void onHideRefreshing() {
        if (isRefreshing) {
            refresh_layout.finishRefresh();//传入false表示加载失败
            // Clears any earlier no-more-data state so paging can resume from page 1.
            refresh_layout.resetNoMoreData();
            isRefreshing = false;
        }
    }

    /**
     * 隐藏上拉加载
     */
    public void onHideLoadingMore() {
        if (isLoadingMore) {
            refresh_layout.finishLoadMore();//传入false表示加载失败
            refresh_layout.setEnableLoadMore(true);
            isLoadingMore = false;
        }
    }

    public boolean isLoadingData() {
        // dialog is the inherited wait dialog; while it is showing, gestures start no load.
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
        // Clears only the first active state in this order; if both refresh and load-more are
        // flagged, two calls are needed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else if (isRefreshing) {
            onHideRefreshing();
        } else if (isLoadingMore) {
            onHideLoadingMore();
        }
    }

    public void hideEmptyView() {
        llEmpty_bg.setVisibility(View.GONE);
        recycler_View.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list while the empty view shows; hideEmptyView reverses both.
     */
    public void showEmptyView() {
        llEmpty_bg.setVisibility(View.VISIBLE);
        recycler_View.setVisibility(View.GONE);
    }
}
