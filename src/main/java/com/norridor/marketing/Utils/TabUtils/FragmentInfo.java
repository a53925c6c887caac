/*
 * Pairs one tab's title with its fragment; TablayoutAdapter returns these for getPageTitle and
 * getItem.
 */
package com.norridor.marketing.Utils.TabUtils;

import androidx.fragment.app.Fragment;

/**
 * @描述： 一个标签页：标题和对应的 Fragment
 */
public class FragmentInfo {

    public String title;
    public Fragment fragment;

    public FragmentInfo(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
