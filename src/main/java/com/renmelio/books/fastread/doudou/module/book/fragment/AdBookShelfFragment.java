/*
 * Shows the user's book shelf either as a grid of MAX_COLUMN columns or as a horizontal one-row
 * list with a details panel for the current book, and lets the user select and delete books in an
 * edit mode. ShelfPresenter loads the shelf and reports back through showContent, showError,
 * showLoading and dismissLoading. The books are kept in mBookInfos, which both adapters render,
 * and shelf events save it through SettingManager after they change it. EventBus shelf events,
 * keyed by an integer code, drive select-all, cancel, deletion results, additions and clearing of
 * update flags, while login and download events reload or redraw the list. The count of updated
 * books goes to the launcher badge, through a notification on Xiaomi devices.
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
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dl7.recycler.divider.GridDivider;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.dl7.recycler.listener.OnRecyclerViewItemLongClickListener;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.activity.ShelfActivity;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookShelfAdapter;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookShelfOtherModelAdapter;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.presenter.ShelfPresenter;
import com.renmelio.books.fastread.doudou.module.book.presenter.ShelfView;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.badge.BadgeNumberManager;
import com.renmelio.common.fastread.doudou.common.badge.BadgeNumberManagerXiaoMi;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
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
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.common.fastread.doudou.common.view.IScrollCallback;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.common.fastread.doudou.common.view.TempRecyclerView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/book/shelf_book_shelf_fragment")
public class AdBookShelfFragment extends BaseFragment implements
        ShelfView, OnRecyclerViewItemClickListener, OnRecyclerViewItemLongClickListener
        , EmptyLayout.OnRetryListener, IDisposeMessage, ISwitchTab, IScrollCallback {
    /**
     * Column count for the grid layout and its divider; the horizontal layout's long-click handler
     * also uses it to decide whether the current item sits among the last few entries.
     */
    public static final int MAX_COLUMN = 3;

    FrameLayout mAdContainer;
    TempRecyclerView mRecylerView;
    EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;
    LinearLayout big_model_book_info;
    TextView book_title;
    TextView book_read_chapter;
    TextView book_reading_count;
    TextView book_introduction;
    TextView no_data;
    TextView mShelfDelBtn;

    private Activity mActivity;
    /**
     * Number of books selected in edit mode: moved one step at a time by processCheck, set to the
     * full valid count by select-all and reset to 0 on cancel. processDelBooks refuses to run
     * while it is 0.
     */
    private int mCheckCount;
    private LoadingDialog mLoadingDialog;
    GridDivider mGridDivider;
    /**
     * Attached to this fragment in onCreate; its load results come back through the ShelfView
     * callbacks of this class.
     */
    private ShelfPresenter mShelfPresenter = new ShelfPresenter(lifeCyclerSubject);
    private BookPresenter mBookPresenter = new BookPresenter(lifeCyclerSubject);
    private BookShelfAdapter mAdapter;
    private BookShelfOtherModelAdapter mOtherModelAdapter;
    /**
     * Count of books flagged is_updated, recomputed in showContent and lowered by shelf event code
     * 6 when a flagged book is cleared; it is clamped at 0 before it reaches the badge.
     */
    private int mUpdateBookCount;
    /**
     * Shelf entries in display order, followed by the entry that wrapBookList keeps at the end;
     * that is why size() <= 1 is treated as an empty shelf and size() - 1 as the book count.
     * showContent clears and refills it in place.
     */
    private List<BookInfo> mBookInfos = new ArrayList<>();

    /**
     * True only when the stored badge date already equals today's key (see onActivityCreated);
     * while false, updateAppCount forces the badge to 0 and clears every is_updated flag.
     */
    private boolean mIsUpdateBadge = false;
    /**
     * updateChangeModel builds a layout and then flips this flag, so true means the grid with
     * mAdapter is showing and false means the horizontal list with mOtherModelAdapter and the
     * details panel.
     */
    private boolean mIsSmallModel = true;
    /**
     * Set at the end of initView; getIsDefaultModel compares it with mIsSmallModel.
     */
    private boolean mIsInit = false;
    /**
     * Index last reported by scrollCallback in the horizontal layout; -1 means none, and it is
     * reset to -1 each time that layout is built.
     */
    private int mCurrentPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Attached before the view exists so the presenter can call back once onActivityCreated
        // starts the first load.
        mShelfPresenter.attachView(this);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root;
        root = inflater.inflate(R.layout.fragment_shelf_layout, null);
        mAdContainer = (FrameLayout) root.findViewById(R.id.adContainer);
        mRecylerView = (TempRecyclerView) root.findViewById(R.id.recyler_view);
        mEmptyLayout = (EmptyLayout) root.findViewById(R.id.empty_layout);
        mSwipeRefresh = (TwinklingRefreshLayout) root.findViewById(R.id.swipe_refresh);
        big_model_book_info = (LinearLayout) root.findViewById(R.id.big_model_book_info);
        book_title = (TextView) root.findViewById(R.id.book_title);
        book_read_chapter = (TextView) root.findViewById(R.id.book_read_chapter);
        book_reading_count = (TextView) root.findViewById(R.id.book_reading_count);
        book_introduction = (TextView) root.findViewById(R.id.book_introduction);
        no_data = (TextView) root.findViewById(R.id.no_data);
        mShelfDelBtn = (TextView) root.findViewById(R.id.shelf_del_btn);
        initView();
        // Registered here with each new view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        // The service is looked up through ARouter and may be absent, so registration for
        // diposeMessage happens only when an instance is returned.
        if (ARouter.getInstance().navigation(IMessageService.class) != null) {
            ARouter.getInstance().navigation(IMessageService.class).register(this);
        }
        return root;
    }

    private void initView() {
        // The stored value is the flag as it stood before the last flip, so passing it through
        // updateChangeModel rebuilds the layout the user left and flips the flag to match it.
        mIsSmallModel = MMKVUserManager.getInstance().getShelfShowModel("my_shelf");
        updateChangeModel();
        // Pull-to-refresh reloads without the full-screen loading state.
        SwipeRefreshHelper.init(mSwipeRefresh, () -> loadShelfInfo(false));
        mEmptyLayout.setRetryListener(this);
        // The empty-shelf text sends the user to the home page and closes the hosting activity.
        no_data.setOnClickListener(v -> {
            ARouterUtils.toActivity("/home/page");
            getActivity().finish();
        });
        mShelfDelBtn.setOnClickListener(v -> processDelBooks());
        mIsInit = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Dispatches shelf events on the main thread by their integer code; codes not handled below
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfEvent(ShelfEvent event) {
        if (event.code == 0) {
            processSelectAll();
        } else if (event.code == 1) {
            processCancelAll();
        } else if (event.code == 8) {
            // Code 8 jumps back to the last position; in the horizontal layout a 1-pixel
            // horizontal scroll follows the jump.
            mRecylerView.scrollToPosition(mCurrentPosition);
            if (!mIsSmallModel) {
                mRecylerView.smoothScrollBy(1, 0);
            }
        } else if (event.code == 11) {
            // Code 11 carries the list of deleted book ids: it closes the dialog opened by
            // processDelBooks, removes those ids from the list, leaves edit mode and saves the
            // shelf.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            List<String> ids = (List<String>) event.obj;
            for (String id : ids) {
                for (int i = 0; i < mBookInfos.size(); i++) {
                    if (TextUtils.equals(id, mBookInfos.get(i).book_id)) {
                        mBookInfos.remove(i);
                    }
                }
            }
            processCancelAll();
            notifyDataSetChanged();
            SettingManager.getInstance().saveShelfInfos(mBookInfos);
            // Refresh was turned off on entering edit mode; here it comes back unconditionally,
            // unlike processCancelAll, which checks the list's top offset first.
            mSwipeRefresh.setEnableRefresh(true);
        } else if (event.code == 9) {
            // Code 9 carries one BookInfo. An id already on the shelf ends the handler with no
            // change; otherwise the book goes first and wrapBookList checks the trailing entry
            // again.
            BookInfo book = (BookInfo) event.obj;
            for (BookInfo bookInfo : mBookInfos) {
                if (book.book_id.equals(bookInfo.book_id)) {
                    return;
                }
            }
            mBookInfos.add(0, book);
            wrapBookList();
            notifyDataSetChanged();
            SettingManager.getInstance().saveShelfInfos(mBookInfos);
        } else if (event.code == 5) {
            String bookId = (String) event.obj;
            // Code 5 hands a book id to BookPresenter to join the shelf; the list itself is not
            // changed here.
            mBookPresenter.joinBookShelf(bookId);
        } else if (event.code == 6) {
            // Code 6 clears one book's update flag. Example: with a count of 3 and the book
            // flagged, the badge gets 2; if the book is unflagged or not found, the badge gets 3
            // again.
            String bookId = (String) event.obj;
            for (int i = 0; i < mBookInfos.size(); i++) {
                if (TextUtils.equals(bookId, mBookInfos.get(i).book_id)) {
                    boolean wasUpdated = mBookInfos.get(i).is_updated;
                    mBookInfos.get(i).is_updated = false;
                    notifyDataSetChanged();
                    // The count is decremented only when a matching book marked as updated is
                    // found. The badge value is clamped so it never goes below 0.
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
        // After login, edit mode is dropped and the shelf reloads with the loading view;
        // ConfigService, when present, rechecks the red point.
        processCancelAll();
        loadShelfInfo(true);
        if (ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).checkRedPoint();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgressEvent(DownloadProgressEvent event) {
        // Only the end of a download group triggers a redraw; progress events in between are
        // ignored.
        if (event.isGroupFinish) {
            notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteDownLoadEvent(DeleteDownLoadEvent event) {
        // Any removed download redraws the adapter of the current layout.
        notifyDataSetChanged();
    }

    private void loadShelfInfo(boolean bShowLoadingView) {
        mShelfPresenter.getContentInfo(bShowLoadingView);
    }

    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after the view exists, with the loading view shown.
        loadShelfInfo(true);

        String date = SettingManager.getInstance().getBadgeDate();
        Calendar calendar = Calendar.getInstance();
        // The day key is the year followed by the day of the year zero-padded to three digits, so
        // day 45 gives the year then "045". The first call on a new day stores the key and leaves
        // badges off; later calls on the same day turn them on.
        String today = String.valueOf(calendar.get(Calendar.YEAR)) + String.format("%1$03d", calendar.get(Calendar.DAY_OF_YEAR));
        if (!TextUtils.equals(date, today)) {
            mIsUpdateBadge = false;
            SettingManager.getInstance().saveBadgeDate(today);
        } else {
            mIsUpdateBadge = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it the next onCreateView would
        // register the same instance twice, which EventBus rejects with an exception.
        EventBus.getDefault().unregister(this);
        if (ARouter.getInstance().navigation(IMessageService.class) != null) {
            ARouter.getInstance().navigation(IMessageService.class).unregister(this);
        }
        // The ad in mAdContainer is released with the view; onDestroy calls destroyAd again for
        // the same container.
        AdUtils.destroyAd(mAdContainer);
    }

    /**
     * Sends the update count to the launcher badge. While mIsUpdateBadge is false the count is
     * forced to 0 and every book's is_updated flag is cleared in memory. Manufacturer names are
     * compared ignoring case, and Xiaomi devices take the notification path.
     */
    private void updateAppCount(int count) {
        if (!mIsUpdateBadge) {
            count = 0;
            for (int i = 0; i < mBookInfos.size(); i++) {
                mBookInfos.get(i).is_updated = false;
            }
        }

        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            BadgeNumberManager.from(mContext).setBadgeNumber(count);
        } else {
            setXiaomiBadgeNumber(count);
        }
    }

    /**
     * The count is attached to a notification by BadgeNumberManagerXiaoMi and the notification is
     * posted. With no activity, or with a count of 0 or less, nothing happens and no posted
     * notification is cancelled.
     */
    private void setXiaomiBadgeNumber(int count) {
        if (mActivity == null) {
            return;
        }

        if (count > 0) {
            NotificationManager mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent();
            // The intent is limited to this app's package and opens the URI built from the
            // base_jump_url string followed by the main string.
            intent.setPackage(mActivity.getPackageName());
            Uri uri = Uri.parse(mActivity.getResources().getString(R.string.base_jump_url) + mActivity.getResources().getString(R.string.main));
            intent.setData(uri);
            PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity, 0, intent, 0);
            Notification mNotification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(mContext.getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("书籍有更新了")
                    .setTicker("ticker")
                    .setAutoCancel(true)
                    .setContentIntent(mPendingIntent)
                    .build();
            BadgeNumberManagerXiaoMi.setBadgeNumber(mNotification, count);

            if (count > 0) {
                // A fixed id of 1000 means each post replaces the previous shelf notification
                // instead of adding another.
                mNotifyManager.notify(1000, mNotification);
            }
        }
    }

    /**
     * Replaces the list with the loaded books, restores the trailing entry, redraws, then counts
     * the books flagged is_updated for the badge. Example: 5 books with 2 flagged give a count of
     * 2.
     */
    @Override
    public void showContent(List<BookInfo> bookInfos) {
        DisplayUtils.visible(mRecylerView);
        // Ends the refresh on whichever adapter the current layout uses.
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mIsSmallModel ? mAdapter : mOtherModelAdapter);
        mBookInfos.clear();
        mBookInfos.addAll(bookInfos);
        wrapBookList();
        notifyDataSetChanged();
        mUpdateBookCount = 0;
        for (int i = 0; i < mBookInfos.size(); i++) {
            if (mBookInfos.get(i).is_updated) {
                mUpdateBookCount++;
            }
        }
        updateAppCount(mUpdateBookCount);
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    /**
     * A failed load keeps the shown shelf when books are already listed; only an effectively empty
     * list (size <= 1) switches the empty layout to status 2 and hides the list, the details panel
     * and the no-data text.
     */
    @Override
    public void showError(int errorCode, String msg) {
        if (mBookInfos.size() <= 1) {
            mEmptyLayout.setEmptyStatus(2);
            DisplayUtils.gone(mRecylerView, big_model_book_info, no_data);
        }
    }

    /**
     * showLoading and dismissLoading only toggle the empty layout; the message text is not used.
     */
    @Override
    public void showLoading(String msg) {
        mEmptyLayout.setEmptyStatus(1);
    }

    @Override
    public void dismissLoading() {
        mEmptyLayout.hide();
    }

    /**
     * Deletes the selected books through BookPresenter. It needs a network and at least one
     * checked book; either failure shows a toast and returns before the dialog opens.
     */
    private void processDelBooks() {
        if (!NetUtils.isNetworkAvailable(mActivity)) {
            ToastUtil.showMessage(getString(R.string.standard_net_tip));
            return;
        }
        if (mCheckCount == 0) {
            ToastUtil.showMessage("请选择要删除的书本");
            return;
        }
        mLoadingDialog = new LoadingDialog(mActivity, "加载中");
        mLoadingDialog.show();
        StringBuilder delBookIds = new StringBuilder();
        // The walk runs from the end, so ids come out in reverse list order: selected books a then
        // b give "b,a," and, once the trailing comma is cut, "b,a". Entries that isInvalidBook
        // rejects are never sent.
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            BookInfo book = mBookInfos.get(i);
            if (!BookShelfAdapter.isInvalidBook(book.book_id)) {
                if (book.is_selected) {
                    delBookIds.append(book.book_id).append(",");
                }
            }
        }
        // With nothing to delete the dialog is dismissed here. It is otherwise dismissed by the
        // shelf event with code 11.
        if (delBookIds.length() == 0) {
            mLoadingDialog.dismiss();
            return;
        }
        delBookIds = new StringBuilder(delBookIds.substring(0, delBookIds.length() - 1));
        mBookPresenter.delFromBookShelf(delBookIds.toString());
    }

    /**
     * Scanning from the end, entries with id "empty" are removed until an entry with id "+" is
     * found; the scan stops there, so earlier entries stay as they are. If no "+" entry turns up,
     * BookInfo.getShelfAdd() is appended at the end.
     */
    public void wrapBookList() {
        if (mBookInfos == null) {
            mBookInfos = new ArrayList<>();
        }
        boolean hasBtn = false;
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            if ("+".equals(mBookInfos.get(i).book_id)) {
                hasBtn = true;
                break;
            } else if ("empty".equals(mBookInfos.get(i).book_id)){
                mBookInfos.remove(i);
            }
        }
        if (!hasBtn) {
            mBookInfos.add(mBookInfos.size(), BookInfo.getShelfAdd());
        }
    }

    @Override
    public void onRetry() {
        loadShelfInfo(true);
    }


    /**
     * Acts only in edit mode of the current layout: it selects every valid book and sets
     * mCheckCount to the number of valid books, then updates the delete label.
     */
    private void processSelectAll() {
        if ((mIsSmallModel && mAdapter.isEditable()) || !mIsSmallModel && mOtherModelAdapter.isEditable()) {
            int count = 0;
            for (BookInfo book : mBookInfos) {
                if (!BookShelfAdapter.isInvalidBook(book.book_id)) {
                    book.is_selected = true;
                    count++;
                }
            }
            mCheckCount = count;
            showDelInfo();
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing outside edit mode. Otherwise it tells the host to leave edit mode, clears every
     * valid selection, turns editing off on the current adapter and hides the delete button with
     * an animation.
     */
    private void processCancelAll() {
        if ((mIsSmallModel && mAdapter.isEditable()) || (!mIsSmallModel && mOtherModelAdapter.isEditable())) {
            cancelEditMode();
            for (BookInfo book : mBookInfos) {
                if (!BookShelfAdapter.isInvalidBook(book.book_id)) {
                    book.is_selected = false;
                }
            }
            mCheckCount = 0;
            showDelInfo();

            if (mIsSmallModel) {
                mAdapter.setEditable(false);
            } else {
                mOtherModelAdapter.setEditable(false);
                // In the horizontal layout a 1-pixel horizontal scroll is posted 15 ms later, the
                // same step taken on entering edit mode.
                UITaskRunner.getHandler().postDelayed(() -> mRecylerView.smoothScrollBy(1, 0), 15);
            }
            notifyDataSetChanged();
            wrapBookList();
            Animation animation2 = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_out);
            mShelfDelBtn.startAnimation(animation2);
            DisplayUtils.gone(mShelfDelBtn);
            // Pull-to-refresh comes back only when getRecyclerTopVertical returns 0 or more for
            // the list.
            if (SwipeRefreshHelper.getRecyclerTopVertical(mRecylerView) >= 0) {
                mSwipeRefresh.setEnableRefresh(true);
            }
        }
    }

    /**
     * Keeps mCheckCount in step with one toggle and refreshes the delete label.
     */
    private void processCheck(boolean isCheck) {
        if (isCheck) {
            mCheckCount++;
        } else {
            mCheckCount--;
        }
        showDelInfo();
    }


    /**
     * 显示选择删几本书的信息
     */
    private void showDelInfo() {
        // Example: with 3 books checked, the del_format string is filled with "3".
        mShelfDelBtn.setText(getString(R.string.del_format, String.valueOf(mCheckCount)));
    }

    /**
     * This method and cancelEditMode only signal hosts that implement IShelfInterface; any other
     * host gets no signal.
     */
    public void showEditMode() {
        if (mActivity != null && mActivity instanceof IShelfInterface) {
            ((IShelfInterface) mActivity).setEditable(true);
        }
    }

    public void cancelEditMode() {
        if (mActivity != null && mActivity instanceof IShelfInterface) {
            ((IShelfInterface) mActivity).setEditable(false);
        }
    }


    /**
     * Any message from IMessageService resets the stored tab dot with saveTabDot(1, 0); the
     * message contents are not read.
     */
    @Override
    public void diposeMessage(MessageBean messageBean) {
        SettingManager.getInstance().saveTabDot(1, 0);
    }

    @Override
    public void switchTab(int id) {
    }

    /**
     * 列表的点击事件
     */
    @Override
    public void onItemClick(View view, int position) {
      // Handles taps for both layouts. In edit mode a valid book toggles its selection; otherwise
      // the "+" entry opens the home page, an "empty" entry is ignored and any other book opens
      // the reader.
      if (position >= mBookInfos.size() || position < 0) {
            return;
        }
        BookInfo book = mBookInfos.get(position);
        if (!BookShelfAdapter.isInvalidBook(book.book_id)) {
            // Edit mode is detected from whichever adapter exists, not only the one the current
            // layout uses.
            if (mAdapter != null && mAdapter.isEditable() || mOtherModelAdapter != null && mOtherModelAdapter.isEditable()) {
                book.is_selected = !book.is_selected;
                processCheck(book.is_selected);
                if (mIsSmallModel) {
                    mAdapter.notifyItemChanged(position);
                } else {
                    // In the horizontal layout the item's views are updated directly instead of
                    // through a notify; checkbox_select is hidden while the book is selected.
                    view.findViewById(R.id.checkbox_select).setVisibility(book.is_selected ? View.GONE : View.VISIBLE);
                    ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(book.is_selected);
                }
                return;
            }
        }
        // Also rejects a position outside the list.
        if (position >= mBookInfos.size() || position < 0) {
            return;
        }
        if ("+".equals(book.book_id)) {// 书架上的+
            ARouterUtils.toActivity("/home/page");
            getActivity().finish();
            return;
        }
        if ("empty".equals(book.book_id)) {// 空数据
            return;
        }
        ReaderInputParams params = new ReaderInputParams();
        params.book_id = book.book_id;
        params.order = book.c_order;
        // A book read before opens at the chapter from its saved progress; otherwise it opens at
        // its c_order.
        if (SettingManager.getInstance().isReadBook(book.book_id)) {
            params.order = String.valueOf(SettingManager.getInstance().getCurReadProgress(book.book_id).chapter);
        }
        ReaderJumpConfig.startReaderActivity(getActivity(), params);
    }

    /**
     * Enters edit mode on a valid book. Returns true, consuming the press, while already editing
     * or on an invalid entry, and false for a position past the list.
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        if ((mIsSmallModel && mAdapter.isEditable()) || (!mIsSmallModel && mOtherModelAdapter.isEditable())) {
            return true;
        }
        if (position < mBookInfos.size()) {
            if (BookShelfAdapter.isInvalidBook(mBookInfos.get(position).book_id)) {
                return true;
            }
            showEditMode();
            if (mIsSmallModel) {
                mAdapter.setEditable(true);
            } else {
                mOtherModelAdapter.setEditable(true);
                // In the horizontal layout a current position above size() - MAX_COLUMN moves back
                // by one. Example: 10 entries give a limit of 7, so position 8 scrolls to 7 while
                // position 7 stays.
                if (mCurrentPosition > mBookInfos.size() - MAX_COLUMN) {
                    mRecylerView.scrollToPosition(mCurrentPosition - 1);
                }
                UITaskRunner.getHandler().postDelayed(() -> mRecylerView.smoothScrollBy(1, 0), 15);
            }
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);
            mShelfDelBtn.startAnimation(animation);
            DisplayUtils.visible(mShelfDelBtn);
            showDelInfo();
            // Refresh stays off during editing; processCancelAll or shelf event code 11 turns it
            // back on.
            mSwipeRefresh.setEnableRefresh(false);

            return true;
        }
        return false;
    }

    /**
     * Saves the flag first, builds the layout for that value (true gives the horizontal list,
     * false the grid) and flips the flag last. Each adapter is created once, on its first use,
     * over mBookInfos, and hosts that implement IShelfInterface receive the new flag.
     */
    public void updateChangeModel() {
        MMKVUserManager.getInstance().saveShelfShowModel("my_shelf", mIsSmallModel);
        if (mIsSmallModel) {
            if (mActivity != null && mOtherModelAdapter == null) {
                mOtherModelAdapter = new BookShelfOtherModelAdapter(mActivity, mBookInfos);
                mRecylerView.setScrollCallback(this);
                mOtherModelAdapter.setOnItemClickListener(this);
                mOtherModelAdapter.setOnItemLongClickListener(this);
            }
            // The details panel is shown only when the list holds at least one entry beyond the
            // trailing one.
            if (mBookInfos.size() > 1) {
                DisplayUtils.visible(big_model_book_info);
            }
            // The grid divider comes off for the horizontal list and goes back on when the grid is
            // rebuilt, so it is never added twice.
            mRecylerView.removeItemDecoration(mGridDivider);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向排布
            mRecylerView.setAdapter(mOtherModelAdapter);
            mRecylerView.setLayoutManager(linearLayoutManager);
            ViewGroup.LayoutParams layoutParams = mRecylerView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.px_1020);
            mRecylerView.setLayoutParams(layoutParams);
            mRecylerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.px_30), 0, 0);
            // Resets the position and fills the details panel for the first entry; scrollCallback
            // ignores this on an empty list.
            mCurrentPosition = -1;
            scrollCallback(0);
        } else {
            if (mActivity != null && mAdapter == null) {
                mAdapter = new BookShelfAdapter(mActivity, mBookInfos);
                mAdapter.setOnItemClickListener(this);
                mAdapter.setOnItemLongClickListener(this);
                mGridDivider = new GridDivider(0, 0, MAX_COLUMN, true);
            }
            mRecylerView.addItemDecoration(mGridDivider);
            RecyclerViewHelper.initRecyclerViewG(mActivity, mRecylerView, mAdapter, MAX_COLUMN);
            ViewGroup.LayoutParams layoutParams = mRecylerView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mRecylerView.setLayoutParams(layoutParams);
            mRecylerView.setPadding(0, 0, 0, 0);
            DisplayUtils.gone(big_model_book_info);
        }
        mIsSmallModel = !mIsSmallModel;
        if (mActivity != null && mActivity instanceof IShelfInterface) {
            ((IShelfInterface) mActivity).setShelfModel(mIsSmallModel);
        }
    }

    /**
     * True only after initView while the grid is showing; before initView it returns false.
     */
    public boolean getIsDefaultModel() {
        return mIsInit == mIsSmallModel;
    }

    /**
     * Empty in the grid, before any position is reported or on an empty shelf; otherwise a 1-based
     * "position/count" label that leaves out the trailing entry. Example: position 2 with 6
     * entries gives "3/5".
     */
    public String getCurrentPosition() {
        if (mIsSmallModel || mCurrentPosition == -1 || mBookInfos.size() <= 1) return "";
        return (mCurrentPosition + 1) + "/" + (mBookInfos.size() - 1);
    }

    @Override
    public void onDestroy() {
        AdUtils.destroyAd(mAdContainer);
        super.onDestroy();
    }

    /**
     * Called through the list's scroll callback and directly by this fragment; positions out of
     * range, including -1, are ignored. It reports the book count and the 1-based position to the
     * host, which must be a ShelfActivity or the cast throws, then fills the details panel.
     */
    @Override
    public void scrollCallback(int position) {
        if (position <= -1 || position >= mBookInfos.size()) return;
        mCurrentPosition = position;
        ((ShelfActivity) mActivity).scrollCallback(mBookInfos.size() - 1, position + 1);
        book_title.setText(mBookInfos.get(position).book_title);
        String chapter = mBookInfos.get(position).c_order;
        if (SettingManager.getInstance().isReadBook(mBookInfos.get(position).book_id)) {
            chapter = String.valueOf(SettingManager.getInstance().getCurReadProgress(mBookInfos.get(position).book_id).chapter);
        }
        // The chapter comes from reading progress for a book read before, otherwise from c_order,
        // and an empty value shows as 0 inside the highlighted span.
        book_read_chapter.setText(Html.fromHtml("已读至<font color='#FF6700'>" + (TextUtils.isEmpty(chapter) ? "0" : chapter) + "</font>章"));
        book_reading_count.setText(Html.fromHtml(mBookInfos.get(position).total_click_num + " +  <font color='#666666'>在读</font>"));
        book_introduction.setText(mBookInfos.get(position).book_intro);
    }

    private void notifyDataSetChanged() {
        // Redraws the adapter of the current layout; the horizontal layout also refreshes the
        // details panel for mCurrentPosition. Both paths end in showEmpty.
        if (mIsSmallModel) {
            mAdapter.notifyDataSetChanged();
        } else {
            mOtherModelAdapter.notifyDataSetChanged();
            scrollCallback(mCurrentPosition);
        }
        showEmpty();
    }

    private void showEmpty() {
        // One entry or none counts as empty: the no-data text shows, the list and details are
        // hidden, and the ShelfActivity host is told 0 of 0. Otherwise the details panel shows
        // only in the horizontal layout.
        if (mBookInfos.size() <= 1) {
            DisplayUtils.visible(no_data);
            DisplayUtils.gone(mRecylerView, big_model_book_info);
            mEmptyLayout.hide();
            ((ShelfActivity) mActivity).scrollCallback(0, 0);
        } else {
            DisplayUtils.visible(mRecylerView);
            DisplayUtils.gone(no_data);
            big_model_book_info.setVisibility(mIsSmallModel ? View.GONE : View.VISIBLE);
        }
    }
}
