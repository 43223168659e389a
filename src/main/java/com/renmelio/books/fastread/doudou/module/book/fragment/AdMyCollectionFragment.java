/*
 * Shows the user's book shelf either as a three-column grid or as a horizontal one-book-per-page
 * strip, and lets the user open, select and delete books. ShelfPresenter delivers books to
 * showContent, which wraps them with an "empty" head placeholder and a "+" tail placeholder in the
 * shared mBookInfos list that both adapters read. notifyDataSetChanged then removes or restores
 * the head placeholder to match the current mode. EventBus shelf, login and download events change
 * that list and save it through SettingManager, and a long press starts an edit mode in which
 * selections are counted and sent for deletion. Counts of updated books also drive the launcher
 * badge, which is sent as 0 on the first load of each day.
 */
package com.renmelio.books.fastread.doudou.module.book.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.dl7.recycler.listener.OnRecyclerViewItemLongClickListener;
import com.dl7.recycler.divider.GridDivider;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookShelfAdapter;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookShelfOtherModelAdapter;
import com.renmelio.books.fastread.doudou.module.book.event.ShelfModelEvent;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.presenter.ShelfPresenter;
import com.renmelio.books.fastread.doudou.module.book.presenter.ShelfView;
import com.renmelio.books.fastread.doudou.module.book.view.BookShelfTitleLayout;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.badge.BadgeNumberManager;
import com.renmelio.common.fastread.doudou.common.badge.BadgeNumberManagerXiaoMi;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.event.DeleteDownLoadEvent;
import com.renmelio.common.fastread.doudou.common.business.event.DownloadProgressEvent;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IShelfInterface;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ISwitchTab;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMessageService;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.UITaskRunner;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.common.fastread.doudou.common.view.IScrollCallback;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.common.fastread.doudou.common.view.TempRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书架
 */
