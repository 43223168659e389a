/*
 * Search landing panel that stacks three sections: hot search keyword tags fetched through
 * BookCityPresenter, the user's search history kept in DiskLruCacheUtils under a per-user key, and
 * a horizontal "you like" book strip. hotRefresh loads the hot tags and then always calls
 * processHistoryShow, so history is drawn after each hot-search reply or error. The book strip is
 * fed by a buffer: youLikeRefresh requests pages of 16 and appends them to mTotleYouLikeList,
 * while youLikeChange moves 8 books at a time into the list the adapter shows and asks for more
 * whenever fewer than 16 remain buffered. Tapping a tag goes to IItemClickCallback, and tapping a
 * book opens the reader.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.google.gson.reflect.TypeToken;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookYouLikeAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.taglayout.TagLayout;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdSearchHotAndHistoryLayout extends LinearLayout implements OnRecyclerViewItemClickListener {

    RelativeLayout you_like_layout;
    FrameLayout search_hot_head;
    FrameLayout search_label_head;
    RecyclerView recycler_you_like;

    FrameLayout mAdContainer;
    TagLayout mHotSearch;
    TagLayout mTagContainer;
    TextView mSearchHistoryDel;
    IItemClickCallback mCallback;

    /**
     * Newest keyword first; it is replaced by the cached list whenever processHistoryShow finds a
     * non-empty one.
     */
    List<String> mHistoryList = new ArrayList<>();
    /**
     * Set in init from the user id plus "search_history", so each user id reads and writes its own
     * history entry.
     */
    String mHistoryKey;

    BookYouLikeAdapter mYouLikeAdapter;

    /**
     * Books already fetched but not yet shown; youLikeChange takes them from the front in groups
     * of 8.
     */
    List<BookInfo> mTotleYouLikeList = new ArrayList<>();
    /**
     * The adapter was built with this same list object, so it is only cleared and refilled in
     * place and never reassigned.
     */
    List<BookInfo> mYouLikeList = new ArrayList<>();

    /**
     * Handed to the presenter at construction and sent SwipeBackActivity.ACTION_DESTORY when the
     * view detaches.
     */
    Subject<Integer> lifeCyclerSubject = PublishSubject.create();
    BookCityPresenter mPresenter = new BookCityPresenter(lifeCyclerSubject);
    PageRequestParams mParams = new PageRequestParams();

    IHotSearchKeyCallback mIHotSearchKeyCallback;

    /**
     * Lets youLikeChange swap in a new group of 8 only once per request: it starts true so the
     * first group appears, is cleared after a swap, and is set again by the change button.
     */
    boolean mIsNotify = true;
    /**
     * Request type for the you-like call; it flips between 0 and 1 each time a page comes back
     * short.
     */
    int mYouLikeType = 0;
    /**
     * True while a you-like request is running.
     */
    boolean mYouLikeLoading = false;

    public AdSearchHotAndHistoryLayout(Context context) {
        super(context);
        init();
    }

    public AdSearchHotAndHistoryLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSearchHotAndHistoryLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCallback(IItemClickCallback callback) {
        this.mCallback = callback;
    }

    public void setHotSearchCallback(IHotSearchKeyCallback callback) {
        this.mIHotSearchKeyCallback = callback;
    }

    private void init(){
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_hot_and_history, this);
        initView(view);

        mHistoryKey = UserUtils.getUserId() + "search_history";
    }

    public void hotRefresh() {
        //热门搜索关键字
        mPresenter.getHotSearch(new INetCommCallback<List<BookInfo>>() {
            @Override
            public void onResponse(List<BookInfo> data) {
                if (!Utils.isEmptyList(data)) {
                    // The first hot title goes to the hot-search-key callback, and every returned
                    // title becomes a tag.
                    mIHotSearchKeyCallback.onHotSearchKey(data.get(0).title);

                    DisplayUtils.visible(mHotSearch, search_hot_head);
                    List<String> list = new ArrayList<>();
                    for (BookInfo bookInfo : data) {
                        list.add(bookInfo.title);
                    }
                    mHotSearch.setTags(list);
                    AdSearchHotAndHistoryLayout layout = AdSearchHotAndHistoryLayout.this;
                    mHotSearch.setTagClickListener((position, str, isSelected) -> {
                        if (layout.mCallback != null) {
                            layout.mCallback.onItemClcik(str, null);
                        }
                    });
                } else {
                    DisplayUtils.gone(mHotSearch, search_hot_head);
                }
                // History is loaded here in both the response and the error path, so it is shown
                // whatever the hot-search request returns.
                processHistoryShow();
            }

            @Override
            public void onError(int code, String erro) {
                DisplayUtils.gone(mHotSearch, search_hot_head);
                processHistoryShow();
            }
        });
    }

    public void youLikeRefresh() {
        // Prevents overlapping requests, which matters because youLikeChange calls back into this
        // method to top up the buffer.
        if (mYouLikeLoading) {
            return;
        }
        mYouLikeLoading = true;

        mPresenter.getSearchYouLike(mYouLikeType, mParams, new INetCommCallback<List<BookInfo>>() {
            @Override
            public void onResponse(List<BookInfo> data) {
                mYouLikeLoading = false;

                DisplayUtils.visible(you_like_layout);

                // A full page (16, the size set in mParams.num) moves on to the next page; a short
                // or empty page switches type and restarts at page 1. Example: 16 books on page 1
                // leads to page 2, while 10 books with type 0 leads to type 1 and page 1.
                if (!Utils.isEmptyList(data) && data.size() >= 16) {
                    mParams.page = ++mParams.page;
                } else {
                    mYouLikeType = mYouLikeType == 0 ? 1 : 0;
                    mParams.page = 1;
                }

                if (!Utils.isEmptyList(data)) {
                    mTotleYouLikeList.addAll(data);
                }

                // youLikeChange may call youLikeRefresh again, so requests chain until the buffer
                // holds at least 16 books.
                youLikeChange();
            }

            @Override
            public void onError(int code, String erro) {
                mYouLikeLoading = false;

                // The section is hidden only when nothing has been loaded, so a failed top-up
                // keeps the books already on screen.
                if (Utils.isEmptyList(mTotleYouLikeList) && Utils.isEmptyList(mYouLikeList)) {
                    DisplayUtils.gone(you_like_layout);
                }
            }

        });
    }

    private void youLikeChange() {
        // Example: with 20 buffered and mIsNotify true, books 0 to 7 are shown and the buffer
        // keeps the other 12. Because 12 is below 16, a further fetch follows. The buffer becomes
        // a subList view of the old list, and later addAll calls go through that view.
        if (mTotleYouLikeList.size() >= 8 && mIsNotify) {
            mYouLikeList.clear();
            mYouLikeList.addAll(mTotleYouLikeList.subList(0, 8));
            mTotleYouLikeList = mTotleYouLikeList.subList(8, mTotleYouLikeList.size());

            mYouLikeAdapter.notifyDataSetChanged();
            recycler_you_like.scrollToPosition(0);
            mIsNotify = false;
        }

        if (mTotleYouLikeList.size() < 16) {
            youLikeRefresh();
        }
    }

    /**
     * 处理搜索记录
     * 显示搜索历史的数据
     */
    final void processHistoryShow() {
        // Spacing between history tags is 14dp horizontally and 12dp vertically, converted to
        // pixels for the current screen.
        mTagContainer.setHorizontalInterval(DisplayUtils.dip2px(getContext(), 14));
        mTagContainer.setVerticalInterval(DisplayUtils.dip2px(getContext(), 12));
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // The TypeToken lets the cache deserialize the stored value as an ArrayList of strings.
        List<String> list = DiskLruCacheUtils.get(mHistoryKey, type);

        if (Utils.isEmptyList(list)) {
            DisplayUtils.gone(mTagContainer, search_label_head);
        } else {
            DisplayUtils.visible(mTagContainer, search_label_head);
            mTagContainer.setTags(list);
            // On an empty or missing cache entry the in-memory list is kept, so
            // handleSearchHistory still has a list to add to.
            mHistoryList = list;
        }
        // History tags report through the same callback as hot tags, also with null as the second
        // argument.
        mTagContainer.setTagClickListener((position, str, isSelected) -> {
            if (mCallback != null) {
                mCallback.onItemClcik(str, null);
            }
        });
    }

    /**
     * 处理搜索历史数据
     */
    public void handleSearchHistory(String searchKey) {

        if (mHistoryList == null) {
            mHistoryList = new ArrayList<>();
        }

        // Removes one earlier copy of the keyword, scanning from the end, so a repeated search
        // moves to the front rather than appearing twice. Example: [a, b, c] searched with b
        // becomes [b, a, c].
        for (int i = mHistoryList.size() - 1; i >= 0; i--) {
            String s = mHistoryList.get(i);
            if (searchKey.equals(s)) {
                mHistoryList.remove(i);
                break;
            }
        }

        mHistoryList.add(0, searchKey);
        // The whole list is written back, so the cache matches what the tags show.
        DiskLruCacheUtils.put(mHistoryKey, mHistoryList);

        DisplayUtils.visible(mTagContainer, search_label_head);
        mTagContainer.setTags(mHistoryList);
    }

    public void onViewClicked() {
        // 删除所有搜索历史
        mHistoryList.clear();
        DiskLruCacheUtils.put(mHistoryKey, mHistoryList);
        mTagContainer.setTags(mHistoryList);
        DisplayUtils.gone(mTagContainer, search_label_head);
    }

    private void initView(View view) {
        you_like_layout = (RelativeLayout) findViewById(R.id.you_like_layout);
        search_hot_head = (FrameLayout) findViewById(R.id.search_hot_head);
        search_label_head = (FrameLayout) findViewById(R.id.search_label_head);
        recycler_you_like = (RecyclerView) view.findViewById(R.id.recycler_you_like);
        mAdContainer = (FrameLayout) view.findViewById(R.id.ad_container);
        mHotSearch = (TagLayout) view.findViewById(R.id.hot_search);
        mSearchHistoryDel = (TextView) view.findViewById(R.id.search_history_del);
        mTagContainer = (TagLayout) view.findViewById(R.id.tag_container);
        view.findViewById(R.id.search_history_del).setOnClickListener(it -> onViewClicked());
        view.findViewById(R.id.hot_change).setOnClickListener((v)-> hotRefresh());


        view.findViewById(R.id.you_like_change).setOnClickListener((v)-> {
            // Allows the next group of 8 buffered books to replace the visible ones.
            mIsNotify = true;
            youLikeChange();
        });

        mYouLikeAdapter = new BookYouLikeAdapter(getContext(), mYouLikeList);
        RecyclerViewHelper.initRecyclerViewH(getContext(), recycler_you_like, mYouLikeAdapter);
        mYouLikeAdapter.setOnItemClickListener(this);

        // Page size 16 matches the full-page test in youLikeRefresh.
        mParams.num = 16;
    }

    /**
     * view被销毁时调用
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
        // Clearing the flag means a request still running when the view detached does not block
        // youLikeRefresh after it is attached again.
        mYouLikeLoading = false;
    }

    @Override
    public void onItemClick(View view, int position) {
        //位置合法性判断
        if (position > -1 && position < mYouLikeList.size()) {
            ReaderInputParams inputParams = new ReaderInputParams();
            // The reader is opened with the chosen book's id and source.
            inputParams.book_id = mYouLikeList.get(position).book_id;
            inputParams.book_source = mYouLikeList.get(position).book_source;
            ReaderJumpConfig.startReaderActivity(getContext(), inputParams);
        }
    }
}
