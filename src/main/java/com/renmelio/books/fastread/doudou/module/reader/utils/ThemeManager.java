/*
 * Holds static reader-theme state: a lazily built list with one ReadTheme per PageStyle, whose
 * theme field is the style's ordinal, and a stored bottom ad height. setReaderTheme maps the same
 * ordinal back to a PageStyle background color.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.renmelio.books.fastread.doudou.module.book.bean.ReadTheme;
import com.renmelio.books.fastread.doudou.module.reader.page.PageStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读主题: 主题网格数据、按主题给视图上底色; 记下底部广告高度, 未指定可见高度时页面留出这部分
 */
public class ThemeManager {
    private static int sAdHeight;
    private static List<ReadTheme> sReadThemes;

    public static void setAdHeight(int adHeight) {
        sAdHeight = adHeight;
    }

    public static int getAdHeight() {
        return sAdHeight;
    }

    /**
     * 每个 PageStyle 一项, curTheme 为选中项
     */
    public static List<ReadTheme> getReaderThemeData(int curTheme) {
        if (sReadThemes == null) {
            sReadThemes = new ArrayList<>();
            for (PageStyle style : PageStyle.values()) {
                ReadTheme theme = new ReadTheme();
                theme.theme = style.ordinal();
                sReadThemes.add(theme);
            }
        }
        // Every call re-marks the selection on the one shared list, so a list returned earlier
        // also reflects the newest curTheme.
        for (ReadTheme theme : sReadThemes) {
            theme.selected = theme.theme == curTheme;
        }
        return sReadThemes;
    }

    public static void setReaderTheme(int theme, View view) {
        // An out-of-range ordinal, such as -1 or values().length, leaves the view unchanged.
        if (view == null || theme < 0 || theme >= PageStyle.values().length) {
            return;
        }
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), PageStyle.values()[theme].getBgColor()));
    }

    public static void clear() {
        // The next getReaderThemeData call rebuilds the list.
        sReadThemes = null;
    }
}
