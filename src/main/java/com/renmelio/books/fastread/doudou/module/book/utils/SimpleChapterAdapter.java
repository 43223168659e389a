/*
 * Flattens a ChapterBean into a SimpleChapterBean by copying the chapter's own ids, title, order
 * and price, then lifting the previous chapter's id and order, the next chapter's id and order,
 * and the book title and chapter count out of their nested objects when those are present.
 */
package com.renmelio.books.fastread.doudou.module.book.utils;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;

public class SimpleChapterAdapter {

    public static SimpleChapterBean changeToSimpleChapter(ChapterBean chapterBean){
        SimpleChapterBean bean = null;
        // A null chapter gives back null instead of an empty bean; a null last_chapter,
        // next_chapter or book_info just leaves the matching fields at their defaults.
        if(chapterBean != null){
            bean = new SimpleChapterBean();

            bean.book_id = chapterBean.book_id;
            bean.content_id = chapterBean.content_id;
            bean.title = chapterBean.title;
            bean.order = chapterBean.order;
            // String concatenation stores the price in its text form.
            bean.price = chapterBean.price + "";

            if (chapterBean.last_chapter != null) {
                bean.last_content_id = chapterBean.last_chapter.content_id;
                bean.last_order = chapterBean.last_chapter.order;
            }

            if (chapterBean.next_chapter != null) {
                bean.next_content_id = chapterBean.next_chapter.content_id;
                bean.next_order = chapterBean.next_chapter.order;
            }

            if(chapterBean.book_info != null){
                bean.book_title = chapterBean.book_info.book_title;
                bean.chapter_count = chapterBean.book_info.chapter_count;
            }
        }
        return bean;
    }
}
