/*
 * Plain data holder for a book entry and its display fields such as template_type, titles and
 * image URLs, with public fields that fastjson reads and writes under their own names. Most
 * numeric server values, such as chapter_count and the click and collect counts, are kept as
 * Strings. Only word_count, template_type, margin_top and index are numbers. Two factory methods
 * build shelf placeholder items that carry a sentinel value in book_id instead of a real id.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

import android.view.View;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BookInfo {
    /**
     * These integer codes are not contiguous: they run 0 to 13, then 100 to 104. Note that
     * HOME_TYPE_14 is 100, not 14.
     */
    public static final int HOME_TYPE_1 = 1;
    public static final int HOME_TYPE_2 = 2;
    public static final int HOME_TYPE_3 = 3;
    public static final int HOME_TYPE_4 = 4;
    public static final int HOME_TYPE_5 = 5;
    public static final int HOME_TYPE_6 = 6;
    public static final int HOME_TYPE_7 = 7;
    public static final int HOME_TYPE_8 = 8;
    public static final int HOME_TYPE_9 = 9;
    public static final int HOME_TYPE_10 = 10;
    public static final int HOME_TYPE_11 = 11;
    public static final int HOME_TYPE_12 = 12;
    public static final int HOME_TYPE_13 = 13;
    public static final int HOME_TYPE_14 = 100;
    public static final int HOME_TYPE_AD = 101;
    public static final int HOME_RANKING = 102;
    public static final int MORE_FREE_HEADER_1 = 103;
    public static final int MORE_FREE_HEADER_2 = 104;
    public static final int HOME_TYPE_0 = 0;

    /**
     * Sentinel book_id values used by the placeholder items that getShelfAdd and getEmptyBook
     * build.
     */
    public static final String SHELF_ADD_FLAG = "+";
    public static final String SHELF_EMPTY_FLAG = "empty";
    public String sort;
    public String book_source;
    /**
     * Defaults to an empty string, so a new instance has a non-null book_id until JSON or code
     * sets another value.
     */
    public String book_id = "";// 书籍id
    public String book_title;// 书名
    public String book_type;
    public String book_title_spell;
    public String book_title_info;
    public String book_keyword;
    public String author_id;// 作者id
    public String author_name;// 作者名称
    public String cover_url;// 封面地址
    public String img_url;
    public String chapter_count;// 章节数量
    public long word_count;// 总字数
    public String book_intro;// 书籍简介
    public String chapter_content;// 章节内容
    public String content1;
    public String content2;
    public String content3;
    public String last_chapter_id;
    public String last_chapter_date;
    public String last_chapter_title;
    public String last_chapter_time;
    public String is_show_ad;
    public String is_online;
    public String writing_process;
    public String join_bookcase;
    public String is_top;
    /**
     * Excluded from fastjson in both directions and, being transient, from Java serialization.
     * Because it holds a live View, it is only ever set at runtime.
     */
    @JSONField(serialize = false, deserialize = false)
    public transient View adview;

    public CategoryInfo category_info;
    public List<CollectUserBean> collect_user;

    public boolean is_selected;

    public String week_collect_num;
    public String week_click_num;
    public String total_collect_num;
    public String total_click_num;
    public String jump_url;// 跳转地址

    public String time_stamp_diff;

    public String c_order;
    public String category;

    public String join_time;
    public String id;

    public String title;
    public String type_name;
    public int template_type;
    public String top_title;
    public String top_content;

    public String title1;
    public String title_small_img1;
    public String horizontal_cover_url1;
    public String vertical_cover_url1;

    public String title2;
    public String title_small_img2;
    public String vertical_cover_url2;

    public String title3;
    public String title_small_img3;
    public String vertical_cover_url3;

    public String title_small_img;
    public String title_small_img_2;
    public String title_desc;
    public String title_big_img;
    public boolean hasNextFreedBook;

    public String small_img_title;
    public String small_img_title_color;

    public String app_id;
    public String content_id;
    public String site;
    public int margin_top;
    public int index;
    public boolean isFreeBook;
    public String book_ids;
    public CategoryItem category_id_1;
    public CategoryItem category_id_2;
    public boolean is_updated;

    /**
     * Returns a fresh item whose book_id is "+", while every other field keeps its default null, 0
     * or false.
     */
    public static BookInfo getShelfAdd() {
        BookInfo item = new BookInfo();
        item.book_id = SHELF_ADD_FLAG;
        return item;
    }

    /**
     * Same pattern, with book_id set to "empty".
     */
    public static BookInfo getEmptyBook() {
        BookInfo item = new BookInfo();
        item.book_id = SHELF_EMPTY_FLAG;
        return item;
    }
}
