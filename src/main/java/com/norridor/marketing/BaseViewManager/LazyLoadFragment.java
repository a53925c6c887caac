package com.norridor.marketing.BaseViewManager;

/**
 * @描述： 懒加载 Fragment
 * fetchData() runs once, the first time the fragment is resumed, which is after its views are set
 * up (initView done). The ViewPager adapter resumes only the page the user sees.
 */
public abstract class LazyLoadFragment extends BaseFragment {

    private boolean isDataFetched = false;

    /**
     * 首次可见时加载数据
     */
    public abstract void fetchData();

    @Override
    public void onResume() {
        super.onResume();
        if (!isDataFetched) {
            isDataFetched = true;
            fetchData();
        }
    }
}
