/*
 * Shows a book's chapter list and pages it through BookPresenter, whose responses come back
 * through showContent or showError. With no target chapter, the list starts at page 1 with 100
 * rows per request and grows by page + 1. With a target chapter, it starts on the 30-row page that
 * holds it and grows both ways, with prePageMin and prePageMax marking the loaded range:
 * pull-to-refresh lowers that range and load-more raises it. Each response is appended or
 * prepended after comparing chapter order values, and mIsAsc records the order of the last
 * response so that the order button asks for the opposite one. Most requests disable the order and
 * scroll-to-top buttons when they start, and showContent or showError enables them again.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.ChapterListAdapter;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookPageParams;
import com.renmelio.books.fastread.doudou.module.reader.view.BookReadErrorLayout;
import com.renmelio.common.fastread.doudou.base.basemvp.MvpView2;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.event.PayActionEvent;
import com.renmelio.common.fastread.doudou.common.business.event.ReaderFinishEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with ARouter under this path, so this screen can be opened by route as well as
 * through actionStart.
 */
@Route(path = "/book/chapter_list")
public class ChapterListActivity extends SlideUpFragmentContainerActivity implements SwipeRefreshLayout
        .OnRefreshListener, View.OnClickListener, MvpView2<BaseResult<List<ChapterBean>>> {

    /**
     * These intent extra keys are written by actionStart and read by parseIntent; the chapter
     * extra holds a chapter number and is -1 when it is absent.
     */
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_BOOK_SOURCE = "book_source";
    public static final String EXTRA_BOOK_CHAPTER = "book_chapter";
    /**
     * Rows per page in target-chapter mode; it is also used to map a chapter number to its page
     * and to offset the scroll after a prepend.
     */
    public static final int PAGE_SIZE = 30;
    /**
     * Backing list shared with mAdapter; every change to it is followed by notifyDataSetChanged.
     */
    List<ChapterBean> mList = new ArrayList<>();
    ChapterListAdapter mAdapter;
    RecyclerView mRecylerView;
    EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;
    /**
     * One object is reused for every request: page, num and order_by are changed in place before
     * each getChapterList call.
     */
    BookPageParams mRequestParams = new BookPageParams();
    BookPresenter mPresenter = new BookPresenter(lifeCyclerSubject);
    String mBookId;
    String mBookSource;
    TextView mOrderBy;
    View mScrollToTop;
    /**
     * Holds the order of the last response shown, and handleOrderBy requests the opposite order.
     * It starts false, so the first request is ascending.
     */
    boolean mIsAsc;
    /**
     * -1 means there is no target chapter; any value of 0 or more switches paging into the two-way
     * mode.
     */
    int chapter = -1;// 章节id
    private String mCurrentOrder;
    private String mOldOrder;
    private BookReadErrorLayout mErrorLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // parseIntent must run before init, because init builds the adapter with mBookId and fires
        // the first request, which reads chapter and book_source.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapterlist_layout);
        parseIntent();
        init();
        //目录页pvuv
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION23);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The list is cleared first so the response in the new order starts from empty; the
        // buttons stay disabled until that response arrives.
        if (id == R.id.order_by) {
            mOrderBy.setEnabled(false);
            mScrollToTop.setEnabled(false);
            mList.clear();
            mAdapter.notifyDataSetChanged();
            handleOrderBy();
        } else if (id == R.id.scroll_to_top) {
            // When page 1 is already loaded, scrolling is enough. Otherwise the list is rebuilt
            // from page 1 with 100 rows, both bounds are reset to 1, and the current order_by is
            // kept.
            if (prePageMin == 1) {
                mRecylerView.scrollToPosition(0);
            } else {
                mAdapter.setIsNoMoreData(false);
                mOrderBy.setEnabled(false);
                mScrollToTop.setEnabled(false);
                mList.clear();
                mAdapter.notifyDataSetChanged();
                mRequestParams.page = 1;
                mRequestParams.num = 100;
                prePageMax = mRequestParams.page;
                prePageMin = mRequestParams.page;
                showLoading(null);
                mPresenter.getChapterList(mRequestParams);
            }
        }
    }

    /**
     * First and last page loaded in target-chapter mode; both are -1 until handleOrderBy sets them
     * to the starting page.
     */
    private int prePageMin = -1;
    private int prePageMax = -1;
    /**
     * Page of the first request after handleOrderBy; showContent scrolls to the read position once
     * when that page arrives, then sets this to -1.
     */
    private int initPage = 0;

    private void handleOrderBy() {
        mRequestParams.book_id = mBookId;
        mAdapter.setIsNoMoreData(false);
        // 如果要查找某一章
        if (chapter >= 0) {
            // Ceiling division: chapter 45 gives 1 + 1 = page 2, and chapter 60 gives 2 + 0 = page
            // 2.
            int page = chapter / PAGE_SIZE + (chapter % PAGE_SIZE != 0 ? 1 : 0);
            mRequestParams.page = page;
            prePageMax = page;
            prePageMin = page;
            mRequestParams.num = PAGE_SIZE;
        } else {
            mRequestParams.page = 1;
            prePageMax = mRequestParams.page;
            prePageMin = mRequestParams.page;
            mRequestParams.num = 100;
        }

        // The current order is ascending, so the request switches to descending. This branch
        // restarts at page 1 with 100 rows and overrides any target-chapter page.
        if (mIsAsc) {
            mRequestParams.order_by = "order desc";
            mRequestParams.page = 1;
            mRequestParams.num = 100;
            prePageMax = mRequestParams.page;
            prePageMin = mRequestParams.page;
        } else {
            mRequestParams.order_by = "order asc";
        }
        showLoading(null);
        initPage = mRequestParams.page;// 首次请求接口的页码,某个章节第几页
        mPresenter.getChapterList(mRequestParams);
    }

    private void parseIntent() {
        mBookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        mBookSource = getIntent().getStringExtra(EXTRA_BOOK_SOURCE);
        chapter = getIntent().getIntExtra(EXTRA_BOOK_CHAPTER, -1);
        // book_source is copied into the shared request params once, and the code here never
        // changes it afterwards.
        mRequestParams.book_source = mBookSource;
    }

    private void init() {
        mRecylerView = (RecyclerView) findViewById(R.id.recyler_view);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        mSwipeRefresh = (TwinklingRefreshLayout) findViewById(R.id.swipe_refresh);
        mOrderBy = (TextView) findViewById(R.id.order_by);
        mScrollToTop = findViewById(R.id.scroll_to_top);
        // Both buttons go to onClick; they start disabled and are enabled by the first showContent
        // or showError.
        DisplayUtils.setOnClickListener(this, this, R.id.order_by, R.id.scroll_to_top);

        setTitle("目录");
        // Registers this activity as the refresh listener, so a pull-down goes to onRefresh.
        SwipeRefreshHelper.init(mSwipeRefresh, this);
        mOrderBy.setEnabled(false);
        mScrollToTop.setEnabled(false);

        mPresenter.setChapterListView(this);
        mAdapter = new ChapterListAdapter(this, mList, mBookId);
        // Retry from the empty layout repeats the initial request under the same paging rules.
        mEmptyLayout.setRetryListener(() -> {
            handleOrderBy();
        });

        // 设置上拉加载监听
        RecyclerViewHelper.initRecyclerViewV(this, mRecylerView, false, mAdapter);
        // Load-more asks for the page after prePageMax in target-chapter mode, and for page + 1
        // otherwise; showError steps these values back if the request fails.
        mAdapter.setRequestDataListener(() -> {
            mOrderBy.setEnabled(false);
            mScrollToTop.setEnabled(false);
            if (chapter >= 0) {
                prePageMax++;
                mRequestParams.page = prePageMax;
            } else {
                mRequestParams.page++;
            }
            mPresenter.getChapterList(mRequestParams);
        });
        handleOrderBy();
        mAdapter.setOnItemClickListener((view, position) -> {
            // Clicks past the data rows are ignored, and the index is shifted by the header count
            // so that the row maps onto mList.
            if (position >= mList.size()) {
                return;
            }
            ChapterBean chapterBean = mList.get(position - mAdapter.getHeaderViewsCount());
            String contentId = chapterBean.content_id;
            String bookId = chapterBean.book_id;
            String bookContentorder = chapterBean.order;
            ReaderInputParams input = new ReaderInputParams();
            input.book_id = bookId;
            input.content_id = contentId;
            input.order = bookContentorder;
            input.need_skip = "1";
            input.book_source = mBookSource;
            ReaderJumpConfig.startReaderActivity(this, input);
            overridePendingTransition(android.R.anim.fade_in, R.anim.tran_next_out);
        });
        // This registration is paired with the unregister call in onDestroy; the subscribers run
        // on the main thread.
        EventBus.getDefault().register(this);
        mRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The button is hidden only when page 1 is loaded and its first row is showing.
                // Anywhere else it stays visible, because the top of the list may not be loaded
                // yet.
                if (prePageMin == 1 && layoutManager.findFirstVisibleItemPosition() == 0) {
                    mScrollToTop.setVisibility(View.INVISIBLE);
                } else {
                    mScrollToTop.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 判断是在列表的前面加还是在列表的后面加
    private boolean addLast(BaseResult<List<ChapterBean>> result) {
        // An empty list, or a missing or empty result, leaves nothing to compare, so each of these
        // cases appends.
        if (mList.size() == 0) {
            return true;
        }
        if (result == null || result.result == null || result.result.data == null) {
            return true;
        }
        if (result.result.data.size() == 0) {
            return true;
        }
        // Compares the first row shown now with the last row of the new page; both order strings
        // must parse as integers, or Integer.valueOf throws.
        ChapterBean nowFirst = mList.get(0);
        ChapterBean nowLast = result.result.data.get(result.result.data.size() - 1);
        int nowFirstOrder = Integer.valueOf(nowFirst.order);
        int nowLastOrder = Integer.valueOf(nowLast.order);
        // In ascending order the page is appended when it ends at or after the current first
        // order: with a current first of 31, a new last of 60 appends and a new last of 30
        // prepends. Descending order uses the reverse test with strict less-than.
        return !TextUtils.equals(mRequestParams.order_by, "order asc") ? (nowLastOrder < nowFirstOrder) : (nowLastOrder >= nowFirstOrder);
    }

    /**
     * 1. 通过page来得到当前页
     * 2. 根据当前开头的值来判断是在前面加还是在后面加
     * 3. 在前面加需要做特殊处理
     */
    @Override
    public void showContent(BaseResult<List<ChapterBean>> result) {
        int pageNum = mRequestParams.page;
        // Without a target chapter, page 1 is a full reload. An empty first page with nothing
        // shown sets empty status 3 and stops; otherwise the old rows are dropped. result and
        // result.result are read without null checks.
        if (chapter < 0 && mRequestParams.page == 1) {
            if (Utils.isEmptyList(result.result.data) && mList.size() <= 0) {
                mEmptyLayout.setEmptyStatus(3);
                return;
            } else {
                mList.clear();
                mAdapter.setIsNoMoreData(false);
            }
        }

        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        // Once the requested page reaches total_page, the adapter stops offering load-more.
        if (mRequestParams.page >= result.result.total_page) {
            mAdapter.noMoreData();
        }

        mOldOrder = mCurrentOrder;
        mCurrentOrder = "order asc";
        if (!TextUtils.equals(mOldOrder, mCurrentOrder)) {// 如果和上一次请求的order不同，则列表也需要重刷一次
            mList.clear();
        }
        boolean addLast = addLast(result);
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecylerView.getLayoutManager();
        // The last visible position is read before the new rows go in, so the scroll targets below
        // refer to the old layout.
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (addLast) {
            mList.addAll(result.result.data);
        } else {
            mList.addAll(0, result.result.data);
        }
        // On the first page, the view scrolls to the read position minus the visible span. After a
        // prepend while mIsAsc still holds the previous ascending order, it scrolls to
        // lastPosition + PAGE_SIZE - 2, so 10 becomes 38 and the old rows stay in view. A page-1
        // load otherwise scrolls to the top.
        mAdapter.notifyDataSetChanged();//更新
        // Example: read position 40 with rows 5 to 15 visible gives 40 - 10 = 30, and negative
        // results clamp to 0.
        if (mRequestParams.page == initPage) {
            int visibleItemCount = lastPosition - layoutManager.findFirstVisibleItemPosition();
            int readPosition = mAdapter.getReadPosition() - visibleItemCount;
            layoutManager.scrollToPosition(readPosition < 0 ? 0 : readPosition);
            initPage = -1;
        } else if (!addLast && mIsAsc) {
            // 列表是正序
            mRecylerView.scrollToPosition(lastPosition + PAGE_SIZE - 2);
        } else if (pageNum == 1) {
            mRecylerView.scrollToPosition(0);
        }
        // mIsAsc and the button label follow the order just received, which decides the next
        // toggle in handleOrderBy.
        if (mRequestParams.order_by.equals("order asc")) {
            mOrderBy.setText("正序");
            mIsAsc = true;
            mOrderBy.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_asc, 0, 0, 0);
        } else {
            mIsAsc = false;
            mOrderBy.setText("倒序");
            mOrderBy.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_desc, 0, 0, 0);
        }
        mOrderBy.setEnabled(true);
        mScrollToTop.setEnabled(true);
    }

    @Override
    public void showError(int code, String error) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        mAdapter.loadComplete();
        // The failed page was not loaded, so the paging bounds go back to the loaded pages.
        if (chapter >= 0 && prePageMin < prePageMax) {
            // Example: with pages 2 to 3 loaded, a failed load-more of page 3 sets prePageMax back
            // to 2, while a failed refresh of the lower page raises prePageMin instead. A single
            // loaded page is left as it is.
            if (mRequestParams.page == prePageMax) {
                prePageMax--;
            } else if (mRequestParams.page == prePageMin) {
                prePageMin++;
            }
        } else if (chapter < 0 && mRequestParams.page > 1) {
            // Without a target chapter, page steps back so the next load-more asks for the failed
            // page again.
            mRequestParams.page--;
        }
        // This code switches to the inflated error layout and returns before the toast is shown
        // and before the buttons are enabled again.
        if (code == 21021) {
            if (mEmptyLayout != null) {
                mEmptyLayout.hide();
            }
            handleBookError(code);
            return;
        }

        ToastUtil.showStaticMessage(getString(R.string.standard_net_tip));
        // The empty layout shows an error state only when nothing is listed; when rows are already
        // shown, the toast is the only feedback. -11282 selects status 3 and every other code
        // selects status 2.
        if (Utils.isEmptyList(mList)) {
            if (code == -11282) {
                mEmptyLayout.setEmptyStatus(3);
            } else {
                mEmptyLayout.setEmptyStatus(2);
            }
        }

        mOrderBy.setEnabled(true);
        mScrollToTop.setEnabled(true);
    }

    @Override
    public void showLoading(String msg) {
        mEmptyLayout.setEmptyStatus(1);
    }

    @Override
    public void dismissLoading() {
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the view and unregistering end the callbacks and events that init set up.
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayActionEvent(PayActionEvent event) {
        if (!event.isSuccess) {
            // Only a failed pay action with this exact error code closes the list.
            if (event.errCode == 8188889) {
                finish();
            }
        }
    }

    /**
     * context must be an Activity, because it is cast for the transition; pass -1 as chapter when
     * there is no target.
     */
    public static void actionStart(Context context, String bookId, String bookSource, int chapter) {
        Intent intent = new Intent(context, ChapterListActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_SOURCE, bookSource);
        intent.putExtra(EXTRA_BOOK_CHAPTER, chapter);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.tran_next_in, android.R.anim.fade_out);
    }

    @Override
    public void onRefresh() {
        // In target-chapter mode, a pull-down loads the page before prePageMin and stops at page
        // 1. Otherwise it reloads page 1, which showContent treats as a full reset.
        if (chapter >= 0) {
            if (prePageMin <= 1) {
                mSwipeRefresh.finishRefreshing();
                return;
            }
            prePageMin--;
            mRequestParams.page = prePageMin;
        } else {
            mRequestParams.page = 1;
        }
        mPresenter.getChapterList(mRequestParams);
        mOrderBy.setEnabled(false);
        mScrollToTop.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinishEvent(ReaderFinishEvent finishEvent) {
        if (mAdapter != null) {
            // Redraws every row when the reader closes.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void handleBookError(int code) {
        // A ViewStub replaces itself when inflated, so the layout is kept in mErrorLayout and the
        // stub is looked up only before its first use.
        if (mErrorLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.err_stub);
            if (viewStub != null) {
                View inflate = viewStub.inflate();
                mErrorLayout = (BookReadErrorLayout) inflate.findViewById(R.id.err_handle_container);
            }
        }
        if (mErrorLayout != null) {
            BookReadErrorLayout.ReadErrCallback callback = new BookReadErrorLayout.ReadErrCallback() {
                @Override
                public void onRetry() {
                }

                @Override
                public void onTouch() {
                }
            };
            mErrorLayout.setCallback(callback);
            mErrorLayout.refreshByErrorCode(code);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the enter transition that actionStart sets.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_next_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_next_out);
    }
}