@Route(path = "/book/shelf_my_collection_fragment")
public class AdMyCollectionFragment extends BaseFragment implements OnRecyclerViewItemClickListener, OnRecyclerViewItemLongClickListener, ShelfView, IDisposeMessage,
        ISwitchTab, EmptyLayout.OnRetryListener, IScrollCallback {

    /**
     * Host activity captured in onCreate; the adapters, dialog, animations and badge notification
     * use it, and adapter creation in updateChangeModel is skipped while it is null.
     */
    private Activity                    mActivity;
    /**
     * Two screen-wide headers placed side by side in title_layout; in strip mode they show the
     * current and the next book, and scrollCallback slides them by changing title_layout's left
     * margin.
     */
    BookShelfTitleLayout titleLayoutOne, titleLayoutTwo;
    TempRecyclerView                    mRecylerView;
    SwipeRefreshLayout                  mSwipeRefresh;
    EmptyLayout                         mEmptyLayout;
    TextView mShelfDelBtn;

    LinearLayout                        big_model_book_info;
    TextView                            no_data;
    LinearLayout title_layout;

    /**
     * Both presenters take the base fragment's lifeCyclerSubject; mShelfPresenter is attached to
     * this view in onCreate, and its results come back through showContent, showError and the
     * loading callbacks.
     */
    private ShelfPresenter mShelfPresenter = new ShelfPresenter(lifeCyclerSubject);
    private BookPresenter  mBookPresenter  = new BookPresenter(lifeCyclerSubject);
    private BookShelfAdapter mAdapter;
    private BookShelfOtherModelAdapter mOtherModelAdapter;
    /**
     * Backing list handed to both adapters. Outside edit transitions it holds [empty, books..., +]
     * in strip mode and [books..., +] in grid mode; see wrapBookList and notifyDataSetChanged.
     */
    private List<BookInfo> mBookInfos = new ArrayList<>();
    public static final int      MAX_COLUMN = 3;
    /**
     * Number of selected real books in edit mode, shown on the delete button and checked by
     * processDelBooks.
     */
    private              int     mCheckCount;
    private              LoadingDialog mLoadingDialog;
    /**
     * Number of books flagged is_updated, used as the badge number.
     */
    private              int             mUpdateBookCount;
    /**
     * False on the first load of a calendar day (set in onActivityCreated), which makes
     * updateAppCount send 0 and clear every is_updated flag.
     */
    private              boolean         mIsUpdateBadge = false;
    GridDivider mGridDivider;
    /**
     * True while the grid adapter mAdapter is shown, false while the horizontal mOtherModelAdapter
     * is shown; updateChangeModel builds the layout opposite to this value and then flips it.
     */
    private              boolean        mIsSmallModel = true;
    private              boolean        mIsInit       = false;
    /**
     * Index in mBookInfos of the book shown in strip mode; index 0 holds the empty placeholder, so
     * 1 is the first real book.
     */
    private int               mCurrentPosition      = 1;
    /**
     * Cached in initView; it is the width of each title layout and the base of the scroll offset.
     */
    private int               mScreenWidth          = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mShelfPresenter.attachView(this);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shelf_layout, null);
        title_layout = view.findViewById(R.id.title_layout);
        mRecylerView = view.findViewById(R.id.recyler_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Same view id as title_layout, so big_model_book_info and title_layout refer to one view,
        // and hiding either hides the header strip.
        big_model_book_info = view.findViewById(R.id.title_layout);
        no_data = view.findViewById(R.id.no_data);
        mShelfDelBtn = view.findViewById(R.id.shelf_del_btn);
        // initView needs every view found above, and it runs updateChangeModel, which configures
        // mRecylerView.
        initView();
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its views exist.
        EventBus.getDefault().register(this);
        // The message service is looked up through ARouter and may be absent; registering makes
        // diposeMessage receive its messages.
        if (ARouter.getInstance().navigation(IMessageService.class) != null){
            ARouter.getInstance().navigation(IMessageService.class).register(this);
        }
        return view;
    }

    private void initView(){
        // The stored value goes through updateChangeModel, which saves it again and flips it, so
        // the stored value is the opposite of the mode shown and each launch restores the same
        // mode.
        mIsSmallModel = MMKVUserManager.getInstance().getShelfShowModel("my_shelf");
        updateChangeModel();
        // Pull-to-refresh reloads without force.
        SwipeRefreshHelper.init(mSwipeRefresh, () -> {
            loadShelfInfo(false);
        });
        mEmptyLayout.setRetryListener(this);
        // The empty-shelf text and the "+" item both open home page tab 0.
        no_data.setOnClickListener(v -> {
            ARouterUtils.toActivity("/home/page","tab_index","0");
        });
        mShelfDelBtn.setOnClickListener(v -> {
            processDelBooks();
        });
        mIsInit = true;
        titleLayoutOne  = new BookShelfTitleLayout(mActivity);
        titleLayoutTwo  = new BookShelfTitleLayout(mActivity);
        title_layout.addView(titleLayoutOne);
        title_layout.addView(titleLayoutTwo);

        // Both title layouts share params of one screen width, so title_layout is two screens wide
        // and a left margin of minus one screen width brings the second into view.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayoutOne.getLayoutParams();
        layoutParams.width = DisplayUtils.getScreenWidth(mActivity);
        titleLayoutOne.setLayoutParams(layoutParams);
        titleLayoutTwo.setLayoutParams(layoutParams);
        mScreenWidth =  DisplayUtils.getScreenWidth(mActivity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Dispatches shelf events on the main thread by code; each branch that changes mBookInfos also
     * saves it through SettingManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfEvent(ShelfEvent event) {
        if (event.code == ShelfEvent.SELECT_ALL) {
            processSelectAll();
        } else if (event.code == ShelfEvent.CANCEL_ALL) {
            processCancelAll();
        } else if (event.code == ShelfEvent.REFRESH_RECENT){
            notifyDataSetChanged();
        } else if (event.code == ShelfEvent.DEL_FROM_SHELF_SUCCESS) {
            // Closes the dialog opened by processDelBooks.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            // event.obj carries the deleted book ids; matching entries are removed before edit
            // mode is left.
            List<String> bookIds = (List<String>) event.obj;
            for (String bookId : bookIds) {
                for (int i = 0; i < mBookInfos.size(); i++) {
                    if (TextUtils.equals(bookId, mBookInfos.get(i).book_id)) {
                        mBookInfos.remove(i);
                    }
                }
            }
            // processCancelAll leaves edit mode, re-adds the placeholders and refreshes, but acts
            // only while the shown adapter is editable.
            processCancelAll();
            SettingManager.getInstance().saveShelfInfos(mBookInfos);
            // Pull-to-refresh was turned off when edit mode began in onItemLongClick.
            mSwipeRefresh.setEnabled(true);
        } else if (event.code == ShelfEvent.ADD_TO_SHELF_SUCCESS) {
            // A book already on the shelf, matched by book_id, is ignored.
            BookInfo bookInfo = (BookInfo) event.obj;
            for (BookInfo book : mBookInfos){
                if (bookInfo.book_id.equals(book.book_id)){
                    return;
                }
            }
            // Grid mode puts the book first; strip mode puts it after the empty placeholder at
            // index 0. E.g. strip list [empty, A, +] becomes [empty, B, A, +], and wrapBookList
            // removes and re-adds the head placeholder, keeping that order.
            if (mIsSmallModel){
                mBookInfos.add(0,bookInfo);
            } else {
                mBookInfos.add(mBookInfos.size() <= 0 ? 0 : 1,bookInfo);
            }
            wrapBookList();
            notifyDataSetChanged();
            SettingManager.getInstance().saveShelfInfos(mBookInfos);
        } else if (event.code == ShelfEvent.UPDATE_BOOK_STATUS) {
            // event.obj is the id of one book; its update flag is cleared and the badge count
            // follows.
            String bookId = (String) event.obj;
            for (int i = 0; i < mBookInfos.size(); i++) {
                if (TextUtils.equals(bookId, mBookInfos.get(i).book_id)) {
                    boolean wasUpdated = mBookInfos.get(i).is_updated;
                    mBookInfos.get(i).is_updated = false;
                    notifyDataSetChanged();
                    // The count drops only when a matching book marked as updated is found. It is
                    // clamped at 0 when passed on, so extra events cannot send a negative badge.
                    if (wasUpdated) {
                        mUpdateBookCount--;
                    }
                    break;
                }
            }
            updateAppCount(mUpdateBookCount >= 0 ? mUpdateBookCount : 0);
            SettingManager.getInstance().saveShelfInfos(mBookInfos);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        // Leaves edit mode, clearing selections, before the forced reload for the new login.
        processCancelAll();
        loadShelfInfo(true);
        if (ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).checkRedPoint();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgressEvent(DownloadProgressEvent event) {
        // Only a finished download group triggers a refresh.
        if (event.isGroupFinish) {
            notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteDownLoadEvent(DeleteDownLoadEvent event) {
        notifyDataSetChanged();
    }

    /**
     * force goes straight to the presenter: true for first load, retry and login, false for
     * pull-to-refresh.
     */
    private void loadShelfInfo(boolean force) {
        mShelfPresenter.getContentInfo(force);
    }

    @Override
    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadShelfInfo(true);
        //判断时间，如果加载了就可以减少更新业务
        String badgeDate = SettingManager.getInstance().getBadgeDate();
        Calendar calendar = Calendar.getInstance();
        // Key is the year followed by the day of the year padded to three digits, e.g. day 45
        // gives a key ending in "045", so each day has its own key.
        String currentDate = String.valueOf(calendar.get(Calendar.YEAR)) + String.format("%1$03d", calendar.get(Calendar.DAY_OF_YEAR));
        // A key unlike the saved one means the first load of the day: mIsUpdateBadge becomes false
        // and the new key is saved, so later loads that day keep real badge counts.
        if (!TextUtils.equals(badgeDate, currentDate)) {
            mIsUpdateBadge = false;
            SettingManager.getInstance().saveBadgeDate(currentDate);
        } else {
            mIsUpdateBadge = true;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (ARouter.getInstance().navigation(IMessageService.class) != null){
            ARouter.getInstance().navigation(IMessageService.class).unregister(this);
        }
    }

    /**
     * On the first load of a day the count is forced to 0 and the in-memory is_updated flags are
     * cleared as well.
     */
    private void updateAppCount(int updateCount) {
        if (!mIsUpdateBadge) {
            updateCount = 0;
            for (int i = 0; i < mBookInfos.size(); i++) {
                mBookInfos.get(i).is_updated = false;
            }
        }

        // Xiaomi devices get their badge through a notification; every other maker goes through
        // BadgeNumberManager.
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            BadgeNumberManager.from(mContext).setBadgeNumber(updateCount);
        } else {
            setXiaomiBadgeNumber(updateCount);
        }
    }

    private void setXiaomiBadgeNumber(int count) {
        // A count of 0, or no activity, posts nothing here.
        if (mActivity != null && count > 0) {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent x = new Intent();
            x.setPackage(mActivity.getPackageName());
            // The notification opens the main page through a link made from base_jump_url followed
            // by main.
            x.setData(Uri.parse(mActivity.getResources().getString(R.string.base_jump_url) + mActivity.getResources().getString(R.string.main)));
            PendingIntent pendingIntentxiaomi = PendingIntent.getActivity(mActivity, 0, x, 0);
            Notification notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(mContext.getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("书籍有更新了")
                    .setTicker("ticker")
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntentxiaomi)
                    .build();
            // The count is attached to the notification before it is posted with the fixed id
            // 1000, so each new post replaces the previous one.
            BadgeNumberManagerXiaoMi.setBadgeNumber(notification, count);
            if (count > 0) {
                nm.notify(1000, notification);
            }
        }
    }

    @Override
    public void showContent(List<BookInfo> bookInfos) {
        // The list is rebuilt from scratch each time, and the refresh spinner is stopped on the
        // adapter of the current mode.
        mBookInfos.clear();
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mIsSmallModel?mAdapter:mOtherModelAdapter);
        if (!Utils.isEmptyList(bookInfos)) {
            mBookInfos.addAll(bookInfos);
            // E.g. books [A, B] become [empty, A, B, +]; notifyDataSetChanged then drops the head
            // placeholder in grid mode.
            wrapBookList();
            notifyDataSetChanged();
            mUpdateBookCount = 0;
            // Counts entries flagged is_updated to set the badge number.
            for (int i = 0; i < mBookInfos.size(); i++) {
                if (mBookInfos.get(i).is_updated) {
                    mUpdateBookCount++;
                }
            }
            updateAppCount(mUpdateBookCount);
        } else {
            // With no books the list stays empty, so showEmpty shows the no_data text.
            mUpdateBookCount = 0;
            updateAppCount(0);
            showEmpty();
        }
    }

    @Override
    public void showError(int code, String msg) {
        // Only a list of at most one entry, such as an empty list or grid mode's lone "+" item, is
        // replaced by error status 2; larger lists stay visible.
        if (mBookInfos.size() <= 1) {
            mEmptyLayout.setEmptyStatus(2);
            DisplayUtils.gone(mRecylerView,big_model_book_info,no_data);
        }
    }

    @Override
    public void showLoading(String msg) {
        mEmptyLayout.setEmptyStatus(1);
    }

    @Override
    public void dismissLoading() {
        mEmptyLayout.hide();
    }

    /**
     * Needs a network and at least one selection, showing a toast otherwise. It then opens a
     * loading dialog and joins the selected books' ids and sources into comma lists for
     * BookPresenter; the DEL_FROM_SHELF_SUCCESS branch of handleShelfEvent closes the dialog.
     */
    private void processDelBooks() {
        if (!NetUtils.isNetworkAvailable(mActivity)){
            ToastUtil.showMessage(getString(R.string.standard_net_tip));
            return;
        }
        if (mCheckCount == 0) {
            ToastUtil.showMessage("请选择要删除的书本");
            return;
        }
        mLoadingDialog = new LoadingDialog(mActivity, "加载中");
        mLoadingDialog.show();
        StringBuilder _ids = new StringBuilder();
        StringBuilder _booksources = new StringBuilder();
        // Walks from the end, so ids come out in reverse shelf order; placeholders are skipped and
        // a missing source becomes "0". E.g. selected [A with no source, B with source "2"] gives
        // ids "B,A" and sources "2,0".
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            BookInfo bookInfo = mBookInfos.get(i);
            if (BookShelfAdapter.isInvalidBook(bookInfo.book_id)){
                continue;
            }
            if (bookInfo.is_selected) {
                _ids.append(bookInfo.book_id);
                _ids.append(",");
                _booksources.append(TextUtils.isEmpty(bookInfo.book_source)?"0":bookInfo.book_source);
                _booksources.append(",");
            }
        }

        // If nothing was collected the dialog is closed and no request is sent.
        if (_ids.length() == 0){
            mLoadingDialog.dismiss();
            return;
        }
        // Drops the trailing comma from both lists.
        _ids = new StringBuilder(_ids.substring(0,_ids.length()-1));
        _booksources = new StringBuilder(_booksources.substring(0,_booksources.length()-1));
        mBookPresenter.delFromBookShelf(_ids.toString(), _booksources.toString());
    }

    /**
     * Brings the list to [empty, books..., +]. Scanning from the end keeps earlier indexes valid
     * while "empty" entries are removed, a "+" item is appended only when none exists, and one
     * empty placeholder is always put at the head; notifyDataSetChanged removes that head again in
     * grid mode.
     */
    public void wrapBookList() {
        if (mBookInfos == null) {
            mBookInfos = new ArrayList<>();
        }
        boolean containTemp = false;
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            if ("+".equals(mBookInfos.get(i).book_id)) {
                containTemp = true;
            }
            if ("empty".equals(mBookInfos.get(i).book_id)){
                mBookInfos.remove(i);
            }
        }
        if (!containTemp) {
            mBookInfos.add(mBookInfos.size(), BookInfo.getShelfAdd());
        }
        mBookInfos.add(0,BookInfo.getEmptyBook());
    }

    @Override
    public void onRetry() {
        loadShelfInfo(true);
    }

    /**
     * 全选
     */
    private void processSelectAll() {
        // Works only in edit mode of the shown adapter; placeholders are skipped, so mCheckCount
        // counts real books only.
        if (mIsSmallModel && mAdapter.isEditable() || !mIsSmallModel && mOtherModelAdapter.isEditable()) {
            int selectCount = 0;
            for (BookInfo bookInfo : mBookInfos) {
                if (BookShelfAdapter.isInvalidBook(bookInfo.book_id)){
                    continue;
                }
                bookInfo.is_selected = true;
                selectCount++;
            }
            mCheckCount = selectCount;
            showDelInfo();
            notifyDataSetChanged();
        }
    }

    private void processCancelAll() {
        // Runs only in edit mode, so calling it after a delete or a login outside edit mode
        // changes nothing.
        if (mIsSmallModel && mAdapter.isEditable() || !mIsSmallModel && mOtherModelAdapter.isEditable()) {
            cancelEditMode();
            for (BookInfo bookInfo : mBookInfos) {
                if (BookShelfAdapter.isInvalidBook(bookInfo.book_id)){
                    continue;
                }
                bookInfo.is_selected = false;
            }
            mCheckCount = 0;
            showDelInfo();
            if (mIsSmallModel){
                mAdapter.setEditable(false);
            } else {
                mOtherModelAdapter.setEditable(false);
            }
            // Rewrapping restores the head and tail placeholders before the refresh.
            wrapBookList();
            notifyDataSetChanged();
            // The delete button slides out and is hidden, and pull-to-refresh comes back.
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_out);
            mShelfDelBtn.startAnimation(animation);
            DisplayUtils.gone(mShelfDelBtn);
            mSwipeRefresh.setEnabled(true);
        }
    }

    /**
     * 是否选中
     */
    private void processCheck(boolean isCheck) {
        // Keeps mCheckCount in step with a single toggle from onItemClick.
        if (isCheck) {
            mCheckCount++;
        } else {
            mCheckCount--;
        }
        showDelInfo();
    }

    private void showDelInfo() {
        mShelfDelBtn.setText(getString(R.string.del_format, String.valueOf(mCheckCount)));
    }

    /**
     * Posts ShelfModelEvent code 2 with true and tells an IShelfInterface host to turn editing on;
     * cancelEditMode does the same with false.
     */
    public void showEditMode() {
        EventBus.getDefault().post(new ShelfModelEvent(2, true));
        if (mActivity != null && mActivity instanceof IShelfInterface) {
            ((IShelfInterface) mActivity).setEditable(false, true);
        }
    }

    public void cancelEditMode() {
        EventBus.getDefault().post(new ShelfModelEvent(2, false));
        if (mActivity != null && mActivity instanceof IShelfInterface) {
            ((IShelfInterface) mActivity).setEditable(false, false);
        }
    }

    @Override
    public void diposeMessage(MessageBean messageBean) {
        // Any incoming message stores 0 for tab dot 2, whatever the message holds.
        SettingManager.getInstance().saveTabDot(2,0);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions past the end of the list are ignored.
        if (position >= mBookInfos.size()) {
            return;
        }
        BookInfo bookInfo = mBookInfos.get(position);
        // A real book toggles selection whenever either adapter exists and is editable;
        // placeholders and clicks outside edit mode fall through to navigation, so "+" still opens
        // the home page while editing.
        if (!BookShelfAdapter.isInvalidBook(bookInfo.book_id)
                && ((mAdapter != null && mAdapter.isEditable()) || (mOtherModelAdapter != null &&  mOtherModelAdapter.isEditable()))) {
            bookInfo.is_selected = !bookInfo.is_selected;
            processCheck(bookInfo.is_selected);
            if (mIsSmallModel){
                mAdapter.notifyItemChanged(position);
            } else {
                // Strip mode updates the clicked item's checkbox views directly instead of
                // rebinding the item.
                view.findViewById(R.id.checkbox_select).setVisibility(bookInfo.is_selected?View.GONE:View.VISIBLE);
                ((CheckBox)view.findViewById(R.id.checkbox)).setChecked(bookInfo.is_selected);
            }
        } else {
            if (position >= mBookInfos.size() || position < 0) return;
            if ("+".equals(bookInfo.book_id)){
                ARouterUtils.toActivity("/home/page","tab_index","0");
            } else if ("empty".equals(bookInfo.book_id)){
                //空白图什么都不处理

            } else {
                // Opens the reader at the book's c_order chapter, or at the saved progress chapter
                // once the book has been read; an empty source becomes "0", as in processDelBooks.
                ReaderInputParams params = new ReaderInputParams();
                params.book_id = bookInfo.book_id;
                params.order = bookInfo.c_order;
                params.book_source = TextUtils.isEmpty(bookInfo.book_source)?"0":bookInfo.book_source;
                if (SettingManager.getInstance().isReadBook(bookInfo.book_id)) {
                    params.order = String.valueOf(SettingManager.getInstance().getCurReadProgress(bookInfo.book_id).chapter);
                }
                ReaderJumpConfig.startReaderActivity(getActivity(),params);
            }
        }

    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Already editing: the long press is consumed without changes.
        if (mIsSmallModel && mAdapter.isEditable() || !mIsSmallModel && mOtherModelAdapter.isEditable()) {
            return true;
        } else {
            if (position<mBookInfos.size()){
                // Placeholders cannot start edit mode but still consume the press.
                if (BookShelfAdapter.isInvalidBook(mBookInfos.get(position).book_id)){
                    return true;
                }

                // Starts edit mode: notifies listeners and host, makes the shown adapter editable,
                // slides in the delete button with the current count, and turns off
                // pull-to-refresh so a reload cannot replace the list during selection.
                showEditMode();
                if (mIsSmallModel){
                    mAdapter.setEditable(true);
                } else {
                    mOtherModelAdapter.setEditable(true);
                }
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);
                mShelfDelBtn.startAnimation(animation);
                DisplayUtils.visible(mShelfDelBtn);
                showDelInfo();
                mSwipeRefresh.setEnabled(false);
                return true;
            }
            // Positions past the end are not consumed.
            return false;
        }


    }

    @Override
    public void switchTab(int position) {

    }

    /**
     * Switches to the other display mode. The current flag is saved first, then the layout for the
     * opposite mode is built: true builds the horizontal strip, false the three-column grid with
     * its divider and 80 px bottom padding. Each adapter is created once, on first use, over
     * mBookInfos; the flag flips after the layout is set, then the list is refreshed and
     * ShelfModelEvent code 3 carries the new flag.
     */
    public void updateChangeModel(){
        MMKVUserManager.getInstance().saveShelfShowModel("my_shelf",mIsSmallModel);
        if (mIsSmallModel){
            if (mActivity != null && mOtherModelAdapter == null){
                mOtherModelAdapter = new BookShelfOtherModelAdapter(mActivity,mBookInfos);
                mRecylerView.setScrollCallback(this);
                mOtherModelAdapter.setOnItemClickListener(this);
                mOtherModelAdapter.setOnItemLongClickListener(this);
            }
            // The header strip is shown only when the list holds more than one entry.
            if (mBookInfos.size() > 1){
                DisplayUtils.visible(big_model_book_info);
            }
            mRecylerView.removeItemDecoration(mGridDivider);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecylerView.setAdapter(mOtherModelAdapter);
            mRecylerView.setLayoutManager(layoutManager);
            ViewGroup.LayoutParams linearParams = mRecylerView.getLayoutParams();
            linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mRecylerView.setLayoutParams(linearParams);
            mRecylerView.setPadding(0, 0, 0, 0);
            // The strip starts at index 1, the first real book after the empty placeholder;
            // scrollCallback(0, 0) acts only when the list is non-empty.
            mCurrentPosition = 1;
            scrollCallback(0,0);
        } else {
            if (mActivity != null && mAdapter == null){
                mAdapter = new BookShelfAdapter(mActivity,mBookInfos);
                mAdapter.setOnItemClickListener(this);
                mAdapter.setOnItemLongClickListener(this);
                mGridDivider = new GridDivider(0,0,MAX_COLUMN,true);
            }
            mRecylerView.addItemDecoration(mGridDivider);
            RecyclerViewHelper.initRecyclerViewG(mActivity, mRecylerView, mAdapter, MAX_COLUMN);
            ViewGroup.LayoutParams linearParams = mRecylerView.getLayoutParams();
            linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mRecylerView.setLayoutParams(linearParams);
            mRecylerView.setPadding(0, 0, 0, 80);
            DisplayUtils.gone(big_model_book_info);
        }
        mIsSmallModel = !mIsSmallModel;
        notifyDataSetChanged();
        EventBus.getDefault().post(new ShelfModelEvent(3, mIsSmallModel));
    }

    /**
     * 获得是不是初始的
     */
    public boolean getIsDefaultModel(){
        // After initView this is true only while the grid adapter is shown; before initView, only
        // while the strip is shown.
        return  mIsInit == mIsSmallModel;
    }

    /**
     * 当前的位置
     */
    public String getCurrentPosition(){
        // Only strip mode with at least one real book gives a label; the total is size minus the
        // two placeholders and index 0 is shown as 1. E.g. [empty, A, B, +] at index 2 gives
        // "2/2"; grid mode gives "".
        return ( !mIsSmallModel && mBookInfos.size() > 2 )? (mCurrentPosition == 0 ? 1:mCurrentPosition) + "/" + (mBookInfos.size() - 2):"";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void scrollCallback(int position, int dx) {
        // Called by the list with the visible index and offset dx, and by this class after
        // refreshes. The margin dx - mScreenWidth slides the two-screen-wide title strip: dx equal
        // to the screen width gives margin 0 and shows titleLayoutOne (current book), dx 0 gives
        // minus one screen and shows titleLayoutTwo (next book).
        if(position>-1&&position<mBookInfos.size()){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title_layout.getLayoutParams();
            Log.d("offsetX", "" + (dx - DisplayUtils.getScreenWidth(mActivity)));
            layoutParams.setMargins(dx - mScreenWidth, 0, 0, 0);
            title_layout.setLayoutParams(layoutParams);
            titleLayoutOne.refresh(mBookInfos.get(position));
            if(position+1<mBookInfos.size())
            {
                titleLayoutTwo.refresh( mBookInfos.get(position+1));
                // margin_top marks the current book with 1 and resets its neighbours to 0.
                mBookInfos.get(position+1).margin_top = 0;
            }
            if (position>0)
            {
                mBookInfos.get(position-1).margin_top = 0;
            }
            else {
                mBookInfos.get(0).margin_top = 0;
            }
            mBookInfos.get(position).margin_top = 1;
            mCurrentPosition = position;
            // ShelfModelEvent code 4 is posted after each move, and also from showEmpty.
            EventBus.getDefault().post(new ShelfModelEvent(4, false));

        }
    }

    /**
     * Adjusts the head placeholder before refreshing: grid mode removes a leading "empty" entry,
     * strip mode adds one when the list is non-empty and lacks it; showEmpty runs last in both
     * modes.
     */
    private void notifyDataSetChanged(){
        if (mIsSmallModel){
            if (mBookInfos.size() > 0 && TextUtils.equals("empty",mBookInfos.get(0).book_id)){
                mBookInfos.remove(0);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            if (mBookInfos.size() > 0 && !TextUtils.equals("empty",mBookInfos.get(0).book_id)){
                mBookInfos.add(0,BookInfo.getEmptyBook());
            }
            mOtherModelAdapter.notifyDataSetChanged();
            // With real books in strip mode, onScrolled(0, 0) is run 100 ms later, and
            // scrollCallback is re-run at the current index with dx equal to the screen width,
            // which puts the title strip at margin 0.
            if (mBookInfos.size() > 2){
                UITaskRunner.getHandler().postDelayed(()->{
                    mRecylerView.onScrolled(0, 0);
                },100);
            }
            scrollCallback(mCurrentPosition, mScreenWidth);
        }
        showEmpty();
    }

    /**
     * The threshold is the placeholder count per mode: 1 in grid ("+"), 2 in strip (empty and
     * "+"). At or below it the no_data text replaces the list and header; above it the list shows,
     * and the header shows only in strip mode.
     */
    private void showEmpty(){
        int size = mBookInfos.size();
        int max = mIsSmallModel? 1:2;
        if (size <= max){
            DisplayUtils.visible(no_data);
            DisplayUtils.gone(mRecylerView,big_model_book_info);
            mEmptyLayout.hide();
            EventBus.getDefault().post(new ShelfModelEvent(4, false));
        } else {
            DisplayUtils.visible(mRecylerView);
            DisplayUtils.gone(no_data);
            big_model_book_info.setVisibility(mIsSmallModel?View.GONE:View.VISIBLE);
        }
    }

}
