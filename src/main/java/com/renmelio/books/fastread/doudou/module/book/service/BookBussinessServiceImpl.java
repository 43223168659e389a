/*
 * Router-registered service that lets other modules reach book features without depending on them
 * directly. Shelf changes go through a throwaway BookPresenter. The reader ad config is fetched
 * and written into the global SettingManager and ReaderItem.adTextNum. A downloaded chapter is
 * split into a text file in CacheManager and metadata in SettingManager. A reader launch turns
 * ReaderInputParams into Intent extras, with a URL-route fallback. After login, records made while
 * logged out are remarked and sent in one batch. The only state of its own is the static time of
 * the last reader launch, shared by all instances.
 */
package com.renmelio.books.fastread.doudou.module.book.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.HomeService;
import com.renmelio.books.fastread.doudou.module.reader.page.PageStyle;
import com.renmelio.books.fastread.doudou.module.reader.utils.ObtainAllSimpleChaptersHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager;
import com.renmelio.common.fastread.doudou.common.bean.ReaderAdConfig;
import com.renmelio.common.fastread.doudou.common.bean.RecentBookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity;
import com.renmelio.ksgb.fastread.doudou.module.book.bean.ReaderItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.Set;

@Route(path = "/book/bussiness_service")
public class BookBussinessServiceImpl implements BookBussinessService {

    /**
     * Time of the last attempted reader launch, in milliseconds. It starts at 0, so the first
     * launch always passes the 600 ms check.
     */
    private static long sClickTime;

    @Override
    public void init(Context context) {

    }

    @Override
    public void addToShelf(String bookId, String bookSource) {
        // A new presenter is built on each call, and the method returns nothing, so callers get no
        // outcome from here.
        BookPresenter bookPresenter = new BookPresenter(null);
        bookPresenter.joinBookShelf(bookId, bookSource);
    }

    @Override
    public void delFromShelf(String bookIds, String bookSources) {
        new BookPresenter(null).delFromBookShelf(bookIds, bookSources);
    }

    @Override
    public void getAllSimpleChapters(String bookId, String bookSource) {
        ObtainAllSimpleChaptersHelper.getAllSimpleChaptersByForce(bookId, bookSource, true);
    }

    @Override
    public void clearReference() {
        ThemeManager.clear();
    }

