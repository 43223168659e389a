/*
 * Each reading theme pairs a font color resource with a background color resource. PageLoader
 * tints body text, titles, tips and battery with the font color and fills the page with the
 * background, and PageView paints the back of a curling page with that same background.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import com.renmelio.books.fastread.doudou.R;

/**
 * 阅读主题, 顺序即主题序号 (readTheme): 白、黄、绿、羊皮纸、灰、夜间
 */
public enum PageStyle {
    WHITE(R.color.read_font_white, R.color.read_theme_white),
    YELLOW(R.color.read_font_yellow, R.color.read_theme_yellow),
    GREEN(R.color.read_font_green, R.color.read_theme_green),
    LEATHER(R.color.read_font_leather, R.color.read_theme_leather),
    GRAY(R.color.read_font_gray, R.color.read_theme_gray),
    NIGHT(R.color.read_font_night, R.color.read_theme_night);

    private final int fontColor;
    private final int bgColor;

    PageStyle(int fontColor, int bgColor) {
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
