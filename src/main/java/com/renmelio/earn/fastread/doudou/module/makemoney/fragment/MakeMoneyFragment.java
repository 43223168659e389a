/*
 * Hosts the "赚钱" page: a title bar, a spacer sized to the status bar, and a sliding tab strip over
 * a ViewPager holding the apprentice, everyday and weekly child fragments. The starting tab comes
 * from the EXTRA_SUB_TAB argument set by newIntance and is read in init before the tabs are built.
 * switchTab lets callers change the tab later. mSubTabIndex follows the current tab through user
 * selection and switchTab, and each user selection reports a page-view statistic through
 * AdPresenter.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseadapter.CustomFragmentAdapter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ISwitchTab;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.TitlebarView;
import com.renmelio.common.fastread.doudou.common.view.tablayout.OnTabSelectListener;
import com.renmelio.common.fastread.doudou.common.view.tablayout.SlidingTabLayout;
import com.renmelio.earn.fastread.doudou.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/make_money/home_make_money_fragment")
public class MakeMoneyFragment extends BaseFragment implements ISwitchTab {


    ViewPager mPager;
    View mTitlePlaceHolder;
    TitlebarView mTitle;
    SlidingTabLayout mTabLayout;
    private int mSubTabIndex;

    /**
     * These indexes match the order in which init adds the fragments and titles, so reordering
     * that list means changing them too.
     */
    public static final int SUB_TAB_APPRENTICE = 0;
    public static final int SUB_TAB_EVERYDAY = 1;
    public static final int SUB_TAB_WEEKLY = 2;
    public static final String EXTRA_SUB_TAB = "sub_tab_index";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_make_money_layout, null);
        initView(contentView);

        init();
        return contentView;
    }

    private void init() {
        parseArguments();
        // The spacer takes the status bar height so the title sits below it; the cast requires the
        // spacer's parent to be a LinearLayout.
        int height = DisplayUtils.getStatusBarHeight(getActivity());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitlePlaceHolder.getLayoutParams();
        params.height = height;
        mTitlePlaceHolder.setLayoutParams(params);

        mTitle.goneLeftContainer();
        mTitle.goneRightContainer();
        mTitle.setTitle("赚钱");

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ApprenticeFragment());
        fragments.add(new EverydayFragment());
        fragments.add(new WeeklyFragment());
        String[] tabTitle = new String[]{"收徒赚钱", "每日赚钱", "每周赚钱"};
        // Uses the child fragment manager because the pages are nested inside this fragment.
        CustomFragmentAdapter adapter = new CustomFragmentAdapter(getChildFragmentManager(), fragments);
        mPager.setAdapter(adapter);
        mTabLayout.setViewPager(mPager, tabTitle);
        // A limit of 3 covers all three pages, so none of them is torn down on a tab switch and
        // EverydayFragment stays subscribed to its events.
        mPager.setOffscreenPageLimit(tabTitle.length);
        // An out-of-range index such as 5 is ignored, leaving the tab strip on its default tab.
        if (mSubTabIndex >= 0 && mSubTabIndex < fragments.size()) {
            mTabLayout.setCurrentTab(mSubTabIndex);
        }

        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int pos) {
                mSubTabIndex = pos;
                // The array is indexed by tab position, so ZQTOP_POSITION needs at least three
                // entries.
                String[] tabs= getResources().getStringArray(R.array.ZQTOP_POSITION);
                AdPresenter.pvuvStaticsByString(tabs[pos]);
            }

            @Override
            public void onTabReselect(int pos) {

            }
        });
    }

    /**
     * The index is only read when the view is created, through parseArguments.
     */
    public static MakeMoneyFragment newIntance(int subTabIndex) {
        MakeMoneyFragment fragment = new MakeMoneyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SUB_TAB, subTabIndex);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Without arguments the method returns early and mSubTabIndex keeps its default 0, the
     * apprentice tab.
     */
    private void parseArguments() {
        Bundle arguments = getArguments();
        if (null == arguments)
            return;
        mSubTabIndex = arguments.getInt(EXTRA_SUB_TAB);
    }

    @Override
    public void switchTab(int pos) {
        // The call is ignored before the view exists (mTabLayout is null) or for an out-of-range
        // position, e.g. switchTab(3) with three tabs; an ignored call does not update
        // mSubTabIndex.
        if (pos < 0 || mTabLayout == null || pos >= mTabLayout.getTabCount()) {
            return;
        }
        mTabLayout.setCurrentTab(pos);
        mSubTabIndex = pos;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called before init, which reads all four views.
     */
    private void initView(View rootView) {
        mTitlePlaceHolder = rootView.findViewById(R.id.title_place_holder);
        mTitle = (TitlebarView) rootView.findViewById(R.id.title_layout);
        mTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
    }
}
