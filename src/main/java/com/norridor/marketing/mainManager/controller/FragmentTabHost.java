package com.norridor.marketing.mainManager.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述： 底部标签栏
 * A TabHost whose tabs are fragments shown in a container outside it (setup's containerId).
 * A tab's fragment is created the first time the tab is chosen; switching tabs hides the other
 * fragments and shows the chosen one, so the fragments get onHiddenChanged.
 * The layout gives the TabWidget (android:id/tabs) and the tab content (android:id/tabcontent);
 * the tab content only holds zero-size views.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final List<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private TabInfo mLastTab;

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before addTab.
     *
     * @param containerId the view (in the activity's layout) that holds the tab fragments
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        setOnTabChangedListener(this);
    }

    /**
     * Adds a tab whose content is a new instance of clss (with args as its arguments). A fragment
     * of that tag that the FragmentManager restored is reused.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        info.fragment = mFragmentManager.findFragmentByTag(info.tag);
        mTabs.add(info);
        addTab(tabSpec);
        // TabHost selects its first tab inside addTab; when that did not reach onTabChanged
        // (as under Robolectric's TabHost), the current tab is shown here.
        if (mLastTab == null) {
            switchToTab(getCurrentTabTag());
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        switchToTab(tabId);
    }

    private void switchToTab(String tabId) {
        TabInfo newTab = null;
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
                break;
            }
        }
        if (newTab == null || newTab == mLastTab) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (TabInfo tab : mTabs) {
            if (tab != newTab && tab.fragment != null && !tab.fragment.isHidden()) {
                ft.hide(tab.fragment);
            }
        }
        if (newTab.fragment == null) {
            newTab.fragment = mFragmentManager.getFragmentFactory()
                    .instantiate(mContext.getClassLoader(), newTab.clss.getName());
            newTab.fragment.setArguments(newTab.args);
            ft.add(mContainerId, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        mLastTab = newTab;
        // Tab changes may come from onActivityResult (HomeFragment), after the state was saved.
        ft.commitAllowingStateLoss();
    }
}
