package com.norridor.marketing.Utils.TabUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * @描述： ViewPager 标签页适配器
 * Only the current page is resumed, so a LazyLoadFragment page loads when it is first shown.
 */
public class TablayoutAdapter extends FragmentPagerAdapter {

    private final List<FragmentInfo> fragmentInfos;

    public TablayoutAdapter(FragmentManager fm, List<FragmentInfo> fragmentInfos) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentInfos = fragmentInfos;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentInfos.get(position).fragment;
    }

    @Override
    public int getCount() {
        return fragmentInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentInfos.get(position).title;
    }
}
