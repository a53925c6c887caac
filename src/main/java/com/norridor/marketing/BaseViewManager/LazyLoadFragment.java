package com.norridor.marketing.BaseViewManager;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * @描述： 懒加载 Fragment
 * fetchData() runs once, the first time the fragment has its views set up (initView done) and is
 * the page the user sees. This works both when the ViewPager adapter sets the user-visible hint
 * and when it resumes only the current page.
 */
public abstract class LazyLoadFragment extends BaseFragment {

    private boolean isViewInitiated = false;
    private boolean isDataFetched = false;

    /**
     * 首次可见时加载数据
     */
    public abstract void fetchData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareFetchData();
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareFetchData();
    }

    private void prepareFetchData() {
        if (isViewInitiated && !isDataFetched && isResumed() && getUserVisibleHint()) {
            isDataFetched = true;
            fetchData();
        }
    }
}
