/*
 * Inflates the reader's "more" menu into a wrap-content popup on each call and wires its detail
 * entry to dismiss the popup and route to /book/detail with the book id. It then shows the popup
 * at the top-right of the screen, just below the toolbar.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

/**
 * 阅读页顶部"更多"弹窗: 显示在工具栏下方靠右, 可打开本书详情
 */
public class ReaderPopupWindowHelper {

    public static void showPopupWindow(Activity activity, View anchor, Toolbar toolbar, String bookId) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_reader_more, null);
        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());

        popupView.findViewById(R.id.reader_more_detail).setOnClickListener(v -> {
            window.dismiss();
            ARouterUtils.toActivity("/book/detail", "book_id", bookId);
        });

        int[] location = new int[2];
        toolbar.getLocationOnScreen(location);
        // location[1] is the toolbar's top on screen, and adding its height gives the popup's y;
        // for example, a top of 72 plus a height of 168 puts the popup at 240.
        window.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, location[1] + toolbar.getHeight());
    }
}
