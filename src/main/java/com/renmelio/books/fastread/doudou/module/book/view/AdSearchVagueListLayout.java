/*
 * Shows the books a fuzzy search returns for a keyword as a list, with the matched part of each
 * title colored. refreshByKeyword stores the keyword, empties the list and asks a new
 * BookCityPresenter for results. The callback fills the list only when the reply still belongs to
 * the current keyword and the click callback is a SearchActivity that is still active; otherwise
 * it may hide the whole layout. Rows read mKeyWord when they are bound, and a click hands the
 * row's title and the keyword to the registered callback.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.activity.SearchActivity;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.SearchRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class AdSearchVagueListLayout extends LinearLayout {

    RecyclerView                mVagueList;
    /**
     * The adapter is built on this same list instance, so it must be changed in place with clear
     * and addAll, followed by notifyDataSetChanged; assigning a new list would leave the adapter
     * showing the old one.
     */
    List<BookInfo>              mList     = new ArrayList<>();
    VagueListAdapter            mAdapter;
    IItemClickCallback          mCallback;
    /**
     * Each presenter created in refreshByKeyword receives this subject. onDetachedFromWindow emits
     * the destroy action on it.
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();

    /**
     * The latest keyword passed to refreshByKeyword. Both the reply handlers and row binding read
     * it.
     */
    private String mKeyWord;

    public AdSearchVagueListLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Results are only displayed when the callback set here is a SearchActivity. With no callback,
     * rows can still be bound, but clicks do nothing.
     */
    public void setCallback(IItemClickCallback callback) {
        mCallback = callback;
    }

    public AdSearchVagueListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSearchVagueListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this layout as the root attaches the inflated content directly, so view
        // is this layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_vague_list_layout, this);
        mVagueList = (RecyclerView) view.findViewById(R.id.vague_list);
        mAdapter = new VagueListAdapter(getContext(), mList);
        RecyclerViewHelper.initRecyclerViewV(getContext(), mVagueList, mAdapter);
        mAdapter.setOnItemClickListener((itemView, position) -> {
            // The position is checked against the current size because a new refresh may have
            // emptied the list after the row was drawn.
            if (mCallback != null && mList.size() != 0 && position < mList.size()) {
                mCallback.onItemClcik(mList.get(position).book_title, mKeyWord);
            }
        });
    }

    public void refreshByKeyword(String keyword) {
        // The response ignores results whose keyword no longer matches mKeyWord; convert reads
        // mKeyWord. If the keyword is later set to empty, the results of an earlier request are hidden.
        mKeyWord = keyword;//首先设置关键词
        setBackgroundColor(Color.WHITE);
        SearchRequestParams param = new SearchRequestParams();
        param.keyword = keyword;
        // A new presenter is made for each call, and all of them share lifeCyclerSubject.
        BookCityPresenter presenter = new BookCityPresenter(lifeCyclerSubject);
        // Old rows are removed at once so titles for the previous keyword are not shown while the
        // new request is pending.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        presenter.doFuzzySearch(param, new INetCommCallback<List<BookInfo>>() {
            @Override
            public void onResponse(List<BookInfo> bookInfos) {
                // For example, refreshByKeyword("ab") and then refreshByKeyword("abc"): when the
                // "ab" reply arrives, mKeyWord is "abc", so that reply is dropped.
                if (!TextUtils.isEmpty(mKeyWord) && !TextUtils.equals(keyword, mKeyWord)) {
                    return;
                }
                // An empty result or an empty current keyword hides the layout instead of showing
                // an empty list.
                if (Utils.isEmptyList(bookInfos) || TextUtils.isEmpty(mKeyWord)) {
                    DisplayUtils.gone(AdSearchVagueListLayout.this);
                } else {
                    // When the callback is any other type, the reply is dropped and the visibility
                    // is left as it was.
                    if (!(mCallback instanceof SearchActivity)) {
                        return;
                    }
                    //界面已经关闭了
                    SearchActivity activity = (SearchActivity) mCallback;
                    // No rows are shown over a finishing activity or while its fragment container
                    // is visible.
                    if (activity.isFinishing() || activity.getFragmentContainerVisible()) {
                        return;
                    }
                    //刷新
                    DisplayUtils.visible(AdSearchVagueListLayout.this);
                    mList.clear();
                    mList.addAll(bookInfos);
                    mAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onError(int code, String msg) {
                // The same staleness check as in onResponse, so a late error from an old keyword
                // cannot hide the results of the current one.
                if (!TextUtils.isEmpty(mKeyWord) && !TextUtils.equals(keyword, mKeyWord)) {
                    return;
                }
                DisplayUtils.gone(AdSearchVagueListLayout.this);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Emitted on every detach, not only when the activity is destroyed.
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);

    }

    /**
     * Colors only the first occurrence of the keyword, matched case-sensitively with indexOf. For
     * example, title "abcab" with keyword "ab" colors characters 0 to 2 only. When there is no
     * match, the row keeps the plain text the caller already set. book_title must be non-null
     * whenever the keyword is non-empty.
     */
    public static void handleKeyWord(String keyword, BaseViewHolder holder, BookInfo info) {
        if (!TextUtils.isEmpty(keyword)) {
            String book_title = info.book_title;
            int keywordIndex = book_title.indexOf(keyword);

            if (keywordIndex != -1) {
                TextView book_title_tv = holder.getView(R.id.book_title);
                SpannableString sp = new SpannableString(book_title);
                int color = MainApplication.getAppContext().getResources().getColor(R.color.color_ff6700);
                sp.setSpan(new ForegroundColorSpan(color), keywordIndex, keywordIndex + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                book_title_tv.setText(sp);
            }
        }
    }

    class VagueListAdapter extends BaseQuickAdapter<BookInfo> {

        public VagueListAdapter(Context context, List<BookInfo> data) {
            super(context, data);
        }

        @Override
        protected int attachLayoutRes() {
            return R.layout.item_vague_layout;
        }

        @Override
        protected void convert(BaseViewHolder holder, BookInfo item, int position) {
            String book_title = item.book_title;
            // The plain title is set first so that a recycled row with no match does not keep the
            // colored span from its earlier binding.
            holder.setText(R.id.book_title, book_title);
            //然后改变部分书名的颜色
            handleKeyWord(mKeyWord, holder, item);
        }
    }

}
