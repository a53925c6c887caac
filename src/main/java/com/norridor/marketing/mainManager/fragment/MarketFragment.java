/*
 * Hosts a four-page ViewPager of FragmentBusiness pages, each created with its index, under a row
 * of four tab TextViews that act as a segmented header. Tapping a tab moves the pager to its page.
 * Any page change, from a tap or a swipe, reaches changeTabLineImg through the page listener,
 * which highlights the selected tab and hides the separators beside it. fragmentInfos is filled
 * once and keeps its page order, so onBusinessDocking and onBusinessFinish can reach pages 2 and 3
 * by index to reload their data.
 */
package com.norridor.marketing.mainManager.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norridor.marketing.BaseViewManager.BaseFragment;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.TabUtils.FragmentInfo;
import com.norridor.marketing.Utils.TabUtils.TablayoutAdapter;
import com.norridor.marketing.marketManager.controller.FragmentBusiness;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class MarketFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.tvTopM_tittle)
    private TextView tvTopM_tittle;

    @ViewInject(R.id.tvBusiness_left)
    private TextView tvBusiness_left;
    @ViewInject(R.id.tvBusiness_leftmiddle)
    private TextView tvBusiness_leftmiddle;
    @ViewInject(R.id.tvBusiness_middle)
    private TextView tvBusiness_middle;
    @ViewInject(R.id.tvBusiness_right)
    private TextView tvBusiness_right;

    /**
     * The three separators sit between neighbouring tabs: line1 between tabs 0 and 1, line2
     * between 1 and 2, line3 between 2 and 3, as the visibility rules in changeTabLineImg show.
     */
    @ViewInject(R.id.tvBusiness_line1)
    private TextView tvBusiness_line1;
    @ViewInject(R.id.tvBusiness_line2)
    private TextView tvBusiness_line2;
    @ViewInject(R.id.tvBusiness_line3)
    private TextView tvBusiness_line3;

    /**
     * Pages appear in the order of tittle and fragmentInfos, so page index and tab index match.
     */
    @ViewInject(R.id.vpBusiness_record)
    private ViewPager view_pager;

    @Override
    public int attachLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    public void initView(View parentView) {
        tvTopM_tittle.setText("专业营销");

        initViewListener();

        createTabLayoutView();
    }

    private void initViewListener() {
        // The array order does not matter here, because onClick maps each view by its id.
        View[] listenerViews = new View[]{tvBusiness_left, tvBusiness_leftmiddle, tvBusiness_middle, tvBusiness_right};
        for (View view : listenerViews) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Any id with no case, which here is tvBusiness_left, falls through to page 0.
        int item = 0;
        switch (viewId) {
            case R.id.tvBusiness_leftmiddle:
                item = 1;
                break;
            case R.id.tvBusiness_middle:
                item = 2;
                break;
            case R.id.tvBusiness_right:
                item = 3;
                break;
        }
        // Only the pager is moved here; restyling of the tabs happens through onPageSelected, so
        // taps and swipes share one path.
        view_pager.setCurrentItem(item);
    }

    /**
     * Filled lazily by getItemList and never cleared, so each page fragment is created once for
     * the life of this fragment.
     */
    private final List<FragmentInfo> fragmentInfos = new ArrayList<>();
    /**
     * The array length, 4, sets the page count, the offscreen limit and the indices passed to
     * FragmentBusiness.newInstance.
     */
    private final String[] tittle = new String[]{"企业匹配", "个人推荐", "业务对接", "对接完成",};

    public List<FragmentInfo> getItemList() {
        // The emptiness check builds the list only on the first call; later calls return the same
        // instances, so the indexed lookups below keep pointing at the fragments the adapter
        // shows.
        if (fragmentInfos.size() == 0) {
            for (int i = 0; i < tittle.length; i++) {
                fragmentInfos.add(new FragmentInfo(tittle[i], FragmentBusiness.newInstance(i)));
            }
        }
        return fragmentInfos;
    }

    public void createTabLayoutView() {
        view_pager.setAdapter(new TablayoutAdapter(getChildFragmentManager(), getItemList()));
        // A limit of 4 with only 4 pages keeps every page alive, so the fragments held in
        // fragmentInfos stay attached while others are selected.
        view_pager.setOffscreenPageLimit(tittle.length);

        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                changeTabLineImg(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Paints the starting state for page 0, the page the adapter shows first, so the header is
        // correct before any page change.
        changeTabLineImg(0);
    }

    /**
     * Only positions 0 to 3 change anything; any other value leaves the current styling. For
     * example, position 2 gives tvBusiness_middle a default_color background and white text, gives
     * the rest no background and default_color text, shows line1 and hides line2 and line3.
     */
    public void changeTabLineImg(int position) {
        if (position == 0) {
            // The end tabs use rounded drawables for their selected background, while the two
            // inner tabs use a plain color fill.
            tvBusiness_left.setBackgroundResource(R.drawable.rounded_default_left_10);
            tvBusiness_leftmiddle.setBackgroundResource(0);
            tvBusiness_middle.setBackgroundResource(0);
            tvBusiness_right.setBackgroundResource(0);

            tvBusiness_left.setTextColor(getResources().getColor(R.color.white));
            tvBusiness_leftmiddle.setTextColor(getResources().getColor(R.color.default_color));
            tvBusiness_middle.setTextColor(getResources().getColor(R.color.default_color));
            tvBusiness_right.setTextColor(getResources().getColor(R.color.default_color));

            // Both separators touching the selected tab are hidden, so only the outer separators
            // remain; tab 0 touches only line1.
            tvBusiness_line1.setVisibility(View.GONE);
            tvBusiness_line2.setVisibility(View.VISIBLE);
            tvBusiness_line3.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            tvBusiness_left.setBackgroundResource(0);
            tvBusiness_leftmiddle.setBackgroundResource(R.color.default_color);
            tvBusiness_middle.setBackgroundResource(0);
            tvBusiness_right.setBackgroundResource(0);

            tvBusiness_left.setTextColor(getResources().getColor(R.color.default_color));
            tvBusiness_leftmiddle.setTextColor(getResources().getColor(R.color.white));
            tvBusiness_middle.setTextColor(getResources().getColor(R.color.default_color));
            tvBusiness_right.setTextColor(getResources().getColor(R.color.default_color));

            tvBusiness_line1.setVisibility(View.GONE);
            tvBusiness_line2.setVisibility(View.GONE);
            tvBusiness_line3.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            tvBusiness_left.setBackgroundResource(0);
            tvBusiness_leftmiddle.setBackgroundResource(0);
            tvBusiness_middle.setBackgroundResource(R.color.default_color);
            tvBusiness_right.setBackgroundResource(0);

            tvBusiness_left.setTextColor(getResources().getColor(R.color.default_color));
            tvBusiness_leftmiddle.setTextColor(getResources().getColor(R.color.default_color));
            tvBusiness_middle.setTextColor(getResources().getColor(R.color.white));
            tvBusiness_right.setTextColor(getResources().getColor(R.color.default_color));

            tvBusiness_line1.setVisibility(View.VISIBLE);
            tvBusiness_line2.setVisibility(View.GONE);
            tvBusiness_line3.setVisibility(View.GONE);
        } else if (position == 3) {
            tvBusiness_left.setBackgroundResource(0);
            tvBusiness_leftmiddle.setBackgroundResource(0);
            tvBusiness_middle.setBackgroundResource(0);
            tvBusiness_right.setBackgroundResource(R.drawable.rounded_default_right_10);

            tvBusiness_left.setTextColor(getResources().getColor(R.color.default_color));
            tvBusiness_leftmiddle.setTextColor(getResources().getColor(R.color.default_color));
            tvBusiness_middle.setTextColor(getResources().getColor(R.color.default_color));
            tvBusiness_right.setTextColor(getResources().getColor(R.color.white));

            tvBusiness_line1.setVisibility(View.VISIBLE);
            tvBusiness_line2.setVisibility(View.VISIBLE);
            tvBusiness_line3.setVisibility(View.GONE);
        }
    }

    public void onBusinessDocking() {
        // Needs createTabLayoutView to have run first, since index 2 only exists once getItemList
        // has filled the list; index 2 is the third tittle entry.
        FragmentBusiness businessFragment = (FragmentBusiness) fragmentInfos.get(2).fragment;
        businessFragment.onLoadDataRefresh();
    }

    public void onBusinessFinish() {
        // Same precondition as onBusinessDocking, using index 3, the last page.
        FragmentBusiness businessFragment = (FragmentBusiness) fragmentInfos.get(3).fragment;
        businessFragment.onLoadDataRefresh();
    }

}
