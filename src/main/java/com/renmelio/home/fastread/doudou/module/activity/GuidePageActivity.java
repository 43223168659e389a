/*
 * Shows the new-version guide as a pager of three full-screen images. The agreement links and the
 * jump-home button become visible only on the last page. onCreate marks the guide as seen under
 * "version_guide" plus the version code, the same key AdSplashActivity.showGuideIfNeeded reads, so
 * it appears once per version code. Taps on the agreement or privacy link open the "/common/h5"
 * route with a url and title, and jump home just finishes this activity.
 */
package com.renmelio.home.fastread.doudou.module.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.SystemBarUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.home.fastread.doudou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This path must match the string passed to ARouterUtils.toActivity in
 * AdSplashActivity.showGuideIfNeeded.
 */
@Route(path = "/home/guide_page")
public class GuidePageActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private View jumpHomeView;
    private View agreementLayout;
    /**
     * List order is page order; the last index decides when the agreement and jump views appear.
     */
    private List<Integer> guideImageIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);

        viewPager = findViewById(R.id.guide_vp);
        jumpHomeView = findViewById(R.id.jump_home);
        agreementLayout = findViewById(R.id.agreement_layout);

        SystemBarUtils.hideStableStatusBar(this);
        findViewById(R.id.jump_home).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);

        initGuidePages();
        // The flag is written at creation, so leaving the guide early still counts as seen for
        // this version code.
        StorageUtils.setPreference(MainApplication.getAppContext(), "config", "version_guide" + Utils.getVersionCode(MainApplication.getAppContext()), "1");
    }

    private void initGuidePages() {
        guideImageIds.add(R.mipmap.ic_guide_page_one);
        guideImageIds.add(R.mipmap.ic_guide_page_two);
        guideImageIds.add(R.mipmap.ic_guide_page_three);
        setupViewPager();
    }

    private void setupViewPager() {
        List<View> pages = new ArrayList<>();
        int size = guideImageIds.size();
        // Each image id becomes an ImageView built up front; the adapter reuses these same views
        // rather than creating new ones.
        for (int i = 0; i < size; ++i) {
            ImageView img = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(lp);
            img.setImageResource(guideImageIds.get(i));
            pages.add(img);
        }
        viewPager.setAdapter(new GuidePageAdapter(pages));
        // onPageSelected fires only on a page change. The initial page 0 keeps the layout's own
        // visibility for the agreement and jump views.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With three images, position 2 shows the views, and swiping back to 0 or 1 hides them
        // again.
        if (position == guideImageIds.size() - 1) {
            DisplayUtils.visible(agreementLayout, jumpHomeView);
        } else {
            DisplayUtils.gone(agreementLayout, jumpHomeView);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.jump_home) {
            // Finishing returns to whatever activity lies beneath, which on the splash path is the
            // main route opened just before the guide.
            finish();
        } else if (view.getId() == R.id.user_agreement) {
            Map<String, String> urlParamMap = new HashMap<>();
            // The query parameter app_id is filled from the app_id string resource; the H5 route
            // receives the page url and its title as extras.
            urlParamMap.put("url", "https://app.example/doudou/message/yonghuxieyi/?app_id=" + getResources().getString(R.string.app_id));
            urlParamMap.put("title", "用户协议");
            ARouterUtils.toActivity("/common/h5", urlParamMap);
        } else if (view.getId() == R.id.privacy_policy) {
            Map<String, String> urlParamMap = new HashMap<>();
            urlParamMap.put("url", "https://app.example/doudou/message/yinsiquanzhengce/?app_id=" + getResources().getString(R.string.app_id));
            urlParamMap.put("title", "隐私政策");
            ARouterUtils.toActivity("/common/h5", urlParamMap);
        }
    }

    /**
     * Holds the prebuilt page views; each view itself serves as the page key.
     */
    public class GuidePageAdapter extends PagerAdapter {

        private List<View> pages;

        public GuidePageAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero pages.
            return Utils.isEmptyList(pages) ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is added back whenever the pager re-creates this position.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages for reuse, so all three images remain in
            // memory.
            container.removeView(pages.get(position));
        }
    }


}
