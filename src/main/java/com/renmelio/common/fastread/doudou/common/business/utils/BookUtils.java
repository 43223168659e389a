/*
 * Stateless static helpers that turn chapter counts and BookInfo fields into display text and
 * TextView styling: read percentages, a category label, serial or finished status, a hex text
 * color and a compact count with a "W +" suffix. Each method stands alone and none of them shares
 * state.
 */
package com.renmelio.common.fastread.doudou.common.business.utils;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.text.DecimalFormat;

public class BookUtils {




    /**
     * Empty strings count as 0 and non-numeric text throws NumberFormatException; the read count
     * is clamped to the total, then formatted to two decimals, e.g. "3" of "8" gives 3*100/8 =
     * 37.5, returned as "37.50%".
     */
    public static String getReadProgress(String chapters, String chapterTotal) {

        int read_index = 0;
        int umblNum = 0;
        if (!TextUtils.isEmpty(chapters)) {
            read_index = Integer.parseInt(chapters);
        }
        if (!TextUtils.isEmpty(chapterTotal)) {
            umblNum = Integer.parseInt(chapterTotal);
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        // Returning "0%" here keeps a zero total from ever reaching the division.
        if (umblNum == 0 || read_index == 0) {
            return "0%";
        }
        if (read_index > umblNum) {
            read_index = umblNum;
        }
        float x = (float) read_index;
        float y = (float) umblNum;
        float z = (x * 100) / y;
        return df.format(z) + "%";
    }

    public static String getBookLabel(BookInfo bookInfo) {
        if(bookInfo == null){
            return "";
        }
        // The second-level category wins over the first-level one; with neither set the label is
        // empty.
        if (bookInfo.category_id_2 != null) {
            return bookInfo.category_id_2.name;
        } else if (bookInfo.category_id_1 != null) {

            return bookInfo.category_id_1.name;
        } else {
            return "";
        }
    }

    public static String getBookStatus(BookInfo bookInfo) {
        if(bookInfo == null){
            return "连载中";
        }
        // Only the exact string "0" means ongoing, so a null or any other writing_process value
        // reads as finished.
        if ("0".equals(bookInfo.writing_process)) {
            return "连载中";
        } else {
            return "已完结";
        }
    }

    public static void setStatusBg(TextView tv, BookInfo bookInfo) {
        // bookInfo must not be null here; the current state is shown in orange inside the combined
        // "serial/finished" text.
        if ("0".equals(bookInfo.writing_process)) {
            tv.setText(Html.fromHtml("<font color='#FF6700'>连载中</font>/完结"));
        }else{
            tv.setText(Html.fromHtml("连载中/<font color='#FF6700'>完结</font>"));
        }
    }

    /**
     * Rounds to a whole percent, e.g. 2 of 3 gives 66.67 and prints "67%", and 1 of 3 gives "33%".
     */
    public static String getPercentStr(int chapters, int chapterTotal) {
        DecimalFormat df = new DecimalFormat("#0");
        if (chapterTotal == 0 || chapters == 0) {
            return "0%";
        }
        if (chapters > chapterTotal) {
            chapters = chapterTotal;
        }
        float x = (float) chapters;
        float y = (float) chapterTotal;
        float z = (x * 100) / y;
        return df.format(z) + "%";
    }

    public static void parseColor(TextView tv, String chapters) {
        if (TextUtils.isEmpty(chapters)) {
            return;
        }
        if (tv == null) {
            return;
        }
        // Only "#RRGGBB" (7 chars) or "#AARRGGBB" (9 chars) shapes are passed on; non-hex digits
        // of the right length still make Color.parseColor throw.
        if (
                chapters.length() == 7 ||
                        chapters.length() == 9) {
            if (chapters.startsWith("#")) {
                tv.setTextColor(Color.parseColor(chapters));
            }
        }
    }

    public static String formatNum(@Nullable String num) {
        if(TextUtils.isEmpty(num)){
            return "0";
        }
        long l = Long.parseLong(num);
        // Above 10000 the value is shown in units of ten thousand, truncated: "25000" gives "2W
        // +"; at 9,990,000 and above the cap "999W +" is used; exactly "10000" is returned as it
        // is.
        if(l > 10000){
            long i = l / 10000;
            if(i<999){
                return i+"W +";
            }else{
                return "999W +";
            }
        }else{
            return num;
        }
    }
}
