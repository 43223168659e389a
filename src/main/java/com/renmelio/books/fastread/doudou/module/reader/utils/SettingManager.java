/*
 * Persists reader, bookshelf and per-user settings through one process-wide singleton backed by
 * several key/value stores. A default MMKV store holds device-wide preferences such as font size,
 * theme and page mode; a per-user MMKV store holds reading progress and per-user flags; a per-book
 * MMKV store holds chapter summaries; a disk LRU cache holds lists such as bookmarks and the
 * shelf; and StorageUtils writes a few flags into preference files. Keys are built by joining a
 * book id, tab or user id with a fixed suffix, often behind getBookPrefix. List updates load the
 * whole list, change it in memory and put the whole list back.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.reflect.TypeToken;
import com.renmelio.books.fastread.doudou.module.book.bean.BookMark;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.utils.SimpleChapterAdapter;
import com.renmelio.books.fastread.doudou.module.reader.bean.BookRecordBean;
import com.renmelio.books.fastread.doudou.module.reader.page.PageMode;
import com.renmelio.books.fastread.doudou.module.reader.page.PageStyle;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * title:设置参数的管理类
 */

public class SettingManager {

    /**
     * Declared volatile so that, under double-checked locking, a thread reading a non-null
     * reference also sees the fully constructed object.
     */
    private static volatile SettingManager sManager;
    public final static String READ_BOOK_SP = "configtmp";

    /**
     * These strings are the literal keys in the stores, so renaming a value makes previously saved
     * settings unreachable.
     */
    public static final String SHARED_READ_PAGE_MODE = "shared_read_mode";
    public static final String SHARED_EYE_SHIELD_MODE = "eye_shield_mode";
    public static final String SHARED_SCREEN_ON_PARAM= "screen_on_param";

    public static final String BARRAGE_ON = "barrage_on";
    public static final String READER_AD_TYPE = "reader_ad_type";
    public static final String READER_SYS_BARRAGE_SHOWN_30 = "reader_sys_barrage_shown_30";
    public static final String READER_SYS_BARRAGE_SHOWN_90 = "reader_sys_barrage_shown_90";
    public static final String USER_HEAD_IMG_URL = "user_head_img_url";

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both passed the outer check from each building an instance.
     */
    public static SettingManager getInstance(){
        if (sManager == null){
            synchronized (SettingManager.class){
                if (sManager == null){
                    sManager = new SettingManager();
                }
            }
        }
        return sManager;

    }

    private SettingManager() {
    }

