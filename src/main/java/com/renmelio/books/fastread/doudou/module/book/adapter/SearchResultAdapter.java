/*
 * Shows book search results as rows in a recycler list, filling each row's title, intro, author,
 * label, status, cover and free tag from a BookInfo. Tapping a row reports the book id to a
 * presenter, then opens the reader with that book's id and source. The presenter is built on a
 * subject that the adapter fires a destroy action on whenever a row view detaches. The keyword
 * stored by setKeyWord is read only at bind time, so rows bound before it is set use the older or
 * null value.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.view.AdSearchVagueListLayout;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.List;

public class SearchResultAdapter extends BaseQuickAdapter<BookInfo> {
    private String mKeyWord;
    /**
     * Shared with mPresenter, which is built from it on the next line, so events pushed here reach
     * that presenter; it is public so other code can push events too.
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();
    BookPresenter mPresenter = new BookPresenter(lifeCyclerSubject);

    public SearchResultAdapter(Context context, List<BookInfo> itemList) {
        super(context, itemList);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Emits the destroy action each time any single row leaves the window, not only when the
        // whole list goes away.
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_search_book_layout;
    }

    /**
     * Takes effect for rows bound after the call; rows already on screen keep the keyword they
     * were bound with.
     */
    public void setKeyWord(String keyWord) {
        this.mKeyWord = keyWord;
    }

    @Override
    protected void convert(BaseViewHolder holder, BookInfo item, int position) {
        holder.setText(R.id.book_title, item.book_title)
                .setText(R.id.book_desc, item.book_intro)
                .setText(R.id.author, item.author_name)
                .setText(R.id.book_label, BookUtils.getBookLabel(item))
                .setText(R.id.book_status, BookUtils.getBookStatus(item));
        GlideImageLoader.load(item.cover_url, (ImageView) holder.getView(R.id.cover));
        BookUtils.setStatusBg((TextView) holder.getView(R.id.book_status), item);
        // Forced visible on every bind because recycled row views may carry state from an earlier
        // item.
        holder.setVisible(R.id.bottom_container, true);
        // The lambda captures this bind's item, and each rebind of a recycled view replaces the
        // listener, so a tap always opens the book currently shown.
        holder.getConvertView().setOnClickListener(v -> {
            // Runs before the reader is started, so the presenter sees the id even though
            // navigation follows.
            mPresenter.searchSuccess(item.book_id);
            ReaderInputParams params = new ReaderInputParams();
            params.book_id = item.book_id;
            params.book_source = item.book_source;
            ReaderJumpConfig.startReaderActivity(mContext, params);
        });
        AdSearchVagueListLayout.handleKeyWord(mKeyWord, holder, item);
        //免
        TextView tvFreeLabel = holder.getView(R.id.tv_free_label);
        // Only a source of "1" hides the free tag; any other value, including null, shows it, and
        // the literal-first equals cannot throw on null.
        if ("1".equals(item.book_source)) {
            DisplayUtils.gone(tvFreeLabel);
        } else {
            DisplayUtils.visible(tvFreeLabel);
        }

    }
}
