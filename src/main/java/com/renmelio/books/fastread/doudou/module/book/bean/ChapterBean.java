/*
 * Plain data holder for one chapter: its text, pricing and purchase flags, the owning book's
 * details, and short summaries of the neighbouring chapters. Most numeric-looking values such as
 * order and word counts are kept as Strings, so numeric comparisons need parsing first.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

public class ChapterBean {
    /**
     * These flags are Strings, so they match String fields with equals, not the int flags such as
     * is_buy below.
     */
    public static final String BOOK_IS_PAYED = "1";
    public static final String BOOK_IS_OFFLINE = "0";

    public int is_buy;
    public int org_price;
    public String book_title;
    public String title;
    public String content;
    public String creator;
    public String createtime;
    public CpEntity cp_info;
    public String content_id;
    public String order;
    public String book_id;
    public int price;
    public int is_user_payed;
    public BookInfoBean book_info;
    /**
     * Summary of a neighbouring chapter; it may be null when the payload has none, so check before
     * reading its fields.
     */
    public LastChapterBean last_chapter;
    public NextChapterBean next_chapter;
    public String book_source;
    public String words_count;
    public int is_can_cache;


    /**
     * Same fields as NextChapterBean but a separate type, so the two cannot be assigned to each
     * other.
     */
    public static class LastChapterBean {

        public String order;
        public int price;
        public String title;
        public String content_id;
        public String words_count;

    }

    public static class NextChapterBean {

        public String order;
        public int price;
        public String title;
        public String content_id;
        public String words_count;
    }

    /**
     * Book details nested inside a chapter; flags such as is_free and is_online are Strings while
     * is_free_book is an int.
     */
    public static class BookInfoBean {

        public String book_title;
        public String book_title_spell;
        public String book_intro;
        public String cover_url;
        public CategoryId1Bean category_id_1;
        public String create_time;
        public String content_id;
        public String is_free;
        public int is_free_book;
        public CategoryId2Bean category_id_2;
        public String channel_id;
        public String is_delete;
        public String book_id;
        public String is_online;
        public String author_id;
        public String chapter_count;
        public String last_chapter_title;
        public String c_order;
        public String author_name;
        public String join_bookcase;
        public String word_count;
        public String writing_process;


        /**
         * The two category levels have identical fields but are distinct types.
         */
        public static class CategoryId1Bean {

            public String category_id;
            public String name;
            public String level;
            public String parent_id;
            public String short_name;
            public String site;
            public String category_img;

        }

        public static class CategoryId2Bean {

            public String category_id;
            public String name;
            public String level;
            public String parent_id;
            public String short_name;
            public String site;
            public String category_img;

        }
    }
}
