/*
 * Runs the bookshelf screen with three tabs (recent reads, collection, downloads), each backed by
 * a fragment hosted in R.id.shelf_fragment. switchTab creates all three fragments on its first
 * call, then hides the added ones and shows or adds the one for mTabIndex. The shelf_model button
 * changes role with the tab: it toggles the list style on tabs 0 and 1 and clears all downloads on
 * tab 2. Edit actions reach the fragments as ShelfEvent posts on EventBus, and download-deletion
 * events come back the same way. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.fragment.AdMyCollectionFragment;
import com.renmelio.books.fastread.doudou.module.book.fragment.AdRecentReadFragment;
import com.renmelio.books.fastread.doudou.module.book.view.IShelfSwitchCallback;
import com.renmelio.books.fastread.doudou.module.book.view.ShelfPopupWindowHelper;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.event.DownLoadDeleteEvent;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.DownLoadHelper;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 书架.
 */
public class ShelfActivity extends SlideUpFragmentContainerActivity implements View.OnClickListener {

    TextView mTilteName;
    TextView mItemPosition;
    TextView mShelfModel;
    TextView mShelfSwitchTab;
    TextView mRemoveAll;
    TextView mRemoveCancel;
    /**
     * Current tab, 0 to 2; it indexes mListTag and mListFragment, whose entries are added in the
     * same order.
     */
    int mTabIndex;

    private List<String> mListTag = new ArrayList<>();
    private List<Fragment> mListFragment = new ArrayList<>();

    /**
     * Checked by onKeyDown for tab 1; while true, back posts the cancel event instead of closing.
     */
    private boolean mShelfEditable;

