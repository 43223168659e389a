/*
 * Network model for the bookshelf and the recent-reading list, built on ShelfService, with results
 * observed on the Android main thread and work subscribed on the IO scheduler. Each subscription
 * records its Disposable in mDisposables in onSubscribe, and its callbacks return early once that
 * Disposable is disposed, so cancel() silences outstanding requests. Results reach the caller
 * through INetCommCallback, and a non-zero server status code becomes onError. The shelf list may
 * be delivered twice, first from the disk cache and then from the network.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import android.util.Log;

import okhttp3.ResponseBody;

import com.google.gson.reflect.TypeToken;
import com.renmelio.books.fastread.doudou.module.book.bean.WrapBookInfos;
import com.renmelio.books.fastread.doudou.module.book.retrofit.ShelfService;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfModel {

    /**
     * Shared by all requests of this model; entries are added in onSubscribe and released together
     * by cancel().
     */
    List<Disposable> mDisposables = new ArrayList<>();

    /**
     * Offline, the callback fails at once with -1 and no request is made. A server code of 0
     * delivers the whole BaseResult only if BaseResult.isNotNull passes; otherwise nothing is
     * reported. A non-zero code, for example 5, becomes onError(5, "no net"), and transport errors
     * are reported as -100 with the observer's message.
     */
    public void getRecentInfos(ShelfRequestParams shelfRequestParams, final INetCommCallback<BaseResult<List<BookInfo>>> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            callback.onError(-1, "no net");
            return;
        }
        // The literal "1" is passed as the second service argument here and in getShelfBookList.
        RetrofitHelper.getInstance().createService(ShelfService.class).getRecentInfos(shelfRequestParams, "1").observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new BaseObserver<List<BookInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                mDisposables.add(d);
            }

            @Override
            public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> datas, Disposable disposable) {
                if (mDisposable.isDisposed()) {
                    return;
                }
                if (baseResult.result.status.code != 0) {
                    callback.onError(baseResult.result.status.code, "no net");
                    return;
                }
                if (BaseResult.isNotNull(baseResult)) {
                    callback.onResponse(baseResult);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (mDisposable.isDisposed()) {
                    return;
                }
                callback.onError(-100, msg);
            }
        });

    }

    /**
     * 先返回书架本地缓存数据（如有），再读取网络
     */
    public void getShelfBookList(final String key, final INetCommCallback<WrapBookInfos> serviceCallback) {
        // The type token lets DiskLruCacheUtils rebuild the generic ArrayList<BookInfo> stored
        // under key.
        Type listType = new TypeToken<ArrayList<BookInfo>>() {
        }.getType();
        WrapBookInfos wrapBookInfos = new WrapBookInfos();
        List<BookInfo> cachedBooks = DiskLruCacheUtils.get(key, listType);
        wrapBookInfos.isFromNet = false;
        wrapBookInfos.bookInfos = cachedBooks;
        // An empty or missing cache gives no early callback, so the caller sees only the network
        // result or error.
        if (!Utils.isEmptyList(cachedBooks)) {
            serviceCallback.onResponse(wrapBookInfos);
        }
        ShelfRequestParams params = new ShelfRequestParams();
        // The request always asks for page 1; key is used only for the cache read, not for the
        // request.
        params.page = 1;
        RetrofitHelper.getInstance().createService(ShelfService.class).getShelfBookList(params, "1").observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new BaseObserver<List<BookInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                mDisposables.add(d);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (mDisposable.isDisposed()) {
                    return;
                }
                serviceCallback.onError(code, msg);
            }

            @Override
            public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> datas, Disposable disposable) {
                if (mDisposable.isDisposed()) {
                    return;
                }
                if (baseResult.result.status.code != 0) {
                    serviceCallback.onError(baseResult.result.status.code, "no net");
                    return;
                }
                // A fresh wrapper marked isFromNet lets the caller tell this second delivery apart
                // from the cached one.
                WrapBookInfos wrapBookInfos = new WrapBookInfos();
                wrapBookInfos.isFromNet = true;
                wrapBookInfos.bookInfos = datas;
                serviceCallback.onResponse(wrapBookInfos);
            }
        });
    }

    /**
     * 删除服务器的数据
     */
    public void deleteRecentBook(String bookId, String bookType, final INetCommCallback<List<String>> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            callback.onError(-1, "no net");
            return;
        }
        // A raw Observer<ResponseBody> is used so that the body can be parsed by hand instead of
        // through BaseObserver.
        RetrofitHelper.getInstance().createService(ShelfService.class).deleteRecentBook(bookId, bookType).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ResponseBody>() {

            Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposables.add(d);
                mDisposable = d;
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (mDisposable.isDisposed()) {
                    return;
                }
                try {
                    String str = responseBody.string();
                    // The expected shape is
                    // {"result":{"status":{"code":..,"msg":..},"data":[...]}}; any missing key
                    // throws and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(str).getJSONObject("result");
                    JSONObject statusJson = jsonObject.getJSONObject("status");
                    int code = statusJson.getInt("code");
                    String msg = statusJson.getString("msg");
                    JSONArray array = jsonObject.getJSONArray("data");
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    Log.d("ShelfModel", "delrecentbook:" + str);
                    // On code 0 the data array is converted to a List<String> for the callback;
                    // any other code is passed on with the server's msg.
                    if (code == 0) {
                        callback.onResponse((List<String>) JsonUtils.json2Bean(array.toString(), listType));
                    } else {
                        callback.onError(code, msg);
                    }
                } catch (Exception e) {
                    // A parse failure is logged and reported as -1, "no data".
                    e.printStackTrace();
                    callback.onError(-1, "no data");
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures are reported as -1, "no data", the same pair a parse failure
                // gives.
                if (mDisposable.isDisposed()) {
                    return;
                }
                callback.onError(-1, "no data");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Hands every Disposable collected so far to Utils.dispose; each callback checks isDisposed on
     * its own Disposable and returns early once it is set.
     */
    public void cancel() {
        Utils.dispose(mDisposables);
    }
}
