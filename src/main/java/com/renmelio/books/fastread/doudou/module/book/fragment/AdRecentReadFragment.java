/*
 * Shows the user's recently read books in one of two layouts over one list: a three-column grid
 * through BookShelfAdapter, or a horizontal list through BookShelfOtherModelAdapter with a title
 * strip that follows scrolling. ShelfPresenter delivers loaded books to showContent, which fills
 * mBookInfos, adds "+" and "empty" placeholder entries and refreshes the active adapter;
 * notifyDataSetChanged then adds or strips the leading "empty" entry to suit that layout. A long
 * press starts an edit mode in which taps toggle selection and the delete button sends the chosen
 * ids to the presenter, while EventBus events select, cancel, reload or update entries. The count
 * of updated books drives the launcher badge, which is forced to zero for an instance created on a
 * day not yet stored.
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
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams;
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

@Route(path = "/book/shelf_recent_read_fragment")
public class AdRecentReadFragment extends BaseFragment implements OnRecyclerViewItemClickListener, OnRecyclerViewItemLongClickListener, ShelfView, IDisposeMessage, ISwitchTab, EmptyLayout.OnRetryListener, IScrollCallback {
    /**
     * Grid column count, used both for the GridDivider and for the grid layout set up in
     * updateChangeModel.
     */
    public static final int MAX_COLUMN = 3;
    EmptyLayout mEmptyLayout;
    SwipeRefreshLayout mSwipeRefresh;
    TempRecyclerView mRecylerView;
    LinearLayout title_layout;
    TextView no_data;
    TextView mShelfDelBtn;
    /**
     * Presenter bound to BaseFragment's lifeCyclerSubject; its results come back through the
     * ShelfView callbacks showContent, showError, showLoading and dismissLoading.
     */
    private ShelfPresenter mShelfPresenter = new ShelfPresenter(lifeCyclerSubject);
    /**
     * Shared by every load request; onCreate sets page 1 and size 1000, so a single request asks
     * for the whole recent list.
     */
    ShelfRequestParams mParams = new ShelfRequestParams();
    private LoadingDialog mLoadingDialog;

    private BookShelfAdapter mAdapter;
    private BookShelfOtherModelAdapter mOtherModelAdapter;
    /**
     * Passed to both adapters' constructors; holds the loaded books plus the "+" and "empty"
     * placeholder entries managed by wrapBookList and notifyDataSetChanged.
     */
    private List<BookInfo> mBookInfos = new ArrayList<>();
    /**
     * Number of entries currently selected in edit mode; processDelBooks refuses to run while it
     * is zero.
     */
    private int mCheckCount;
    /**
     * Entries flagged is_updated in the last load, decremented as UPDATE_BOOK_STATUS events clear
     * flags.
     */
    private int mUpdateBookCount;
    GridDivider mGridDivider;

    /**
     * True only when onActivityCreated finds the stored badge date equal to the current day key;
     * while false, updateAppCount forces the badge to zero.
     */
    private boolean mIsUpdateBadge = false;
    /**
     * Until updateChangeModel runs it holds the saved preference that picks the layout to build;
     * afterwards true means the grid adapter is active and false the horizontal one.
     */
    private boolean mIsSmallModel = true;
    /**
     * Set once initView finishes; getIsDefaultModel compares it with the layout flag.
     */
    private boolean mIsInit = false;

    private Activity mActivity;
    /**
     * Index in mBookInfos whose title the horizontal strip shows; getCurrentPosition turns it into
     * a page label.
     */
    private int mCurrentPosition = 1;

    BookShelfTitleLayout titleLayoutOne, titleLayoutTwo;
    private BookShelfTitleLayout tempLayout;
    /**
     * Cached screen width; scrollCallback subtracts it from the scroll offset to place the title
     * strip.
     */
    private int mScreenWidth = 0;

    /**
     * Attaches the presenter, fixes the request paging and subscribes to EventBus and, when the
     * router provides it, IMessageService; onDestroy undoes both subscriptions.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mShelfPresenter.attachView(this);
        mParams.page = 1;
        mParams.num = 1000;
        EventBus.getDefault().register(this);
        if (ARouter.getInstance().navigation(IMessageService.class) != null) {
            ARouter.getInstance().navigation(IMessageService.class).register(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Binds every view by id before initView runs, since initView and the layout code it calls use
     * them.
     */
    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shelf_layout, null);
        title_layout = view.findViewById(R.id.title_layout);
        mRecylerView = view.findViewById(R.id.recyler_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        no_data = view.findViewById(R.id.no_data);
        mShelfDelBtn = view.findViewById(R.id.shelf_del_btn);
        initView();
        return view;
    }

    /**
     * Restores the saved layout flag, and updateChangeModel then builds that layout and flips the
     * flag. On first creation mBookInfos is still empty, so the scrollCallback calls made inside
     * updateChangeModel return before touching the title views created below.
     */
    private void initView() {
        mIsSmallModel = MMKVUserManager.getInstance().getShelfShowModel("recent_read");
        updateChangeModel();
        SwipeRefreshHelper.init(mSwipeRefresh, () -> loadShelfInfo(false));
        mEmptyLayout.setRetryListener(this);
        no_data.setOnClickListener(view -> ARouterUtils.toActivity("/home/page", "tab_index", "0"));
        mShelfDelBtn.setOnClickListener(v -> processDelBooks());
        mIsInit = true;

        // Two titles, each set to screen width below, sit side by side in title_layout, so
        // shifting its left margin slides from one title to the next.
        titleLayoutOne = new BookShelfTitleLayout(mActivity);
        titleLayoutTwo = new BookShelfTitleLayout(mActivity);
        title_layout.addView(titleLayoutOne);
        title_layout.addView(titleLayoutTwo);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayoutOne.getLayoutParams();
        layoutParams.width = DisplayUtils.getScreenWidth(mActivity);
        titleLayoutOne.setLayoutParams(layoutParams);
        titleLayoutTwo.setLayoutParams(layoutParams);

        mScreenWidth = DisplayUtils.getScreenWidth(mActivity);

        mRecylerView.setNestedScrollingEnabled(true);
    }

    /**
     * Dispatches ShelfEvent codes on the main thread: select all, cancel all, reload, finish a
     * delete, or clear one book's update flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfEvent(ShelfEvent shelfEvent) {
        if (shelfEvent.code == ShelfEvent.SELECT_ALL) {
            processSelectAll();
        } else if (shelfEvent.code == ShelfEvent.CANCEL_ALL) {
            processCancelAll();
        } else if (shelfEvent.code == ShelfEvent.REFRESH_RECENT) { // 刷新书籍状态
            mShelfPresenter.getRecentInfos(mParams);
        } else if (shelfEvent.code == ShelfEvent.DELETE_RECENT_BOOK) {
            // A delete has finished: close the dialog opened by processDelBooks, leave edit mode
            // and reload the list.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            processCancelAll();
            mShelfPresenter.getRecentInfos(mParams);
        } else if (shelfEvent.code == ShelfEvent.UPDATE_BOOK_STATUS) {
            // For this code obj carries the id of the book whose update flag is cleared.
            String id = (String) shelfEvent.obj;
            for (int i = 0; i < mBookInfos.size(); i++) {
                if (TextUtils.equals(id, mBookInfos.get(i).book_id)) {
                    // The flag is read before clearing it so the counter drops only for a book
                    // that really was flagged.
                    boolean wasUpdated = mBookInfos.get(i).is_updated;
                    mBookInfos.get(i).is_updated = false;
                    notifyDataSetChanged();
                    // Only the first matching book is cleared, and the count is decremented once
                    // if that book was marked as updated.
                    if (wasUpdated) {
                        mUpdateBookCount--;
                    }
                    break;
                }
            }
            // Clamped so a counter below zero reports 0 to the badge.
            updateAppCount(mUpdateBookCount >= 0 ? mUpdateBookCount : 0);
        }
    }

    /**
     * After a login, leaves any edit mode, reloads the list and asks ConfigService, when present,
     * to re-check its red point.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent loginEvent) {
        processCancelAll();
        loadShelfInfo(true);
        if (ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).checkRedPoint();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgressEvent(DownloadProgressEvent downloadProgressEvent) {
        // Only a finished download group triggers a redraw, not every progress update.
        if (downloadProgressEvent.isGroupFinish) {
            notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteDownLoadEvent(DeleteDownLoadEvent event) {
        notifyDataSetChanged();
    }

    /**
     * Requests the recent list with the shared mParams; the presenter replies through showContent
     * or showError.
     */
    private void loadShelfInfo(boolean showLoading) {
        mShelfPresenter.getRecentInfos(mParams);
    }

    /**
     * Starts the first load and decides whether this instance may show a non-zero badge.
     */
    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadShelfInfo(true);
        String lastDate = SettingManager.getInstance().getBadgeDate();
        Calendar calendar = Calendar.getInstance();
        // Day key is the year followed by the day of year padded to three digits, e.g. day 45
        // becomes "045" after the year, so keys of different days differ.
        String currDate = String.valueOf(calendar.get(Calendar.YEAR)) + String.format("%1$03d", calendar.get(Calendar.DAY_OF_YEAR));
        // The first creation on a new day stores the key and keeps badges off for this instance; a
        // later creation on the same day turns them on.
        if (!TextUtils.equals(lastDate, currDate)) {
            mIsUpdateBadge = false;
            SettingManager.getInstance().saveBadgeDate(currDate);
        } else {
            mIsUpdateBadge = true;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * With badges off the count becomes 0 and every entry's is_updated flag is cleared; otherwise
     * the given count is used. Xiaomi devices get it through setXiaomiBadgeNumber, all others
     * through BadgeNumberManager.
     */
    private void updateAppCount(int updateBook) {
        if (!mIsUpdateBadge) {
            updateBook = 0;
            for (int i = 0; i < mBookInfos.size(); i++) {
                mBookInfos.get(i).is_updated = false;
            }
        }
        // The manufacturer check ignores case, so "XIAOMI" and "xiaomi" both take the notification
        // path.
        if (!(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))) {
            BadgeNumberManager.from(mContext).setBadgeNumber(updateBook);
        } else {
            setXiaomiBadgeNumber(updateBook);
        }
    }

    //设置小米角标
    private void setXiaomiBadgeNumber(int count) {
        // Posts nothing without an activity or with a count of zero or less, so a zero count sent
        // here changes nothing.
        if (mActivity == null || count <= 0) {
            return;
        }
        NotificationManager localNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent localIntent = new Intent();
        localIntent.setPackage(mActivity.getPackageName());
        // The notification's tap intent is restricted to this package and opens the URI built from
        // the base_jump_url and main string resources.
        localIntent.setData(Uri
                .parse(mActivity.getResources().getString(
                        R.string.base_jump_url)
                        + mActivity.getResources().getString(
                        R.string.main)));
        // 构造一个PendingIntent对象，把它发送给通知管理
        PendingIntent localPendingIntent = PendingIntent.getActivity(mActivity,
                0, localIntent, 0);
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("书籍有更新了").setTicker("ticker")
                .setAutoCancel(true).setContentIntent(localPendingIntent)
                .build();

        // BadgeNumberManagerXiaoMi attaches the count to the notification itself, which is why a
        // notification must be built at all.
        BadgeNumberManagerXiaoMi.setBadgeNumber(notification, count);
        if (count > 0) {
            // The fixed id 1000 makes each new count replace the earlier notification instead of
            // adding another.
            localNotificationManager.notify(1000, notification);
        }
    }

    /**
     * Replaces the list with the loaded data, wraps it with placeholders, refreshes the active
     * adapter and recounts updated entries for the badge; e.g. three books with two flagged give a
     * badge of 2. No data resets the counter, sends 0 and shows the empty view.
     */
    @Override
    public void showContent(List<BookInfo> data) {
        // Cleared first so a reload never keeps entries from the previous load.
        mBookInfos.clear();
        // Ends the pull-to-refresh indicator for whichever adapter is active.
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mIsSmallModel ? mAdapter : mOtherModelAdapter);
        if (!Utils.isEmptyList(data)) {
            mBookInfos.addAll(data);
            wrapBookList();
            notifyDataSetChanged();
            mUpdateBookCount = 0;
            for (int i = 0; i < mBookInfos.size(); i++) {
                if (mBookInfos.get(i).is_updated) {
                    mUpdateBookCount++;
                }
            }
            updateAppCount(mUpdateBookCount);
        } else {
            mUpdateBookCount = 0;
            updateAppCount(0);
            showEmpty();
        }
    }

    /**
     * Switches EmptyLayout to status 2 and hides the list, title and no-data views only when at
     * most one entry is loaded; a list already showing books is left as it is.
     */
    @Override
    public void showError(int code, String msg) {
        if (mBookInfos.size() <= 1) {
            mEmptyLayout.setEmptyStatus(2);
            DisplayUtils.gone(mRecylerView, title_layout, no_data);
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
     * Deletes the selected entries through the presenter, after checking that a network is
     * available and at least one entry is selected.
     */
    private void processDelBooks() {
        if (!NetUtils.isNetworkAvailable(mActivity)) {
            ToastUtil.showMessage(mActivity, getString(R.string.standard_net_tip));
            return;
        }

        if (mCheckCount == 0) {
            ToastUtil.showMessage("请选择要删除的书本");
            return;
        }

        // The dialog stays open until the DELETE_RECENT_BOOK event reaches handleShelfEvent,
        // unless nothing eligible is found below.
        mLoadingDialog = new LoadingDialog(mActivity, "加载中");
        mLoadingDialog.show();

        StringBuilder bookIds = new StringBuilder();
        StringBuilder bookSources = new StringBuilder();
        // Walks from the end, so ids come out in reverse list order; only selected entries that
        // isInvalidBook rejects are sent, and a blank source is sent as "0". E.g. selected "a"
        // (source empty) before "b" (source "3") gives "b,a" and "3,0".
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            BookInfo bookInfo = mBookInfos.get(i);
            if (!BookShelfAdapter.isInvalidBook(bookInfo.book_id) && bookInfo.is_selected) {
                bookIds.append(bookInfo.book_id).append(",");
                bookSources.append(TextUtils.isEmpty(bookInfo.book_source) ? "0" : bookInfo.book_source).append(",");
            }
        }
        // No eligible entry was selected, so the dialog is closed and no request is made.
        if (bookIds.length() == 0) {
            mLoadingDialog.dismiss();
            return;
        }

        // Both strings drop their trailing comma; the ids and sources stay in matching order.
        StringBuilder toDel = new StringBuilder(bookIds.substring(0, bookIds.length() - 1));
        StringBuilder toSource = new StringBuilder(bookSources.substring(0, bookSources.length() - 1));
        mShelfPresenter.deleteRecentBook(toDel.toString(), toSource.toString());
    }

    /**
     * Normalises placeholders: it removes every "empty" entry, notes whether a "+" exists, appends
     * "+" if none and inserts one "empty" at the front. E.g. [A, B] becomes [empty, A, B, +], and
     * a second call leaves that unchanged.
     */
    public void wrapBookList() {
        if (mBookInfos == null) {
            mBookInfos = new ArrayList<>();
        }
        boolean hasAdd = false;
        // Scanning backwards lets removals happen without shifting indexes not yet visited.
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            if ("+".equals(mBookInfos.get(i).book_id)) {
                hasAdd = true;
            }
            if ("empty".equals(mBookInfos.get(i).book_id)) {
                mBookInfos.remove(i);
            }
        }
        if (!hasAdd) {
            mBookInfos.add(mBookInfos.size(), BookInfo.getShelfAdd());
        }
        mBookInfos.add(0, BookInfo.getEmptyBook());
    }

    /**
     * The empty layout's retry simply repeats the normal load.
     */
    @Override
    public void onRetry() {
        loadShelfInfo(true);
    }

    /**
     * Acts only while the active adapter is in edit mode; every entry that isInvalidBook rejects
     * becomes selected and the count becomes their number, e.g. four books make the button read 4.
     */
    private void processSelectAll() {
        if (mIsSmallModel && mAdapter.isEditable() || !mIsSmallModel && mOtherModelAdapter.isEditable()) {
            int index = 0;
            for (BookInfo bookInfo : mBookInfos) {
                if (!BookShelfAdapter.isInvalidBook(bookInfo.book_id)) {
                    bookInfo.is_selected = true;
                    index++;
                }
            }
            mCheckCount = index;
            showDelInfo();
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing outside edit mode, so login and delete events can call it at any time.
     * Otherwise it notifies listeners, deselects all, resets the count, turns editing off,
     * re-wraps the list, hides the delete button and re-enables pull-to-refresh.
     */
    private void processCancelAll() {
        if (mIsSmallModel && mAdapter.isEditable() || !mIsSmallModel && mOtherModelAdapter.isEditable()) {
            cancelEditMode();
            for (BookInfo bookInfo : mBookInfos) {
                if (!BookShelfAdapter.isInvalidBook(bookInfo.book_id)) {
                    bookInfo.is_selected = false;
                }
            }
            mCheckCount = 0;
            showDelInfo();
            if (mIsSmallModel) {
                mAdapter.setEditable(false);
            } else {
                mOtherModelAdapter.setEditable(false);
            }
            // Re-wrapping restores the placeholders; notifyDataSetChanged then strips the leading
            // "empty" again in grid mode.
            wrapBookList();
            notifyDataSetChanged();
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_out);
            mShelfDelBtn.startAnimation(animation);
            DisplayUtils.gone(mShelfDelBtn);
            // Undoes the disable done in onItemLongClick when edit mode began.
            mSwipeRefresh.setEnabled(true);
        }
    }

    /**
     * Moves the selected count by one for each toggle and updates the delete button label to
     * match.
     */
    private void processCheck(boolean isCheck) {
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
     * Posts ShelfModelEvent(2, true) and, when the host activity implements IShelfInterface, tells
     * it editing started; cancelEditMode sends the same pair with false.
     */
    public void showEditMode() {
        EventBus.getDefault().post(new ShelfModelEvent(2, true));
        if (mActivity != null && mActivity instanceof IShelfInterface) {
            ((IShelfInterface) mActivity).setEditable(true, true);
        }
    }

    public void cancelEditMode() {
        EventBus.getDefault().post(new ShelfModelEvent(2, false));
        if (mActivity != null && mActivity instanceof IShelfInterface) {
            ((IShelfInterface) mActivity).setEditable(true, false);
        }
    }

    /**
     * Any message from IMessageService leads to saveTabDot(2, 0).
     */
    @Override
    public void diposeMessage(MessageBean messageBean) {
        SettingManager.getInstance().saveTabDot(2, 0);
    }

    //条目点击事件，小模式条目多选
    @Override
    public void onItemClick(View view, int position) {
        // Ignores positions past the list end. In edit mode a tap toggles selection; otherwise "+"
        // opens the home page at tab 0, "empty" does nothing and any other entry opens the reader.
        if (position >= mBookInfos.size()) {
            return;
        }
        BookInfo linkInfo = mBookInfos.get(position);
        // Selection toggles when either adapter exists and is editable, not only the active one.
        if (!BookShelfAdapter.isInvalidBook(linkInfo.book_id) && ((mAdapter != null && mAdapter.isEditable()) || (mOtherModelAdapter != null && mOtherModelAdapter.isEditable()))) {
            linkInfo.is_selected = !linkInfo.is_selected;
            processCheck(linkInfo.is_selected);
            if (mIsSmallModel) {
                mAdapter.notifyItemChanged(position);
            } else{
                // Horizontal mode updates the clicked item's views directly rather than rebinding:
                // checkbox_select is hidden while selected and the checkbox shows the new state.
                view.findViewById(R.id.checkbox_select).setVisibility(linkInfo.is_selected ? View.GONE :View.VISIBLE);
                ((CheckBox)view.findViewById(R.id.checkbox)).setChecked(linkInfo.is_selected);
            }
        } else if (position < mBookInfos.size()) {
            if ("+".equals(linkInfo.book_id)) {
                ARouterUtils.toActivity("/home/page", "tab_index", "0");
                return;
            } else if ("empty".equals(linkInfo.book_id)) {
                return;
            }
            // A blank book_source is sent to the reader as "0", the same rule processDelBooks
            // uses.
            ReaderInputParams readerInputParams = new ReaderInputParams();
            readerInputParams.book_id = linkInfo.book_id;
            readerInputParams.order = linkInfo.c_order;
            readerInputParams.book_source = TextUtils.isEmpty(linkInfo.book_source) ? "0" : linkInfo.book_source;
            // A book with saved reading progress resumes at its stored chapter; otherwise the
            // entry's c_order is used.
            if (SettingManager.getInstance().isReadBook(linkInfo.book_id)) {
                readerInputParams.order = String.valueOf(SettingManager.getInstance().getCurReadProgress(linkInfo.book_id).chapter);
            }
            ReaderJumpConfig.startReaderActivity(getActivity(), readerInputParams);
        }
    }

    /**
     * Returns true for every position in range and false only past the end of the list.
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        // Long presses during edit mode are consumed without effect.
        if ((mIsSmallModel && mAdapter.isEditable()) || (!mIsSmallModel && mOtherModelAdapter.isEditable())) {
            return true;
        }
        if (position < mBookInfos.size()) {
            BookInfo linkInfo = mBookInfos.get(position);
            // An entry that isInvalidBook accepts cannot start edit mode.
            if (BookShelfAdapter.isInvalidBook(linkInfo.book_id)) {
                return true;
            }
            showEditMode();
            if (mIsSmallModel) {
                mAdapter.setEditable(true);
            } else {
                mOtherModelAdapter.setEditable(true);
            }
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);
            mShelfDelBtn.startAnimation(animation);
            DisplayUtils.visible(mShelfDelBtn);
            showDelInfo();
            // Pull-to-refresh is off while selecting, since a reload would go through showContent
            // and clear the list being selected from.
            mSwipeRefresh.setEnabled(false);
            return true;
        }
        return false;
    }

    /**
     * Saves the current flag, builds the layout it selects, flips the flag, refreshes and posts
     * ShelfModelEvent(3) with the new flag, so each call toggles layouts. Each adapter is created
     * once, on first need.
     */
    public void updateChangeModel() {
        MMKVUserManager.getInstance().saveShelfShowModel("recent_read", mIsSmallModel);
        if (mIsSmallModel) { // 非多列模式
            if (mOtherModelAdapter == null && mActivity != null) {
                mOtherModelAdapter = new BookShelfOtherModelAdapter(mActivity, mBookInfos);
                mRecylerView.setScrollCallback(this);
                mOtherModelAdapter.setOnItemClickListener(this);
                mOtherModelAdapter.setOnItemLongClickListener(this);
            }
            // More than one entry means books beyond a placeholder are loaded, so the title strip
            // is worth showing.
            if (mBookInfos.size() > 1) {
                DisplayUtils.visible(title_layout);
            }
            // Removing the grid divider keeps it off the horizontal list; the grid branch adds it
            // back, so at most one copy is attached.
            if (mGridDivider != null)
                mRecylerView.removeItemDecoration(mGridDivider);
            RecyclerViewHelper.initRecyclerViewH(mActivity, mRecylerView, mOtherModelAdapter);
            ViewGroup.LayoutParams layoutParams = mRecylerView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mRecylerView.setLayoutParams(layoutParams);
            mRecylerView.setPadding(0, 0, 0, 0);
            // Horizontal mode restarts at position 1, and scrollCallback with the screen width
            // sets the title margin to zero.
            mCurrentPosition = 1;
            scrollCallback(0, mScreenWidth);
        } else { // 多列模式
            if (mAdapter == null && mActivity != null) {
                mAdapter = new BookShelfAdapter(mActivity, mBookInfos);
                mAdapter.setOnItemClickListener(this);
                mAdapter.setOnItemLongClickListener(this);
                // The divider is created together with the grid adapter, so it exists whenever the
                // grid branch adds it.
                mGridDivider = new GridDivider(0, 0, MAX_COLUMN, true);
            }
            mRecylerView.addItemDecoration(mGridDivider);
            RecyclerViewHelper.initRecyclerViewG(mActivity, mRecylerView, mAdapter, MAX_COLUMN);
            // Resets the horizontal offset the custom list kept from horizontal mode.
            mRecylerView.reSetOffsetX(0);
            ViewGroup.LayoutParams layoutParams = mRecylerView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mRecylerView.setLayoutParams(layoutParams);
            mRecylerView.setPadding(0, 0, 0, 80);
            DisplayUtils.gone(title_layout);
        }
        // Flipped only after the layout is built, so the notify below uses the new mode.
        mIsSmallModel = !mIsSmallModel;
        notifyDataSetChanged();
        EventBus.getDefault().post(new ShelfModelEvent(3, mIsSmallModel));
    }

    /**
     * Compares the init flag with the layout flag; after initView has run it is true exactly when
     * the grid adapter is active.
     */
    public boolean getIsDefaultModel() {
        return mIsInit == mIsSmallModel;
    }

    /**
     * Page label for horizontal mode: current position over the entry count minus the two
     * placeholders, with position 0 shown as 1; e.g. seven entries at position 3 give "3/5". Grid
     * mode, or two or fewer entries, gives "".
     */
    public String getCurrentPosition() {
        return (!mIsSmallModel && mBookInfos.size() > 2) ? (mCurrentPosition == 0 ? 1 : mCurrentPosition) + "/" + (mBookInfos.size() - 2) : "";
    }

    @Override
    public void switchTab(int index) {
    }

    /**
     * Removes the EventBus and message service subscriptions made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (ARouter.getInstance().navigation(IMessageService.class) != null) {
            ARouter.getInstance().navigation(IMessageService.class).unregister(this);
        }
    }

    /**
     * Called with an item position and offset; out-of-range positions are ignored. The title strip
     * moves to a left margin of offsetX minus screen width, e.g. width 1080 and offset 540 give
     * -540, halfway from the first title to the second.
     */
    @Override
    public void scrollCallback(int position, int offsetX) {
        if (position <= -1 || position >= mBookInfos.size()) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title_layout.getLayoutParams();
        Log.d("offsetX", "" + (offsetX - DisplayUtils.getScreenWidth(mActivity)));
        layoutParams.setMargins(offsetX - mScreenWidth, 0, 0, 0);
        title_layout.setLayoutParams(layoutParams);
        titleLayoutOne.refresh(mBookInfos.get(position));
        if (position + 1 < mBookInfos.size()) {
            titleLayoutTwo.refresh(mBookInfos.get(position + 1));
            // The titles show the entries at position and position + 1; only the current entry
            // keeps margin_top 1, and its neighbours are reset to 0.
            mBookInfos.get(position + 1).margin_top = 0;
        }
        // At position 0 the previous index falls back to 0, and the next line then sets that same
        // entry to 1.
        mBookInfos.get(position > 0 ? position - 1 : 0).margin_top = 0;
        mBookInfos.get(position).margin_top = 1;
        mCurrentPosition = position;
        // ShelfModelEvent(4) lets listeners refresh the page label from getCurrentPosition.
        EventBus.getDefault().post(new ShelfModelEvent(4, false));
    }

    /**
     * Grid mode drops a leading "empty" entry; horizontal mode makes sure one leads the list,
     * re-runs scroll handling 100 ms later when there are more than two entries and re-aligns the
     * title strip. Both paths finish with showEmpty.
     */
    private void notifyDataSetChanged() {
        if (mIsSmallModel) { // 多列模式
            if (mBookInfos.size() > 0 && TextUtils.equals("empty", mBookInfos.get(0).book_id)) {
                mBookInfos.remove(0);
            }
            mAdapter.notifyDataSetChanged();
        } else { // 非多列模式
            // An empty list gets no placeholder here, so it stays empty.
            if (mBookInfos.size() > 0 && !TextUtils.equals("empty", mBookInfos.get(0).book_id)) {
                mBookInfos.add(0, BookInfo.getEmptyBook());
            }
            mOtherModelAdapter.notifyDataSetChanged();
            // Two or fewer entries are only placeholders, so there is nothing to scroll.
            if (mBookInfos.size() > 2) {
                UITaskRunner.getHandler().postDelayed(() -> mRecylerView.onScrolled(0, 0), 100);
            }
            scrollCallback(mCurrentPosition, mScreenWidth);
        }
        showEmpty();
    }

    /**
     * The thresholds count placeholders: in grid mode one entry is only "+", and in horizontal
     * mode two are "empty" and "+", so neither has a book to show.
     */
    private void showEmpty() {
        // 小模式判断大于1，非小模式判断大于2
        if (mBookInfos.size() <= (mIsSmallModel ? 1 : 2)) {
            DisplayUtils.visible(no_data);
            DisplayUtils.gone(mRecylerView, title_layout);
            mEmptyLayout.hide();
            EventBus.getDefault().post(new ShelfModelEvent(4, false));
        } else {
            DisplayUtils.visible(mRecylerView);
            DisplayUtils.gone(no_data);
            title_layout.setVisibility(mIsSmallModel ? View.GONE : View.VISIBLE);
        }
    }
}