    /**
     * The font size is stored under a key derived from the book id, e.g. book "123" gives
     * "123-readFontSize". The int-only overload passes "" and so uses the shared key
     * "-readFontSize". apply writes asynchronously.
     */
    public void saveFontSize(String bookId, int fontsize) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt(getFontSizeKey(bookId), fontsize).apply();
    }

    public void saveFontSize(int fontsize) {
        saveFontSize("", fontsize);
    }

    /**
     * 获取阅读器字体大小
     */
    public int getReadFontSize(String bookId) {
        // Falls back to 19 when this exact key is missing. A per-book read does not fall back to
        // the shared value, so getReadFontSize("123") returns 19 if only saveFontSize(int) was
        // called.
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getInt(getFontSizeKey(bookId), 19);
    }

    public int getReadFontSize() {
        return getReadFontSize("");
    }

    private String getFontSizeKey(String bookId) {
        return bookId + "-readFontSize";
    }

    public int getReadBrightness() {
        // When no brightness has been saved, the current screen brightness is read and truncated
        // to int as the default.
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getInt(getLightnessKey(), (int) DisplayUtils.getScreenBrightness(MainApplication.getAppContext()));
    }

    public void saveReadBrightness(int Brightness) {
        // commit writes synchronously, unlike the apply calls used by most other setters, and its
        // boolean result is discarded.
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt(getLightnessKey(), Brightness).commit();
    }

    private String getLightnessKey() {
        return "readLightness";
    }

    public void saveVolumeFlipEnable(boolean volumeFlip) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putBoolean("volumeFlip", volumeFlip).apply();
    }

    public boolean isVolumeFlipEnable() {
        // Volume-key page flipping defaults to enabled, as do readByOne and autoBrightness below.
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getBoolean("volumeFlip", true);
    }

    public void saveReadByOne(boolean isReadByOne) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putBoolean("readByOne", isReadByOne).apply();
    }

    public boolean isReadByOne() {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getBoolean("readByOne", true);
    }

    public void saveAutoBrightness(boolean autoBrightness) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putBoolean("autoBrightness", autoBrightness).apply();
    }

    public boolean isAutoBrightness() {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getBoolean("autoBrightness", true);
    }

    /**
     * Answers only from the theme ordinal stored under readTheme. It is true once setPageStyle or
     * saveReadTheme has stored the NIGHT ordinal, whatever saveIsNight last wrote.
     */
    public boolean isNight() {
        return getPageStyle() == PageStyle.NIGHT;

    }

    public void saveIsNight(boolean isNight) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putBoolean("isNight", isNight).commit();

    }

    /**
     * Chapter and position keys are built differently, "123-chapter" versus "123pos". Both live in
     * the per-user store.
     */
    private String getChapterKey(String bookId) {
        return bookId + "-chapter";
    }

    private String getPosKey(String bookId) {
        return bookId + "pos";
    }

    /**
     * Two bookmarks count as the same when chapterOrder and mTopItemPos both match. A duplicate
     * returns false with nothing written. Otherwise the mark is appended and the whole list is
     * rewritten; a missing or empty cached list starts a new one.
     */
    public boolean addBookMark(String bookId, BookMark mark) {
        Type type = new TypeToken<List<BookMark>>() {
        }.getType();
        List<BookMark> marks = DiskLruCacheUtils.get(getBookMarksKey(bookId), type);
        if (marks != null && marks.size() > 0) {
            for (BookMark bookMark : marks) {
                if (bookMark.chapterOrder == mark.chapterOrder && bookMark.mTopItemPos == (mark.mTopItemPos)) {
                    return false;
                }
            }
        } else {
            marks = new ArrayList<BookMark>();
        }
        marks.add(mark);
        DiskLruCacheUtils.put(getBookMarksKey(bookId), marks);
        return true;
    }

    /**
     * Uses the same chapterOrder plus mTopItemPos match as addBookMark but only reads. Returns
     * false when nothing is cached.
     */
    public boolean existBookMark(String bookId, BookMark mark) {
        Type type = new TypeToken<List<BookMark>>() {
        }.getType();
        List<BookMark> marks = DiskLruCacheUtils.get(getBookMarksKey(bookId), type);
        if (marks != null && marks.size() > 0) {
            for (BookMark bookMark : marks) {
                if (bookMark.chapterOrder == mark.chapterOrder && bookMark.mTopItemPos == (mark.mTopItemPos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the list backwards so removing index i does not shift the elements still to be
     * visited. Every match is removed, not just the first. The list is always written back, so an
     * empty list is stored even when nothing was cached.
     */
    public void removeBookMark(String bookId, BookMark mark) {
        Type type = new TypeToken<List<BookMark>>() {
        }.getType();
        List<BookMark> marks = DiskLruCacheUtils.get(getBookMarksKey(bookId), type);
        if (marks == null || marks.size() == 0) {
            marks = new ArrayList<BookMark>();
        } else {
            for (int i = marks.size() - 1; i >= 0; i--) {
                BookMark bookMark = marks.get(i);
                if (bookMark.chapterOrder == mark.chapterOrder && bookMark.mTopItemPos == (mark.mTopItemPos)) {
                    marks.remove(i);
                }
            }
        }
        DiskLruCacheUtils.put(getBookMarksKey(bookId), marks);
    }

    /**
     * Returns whatever the cache yields, which may be null when no list was ever stored, unlike
     * the shelf getters that substitute an empty list.
     */
    public List<BookMark> getBookMarks(String bookId) {
        Type type = new TypeToken<List<BookMark>>() {
        }.getType();
        return (List<BookMark>) DiskLruCacheUtils.get(getBookMarksKey(bookId), type);
    }

    /**
     * Clears by storing an empty list under the key rather than removing the entry.
     */
    public void clearBookMarks(String bookId) {
        DiskLruCacheUtils.put(getBookMarksKey(bookId), new ArrayList<BookMark>());
    }

    /**
     * Combines the user prefix with the book id, e.g. user "42" and book "7" give "42_7-marks",
     * while the device user gets "7-marks".
     */
    private String getBookMarksKey(String bookId) {
        return getBookPrefix() + bookId + "-marks";
    }

    public void saveReadTheme(int color) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt("readTheme", color).commit();

    }

    public int getReadTheme() {
        // Default ordinal 3 matches the default used by getPageStyle, which reads the same
        // readTheme key.
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getInt("readTheme", 3);
    }

    /**
     * Returns "" when the current user id equals the device user id, otherwise the user id plus
     * "_". So device-user keys carry no prefix and keys of other accounts are kept apart.
     */
    public static String getBookPrefix() {
        String userId = UserUtils.getUserId();
        if (TextUtils.equals(userId, MMKVDefaultManager.getInstance().getDeviceUserId()))
            userId = "";
        else
            userId += "_";
        return userId;
    }

    /**
     * 书架数据key
     */
    public static String getShelfBookKey() {
        // Unlike getBookPrefix, this always prepends the raw user id with no separator and no
        // device-user check, e.g. "42shelf_collect".
        String userId = UserUtils.getUserId();
        return userId + "shelf_collect";
    }


    /**
     * Tries three sources in turn, treating 0 as unknown. First "chapter_count@new"+id in the
     * default store, then the "id@count" value from getBookChapterCount, and finally the
     * chapter_count string inside the saved summary of chapter 1, parsed with Integer.parseInt.
     */
    public int getChapterCount(String bookId) {
        int chapterCount = MMKVDefaultManager.getInstance().getDefaultMMKV().getInt("chapter_count@new" + bookId, 0);
        if (chapterCount == 0){
            chapterCount = getBookChapterCount(bookId);
        }
        if (chapterCount == 0) {
            SimpleChapterBean chapterBean = getSimpleChapterInfo(bookId, 1);
            chapterCount = chapterBean != null && !TextUtils.isEmpty(chapterBean.chapter_count) ? Integer.parseInt(chapterBean.chapter_count) : 0;
        }
        return chapterCount;
    }

    public void setChapterCount(String bookId, int count) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt("chapter_count@new" + bookId, count).apply();
    }

    /**
     * Returns "" when no summary is saved for that chapter; getCurBookTitle and getBookTitle
     * follow the same rule for the book title.
     */
    public String getCurBookChapterTitle(String bookId, int chapterOrder) {
        SimpleChapterBean chapterBean = getSimpleChapterInfo(bookId, chapterOrder);
        return chapterBean != null ? chapterBean.title : "";
    }

    public String getCurBookTitle(String bookId, int chapterOrder) {
        SimpleChapterBean chapterBean = getSimpleChapterInfo(bookId, chapterOrder);
        return chapterBean != null ? chapterBean.book_title : "";
    }


    /**
     * 保存Tab的小红点，存到本地
     */
    public void saveTabDot(int tab, int value) {
        // The key joins the user prefix, tab number and "-dot", e.g. tab 2 for the device user
        // gives "2-dot".
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt(getBookPrefix() + tab + "-dot", value).apply();
    }

    /**
     * Stores 0, which getTabDot can tell apart from its -1 default for a tab that was never saved.
     */
    public void saveTabDot(int tab) {
        saveTabDot(tab, 0);
    }

    public int getTabDot(int tab) {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getInt(getBookPrefix() + tab + "-dot", -1);
    }

    public void saveSearchBookInfos(List<BookInfo> infos) {
        // The key includes the day number, milliseconds divided by 86,400,000. For example,
        // 1,700,000,000,000 ms gives day 19675. The day changes at UTC midnight, after which
        // getSearchBookInfos computes a new key and no longer finds this list.
        String key = UserUtils.getUserId() + "_hot_search_book_" + System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        DiskLruCacheUtils.put(key, infos);
    }

    public List<BookInfo> getSearchBookInfos() {
        String key = UserUtils.getUserId() + "_hot_search_book_" + System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        Type type = new TypeToken<List<BookInfo>>() {
        }.getType();
        List<BookInfo> infos = DiskLruCacheUtils.get(key, type);
        // A missing or empty list becomes a fresh empty list, so callers never get null.
        return Utils.isEmptyList(infos) ? new ArrayList<BookInfo>() : infos;
    }

    public void saveShelfInfos(List<BookInfo> infos) {
        DiskLruCacheUtils.put(getShelfBookKey(), infos);
    }

    public List<BookInfo> getShelfInfos() {
        Type type = new TypeToken<List<BookInfo>>() {
        }.getType();
        // Returns a new empty list when nothing is cached, so addShelfInfo can always insert into
        // the result.
        List<BookInfo> infos = DiskLruCacheUtils.get(getShelfBookKey(), type);
        return Utils.isEmptyList(infos) ? new ArrayList<BookInfo>() : infos;
    }

    /**
     * Inserts at index 0, so the newest entry comes first. No duplicate check is made, so adding a
     * book twice keeps both entries.
     */
    public void addShelfInfo(BookInfo info) {
        List<BookInfo> infos = getShelfInfos();
        infos.add(0, info);
        saveShelfInfos(infos);
    }

    /**
     * For each non-empty id, only the first matching entry is removed. The break also leaves the
     * for-each right after remove, which would otherwise fail with ConcurrentModificationException
     * on the next step. The list is saved even if nothing matched.
     */
    public void delShelfInfos(String... bookIds) {
        List<BookInfo> infos = getShelfInfos();
        for (String bookid : bookIds) {
            if (TextUtils.isEmpty(bookid))
                continue;
            for (BookInfo info : infos) {
                if (bookid.equals(info.book_id)) {
                    infos.remove(info);
                    break;
                }
            }
        }
        saveShelfInfos(infos);
    }

    /**
     * Same removal rules as the varargs overload, for ids held in a List.
     */
    public void delShelfInfos(List<String> bookIds) {
        List<BookInfo> infos = getShelfInfos();
        for (String bookid : bookIds) {
            if (TextUtils.isEmpty(bookid))
                continue;
            for (BookInfo info : infos) {
                if (bookid.equals(info.book_id)) {
                    infos.remove(info);
                    break;
                }
            }
        }
        saveShelfInfos(infos);
    }

    public void saveSimpleChapterInfo(String bookId, int order, ChapterBean chapterBean) {
        saveSimpleChapterInfoByMMKV(bookId, order, chapterBean);
    }

    public void saveSimpleChapterInfo(String bookId, int order, SimpleChapterBean bean) {
        saveSimpleChapterInfoByMMKV(bookId, order, bean);
    }

    public SimpleChapterBean getSimpleChapterInfo(String bookId, int order) {
        return getSimpleChapterInfoByMMKV(bookId, order);

    }


    public void saveSimpleChapterInfoByMMKV(String bookId, int order, ChapterBean chapterBean) {
        // The full chapter is reduced to a SimpleChapterBean through the adapter before being
        // stored.
        SimpleChapterBean bean = SimpleChapterAdapter.changeToSimpleChapter(chapterBean);
        saveSimpleChapterInfoByMMKV(bookId, order, bean);
    }

    public void saveSimpleChapterInfoByMMKV(String bookId, int order, SimpleChapterBean bean) {
        // The summary is stored as fastjson JSON in the book's own store under
        // "simple_chapter"+id+"@"+order, e.g. "simple_chapter7@3". The same edit also stores the
        // bean's chapter_count string under "chapter_count"+id.
        MMKVDefaultManager.getInstance().getBookMMKV(bookId).edit()
                .putString("simple_chapter" + bookId + "@" + order, JsonUtils.bean2JsonByFastJson(bean))
                .putString("chapter_count" + bookId, bean.chapter_count)
                .apply();
    }


    public SimpleChapterBean getSimpleChapterInfoByMMKV(String bookId, int order) {
        // An empty string stands for a missing entry and yields null instead of a parsed bean.
        String json = MMKVDefaultManager.getInstance().getBookMMKV(bookId).getString("simple_chapter" + bookId + "@" + order, "");
        return TextUtils.isEmpty(json) ? null : JsonUtils.json2BeanByFastJson(json, SimpleChapterBean.class);
    }


    public String getBookTitle(String bookId, int order) {
        SimpleChapterBean simpleChapterBean = getSimpleChapterInfo(bookId, order);
        return simpleChapterBean != null ? simpleChapterBean.book_title : "";
    }


    public boolean isFirstHomeView() {
        // Reads through StorageUtils from the "config" preference file and casts the returned
        // value to boolean. The default is false.
        return (boolean) StorageUtils.getPreference(MainApplication.getAppContext(), "config", getBookPrefix() + "first_home_view", false);
    }


    public boolean isFirstVipShow(String bookId) {
        // Uses its own preference file, "configis_vip", keyed by user prefix, book id and fixed
        // text. The setter below writes the same key.
        return (boolean) StorageUtils.getPreference(MainApplication.getAppContext(), "configis_vip", getBookPrefix() + "simple_chapter" + bookId + "is_vip", false);
    }

    public void setFirstVipShow(String bookId, boolean isshow) {
        StorageUtils.setPreference(MainApplication.getAppContext(), "configis_vip", getBookPrefix() + "simple_chapter" + bookId + "is_vip", isshow);
    }


    public boolean isReadBook(String bookId) {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getBoolean(getBookPrefix() + bookId + "is_read", false);
    }

    /**
     * 保存阅读过的book信息
     */
    public void saveReadBook(String bookId, boolean isRead) {
        // When no user is logged in, the read flag is also recorded through MMKVDefaultManager's
        // no-login record. The prefixed default-store flag below is written in both cases.
        if (!MMKVUserManager.getInstance().isUserLogin()){
            //用户没有登录的情况下，保存用户是否看过这本书
            MMKVDefaultManager.getInstance().saveNoLoginUserReadRecord(bookId,isRead);
        }
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putBoolean(getBookPrefix() + bookId + "is_read", isRead).apply();
    }


    /**
     * The date string is stored and returned verbatim, with "" when none was saved.
     */
    public String getBadgeDate() {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getString(getBookPrefix() + "badge_date", "");
    }

    public void saveBadgeDate(String date) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putString(getBookPrefix() + "badge_date", date).apply();
    }

    public void saveReadTime(long readTime) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putLong(getBookPrefix() + "read_time", readTime).apply();
    }

    public long getReadTime() {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getLong(getBookPrefix() + "read_time", 0);
    }

    /**
     * 获取书的阅读进度
     */
    public BookRecordBean getCurReadProgress(String bookId) {
        return getCurReadProgressByMMKV(bookId);
    }

    /**
     * 设置阅读进度
     */
    public synchronized void saveReadProgress(BookRecordBean bean) {
        // Unpacks the bean and delegates; both overloads are synchronized on the singleton.
        saveReadProgress(bean.bookId, bean.chapter, bean.topPos);
    }

    public synchronized void saveReadProgress(String bookId, int chapter, int topPos) {
        saveReadProgressByMMKV(bookId, chapter, topPos);
    }


    public synchronized void saveReadProgressByMMKV(String bookId, int chapter, int topPos) {
        // Chapter and top position go into the per-user store in a single edit, so one apply
        // persists both together.
        MMKVDefaultManager.getInstance().getUserMMKV().edit()
                .putInt(getChapterKey(bookId), chapter)
                .putInt(getPosKey(bookId), topPos)
                .apply();

    }

    public synchronized void saveRecentReadRecord(String bookId, String chapterOrder, String topPos, String chapterTitle, String bookTitle) {
        // Joins five fields with '#', keyed per user id. A reader splitting on '#' gets exactly
        // five fields only if none of the values contains '#'.
        MMKVDefaultManager.getInstance().getUserMMKV().edit()
                .putString("recentReadRecord@" + UserUtils.getUserId(), bookId + "#" + chapterOrder + "#" + topPos + "#" + chapterTitle + "#" + bookTitle)
                .apply();
    }

    public synchronized String getRecentReadRecord() {
        return MMKVDefaultManager.getInstance().getUserMMKV().getString("recentReadRecord@" + UserUtils.getUserId(), "");
    }

    /**
     * The key joins user id and book id with no separator. The range string is stored as given and
     * read back with "" as the default.
     */
    public synchronized void saveReadChapters(String bookId, String savedChapterRange) {
        MMKVDefaultManager.getInstance().getUserMMKV().edit()
                .putString("saveReadChapters@" + UserUtils.getUserId() + bookId, savedChapterRange)
                .apply();
    }

    public synchronized String getReadChapters(String bookId) {
        return MMKVDefaultManager.getInstance().getUserMMKV().
                getString("saveReadChapters@" + UserUtils.getUserId() + bookId, "");
    }

    /**
     * Per-user, per-book flag using the same key scheme as saveReadChapters, defaulting to false
     * when read.
     */
    public synchronized void saveIfTenChaptersDialogShown(String bookId, boolean ifTenChaptersDialogShown) {
        MMKVDefaultManager.getInstance().getUserMMKV().edit()
                .putBoolean("saveIfTenChaptersDialogShown@" + UserUtils.getUserId() + bookId, ifTenChaptersDialogShown)
                .apply();
    }

    public synchronized boolean getIfTenChaptersDialogShown(String bookId) {
        return MMKVDefaultManager.getInstance().getUserMMKV().
                getBoolean("saveIfTenChaptersDialogShown@" + UserUtils.getUserId() + bookId, false);
    }

    /**
     * Missing values default to chapter 1 and position 0, so a book never read opens at its start.
     * A new bean is always returned, never null.
     */
    public BookRecordBean getCurReadProgressByMMKV(String bookId) {
        SharedPreferences kv = MMKVDefaultManager.getInstance().getUserMMKV();
        int chapterOrder = kv.getInt(getChapterKey(bookId), 1);
        int topPos = kv.getInt(getPosKey(bookId), 0);

        BookRecordBean bean = new BookRecordBean();
        bean.bookId = bookId;
        bean.chapter = chapterOrder;
        bean.topPos = topPos;
        return bean;
    }

    public PageMode getPageMode() {
        // The mode is stored as an enum ordinal and indexed back into values(), so reordering
        // PageMode constants changes what saved values mean. The default is SIMULATION.
        return PageMode.values()[MMKVDefaultManager.getInstance().getDefaultMMKV().getInt(SHARED_READ_PAGE_MODE, PageMode.SIMULATION.ordinal())];
    }

    public void savePageMode(PageMode pageMode) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt(SHARED_READ_PAGE_MODE, pageMode.ordinal()).apply();
    }

    public PageStyle getPageStyle() {
        // Reads the same readTheme key and default 3 as getReadTheme, so the default style is the
        // constant with ordinal 3.
        int theme = MMKVDefaultManager.getInstance().getDefaultMMKV().getInt("readTheme", 3);
        return PageStyle.values()[theme];
    }

    public void setPageStyle(PageStyle pageStyle) {
        // The current theme is committed first, then also remembered as the last style unless it
        // is NIGHT.
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt("readTheme", pageStyle.ordinal()).commit();
        setLastPageStyle(pageStyle);

    }

    public void setLastPageStyle(PageStyle pageStyle) {
        // NIGHT is never stored here, so last_readTheme always holds the most recent non-night
        // style chosen through setPageStyle.
        if (pageStyle != PageStyle.NIGHT) {
            MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt("last_readTheme", pageStyle.ordinal()).apply();
        }
    }

    public PageStyle getLastPageStyle() {
        // With no last style saved, falls back to the current style, which may itself be NIGHT.
        int theme = MMKVDefaultManager.getInstance().getDefaultMMKV().getInt("last_readTheme", getPageStyle().ordinal());
        return PageStyle.values()[theme];
    }

    /**
     * 设置屏幕常亮参数
     */
    public void setScreenOnParam(int screenOnParam) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt(SHARED_SCREEN_ON_PARAM, screenOnParam).apply();
    }

    /**
     * 获取屏幕常亮参数
     * @return 默认为5
     */
    public int getScreenOnParam() {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getInt(SHARED_SCREEN_ON_PARAM, 5);
    }

    public boolean isEyeShieldMode() {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getBoolean(SHARED_EYE_SHIELD_MODE, false);
    }

    public void setEyeShieldMode(boolean isEyeShieldMode) {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putBoolean(SHARED_EYE_SHIELD_MODE, isEyeShieldMode).apply();

    }

    public void saveBookChapterCount(String bookId, int chapterCount) {
        // This "id@count" key is separate from the "chapter_count@new" key written by
        // setChapterCount. getChapterCount consults it only when the latter is 0.
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt(bookId + "@count", chapterCount).apply();
    }

    public int getBookChapterCount(String bookId) {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getInt(bookId + "@count", 0);
    }

    public boolean isBarrageOn() {
        // The barrage flag is per user and defaults to on; the ad type below defaults to 0.
        return MMKVDefaultManager.getInstance().getUserMMKV().getBoolean(BARRAGE_ON, true);
    }

    public void setBarrageOn(boolean isOn) {
        MMKVDefaultManager.getInstance().getUserMMKV().edit().putBoolean(BARRAGE_ON, isOn).apply();
    }

    public int getAdType() {
        return MMKVDefaultManager.getInstance().getUserMMKV().getInt(READER_AD_TYPE, 0);
    }

    public void setAdType(int adType) {
        MMKVDefaultManager.getInstance().getUserMMKV().edit().putInt(READER_AD_TYPE, adType).apply();
    }

    public boolean getSystemBarrageShown30Today() {
        // DateUtils.isToday compares against the device's local date. The 0 default is the epoch,
        // so the result is false until a time has been saved.
        long shownTime = MMKVDefaultManager.getInstance().getUserMMKV().getLong(READER_SYS_BARRAGE_SHOWN_30, 0);
        boolean today = DateUtils.isToday(shownTime);
        return today;
    }

    public void updateSystemBarrageShown30Today() {
        MMKVDefaultManager.getInstance().getUserMMKV().edit().putLong(READER_SYS_BARRAGE_SHOWN_30, System.currentTimeMillis());
    }

    public boolean getSystemBarrageShown90Today() {
        long shownTime = MMKVDefaultManager.getInstance().getUserMMKV().getLong(READER_SYS_BARRAGE_SHOWN_90, 0);
        boolean today = DateUtils.isToday(shownTime);
        return today;
    }

    public void updateSystemBarrageShown90Today() {
        // Stores the current time, so getSystemBarrageShown90Today returns true until the next
        // local midnight.
        MMKVDefaultManager.getInstance().getUserMMKV().edit().putLong(READER_SYS_BARRAGE_SHOWN_90, System.currentTimeMillis()).apply();
    }

    public String getUserHeadImgUrl() {
        return MMKVDefaultManager.getInstance().getUserMMKV().getString(USER_HEAD_IMG_URL, "");
    }

    public void saveUserHeadImgUrl(String url) {
        MMKVDefaultManager.getInstance().getUserMMKV().edit().putString(USER_HEAD_IMG_URL, url).apply();
    }

    /**
     * 针对某本书购买方式的全局变量
     */
    public void setShowBuy(String bookId, boolean isShow) {
        // Kept in the default store, not per user, and false until set.
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putBoolean("showBuy" + bookId, isShow).apply();
    }

    public boolean getShowBuy(String bookId){
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getBoolean("showBuy" + bookId, false);
    }

    /**
     * 针对某本书反馈赐予免费阅读的全局变量
     */
    public boolean getFreeReadFeedback(String bookId) {
        // The free-read feedback flag and the free-expired flag below are per user and per book,
        // each false until set.
        return MMKVDefaultManager.getInstance().getUserMMKV().getBoolean("getFreeReadFeedback_" + bookId, false);
    }

    public void setFreeReadFeedback(String bookId, boolean isGet){
        MMKVDefaultManager.getInstance().getUserMMKV().edit().putBoolean("getFreeReadFeedback_" + bookId, isGet).apply();

    }

    public boolean isShowFreeExpired(String bookId){
        return MMKVDefaultManager.getInstance().getUserMMKV().getBoolean("isShowFreeExpired_" + bookId, false);

    }

    public void setShowFreeExpired(String bookId, boolean isShow){
        MMKVDefaultManager.getInstance().getUserMMKV().edit().putBoolean("isShowFreeExpired_" + bookId, isShow).apply();

    }


}
