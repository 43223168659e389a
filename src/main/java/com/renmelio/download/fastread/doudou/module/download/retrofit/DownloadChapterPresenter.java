/*
 * Fetches the downloadable chapter list and the download reward amount through
 * DownloadChapterService, running each request through the base presenter's asyncRequest
 * transformer and relaying BaseObserver results to an INetCommCallback. The two methods hand back
 * different things: getDownloadChapter passes only the unwrapped list, while downloadMake passes
 * the whole BaseResult envelope and checks connectivity first.
 */
package com.renmelio.download.fastread.doudou.module.download.retrofit;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.MakeMoneyBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.util.List;

public class DownloadChapterPresenter extends BasePresenter {

    public DownloadChapterPresenter(Subject subject){
        super(subject);
    }

    /**
     * Results reach the callback through the observer below; there is no connectivity check here,
     * so an offline failure arrives through onError with the observer's code.
     */
    public void getDownloadChapter(String bookId, final INetCommCallback<List<DownLoadChapterBean>> callback){

        RetrofitHelper.getInstance().createService(DownloadChapterService.class)
                .getDownloadChapter(bookId)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<DownLoadChapterBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<DownLoadChapterBean>> baseResult, List<DownLoadChapterBean> model, Disposable disposable) {
                        callback.onResponse(model);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The base error handling runs before the caller is told of the error.
                        super.onError(code, msg);
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * 下载可赚金额
     * */
    public void downloadMake(String bookId, String ids, final INetCommCallback<BaseResult<MakeMoneyBean>> callback) {
        // Offline requests fail at once with code -1 and never reach Retrofit.
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            callback.onError(-1, "网络错误/网络无法连接");
            return;
        }
        RetrofitHelper.getInstance().createService(DownloadChapterService.class)
                .downloadMake(bookId, ids)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<MakeMoneyBean>() {
                    @Override
                    public void onResponse(BaseResult<MakeMoneyBean> baseResult, MakeMoneyBean bookBean, Disposable disposable) {
                        // The caller gets the full envelope, not just the parsed MakeMoneyBean.
                        callback.onResponse(baseResult);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Whatever code arrived, the caller sees 400; the concatenation also turns
                        // a null msg into the text null.
                        callback.onError(400, "" + msg);
                    }
                });
    }
}