    /**
     * Same role as mShelfEditable, but for tab 0.
     */
    private boolean mReadEditable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf);
        setDayNightMask(false);
        setContainerPadding(0);
        // 夜间模式下使用夜间返回图标
        ((ImageView) findViewById(R.id.back)).setImageResource(dayNightMode == 2 ? R.mipmap.back_night : R.mipmap.back);
        View view = getBackBtn();
        if (view != null) view.setVisibility(View.INVISIBLE);
        hideTitlebar();
        initView();
        EventBus.getDefault().register(this);
        MMKVUserManager.getInstance().saveFromType(0);
        AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.YM_POSITION6));
        AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.GYM_POSITION8));
	}

    private void initView() {
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        // Sizes the title placeholder to the status bar height; the cast requires its parent to be
        // a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitlePlaceHolder.getLayoutParams();
        params.height = statusBarHeight;
        mTitlePlaceHolder.setLayoutParams(params);
        mTilteName = findViewById(R.id.tilte_name);
        mItemPosition = findViewById(R.id.item_position);
        mShelfModel = findViewById(R.id.shelf_model);
        mShelfSwitchTab = findViewById(R.id.shelf_switch_tab);
        mRemoveAll = findViewById(R.id.remove_all);
        mRemoveCancel = findViewById(R.id.remove_cancel);

        findViewById(R.id.back).setOnClickListener(this);
        mListTag.add("最近阅读");
        mListTag.add("我的收藏");
        mListTag.add("我的下载");

        // Must run after mListTag is filled, because it looks up the title and fragment tag by
        // mTabIndex.
        switchTab();

        mShelfModel.setOnClickListener(this);
        mShelfSwitchTab.setOnClickListener(this);
        mRemoveAll.setOnClickListener(this);
        mRemoveCancel.setOnClickListener(this);
        // The guide flag is recorded as shown on the first visit.
        if (!MMKVUserManager.getInstance().getIsShowShelfGuide()) {
			MMKVUserManager.getInstance().saveIsShowShelfGuide();
        }
    }

    @SuppressLint("RestrictedApi")
    private void switchTab() {
        // Looked up by tag before the transaction so a fragment already added under this tab's
        // name is shown rather than added a second time.
        Fragment topFragment = getSupportFragmentManager().findFragmentByTag(mListTag.get(mTabIndex));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // First call only: builds the fragment list. Later calls hide every added fragment so only
        // the target one stays visible.
        if (Utils.isEmptyList(mListFragment)) {
            // Same order as mListTag, so mListFragment.get(mTabIndex) is that tab's fragment.
            mListFragment.add(new AdRecentReadFragment());
            mListFragment.add(new AdMyCollectionFragment());
            // The download fragment comes from the router, so the null checks below allow this
            // entry to be missing.
            mListFragment.add((Fragment) ARouter.getInstance().build("/download/shelf_download_fragment").navigation());
        } else {
            for (Fragment fragment : mListFragment) {
                if (fragment != null && fragment.isAdded()) {
                    ft.hide(fragment);
                }
            }
        }
        mTilteName.setText(mListTag.get(mTabIndex));
        // The downloads tab turns shelf_model into a text "清空" (clear) button and blanks the
        // position counter; the other tabs get an empty label, and onSure restores their icon
        // background.
        if (mTabIndex == 2) {
            mShelfModel.setText("清空");
            mShelfModel.setBackgroundResource(R.color.day_night_bg_color);
            mItemPosition.setText("");
        } else {
            mShelfModel.setText("");
        }
        if (topFragment != null && topFragment.isAdded()) {
            ft.show(topFragment);
        } else {
            Fragment fragment = mListFragment.get(mTabIndex);
            if (fragment != null) {
                ft.add(R.id.shelf_fragment, fragment, mListTag.get(mTabIndex));
            }
        }
        // Unlike commit(), this does not throw if state was already saved, at the risk of the
        // change being lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.shelf_model) {
            // Tabs 0 and 1 delegate to the fragment's view-mode toggle. Tab 2 asks for
            // confirmation before deleting every downloaded book.
            if (mTabIndex == 0) {
                AdRecentReadFragment fragment = (AdRecentReadFragment) mListFragment.get(mTabIndex);
                fragment.updateChangeModel();
            } else if (mTabIndex == 1) {
                AdMyCollectionFragment fragment = (AdMyCollectionFragment) mListFragment.get(mTabIndex);
                fragment.updateChangeModel();
            } else if (mTabIndex == 2) {
                CommonDialog commonDialog = CommonDialog.show(this, "是否清空全部已下载书籍？", new CustomDialog.Callback() {
                    @Override
                    public void onSure(Dialog dialog) {
                        DownLoadHelper.clearAllDownLoadBook();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                // setSureText is applied only when show returned a dialog.
                if (commonDialog != null) {
                    commonDialog.setSureText("清空");
                }
            }
        } else if (v.getId() == R.id.shelf_switch_tab) {
            mShelfSwitchTab.setBackgroundResource(R.mipmap.ic_shelf_switch_select);
            ShelfPopupWindowHelper.showPopupWindow(ShelfActivity.this, v, mTabIndex, new IShelfSwitchCallback() {
                @Override
                public void onSure(int tabIndex) {
                    // Picking the current tab does nothing.
                    if (mTabIndex == tabIndex) {
                        return;
                    }
                    // The collection tab needs a logged-in user. Otherwise the login screen opens
                    // and mTabIndex stays unchanged.
                    if (tabIndex == 1) {
                        if (!MMKVUserManager.getInstance().isUserLogin()) {
                            ARouterUtils.toActivity("/personal/personal_login_flash");
                            return;
                        }
                    }
                    mTabIndex = tabIndex;
                    // Cleared first so the downloads tab shows no counter. Tabs 0 and 1 then
                    // refill it and reset the view-mode icon from the fragment's state.
                    mItemPosition.setText("");
                    switchTab();

                    if (mTabIndex == 0) {
                        AdRecentReadFragment fragment = (AdRecentReadFragment) mListFragment.get(mTabIndex);
                        mItemPosition.setText(fragment.getCurrentPosition());

                        mShelfModel.setBackgroundResource(fragment.getIsDefaultModel() ? R.mipmap.ic_shelf_model_one : R.mipmap.ic_shelf_model_two);
                    } else if (mTabIndex == 1) {
                        AdMyCollectionFragment fragment = (AdMyCollectionFragment) mListFragment.get(mTabIndex);
                        mItemPosition.setText(fragment.getCurrentPosition());

                        mShelfModel.setBackgroundResource(fragment.getIsDefaultModel() ? R.mipmap.ic_shelf_model_one : R.mipmap.ic_shelf_model_two);
                    }
                }

                @Override
                public void onDissmiss() {
                    mShelfSwitchTab.setBackgroundResource(R.mipmap.ic_shelf_switch_default);
                }
            });
        } else if (v.getId() == R.id.remove_all) {
            // remove_all posts ShelfEvent(0), remove_cancel posts ShelfEvent(1); subscribing
            // fragments act on these codes.
            EventBus.getDefault().post(new ShelfEvent(0));
        } else if (v.getId() == R.id.remove_cancel) {
            EventBus.getDefault().post(new ShelfEvent(1));
        }
    }

    @SuppressLint("SetTextI18n")
    public void scrollCallback(int currentIndex, int count) {
        if (mTabIndex == 0) {
            AdRecentReadFragment fragment = (AdRecentReadFragment) mListFragment.get(mTabIndex);
            mItemPosition.setText(fragment.getCurrentPosition());

        } else if (mTabIndex == 1) {
            AdMyCollectionFragment fragment = (AdMyCollectionFragment) mListFragment.get(mTabIndex);
            mItemPosition.setText(fragment.getCurrentPosition());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during editing on the matching tab posts the same ShelfEvent(1) as the cancel
        // button and is consumed.
        if (mReadEditable && mTabIndex == 0) {
            ShelfEvent shelfEvent = new ShelfEvent(1);
            EventBus.getDefault().post(shelfEvent);
            return true;
        }
        if (mShelfEditable && mTabIndex == 1) {
            ShelfEvent shelfEvent = new ShelfEvent(1);
            EventBus.getDefault().post(shelfEvent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteDownLoadEvent(DownLoadDeleteEvent downLoadDeleteEvent) {
        if (mTabIndex == 2) {
            int color = downLoadDeleteEvent.noData ? R.color.color_afafaf : R.color.text_color_6;
            mShelfModel.setTextColor(getResources().getColor(color));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so EventBus stops delivering events to a
        // destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
