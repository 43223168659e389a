/*
 * Builds the bookshelf screen: a title bar above a container that shows one of three child
 * fragments at a time, each created through the router by its path. mTabIndex picks the tab, and
 * switchTab hides every added child, then shows or creates the selected one. Title-bar clicks go
 * to the current child, open a confirm dialog that clears downloads, open the tab popup, or post
 * select-all and cancel-all events. EventBus events switch the bar between normal and edit mode
 * and refresh the mode icon and position text. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.renmelio.books.fastread.doudou.module.book.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.event.ShelfModelEvent;
import com.renmelio.books.fastread.doudou.module.book.view.IShelfSwitchCallback;
import com.renmelio.books.fastread.doudou.module.book.view.ShelfPopupWindowHelper;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.event.DownLoadDeleteEvent;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.DownLoadHelper;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.common.fastread.doudou.common.util.UITaskRunner;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/book/home_shelf_fragment")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView before initView, because switchTab reaches the fragment manager through
     * it.
     */
    FragmentActivity mActivity;
    TextView mTilteName, mShelfModel, mShelfSwitchTab, mRemoveAll, mRemoveCancel, mItemPosition;
    View mTitlePlaceHolder;
    /**
     * Index into both mListTag and mListTitle; 0 is recent reads, 1 collection, 2 downloads, and
     * it starts at 0.
     */
    int mTabIndex;
    /**
     * Each entry is both the router path used to create a child and the tag it is added under, so
     * later lookups by tag find the same instance.
     */
    List<String> mListTag = new ArrayList<>();
    private List<String> mListTitle = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes the two @Subscribe handlers below; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        MMKVUserManager.getInstance().saveFromType(0);
        AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.YM_POSITION6));
        AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.GYM_POSITION8));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_shelf, null);
        mActivity = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitlePlaceHolder = view.findViewById(R.id.title_place_holder);
        // The placeholder's height is forced to the status bar height so the title sits below it;
        // the cast requires the placeholder's parent to be a LinearLayout.
        int height = DisplayUtils.getStatusBarHeight(getActivity());
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mTitlePlaceHolder.getLayoutParams();
        //取控件当前的布局参数
        linearParams.height = height;// 控件的高强制设成statusBarHeight
        mTitlePlaceHolder.setLayoutParams(linearParams);

        mTilteName = (TextView) view.findViewById(R.id.tilte_name);
        mItemPosition = (TextView) view.findViewById(R.id.item_position);
        mShelfModel = (TextView) view.findViewById(R.id.shelf_model);
        mShelfSwitchTab = (TextView) view.findViewById(R.id.shelf_switch_tab);
        mRemoveAll = (TextView) view.findViewById(R.id.remove_all);
        mRemoveCancel = (TextView) view.findViewById(R.id.remove_cancel);

        // Both lists are filled before switchTab runs, since it indexes them with mTabIndex.
        mListTag.add("/book/shelf_recent_read_fragment");
        mListTag.add("/book/shelf_my_collection_fragment");
        mListTag.add("/download/shelf_download_fragment");

        // Titles must stay in the same order as the tags above.
        mListTitle.add("最近阅读");
        mListTitle.add("我的收藏");
        mListTitle.add("我的下载");

        switchTab();

        mShelfModel.setOnClickListener(this);
        mShelfSwitchTab.setOnClickListener(this);
        mRemoveAll.setOnClickListener(this);
        mRemoveCancel.setOnClickListener(this);

    }


    @SuppressLint("RestrictedApi")
    final void switchTab() {
        // The target is looked up before the loop, because the loop hides it too; the show call
        // later in the same transaction makes it visible again.
        Fragment fragmenttd = mActivity.getSupportFragmentManager().findFragmentByTag(mListTag.get(mTabIndex));
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        if (!Utils.isEmptyList(mListTag)) {
            for (String tag : mListTag) {
                Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null && fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
        }


        mTilteName.setText(mListTitle.get(mTabIndex));
        // The download tab turns the mode button into a text button and has no position text.
        if (mTabIndex == 2) {
            mShelfModel.setText("清空");
            mShelfModel.setBackgroundResource(R.color.day_night_bg_color);
            mItemPosition.setText("");
        } else {
            mShelfModel.setText("");
        }

        // Existing children are shown again rather than recreated, so their state is kept; a new
        // one is added only on the first visit to the tab.
        if (fragmenttd != null && fragmenttd.isAdded()) {
            transaction.show(fragmenttd);
        } else {
            // 通过路由创建Fragment实例
            Fragment fragment = (Fragment) ARouter.getInstance().build(mListTag.get(mTabIndex)).navigation();
            if (fragment != null) {
                transaction.add(R.id.shelf_fragment, fragment, mListTag.get(mTabIndex));
            }
        }

        // The commit runs later, not at once, and does not throw if the activity has already saved
        // its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.shelf_model) {
            // The casts rely on the router paths for tabs 0 and 1 producing these two fragment
            // classes; the child switches its own layout mode.
            if (mTabIndex == 0) {
                AdRecentReadFragment readFragment = (AdRecentReadFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mListTag.get(mTabIndex));
                readFragment.updateChangeModel();
            } else if (mTabIndex == 1) {
                AdMyCollectionFragment collectionFragment = (AdMyCollectionFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mListTag.get(mTabIndex));
                collectionFragment.updateChangeModel();
            } else if (mTabIndex == 2) {
                // Confirming clears every downloaded book, and both buttons dismiss the dialog.
                CommonDialog  mDialog = CommonDialog.show(mActivity, "是否清空全部已下载书籍？", new CustomDialog.Callback() {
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

                // CommonDialog.show may return null, hence the check before the button text is
                // changed.
                if (mDialog != null) {
                    mDialog.setSureText("清空");
                }
            }
        } else if (v.getId() == R.id.shelf_switch_tab) {
            // The icon shows the pressed state while the popup is open; onDissmiss restores it.
            mShelfSwitchTab.setBackgroundResource(R.mipmap.ic_shelf_switch_select);
            ShelfPopupWindowHelper.showPopupWindow(mActivity, v, mTabIndex, new IShelfSwitchCallback() {
                @Override
                public void onSure(int title) {
                    // Picking the current tab again does nothing, so the visible child is not
                    // reset.
                    if (mTabIndex == title) {
                        return;
                    }

                    mTabIndex = title;
                    // The old tab's position text is cleared at once; for tabs 0 and 1 the delayed
                    // task below fills in the new one.
                    mItemPosition.setText("");
                    switchTab();

                    if (mTabIndex == 0) {
                        // The transaction from switchTab runs later, so a newly created fragment
                        // may not be found yet. The 200 ms delay and the null check cover that.
                        // The task looks up the recent-read tag, whatever tab is selected when it runs.
                        UITaskRunner.getHandler().postDelayed(() -> {
                            AdRecentReadFragment readFragment = (AdRecentReadFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mListTag.get(0));
                            if (readFragment != null) {
                                mItemPosition.setText(readFragment.getCurrentPosition());
                                mShelfModel.setBackgroundResource(readFragment.getIsDefaultModel() ? R.mipmap.ic_shelf_model_one : R.mipmap.ic_shelf_model_two);
                            }
                        }, 200);
                    } else if (mTabIndex == 1) {
                        // Same delayed refresh as for tab 0, using the collection tag.
                        UITaskRunner.getHandler().postDelayed(() -> {
                            AdMyCollectionFragment collectionFragment = (AdMyCollectionFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mListTag.get(1));
                            if (collectionFragment != null) {
                                mItemPosition.setText(collectionFragment.getCurrentPosition());
                                mShelfModel.setBackgroundResource(collectionFragment.getIsDefaultModel() ? R.mipmap.ic_shelf_model_one : R.mipmap.ic_shelf_model_two);

                            }
                        }, 200);
                    }

                }

                @Override
                public void onDissmiss() {
                    mShelfSwitchTab.setBackgroundResource(R.mipmap.ic_shelf_switch_default);
                }
            });


        } else if (v.getId() == R.id.remove_all) {
            // Children react to these bus events; this fragment only posts them.
            EventBus.getDefault().post(new ShelfEvent(ShelfEvent.SELECT_ALL));
        } else if (v.getId() == R.id.remove_cancel) {
            EventBus.getDefault().post(new ShelfEvent(ShelfEvent.CANCEL_ALL));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfModelEvent(ShelfModelEvent event) {
        switch (event.type) {
            // Both edit codes swap the title bar the same way, whichever child sent them.
            case ShelfModelEvent.RECENT_EDITABLE:
                showEditableModel(event.editable);
                break;
            case ShelfModelEvent.MYCOLLECTION_EDITABLE:
                showEditableModel(event.editable);
                break;
            case ShelfModelEvent.SHELF_MODEL:
                // editable true shows the first model icon and clears the position text; false
                // keeps the text as it is, for example "3/10" stays "3/10".
                mShelfModel.setBackgroundResource(event.editable ? R.mipmap.ic_shelf_model_one : R.mipmap.ic_shelf_model_two);
                mItemPosition.setText(event.editable ? "" : mItemPosition.getText().toString());
                break;
            case ShelfModelEvent.SHELF_HORIZONTAL_POSITION:
                // The position is read back from the visible child instead of from the event's
                // count or position fields.
                if (mTabIndex == 0) {
                    AdRecentReadFragment readFragment = (AdRecentReadFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mListTag.get(mTabIndex));
                    mItemPosition.setText(readFragment.getCurrentPosition());
                } else if (mTabIndex == 1) {
                    AdMyCollectionFragment collectionFragment = (AdMyCollectionFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mListTag.get(mTabIndex));
                    mItemPosition.setText(collectionFragment.getCurrentPosition());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示编辑模式
     */
    public void showEditableModel(boolean editable) {
        if (editable) {
            DisplayUtils.gone(mTilteName, mShelfModel, mShelfSwitchTab);
            DisplayUtils.visible(mRemoveAll, mRemoveCancel);
        } else {
            DisplayUtils.visible(mTilteName, mShelfModel, mShelfSwitchTab);
            DisplayUtils.gone(mRemoveAll, mRemoveCancel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteDownLoadEvent(DownLoadDeleteEvent event) {
        // The event changes only the clear button on the download tab, greying it when there is no
        // data left.
        if (mTabIndex == 2) {
            mShelfModel.setTextColor(getResources().getColor(event.noData ? R.color.color_afafaf : R.color.text_color_6));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus no longer calls this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
