/*
 * Shows a drop-down menu below an anchor view with three entries, reported as index 0, 1 or 2. A
 * tap sends that index to callback.onSure and closes the menu, and any close, including the one
 * after a tap, calls onDissmiss. The entry whose index equals currentTitle is drawn in the
 * highlight color.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;

public class ShelfPopupWindowHelper {

    /**
     * 显示书架弹窗
     * @param currentTitle 当前标题
     */
    public static void showPopupWindow(Context context, View anchor, int currentTitle, IShelfSwitchCallback callback) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 装入一个下拉式菜单
        View popupView = inflater.inflate(R.layout.popupwindow_shelf_switch_fragment, null);
        // 设置显示窗体，宽度和高度
        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focus, outside touches and a background drawable together let a tap outside the menu or
        // the back key close it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.popupwindow_anim_style);
        window.showAsDropDown(anchor);

        TextView recently_read = popupView.findViewById(R.id.recently_read);
        TextView my_bookshelf = popupView.findViewById(R.id.my_bookshelf);
        TextView download_center = popupView.findViewById(R.id.download_center);

        // onSure runs before dismiss, so the callback always sees onSure and then onDissmiss for
        // one tap.
        recently_read.setOnClickListener(v -> {
            callback.onSure(0);
            window.dismiss();
        });

        my_bookshelf.setOnClickListener(v -> {
            callback.onSure(1);
            window.dismiss();
        });

        download_center.setOnClickListener(v -> {
            callback.onSure(2);
            window.dismiss();
        });

        // Set after showAsDropDown, but the window can only be closed later on the same thread, so
        // the listener is in place for every close.
        window.setOnDismissListener(() -> callback.onDissmiss());

        //颜色修改
        switch (currentTitle) {
            // A currentTitle outside 0 to 2 leaves all three entries in their default color.
            case 0:
                //最近阅读
                recently_read.setTextColor(context.getResources().getColor(R.color.color_ff6700));
                break;
            case 1:
                //我的书架
                my_bookshelf.setTextColor(context.getResources().getColor(R.color.color_ff6700));
                break;
            case 2:
                //下载中心
                download_center.setTextColor(context.getResources().getColor(R.color.color_ff6700));
                break;
        }
    }


}
