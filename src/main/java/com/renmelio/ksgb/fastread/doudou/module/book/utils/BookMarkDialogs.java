/*
 * Builds the reader's two bookmark dialogs and passes the user's choices back through listener
 * interfaces. showBookMarkList reads a book's saved bookmarks from SettingManager and shows them
 * in reverse of their stored order. From there the user can jump to one bookmark or clear them
 * all. showAddBookMarkDialog offers an add or remove toggle and an entry point to the list. The
 * host listener does the actual storing, while bindBookMarkButton only swaps the button's look and
 * click handler.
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

public class BookMarkDialogs {

    public interface BookMarkActionListener {
        void onAddBookMark();
        void onRemoveBookMark();
        void onOpenBookMarkList();
    }

    public interface BookMarkSelectListener {
        void onBookMarkSelected(BookMark bookMark);
    }

    public static void showBookMarkList(Context context, String bookId, BookMarkSelectListener listener) {
        final BaseDialog dialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_reader_book_mark_list_layout);
        dialog.setCanceledOnTouchOutside(true);
        // Local copy that backs the adapter. The item-click and clear handlers read and empty this
        // same list, so list positions match the rows shown.
        final List<BookMark> bookMarks = new ArrayList<>();

        ListView lvMark = (ListView) dialog.findViewById(R.id.lvMark);
        List<BookMark> list = SettingManager.getInstance().getBookMarks(bookId);
        // A null or empty result from SettingManager leaves the list empty instead of failing.
        if(list != null && list.size() > 0)
        {
            bookMarks.addAll(list);
            // Reversed so the last stored bookmark appears first.
            Collections.reverse(bookMarks);
        }
        BookmarkAdapter adapter = new BookmarkAdapter(context, R.layout.item_read_mark, bookMarks);
        lvMark.setAdapter(adapter);
        lvMark.setOnItemClickListener((parent, view, position, id) -> {
            BookMark bookMark = bookMarks.get(position);
            if (bookMark != null) {
                listener.onBookMarkSelected(bookMark);
                dialog.cancel();
            } else {
                ToastUtil.showMessage("书签无效");
            }
        });

        dialog.findViewById(R.id.tvClearBookMark).setOnClickListener(view -> {
            // Clears storage first, then the local copy, then refreshes the adapter so the open
            // dialog shows an empty list at once.
            SettingManager.getInstance().clearBookMarks(bookId);
            bookMarks.clear();
            adapter.notifyDataSetChanged();
        });

        // Tapping the area around llRoot inside the dialog's own window also closes it, on top of
        // setCanceledOnTouchOutside.
        View parentLayout = (View)dialog.findViewById(R.id.llRoot).getParent();
        parentLayout.setOnClickListener(view -> dialog.cancel());
        // swallow clicks so they do not reach the parent and close the dialog
        dialog.findViewById(R.id.llRoot).setOnClickListener(view -> {
        });

        dialog.show();
    }

    public static void showAddBookMarkDialog(Context context, boolean isBookMarked, BookMarkActionListener listener) {
        final BaseDialog dialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_reader_book_mark_layout);
        dialog.setCanceledOnTouchOutside(true);
        View vAddBookMark = dialog.findViewById(R.id.vAddBookMark);
        TextView tvAddBookMark = (TextView) dialog.findViewById(R.id.tvAddBookMark);
        View flAddBookMark = dialog.findViewById(R.id.flAddBookMark);

        // Asks the host to open the bookmark list, then closes this dialog.
        dialog.findViewById(R.id.flListBookMark).setOnClickListener(view -> {
            listener.onOpenBookMarkList();
            dialog.cancel();
        });
        bindBookMarkButton(isBookMarked, vAddBookMark, tvAddBookMark, flAddBookMark, dialog, listener);

        dialog.show();
    }

    /**
     * Rebinds the same views to the opposite state after each tap, so one button keeps flipping
     * between add and remove. Removing keeps the dialog open, with the button now offering to add.
     * Adding rebinds the button and then closes the dialog.
     */
    private static void bindBookMarkButton(boolean addMark, View vAddBookMark, TextView tvAddBookMark, View flAddBookMark, BaseDialog dialog, BookMarkActionListener listener) {
        if (addMark) {
            vAddBookMark.setBackgroundResource(R.mipmap.ic_book_mark_added);
            tvAddBookMark.setText("已添加书签");
            flAddBookMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRemoveBookMark();
                    bindBookMarkButton(!addMark, vAddBookMark, tvAddBookMark, flAddBookMark, dialog, listener);

                }
            });
        } else {
            vAddBookMark.setBackgroundResource(R.mipmap.ic_add_book_mark);
            tvAddBookMark.setText("添加书签");
            flAddBookMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddBookMark();
                    bindBookMarkButton(!addMark, vAddBookMark, tvAddBookMark, flAddBookMark, dialog, listener);
                    dialog.cancel();
                }
            });
        }
    }
}
