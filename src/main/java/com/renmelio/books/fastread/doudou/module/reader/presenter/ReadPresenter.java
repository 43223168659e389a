/*
 * Runs the reader screen's network calls through BookService and routes each result one of three
 * ways. Chapter content and errors go to the attached View, simple chapter info goes to a
 * caller-supplied callback, and barrage, shelf and task results are posted as EventBus events.
 * Most Rx calls pass through asyncRequest, which works on the computation scheduler, delivers on
 * the main thread and stops when the lifecycle subject emits. Chapter requests are de-duplicated
 * by a content-id key that stays in mHashSet until shortly after the response. attachView must
 * come first for chapter results to be shown; after detachView they are dropped.
 */
package com.renmelio.books.fastread.doudou.module.reader.presenter;

import android.annotation.SuppressLint;

import okhttp3.ResponseBody;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.SuperCallBack;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.ksgb.fastread.doudou.module.book.event.BarrageEvent;
import com.renmelio.ksgb.fastread.doudou.module.book.event.FastBarrageEvent;
import com.renmelio.ksgb.fastread.doudou.module.book.bean.BarrageBean;
import com.renmelio.ksgb.fastread.doudou.module.book.bean.FastBarrageBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import sjj.alog.Log;

public class ReadPresenter implements ReadContract.Presenter {
    private static final String TAG = "ReadPresenter";
    /**
     * Created once in the constructor from the shared Retrofit helper; every request in this class
     * goes through it.
     */
    private BookService mBookService;
    private Subscription mChapterSub;
    /**
     * Keys of chapter requests currently in flight, built by getContentIdKey. A key is added
     * before the request and removed 500 ms after its reply or error.
     */
    HashSet<String> mHashSet = new HashSet<>();
    /**
     * Any emission ends every stream composed with asyncRequest; when null, requests run to
     * completion.
     */
    public Subject<Integer> mLifeCyclerSubject;
    protected ReadContract.View mView;
    /**
     * Sent as need_skip with every chapter info request.
     */
    private String mNeedSkip;
    /**
     * needSkip is forwarded unchanged to getSimpleChapterInfo; asyncRequest handles a null
     * lifeCyclerSubject.
     */
    public ReadPresenter(String needSkip, Subject<Integer> lifeCyclerSubject){
        mNeedSkip = needSkip;
        mLifeCyclerSubject = lifeCyclerSubject;
        mBookService = RetrofitHelper.getInstance().createService(BookService.class);
    }
    /**
     * Prefixes the id, and a null id shares one key with an empty id: "42" gives "content_id_42",
     * while null gives "content_id_".
     */
    final String getContentIdKey(String id){
        return "content_id_"+(id==null?"":id);
    }
    @Override
    public void getChapterContent(ChapterRequestParams params , final int loadType) {
        // Without network the view gets code -1 and the key is never added, so a later retry is
        // not blocked.
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            if (null != mView) {
                mView.showError(params.content_id , -1 , "no net");
            }
            return;
        }
        // A second request for a chapter already in flight is dropped without any call to the
        // view.
        if (mHashSet.contains(getContentIdKey(params.content_id))) {
            return;
        }
        mHashSet.add(getContentIdKey(params.content_id));
        mBookService.getChapterContent(params)
                .compose(this.<BaseResult<ChapterBean>>asyncRequest())
                .subscribe(new BaseObserver<ChapterBean>() {
                    @Override
                    public void onResponse(BaseResult<ChapterBean> response, ChapterBean obj, Disposable d) {
                        // Skips delivery once this observer's disposable reports disposed.
                        if (mDisposable.isDisposed()){
                            return;
                        }
                        // A reply that fails BaseResult.isNotNull reaches neither showContent nor
                        // showError.
                        if (BaseResult.isNotNull(response)) {
                            if (null != mView) {
                                mView.showContent(response , loadType);
                            }
                        }
                    }


                    @Override
                    public void onNext(BaseResult<ChapterBean> response) {
                        // A reply without a result or status becomes error -11282. onError then
                        // schedules its own release, so this path queues two removals and the
                        // second does nothing.
                        if (response.result != null && response.result.status != null) {
                            onResponse(response, response.result.data, mDisposable);
                        } else {
                            onError(-11282, "no data");
                        }

                         // The key is freed only 500 ms after the reply, so a repeat request for
                         // the same chapter inside that window is still dropped.
                         AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                             @Override
                             public void run() {
                                 mHashSet.remove(getContentIdKey(params.content_id));
                             }
                         }, 500 , TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // The release is scheduled before the disposed check, so the key is freed
                        // even when the error is not shown.
                        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                mHashSet.remove(getContentIdKey(params.content_id));
                            }
                        }, 500 , TimeUnit.MILLISECONDS);
                        if (mDisposable.isDisposed()){
                            return;
                        }
                        if (null != mView) {
                            mView.showError(params.content_id , code , msg);
                        }
                    }
                });
    }

    @Override
    public void getSimpleChapterInfo(String bookId, String order, final INetCommCallback<SimpleChapterBean> netCommCallback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            if (netCommCallback != null) {
                netCommCallback.onError(-1 , "no net");
            }
            return;
        }
        // The second argument is always null, and need_skip comes from the constructor.
        mBookService.getSimpleChapterInfo(bookId,null,mNeedSkip,order)
                .compose(this.<BaseResult<SimpleChapterBean>>asyncRequest())
                .subscribe(new BaseObserver<SimpleChapterBean>() {
                    @Override
                    public void onResponse(BaseResult<SimpleChapterBean> response, SimpleChapterBean obj, Disposable d) {
                        if (netCommCallback != null) {
                            // The callback receives only the unwrapped data object, not the whole
                            // BaseResult.
                            netCommCallback.onResponse(obj);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // BaseObserver's own error handling runs first, then the callback gets the
                        // same code and message.
                        super.onError(code, msg);
                        if (netCommCallback != null) {
                            netCommCallback.onError(code, msg);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void upLoadUserReadaction(final String book_id, String content_id, int page_num, long read_consume_time) {
        // This call is not composed with asyncRequest, so it is not tied to the lifecycle subject,
        // and the returned Disposable is discarded. The fifth argument estimates when reading
        // began: at now = 1,000,000 ms with read_consume_time 30,000, it sends 970,000. The page
        // number and read time are sent as strings.
        mBookService.upLoadUserReadaction(book_id,content_id,String.valueOf(page_num),String.valueOf(read_consume_time),System.currentTimeMillis() - read_consume_time,MMKVUserManager.getInstance().getFromType())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        Log.i("report success upLoadUserReadaction " + result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i("report failed " + throwable.getMessage() , throwable);
                    }
                });

    }

    @Override
    public void attachView(ReadContract.View view) {
        // Results that arrive while no view is attached are dropped by the null checks in the
        // observers.
        mView = view;
    }

    @Override
    public void detachView() {
        // Clearing the view stops chapter content and errors from being shown; requests already
        // running still finish and release their keys.
        mView = null;
        if (null != mChapterSub) {
            mChapterSub.cancel();
        }
    }

    /**
     * Shared by the Rx calls here. Upstream subscribes on the computation scheduler and observers
     * run on the main thread, so observers can touch the view and EventBus directly. With a
     * subject present, takeUntil completes the stream on the subject's first emission and disposes
     * the request.
     */
    public <T> ObservableTransformer<T, T> asyncRequest (){
            return new ObservableTransformer<T, T>() {
                @Override
                public ObservableSource<T> apply(Observable<T> upstream) {
                    if (null == mLifeCyclerSubject) {
                        return upstream.subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                    return upstream.subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread()).takeUntil(mLifeCyclerSubject);
                }
            };
    }

    @Override
    public void getBarrages(String book_id, String content_id, int page) {
        // The page number is sent as a string, and the fourth argument is fixed at "1".
        mBookService.getBarrages_(book_id,content_id,String.valueOf(page),"1")
                .compose(this.<ResponseBody>asyncRequest())
                .subscribe(new Observer<ResponseBody>() {
                    // The Disposable is not kept, so only the lifecycle subject can end this
                    // request.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        // The body is parsed by hand. A missing result object or data array
                        // throws, and the counters fall back to 0 or an empty string when absent.
                        // Any exception is printed and no event is posted.
                        try {
                            BarrageEvent event = new BarrageEvent();
                            String json = body.string();
                            JSONObject result = new JSONObject(json).getJSONObject("result");
                            JSONArray data = result.getJSONArray("data");

                            event.book_id = book_id;
                            event.content_id = content_id;
                            event.cur_page = result.optInt("cur_page");
                            event.total_num = result.optString("total_num");
                            event.num = result.optInt("num");
                            event.total_page = result.optInt("total_page");
                            List<BarrageBean> list = new ArrayList<>();
                            for(int i = 0;i < data.length();i++){
                                // A non-object entry gives null here, and the toString call below
                                // then throws, so the whole page is lost to the catch.
                                JSONObject barrage = data.optJSONObject(i);
                                android.util.Log.d("jdoe","json:"+barrage.toString());
                                BarrageBean bb = get(barrage);
                                list.add(bb);
                            }
                            android.util.Log.d("jdoe","result:"+list);
                            event.barrageBeanList = list;
                            // The event is posted on the main thread, even when the page holds no
                            // barrages.
                            EventBus.getDefault().post(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Missing keys become empty strings, and barrage_type becomes 0.
                    BarrageBean get(JSONObject json){
                        BarrageBean bb = new BarrageBean();
                        bb.app_id = json.optString("app_id");
                        bb.user_id = json.optString("user_id");
                        bb.barrage_id = json.optString("barrage_id");
                        bb.book_id = json.optString("book_id");
                        bb.content = json.optString("content");
                        bb.content_id = json.optString("content_id");
                        bb.is_through = json.optString("is_through");
                        bb.createtime = json.optString("createtime");
                        bb.edittime = json.optString("edittime");
                        bb.nickname = json.optString("nickname");
                        bb.headimgurl = json.optString("headimgurl");
                        bb.sex = json.optString("sex");
                        bb.barrage_type = json.optInt("barrage_type");
                        bb.jump_url = json.optString("jump_url");
                        return  bb;
                    }

                    // Network failures produce neither an event nor a log line.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void getFastBarrages(String book_id) {
        android.util.Log.d("jdoe","request FastBarrage list");
        // String.valueOf on a String leaves it unchanged, except that null becomes the text
        // "null".
        mBookService.getFastBarrages_(String.valueOf(book_id))
                .compose(this.<ResponseBody>asyncRequest())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            String json = body.string();
                            JSONObject result = new JSONObject(json).getJSONObject("result");
                            JSONArray data = result.getJSONArray("data");

                            List<FastBarrageBean> list = new ArrayList<>();
                            for(int i = 0;i < data.length();i++){
                                JSONObject barrage = data.optJSONObject(i);
                                android.util.Log.d("jdoe","json:"+barrage.toString());
                                FastBarrageBean bb = get(barrage);
                                list.add(bb);
                            }
                            android.util.Log.d("jdoe","result:"+list);
                            // Unlike getBarrages, an empty list posts no event.
                            if(list.size()>0){
                                FastBarrageEvent event = new FastBarrageEvent();
                                event.data = list;
                                EventBus.getDefault().post(event);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Missing keys become empty strings.
                    FastBarrageBean get(JSONObject json){
                        FastBarrageBean bb = new FastBarrageBean();
                        bb.fast_barrage_id = json.optString("fast_barrage_id");
                        bb.content = json.optString("content");
                        bb.app_id = json.optString("app_id");
                        bb.createtime = json.optString("createtime");
                        android.util.Log.d("jdoe","get:"+bb);
                        return  bb;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void addBarrage(String book_id, String contentId, String content, boolean isThrough) {
        // This uses a Retrofit Call rather than Rx, so the lifecycle subject cannot stop it.
        // isThrough is sent as "1" or "0".
        mBookService.addBarrage(book_id,contentId,content,isThrough?"1":"0")
                .enqueue(new SuperCallBack<String>() {

            @Override
            public void onSuccess(retrofit2.Call<ResponseData<String>> call,String list) {
                android.util.Log.i("Add Barrage","Success");
                // Success posts an empty TaskEvent; failure only logs, after the base handler
                // runs.
                TaskEvent event = new TaskEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseData<String>> call, Throwable e) {
                super.onFailure(call, e);
                android.util.Log.e("Add Barrage","Failed");
            }

        });
    }

    @Override
    public void addBookShelf(final String bookId, String sourceType) {
        mBookService.joinBookShelf(bookId, sourceType).compose(this.<BaseResult<BookInfo>>asyncRequest())
                .subscribe(new BaseObserver<BookInfo>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Errors post ADD_TO_SHELF_FAIL unless this observer was disposed.
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        ShelfEvent event = new ShelfEvent(ShelfEvent.ADD_TO_SHELF_FAIL);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onResponse(BaseResult<BookInfo> response, BookInfo obj, Disposable d) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        // A reply that fails isNotNull posts nothing, and a null book posts
                        // ADD_TO_SHELF_FAIL. Otherwise the book is stored through SettingManager
                        // before SUCCESS is posted with the book attached.
                        if (BaseResult.isNotNull(response)) {
                            if (obj == null) {
                                ShelfEvent event = new ShelfEvent(ShelfEvent.ADD_TO_SHELF_FAIL);
                                EventBus.getDefault().post(event);
                                return;
                            }else{
                                ShelfEvent event = new ShelfEvent(ShelfEvent.ADD_TO_SHELF_SUCCESS);
                                SettingManager.getInstance().addShelfInfo(obj);
                                event.obj = obj;
                                EventBus.getDefault().post(event);
                            }
                        }

                    }
                });
    }

    @Override
    public void statisticsShareDetail(String bookId, String contentId, final int type, String channelId) {
        // Fire-and-forget: success is only logged, and errors fall to BaseObserver's default
        // onError.
        mBookService.statisticsShareDetail(bookId, contentId,type,channelId).compose(this.<BaseResult<String>>asyncRequest())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onResponse(BaseResult<String> response, String obj, Disposable d) {
                        android.util.Log.i("statisticsShareDetail","success");
                    }
                });
    }

    @Override
    public void uploadTotalStatistic(long totalReadTime, long totalShareTime, String readPages, int totalShareCount, int totalContinuesNum) {
        // Follows the same pattern as statisticsShareDetail, with the user's from-type appended;
        // readPages is passed through as given.
        mBookService.uploadTotalStatistic(totalReadTime, totalShareTime,readPages,totalShareCount,totalContinuesNum,MMKVUserManager.getInstance().getFromType())
                .compose(this.<BaseResult<String>>asyncRequest()).subscribe(new BaseObserver<String>() {
                    @Override
                    public void onResponse(BaseResult<String> response, String obj, Disposable d) {
                        android.util.Log.i("uploadTotalStatistic","success");
                    }
                });
    }

    @Override
    public void reportBarrageClick(String barrage_id) {
        mBookService.reportBarrageClick(barrage_id).compose(this.<BaseResult<String>>asyncRequest())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onResponse(BaseResult<String> response, String obj, Disposable d) {
                    }
                    // Overriding onError without calling super skips BaseObserver's default error
                    // handling for this report.
                    @Override
                    public void onError(int code, String msg) {
                    }
                });
    }
}
