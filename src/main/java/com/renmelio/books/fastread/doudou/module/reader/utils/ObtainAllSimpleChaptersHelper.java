/*
 * Keeps each book's full chapter list in a process-wide map backed by a disk cache, and refetches
 * it through BookListPresenter when the cached list is empty or MMKVDefaultManager reports it
 * stale. Reads go to memory first, then to disk, and a disk hit is copied into memory. A
 * successful non-empty fetch writes memory, disk and the update timestamp together, so the next
 * staleness check sees the fresh list. A caller with a callback gets the fresh list, or the cached
 * list, or the error when nothing is cached; a forced refresh without a callback only updates the
 * caches.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import com.google.gson.reflect.TypeToken;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookListPresenter;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一本书的全部章节 (app/mfxsjchapter/allchapters): 存在内存与 DiskLruCache, 超过 4 小时 (MMKVDefaultManager 的时间戳) 重新获取
 */
public class ObtainAllSimpleChaptersHelper {
    /**
     * Keyed by bookId; it is read inside the static synchronized cache method and written under
     * the same class lock in fetch, so both use one monitor.
     */
    private static final Map<String, List<SimpleChapterBean>> sChapters = new HashMap<>();

    /**
     * 没有缓存或缓存已过期时获取
     */
    public static void getAllSimpleChaptersByForce(String bookId) {
        getAllSimpleChaptersByForce(bookId, null, false);
    }

    /**
     * force 为 true 时不论缓存是否过期都重新获取
     */
    public static void getAllSimpleChaptersByForce(String bookId, String bookSource, boolean force) {
        if (!force && !isNeedUpdate(bookId)) {
            return;
        }
        fetch(bookId, bookSource, null);
    }

    /**
     * 有未过期的缓存时直接返回缓存, 否则获取; 获取失败时退回到过期的缓存
     */
    public static void getAllSimpleChapters(String bookId, INetCommCallback<List<SimpleChapterBean>> callback) {
        if (!isNeedUpdate(bookId)) {
            // isNeedUpdate has just proved the cache non-empty, so the callback runs synchronously
            // on the caller's thread with a real list.
            callback.onResponse(getAllSimpleChaptersFromCache(bookId));
            return;
        }
        fetch(bookId, null, callback);
    }

    public static synchronized List<SimpleChapterBean> getAllSimpleChaptersFromCache(String bookId) {
        List<SimpleChapterBean> chapters = sChapters.get(bookId);
        if (chapters == null) {
            chapters = DiskLruCacheUtils.get(getCacheKey(bookId), new TypeToken<List<SimpleChapterBean>>() {
            }.getType());
            if (chapters != null) {
                sChapters.put(bookId, chapters);
            }
        }
        return chapters;
    }

    private static boolean isNeedUpdate(String bookId) {
        // A missing or empty cache counts as stale, as does the timestamp check; loading the cache
        // here also copies a disk hit into memory.
        return Utils.isEmptyList(getAllSimpleChaptersFromCache(bookId)) || MMKVDefaultManager.getInstance().isNeedUpdateChapterList(bookId);
    }

    private static void fetch(final String bookId, String bookSource, final INetCommCallback<List<SimpleChapterBean>> callback) {
        new BookListPresenter(null).getAllSimpleChapters(bookId, bookSource, new INetCommCallback<List<SimpleChapterBean>>() {
            @Override
            public void onResponse(List<SimpleChapterBean> chapters) {
                // A null or empty response leaves the old cache and timestamp as they were, but it
                // is still passed to the callback below.
                if (!Utils.isEmptyList(chapters)) {
                    synchronized (ObtainAllSimpleChaptersHelper.class) {
                        sChapters.put(bookId, chapters);
                    }
                    DiskLruCacheUtils.put(getCacheKey(bookId), chapters);
                    MMKVDefaultManager.getInstance().setUpdateChapterListTime(bookId);
                }
                if (callback != null) {
                    callback.onResponse(chapters);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Without a callback, as on both force paths, a failed fetch has no further
                // effect.
                if (callback == null) {
                    return;
                }
                List<SimpleChapterBean> cache = getAllSimpleChaptersFromCache(bookId);
                if (Utils.isEmptyList(cache)) {
                    callback.onError(errCode, errMsg);
                } else {
                    callback.onResponse(cache);
                }
            }
        });
    }

    private static String getCacheKey(String bookId) {
        // For bookId "42" the disk key is "42-all_simple_chapters".
        return bookId + "-all_simple_chapters";
    }
}
