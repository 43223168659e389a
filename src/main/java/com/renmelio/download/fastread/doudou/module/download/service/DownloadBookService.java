/*
 * Runs queued chapter downloads in a started Android service driven by EventBus. Callers post a
 * DownLoadChapterBean group through checkServiceAndPostEvent, handleAddToQueue queues it on the
 * main thread, and downloadGroup fetches its chapters one by one on an AsyncTask. Each group ends
 * in onPostExecute, which removes it from the queue, records counts in MMKVUserManager, shows a
 * toast and posts a blank bean that starts the next queued group. Queue, current ids and the
 * cancel flag are static, so other code can query or cancel without a service reference.
 */
package com.renmelio.download.fastread.doudou.module.download.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.ResponseBody;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.event.DownloadProgressEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.DownloadRequestParams;
import com.renmelio.download.fastread.doudou.module.download.retrofit.DownloadChapterService;

import retrofit2.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class DownloadBookService extends Service{


    /**
     * Waiting and running groups in arrival order; a group leaves only in onPostExecute or through
     * a clear, and both handleAddToQueue and onPostExecute run on the main thread.
     */
    private static List<DownLoadChapterBean> sDownLoadQueue = new ArrayList<>();
    /**
     * Once the queue holds more groups than this, a new arrival waits instead of starting.
     */
    public static final int MAX_QUEUE_ITEM_NUM = 1;
    /**
     * Ids of the group being downloaded, set on the worker thread and reset to empty in
     * onPostExecute.
     */
    static String sCurrentGroupId = "";
    static String sCurrentBookId = "";
    /**
     * sCancel makes handleAddToQueue ignore events and stops the chapter loop; sStartService is
     * true between onCreate and onDestroy.
     */
    public static boolean sCancel = false, sStartService = false;
    DownloadChapterService mBookService;
    /**
     * isBusy is set when a second group queues up and cleared only when a group arrives at an
     * empty queue; mGroupRunning spans from downloadGroup to onPostExecute.
     */
    private boolean isBusy = false;
    private boolean mGroupRunning = false;
    /**
     * Shared by every chapter request made in downloadOneChapter.
     */
    private DownloadRequestParams mRequestParams = new DownloadRequestParams();
    private RetrofitHelper mHelper = RetrofitHelper.getInstance();

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Any exception from startService is swallowed, so the caller gets no sign that the service
     * did not start.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, DownloadBookService.class);
        try {
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Creates the Retrofit service on the first start; START_REDELIVER_INTENT asks the system
        // to restart the service with the same intent if it is killed.
        if (mBookService == null) {
            mBookService = mHelper.createService(DownloadChapterService.class);
        }
        return Service.START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    //对应于正在下载的分组或则数组里面的哪个分组
    public static boolean isExistQueue(String id){
        // Matches by group id only, across waiting and running groups.
        for (DownLoadChapterBean itemGroup : sDownLoadQueue) {
            if(TextUtils.equals(itemGroup.id, id)){
                return true;
            }
        }
        return false;
    }

    public static String getCurrentGroupId() {
        return sCurrentGroupId;
    }

    public static String getCurrentBookId() {
        return sCurrentBookId;
    }

    /**
     * True when any queued group of the book still has chapters; onPostExecute calls it after
     * removing the finished group, so true there means more of that book is still queued.
     */
    public static boolean isBookIdDownload(String bookId){
        for (DownLoadChapterBean itemGroup : sDownLoadQueue) {
            if(!Utils.isEmptyList(itemGroup.chapters) && TextUtils.equals(itemGroup.book_id,bookId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Worked example: with an empty queue, group A is added (size 1, not over MAX_QUEUE_ITEM_NUM)
     * and starts; group B then makes size 2, sets isBusy and waits. When A finishes, onPostExecute
     * removes it and posts a blank bean, which takes the else branch below and starts B from the
     * head.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddToQueue(DownLoadChapterBean group) {
        if (sCancel) {
            return;
        }
        // An empty queue clears isBusy; a group still running after clearAll holds a new one back
        // through mGroupRunning.
        if (sDownLoadQueue.size() < 1) {
            isBusy = false;
        }
        // An event with both book_id and id empty starts the head of the queue instead of being
        // added; a group whose id is already queued is dropped.
        if(!TextUtils.isEmpty(group.book_id) || !TextUtils.isEmpty(group.id)){
            for (DownLoadChapterBean itemGroup : sDownLoadQueue) {
                if(TextUtils.equals(itemGroup.id,group.id)){
                    return;
                }
            }
            sDownLoadQueue.add(group);
            if (sDownLoadQueue.size() > MAX_QUEUE_ITEM_NUM) {
                isBusy = true;
            }
            if (!isBusy && !mGroupRunning) {
                // Asks the book module for the book's chapter list before downloading, when that
                // routed service is available.
                if(ARouter.getInstance().navigation(BookBussinessService.class) != null){
                    ARouter.getInstance().navigation(BookBussinessService.class).getAllSimpleChapters(group.book_id,"0");
                }
                downloadGroup(group);
            }
        }else{
            if(sDownLoadQueue.size() > 0){
                // The previous group was already removed in onPostExecute before this event was
                // posted, so the head is the next group.
                downloadGroup(sDownLoadQueue.get(0));
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void downloadGroup(DownLoadChapterBean groupBean) {
        final DownLoadChapterBean item = groupBean;
        if (Utils.isEmptyList(item.chapters)) {
            return;
        }
        mGroupRunning = true;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sCurrentGroupId = item.id;
                sCurrentBookId = item.book_id;
                int errorCount = 0;
                // Being offline at the start marks the whole group cancelled, so every uncached
                // chapter below is recorded as failed without a request.
                if(!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) ){//判断网络没有
                    item.isCancel = true;//直接取消
                }
                //把分组章节的数量存储起来
                if (MMKVUserManager.getInstance().getDownLoadGroupChapterCount(item.book_id,item.id) == -1){
                    MMKVUserManager.getInstance().saveDownLoadGroupChapterCount(item.book_id,item.id,0);
                }

                // Chapters run strictly in order on this worker thread; a null entry ends the loop
                // the same way a cancel does.
                for (DownLoadChapterBean chapters : item.chapters) {
                    if (sCancel || chapters == null)//判断是否取消了 取消就会直接跳出
                        break;

                    // A chapter already in the download cache only sends a progress event; it adds
                    // neither to the group count nor to errorCount.
                    Object cacheBook = CacheManager.getInstance().getDownloadChapterFile(chapters.book_id, chapters.order);
                    if (cacheBook != null) {
                        post(new DownloadProgressEvent(item.book_id, item.id, false));
                        continue;
                    }

                    if(!item.isCancel){
                        boolean downLoadChapterResult = downloadOneChapter(item, chapters);
                        //判断下载是不是成功 成功存储已经下载到那个id
                        if(downLoadChapterResult ){// 存储已经下载的数量
                            // Read-then-write increment of the stored group count, e.g. 3 becomes
                            // 4.
                            int downCount = MMKVUserManager.getInstance().getDownLoadGroupChapterCount(item.book_id,item.id);
                            MMKVUserManager.getInstance().saveDownLoadGroupChapterCount(item.book_id,item.id,downCount+1);
                            //成功存储数量并删除失败的id
                            downLoadSuccDeleteInfo(item,chapters);
                        }else{
                            errorCount++;
                            saveDownloadFail(item,chapters);//保存下载失败记录
                        }
                    }else{
                        errorCount++;
                        saveDownloadFail(item,chapters);//保存下载失败记录
                    }

                    Log.d("download", "downloading :" + chapters.order);

                    // Progress goes out after every attempted chapter, success or failure, and the
                    // 100 ms pause spaces out the requests.
                    post(new DownloadProgressEvent(chapters.book_id, item.id, false));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return errorCount;
            }

            @Override
            protected void onPostExecute(Integer errorCount) {
                super.onPostExecute(errorCount);
                // Runs on the main thread; mGroupRunning is cleared and the item removed before
                // isBookIdDownload and the next queued group are checked.
                mGroupRunning = false;
                sCurrentBookId = "";
                sCurrentGroupId = "";
                sDownLoadQueue.remove(item);
                // The book-wide count comes from what the cache holds, not from the group counter.
                int bookDownloadNum = CacheManager.getInstance().getBookDownloadNum(item.book_id);
                MMKVUserManager.getInstance().saveBookDownloadChapterCount(item.book_id,bookDownloadNum);
                if(MMKVUserManager.getInstance().getDownLoadGroupChapterCount(item.book_id,item.id) == 0) {//标识一分组章节下载都失败了
                    // A final count of 0 is stored as -1, e.g. a group of 5 chapters whose 5
                    // requests all failed ends at -1.
                    MMKVUserManager.getInstance().saveDownLoadGroupChapterCount(item.book_id,item.id,-1);
                }

                post(new DownloadProgressEvent(item.book_id, item.id, true));
                if (!sCancel) {
                    // The toast shows only when no other group of this book remains queued.
                    if(!isBookIdDownload(item.book_id)){
                        //下载失败保存的id的数量是不是小于4
                        if(MMKVUserManager.getInstance().getDownLoadFailGroupId(item.book_id).length() < 4){
                            // Otherwise the saved failure reason is shown, such as the
                            // delisted-book message saved by downloadOneChapter.
                            ToastUtil.showStaticMessage("《" + item.book_title + "》" + "下载成功");
                        }else{
                            ToastUtil.showStaticMessage(MMKVUserManager.getInstance().getDownLoadFailBecause(item.book_id));
                        }
                    }
                    // Hands control back to handleAddToQueue, which starts the next head group if
                    // there is one.
                    post(new DownLoadChapterBean());
                } else {//sCancel 是暂停状态 执行这个地方 清空数据
                    sDownLoadQueue.clear();
                }
                // Reset here so that later posts are accepted again after a cancelled run.
                sCancel = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //保存失败的id
    public void saveDownloadFail(DownLoadChapterBean group, DownLoadChapterBean chapters){
        // Records both the group and the single chapter as failed, keyed by book id.
        MMKVUserManager.getInstance().saveDownLoadFailGroupId(group.book_id,group.id,group.book_title);
        MMKVUserManager.getInstance().saveDownLoadFailChapter(group.book_id,group.id,chapters.content_id,chapters.order);
    }

    //下载成功id的数量 并删除了之前失败的id
    public void downLoadSuccDeleteInfo(DownLoadChapterBean group, DownLoadChapterBean chapters){
        MMKVUserManager.getInstance().downLoadSuccDeleteChapter(group.book_id,group.id,group.book_title,chapters.content_id,chapters.order);
    }

    public boolean downloadOneChapter(DownLoadChapterBean group, DownLoadChapterBean chapter){
        // Fills the shared request object; is_cache is always 1 for downloads.
        mRequestParams.content_id = chapter.content_id;
        mRequestParams.book_id = chapter.book_id;
        mRequestParams.is_cache = 1;
        try {
            // Blocking call, so it has to run off the main thread, as it does inside
            // doInBackground.
            Response<ResponseBody> response = mBookService.downChapterContent(mRequestParams).execute();
            if(response != null && response.body() != null){
                String downLoadChapterContent = response.body().string();
                // Expects a result object holding status.code and status.msg, plus data when code
                // is 0; a missing key throws JSONException and the chapter counts as failed.
                JSONObject jsonResult = new JSONObject(downLoadChapterContent).getJSONObject("result");
                JSONObject jsonStatus = jsonResult.getJSONObject("status");
                int code = jsonStatus.getInt("code");
                String msg = jsonStatus.getString("msg");
                if (code == 0) {//获取章节详情 准备储存
                    JSONObject jsonBook = jsonResult.getJSONObject("data");
                    if(ARouter.getInstance().navigation(BookBussinessService.class) != null){
                        // The save result decides success; with no routed BookBussinessService the
                        // method falls through to false.
                        return ARouter.getInstance().navigation(BookBussinessService.class).saveSimpleChapterInfoByDownload(jsonBook.toString());
                    }
                } else {
                    if(code == 21021){//取消下载了 书籍已经下架了 原因
                        MMKVUserManager.getInstance().saveDownLoadFailBecause(group.book_id,"书籍已下架，无法下载");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // checkServiceAndPostEvent reads sStartService to decide whether to delay its post.
        sStartService = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        sStartService = false;
        super.onDestroy();
    }

    /**
     * Empties the waiting groups at once; a running group stops before its next chapter, and its
     * onPostExecute clears the queue again and resets sCancel.
     */
    public static void clearAll() {
        sDownLoadQueue.clear();
        sCancel = true;
    }

    /**
     * Resets sCancel so the posted group is not ignored. When the service is not running, the post
     * waits 500 ms on the main thread, giving onCreate time to register with EventBus; otherwise
     * the event is delivered immediately.
     */
    public static void checkServiceAndPostEvent(Context context, DownLoadChapterBean bean) {
        sCancel = false;
        if (!sStartService) {
            actionStart(context);
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    post(bean);
                }
            }, 500, TimeUnit.MILLISECONDS);
        } else {
            post(bean);
        }
    }


}