    @Override
    public void getReaderAdConfig() {

        // The request runs on the IO scheduler and the callback on the main thread. Its effect is
        // to change global reader settings used by readers opened later.
        RetrofitHelper.getInstance().createService(BookService.class).getReaderAdConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ReaderAdConfig>() {
                    @Override
                    public void onResponse(BaseResult<ReaderAdConfig> baseResult, ReaderAdConfig readerAdConfig, Disposable disposable) {
                        // ad_minute is used only when non-empty and all digits. For example, "12"
                        // gives 12, while "-5" or "1.5" keeps 0, because isDigitsOnly rejects the
                        // sign and the dot.
                        int ad_minute = 0;
                        if (!TextUtils.isEmpty(readerAdConfig.ad_minute) && TextUtils.isDigitsOnly(readerAdConfig.ad_minute)) {
                            ad_minute = Integer.parseInt(readerAdConfig.ad_minute);
                        }
                        // ad_type "3" selects ad type 0 (its chapter count was kept by the
                        // scroll reader's adapter, which is not built). "4" selects ad type 1 and
                        // counts by text, defaulting to 500. Any other ad_type changes nothing. For
                        // example, type "4" with ad_minute "" gives adTextNum 500.
                        if ("3".equals(readerAdConfig.ad_type)) {
                            SettingManager.getInstance().setAdType(0);
                        } else if ("4".equals(readerAdConfig.ad_type)) {
                            SettingManager.getInstance().setAdType(1);
                            ReaderItem.adTextNum = ad_minute == 0 ? 500 : ad_minute;
                        }
                    }

                    @Override
                    public void onError(int e, String errorMsg) {
                        // A failure is only passed to the base observer, so the previous ad type
                        // and adTextNum stay as they were.
                        super.onError(e, errorMsg);
                    }
                });

    }

    @Override
    public boolean saveSimpleChapterInfoByDownload(String result) {
        // Returns false for empty input, for JSON that does not parse to a bean, or for a chapter
        // with empty content. Nothing is stored in those cases.
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        ChapterBean chapterBean = JsonUtils.json2BeanByFastJson(result, ChapterBean.class);
        if (chapterBean != null && !TextUtils.isEmpty(chapterBean.content)) {
            boolean isCanCache = false;
            // Only is_can_cache equal to 1 allows caching. The flag is set on the shared
            // CacheManager before the file is written.
            if (chapterBean.is_can_cache == 1) {
                isCanCache = true;
            }
            CacheManager.getInstance().setCanCache(isCanCache);
            // The order string must parse as an int, or parseInt throws NumberFormatException. The
            // same number keys both the file and the stored metadata.
            CacheManager.getInstance().saveDownloadChapterFile(chapterBean.book_id, Integer.parseInt(chapterBean.order), chapterBean.content);
            // The text is cleared only after the file is written, so the saved metadata stays
            // small and the text lives in the file alone. Clearing it earlier would write an empty
            // file.
            chapterBean.content = "";
            SettingManager.getInstance().saveSimpleChapterInfo(chapterBean.book_id, Integer.parseInt(chapterBean.order), chapterBean);
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void startReaderActivity(Context mActivity, ReaderInputParams params) {
        if (params == null) {
            return;
        }
        String paramsStr = JsonUtils.bean2Json(params);
        Map<String, String> map = JsonUtils.jsonStrToMap(paramsStr);
        // The fallback route is built before the click check, but it is used only when the
        // activity cannot be started.
        StringBuilder path = new StringBuilder();
        String jumpUrl = mActivity.getString(R.string.base_jump_url);
        path.append(jumpUrl);
        path.append(mActivity.getString(R.string.reader));

        // ignore repeated clicks within 600 ms
        if (Math.abs(System.currentTimeMillis() - sClickTime) > 600) {

            Intent intent = new Intent(mActivity, AdBookReaderActivity.class);

            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            if (entrySet != null) {

                for (Map.Entry<String, String> stringEntry : entrySet) {
                    // Every parameter travels as a String extra, because the bean was flattened
                    // through JSON into a string map.
                    intent.putExtra(stringEntry.getKey(), stringEntry.getValue());
                }
            }
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When the reader activity is missing, the same map is appended to the base jump
                // URL plus the reader path and handed to UrlRouter.
                UrlRouter.from(mActivity).jump(Utils.linkUrl(path.toString(), map));
            }
            // Updated only after a launch attempt, including the fallback, so ignored clicks do
            // not extend the 600 ms window.
            sClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public String getCurReadProgress(String defaultChapter, String bookId) {
        String chapter;
        // The stored chapter is used only for a book marked as read. Otherwise the caller's
        // default is returned unchanged.
        if (SettingManager.getInstance().isReadBook(bookId)) {
            chapter = String.valueOf(SettingManager.getInstance().getCurReadProgress(bookId).chapter);
        } else {
            chapter = defaultChapter;
        }
        return chapter;
    }

    @Override
    public void setPageStyleNight(boolean isNight) {
        if (isNight) {
            SettingManager.getInstance().setPageStyle(PageStyle.NIGHT);
        } else {
            // Leaving night mode restores the last saved style rather than a fixed day style.
            PageStyle curPageStyle = SettingManager.getInstance().getLastPageStyle();
            SettingManager.getInstance().setPageStyle(curPageStyle);
        }
    }

    @Override
    public void reSetUserReadBook(boolean isNetLogin, final String user_id) {
        String noLoginUserReadRecord = MMKVDefaultManager.getInstance().getNoLoginUserReadRecord();
        final StringBuilder orders = new StringBuilder();
        // Example: a record "12,34" with current chapters 5 and 9 builds orders "5,9". An empty
        // record splits into one empty id, which still goes through the loop.
        String[] split = noLoginUserReadRecord.split(",");
        if (split != null && split.length > 0) {

            for (String bookId : split) {
                SettingManager.getInstance().saveReadBook(bookId, false);

                // A comma goes only between entries, so there is no leading or trailing comma.
                if (orders.length() != 0) {
                    orders.append(",");
                }

                orders.append(SettingManager.getInstance().getCurReadProgress(bookId).chapter);
            }
        }

        // Books are remarked locally whether or not the login was over the network. The batch
        // upload happens only for a network login, after the loop has built the complete orders
        // string.
        if (isNetLogin) {
            UserUtils.saveUserId(user_id);
            Log.d("SyncReadRecord", "bookIds: " + noLoginUserReadRecord + "\n orders: " + orders);
            // The raw record string is sent as the book ids, so its order matches the orders built
            // above.
            RetrofitHelper.getInstance().createService(BookService.class).addBatchRecord(noLoginUserReadRecord, orders.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<List<String>>() {

                        @Override
                        public void onResponse(BaseResult<List<String>> baseResult, List<String> strings, Disposable disposable) {
                            Log.d("addBatchRecord", "同步成功");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed sync is only logged and is not retried here.
                            super.onError(e);
                            Log.d("addBatchRecord", "同步失败");
                        }
                    });
        }
    }

    @Override
    public Observable<List<RecentBookInfo>> getRecentRead(ShelfRequestParams requestParams) {
        // This changes the caller's own params object before the request is made.
        requestParams.get_intro_info = "1";
        // No schedulers are set here, unlike the other requests in this class, so the subscriber
        // chooses threads. If the data is null, RxJava's map signals an error.
        return RetrofitHelper.getInstance().createService(HomeService.class).getRecentRead(requestParams, "1").map(BaseResult::data);
    }
}
