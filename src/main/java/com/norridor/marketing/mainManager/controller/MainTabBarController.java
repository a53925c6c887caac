/*
 * Supplies the main tab bar's labels, icons and fragment classes as three parallel arrays that are
 * indexed by tab position. MainActivity loops over the label array and uses the same index into
 * the other two, so entries must line up; each call builds a new array.
 */
package com.norridor.marketing.mainManager.controller;

import com.norridor.marketing.R;
import com.norridor.marketing.mainManager.fragment.CardFragment;
import com.norridor.marketing.mainManager.fragment.CompanyFragment;
import com.norridor.marketing.mainManager.fragment.HomeFragment;
import com.norridor.marketing.mainManager.fragment.MarketFragment;
import com.norridor.marketing.mainManager.fragment.MineFragment;

public class MainTabBarController {

    public static String[] getTabText() {
        return new String[]{"名片识别", "名片夹", "企业夹", "营销", "我的"};
    }

    public static int[] getTabImg() {
        return new int[]{R.drawable.tabbar_home, R.drawable.tabbar_card, R.drawable.tabbar_enterprise, R.drawable.tabbar_marketing, R.drawable.tabbar_mine};
    }

    public static Class[] getFragments() {
        // These are classes, not instances; MainActivity passes them to addTab together with each
        // tab's spec.
        return new Class[]{HomeFragment.class, CardFragment.class, CompanyFragment.class, MarketFragment.class, MineFragment.class};
    }
}
