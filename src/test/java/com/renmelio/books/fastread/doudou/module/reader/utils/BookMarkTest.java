/*
 * Checks that a bookmark is identified by its chapter and page: marks on new pages of a book are
 * accepted and a repeat of an existing one is refused.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import com.renmelio.books.fastread.doudou.module.book.bean.BookMark;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The bookmark store: a mark is one page of one chapter. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkTest {

    @Test
    public void aMarkOnAnotherPageIsKeptTheSamePageTwiceIsNot() {
        // A user id is stored before the marks are saved.
        UserUtils.saveUserId("1001");
        SettingManager settings = SettingManager.getInstance();
        assertTrue(settings.addBookMark("102", mark(2, 0)));
        assertTrue(settings.addBookMark("102", mark(2, 1)));
        assertTrue(settings.addBookMark("102", mark(3, 0)));
        // Chapter 2 page 1 was already added above, so this repeat is refused and the count stays
        // at three.
        assertFalse(settings.addBookMark("102", mark(2, 1)));
        assertEquals(3, settings.getBookMarks("102").size());
    }

    private static BookMark mark(int chapter, int page) {
        BookMark mark = new BookMark();
        mark.chapterOrder = chapter;
        // The page goes into mTopItemPos; desc differs only by chapter and page.
        mark.mTopItemPos = page;
        mark.desc = "line " + chapter + "/" + page;
        return mark;
    }
}
