/*
 * Reports error logs to the log host and keeps the switch that gates those reports. httpLogSwitch
 * fetches the switch through Retrofit and stores it in MMKVDefaultManager. httpLogReportByOkHttp
 * reads that stored flag and, only when it is on, sends the log fields as query parameters of a
 * plain OkHttp request. The stored flag is the only state the two share, so a report made before a
 * switch query succeeds follows whatever value was stored earlier.
 */
package com.renmelio.common.fastread.doudou.common.business.errorlog.utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.net.bean.ErrorLogRequest;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class ErrorLogUtil {
    /**
     * Created on the first report that passes the switch, and reused for later reports.
     */
    static OkHttpClient sOkHttpClient;

    //上传异常日志 根据开关
    public static void httpLogReportByOkHttp(ErrorLogRequest errorLog) {
        // Returns before any work when the stored switch is off, so no client is built and nothing
        // is sent.
        if (!MMKVDefaultManager.getInstance().isHttpLogSwitch()) {
            return;
        }

        // The log is serialized to JSON and flattened into string pairs, which become the query
        // string.
        Map<String, String> param = JsonUtils.jsonStrToMap(errorLog.toJsonStr());
        if (sOkHttpClient == null) sOkHttpClient = new OkHttpClient();

        // Same host as ErrorLogRetrofit and same path as ErrorLogService.errorLogRequest, but
        // OkHttp's default GET with query parameters is used instead of a form POST.
        String uri = MainApplication.getAppContext().getString(R.string.log_host) + "yd/exceptionlog/report";
        String url = Utils.linkUrl(uri, param);
        Request request = new Request.Builder().url(url).build();
        Call call = sOkHttpClient.newCall(request);
        try {
            // enqueue runs the call on OkHttp's dispatcher threads, so this method returns at once
            // and the callbacks run off the caller's thread.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call failedCall, IOException exception) {
                    // Failures are dropped either way; a failed report is not retried.
                    if (exception == null) {
                        return;
                    }
                }

                @Override
                public void onResponse(Call respondedCall, Response response) throws IOException {
                    // Closing releases the connection; the body is never read, since the outcome
                    // of a report is ignored.
                    response.close();
                }
            });
        } catch (OutOfMemoryError error) {

        }
    }

    //查询开关接口
    public static void httpLogSwitch() {
        // The request runs on the io scheduler and results arrive on the main thread. The body's
        // data.is_open sets the switch (1 on, else off); an error leaves it unchanged.
        RetrofitHelper.getInstance().createService(ErrorLogRetrofit.class, ErrorLogService.class).errorLogSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody baseResult) {
                        try {
                            // Expects a body shaped as {result:{data:{is_open:...}}}; a missing
                            // object or unparsable text throws, the catch swallows it, and the
                            // stored switch stays as it was.
                            JSONObject data = new JSONObject(baseResult.string()).getJSONObject("result").getJSONObject("data");
                            // optInt gives 0 for a missing or non-numeric is_open, which turns
                            // reporting off rather than leaving it unchanged.
                            MMKVDefaultManager.getInstance().setHttpLogSwitch(data.optInt("is_open") == 1);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
