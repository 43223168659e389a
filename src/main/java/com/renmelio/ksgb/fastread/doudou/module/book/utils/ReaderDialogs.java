/*
 * Builds the reader's two bookmark dialogs: a small panel that toggles a bookmark on the current
 * page or opens the list, and a list of one book's saved bookmarks. Adding, deleting and jumping
 * to a bookmark are left to the caller's callbacks. The list dialog reads and clears stored
 * bookmarks through SettingManager by book id. showBookMarkDialog passes the toggle wiring to
 * initAddBook, which rebinds itself after each click.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.utils;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookmarkAdapter;
import com.renmelio.books.fastread.doudou.module.book.bean.BookMark;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.BaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReaderDialogs {

    /**
     * Actions the caller carries out for the bookmark panel; the panel only shows the state it was
     * given.
     */
    public interface BookMarkCallBack{
        void addBookMark();
        void delBookMark();
        void showBookMarkList();
    }

    public interface ListBookMarkCallBack{
        void goBookMark(BookMark bookMark);
    }

    /**
     * 显示书签界面
     */
    public static void showBookMarkDialog(Context context, boolean isAdded, BookMarkCallBack callBack){
        BaseDialog dialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_reader_book_mark_layout);
        dialog.setCanceledOnTouchOutside(true);
        View vAddBookMark = dialog.findViewById(R.id.vAddBookMark);
        TextView tvAddBookMark = dialog.findViewById(R.id.tvAddBookMark);
        View flAddBookMark = dialog.findViewById(R.id.flAddBookMark);
        // The caller gets the request to show the list first, then this panel closes.
        dialog.findViewById(R.id.flListBookMark).setOnClickListener(v->{
            callBack.showBookMarkList();
            dialog.cancel();
        });
        // isAdded picks the icon, label and click action the toggle starts with.
        initAddBook(isAdded,vAddBookMark,tvAddBookMark,flAddBookMark,dialog,callBack);
        dialog.show();
    }

    /**
     * 初始化添加书签图标
     */
    private static void initAddBook(boolean isAdded,
                                    View vAddBookMark,
                                    TextView tvAddBookMark,
                                    View flAddBookMark,
                                    BaseDialog dialog,
                                    BookMarkCallBack callBack){
        // Each branch installs a listener that re-renders through the other branch, so the toggle
        // alternates: with isAdded true, a click deletes and the panel then shows "添加书签" with an
        // add listener.
        if (isAdded){
            vAddBookMark.setBackgroundResource(R.mipmap.ic_book_mark_added);
            tvAddBookMark.setText("已添加书签");
            flAddBookMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting leaves the panel open so the not-added state is visible.
                    callBack.delBookMark();
                    initAddBook(!isAdded,vAddBookMark,tvAddBookMark,flAddBookMark,dialog,callBack);
                }
            });
        }else{
            vAddBookMark.setBackgroundResource(R.mipmap.ic_add_book_mark);
            tvAddBookMark.setText("添加书签");
            flAddBookMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding re-renders as added and then closes the panel.
                    callBack.addBookMark();
                    initAddBook(!isAdded,vAddBookMark,tvAddBookMark,flAddBookMark,dialog,callBack);
                    dialog.cancel();
                }
            });
        }
    }

    /**
     * 展示书签列表
     */
    public static void listBookMarkDialog(Context context , String bookId,ListBookMarkCallBack callBack){
        BaseDialog dialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_reader_book_mark_list_layout);
        dialog.setCanceledOnTouchOutside(true);
        List<BookMark> data = new ArrayList<>();
        ListView mListView = dialog.findViewById(R.id.lvMark);
        List<BookMark> mTempData =  SettingManager.getInstance().getBookMarks(bookId);
        // A null or empty result leaves the list empty. Otherwise the entries are copied into this
        // dialog's own list and reversed, so the last stored bookmark comes first.
        if (mTempData != null && mTempData.size()>0){
            data.addAll(mTempData);
            Collections.reverse(data);
        }
        BookmarkAdapter mAdapter = new BookmarkAdapter(context, R.layout.item_read_mark, data);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener((parent, view, position, mid) ->{
            // position indexes the reversed list the adapter was built on.
            BookMark mark = data.get(position);
            if (mark != null) {
                callBack.goBookMark(mark);
                dialog.cancel();
            } else {
                ToastUtil.showMessage("书签无效");
            }
        });
        dialog.findViewById(R.id.tvClearBookMark).setOnClickListener(v->{
            // Clearing deletes the stored bookmarks for bookId and empties the shared list, then
            // notifies the adapter so no rows remain while the dialog stays open.
            SettingManager.getInstance().clearBookMarks(bookId);
            data.clear();
            mAdapter.notifyDataSetChanged();
        });
        ((View)dialog.findViewById(R.id.llRoot).getParent()).setOnClickListener(v->{
            dialog.cancel();
        });
        // A click listener on llRoot makes it clickable, so taps inside it are consumed and do not
        // close the dialog.
        dialog.findViewById(R.id.llRoot).setOnClickListener(v->{
            //do nothing...
        });
        dialog.show();
    }

}
