/*
 * Wraps the make-money HTTP endpoints for the UI. Each public method builds a MakeMoneyService
 * through RetrofitHelper, composes it with the inherited asyncRequest() transformer and subscribes
 * an observer that passes on the outcome. Task-list and strategy results go to the BaseView stored
 * by setTaskListView or setStrategyView, so those setters must run before getTaskList or
 * getStrategyHelpList for anything to be shown. The other calls report through an INetCommCallback
 * passed with each call, and uploadTask and checkExtract also post a TaskEvent on the default
 * EventBus before invoking that callback.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.presenter;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.base.basemvp.BaseView;
import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ExtractBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.MakeMoneyBonusBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.MakeMoneyStrategyBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ReceiveStatus;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.MakeMoneyService;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MakeMoneyPresenter extends BasePresenter {

    /**
     * Registers the view that getTaskList sends both content and errors to; if it is never set,
     * those results are dropped by the null checks in the observer.
     */
    public void setTaskListView(BaseView taskListView) {
        mTaskListView = taskListView;
    }

    public void setStrategyView(BaseView strategyView) {
        mStrategyView = strategyView;
    }

    /**
     * Both view fields are read when a response arrives, not when the request starts, so whichever
     * view is set at delivery time receives the result.
     */
    BaseView<BaseResult<List<TaskEntity>>> mTaskListView;
    BaseView<BaseResult<List<MakeMoneyStrategyBean>>> mStrategyView;

    /**
     * The subject is handed to BasePresenter unchanged; MakeMoneyServiceImpl constructs this
     * presenter with null.
     */
    public MakeMoneyPresenter(Subject<Integer> integerSubject) {
        super(integerSubject);
    }

    /**
     * Reports reading minutes for the current user by sending the same minute/user_id map twice:
     * once as a GET with query parameters and once as a form POST. Each reply with status code 0
     * calls callback.onResponse(true), so one call can trigger the callback up to two times.
     */
    public void uploadReadTime(int minute, final INetCommCallback<Boolean> callback) {
        final String userId = UserUtils.getUserId();
        // Without a user id, nothing is sent and the callback is never invoked.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Parameters travel as text, so the minute count is turned into a string; for example, 15
        // becomes "15".
        params.put("minute", minute + "");
        params.put("user_id", userId);


        RetrofitHelper.getInstance().createService(MakeMoneyService.class)
                .uploadReadTime_(params)
                .compose(this.asyncRequest())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            String responseStr = body.string();
                            JSONObject responseJson = new JSONObject(responseStr);
                            // The raw body is parsed by hand. The value of result.status.code
                            // decides the outcome: 0 means success, and any other code is
                            // forwarded with status.msg. A missing key or malformed JSON throws,
                            // lands in the catch below, and the callback hears nothing.
                            JSONObject statusJson = responseJson.getJSONObject("result").getJSONObject("status");
                            int code = statusJson.getInt("code");
                            String msg = statusJson.getString("msg");
                            Log.d("wcy", "delrecentbook:" + responseStr);
                            if (code == 0) {
                                callback.onResponse(true);
                            } else {
                                callback.onError(code, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only onNext talks to the callback; this observer forwards nothing for a
                    // transport failure.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // The second request carries the same params map as a form body, and its reply is handled
        // exactly like the GET reply above.
        RetrofitHelper.getInstance().createService(MakeMoneyService.class)
                .uploadReadTime(params)
                .compose(this.asyncRequest())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            String responseStr = body.string();
                            JSONObject responseJson = new JSONObject(responseStr);
                            JSONObject statusJson = responseJson.getJSONObject("result").getJSONObject("status");
                            int code = statusJson.getInt("code");
                            String msg = statusJson.getString("msg");
                            Log.d("wcy", "delrecentbook:" + responseStr);
                            if (code == 0) {
                                callback.onResponse(true);
                            } else {
                                callback.onError(code, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Fetches the task list and passes the whole BaseResult, not just the unwrapped list, to
     * mTaskListView.showContent.
     */
    public void getTaskList() {
        RetrofitHelper.getInstance().createService(MakeMoneyService.class)
                .getTaskList()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<TaskEntity>>() {
                    @Override
                    public void onResponse(BaseResult<List<TaskEntity>> baseResult, List<TaskEntity> taskEntities, Disposable disposable) {
                        if (mTaskListView != null) {
                            mTaskListView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // super.onError runs first so BaseObserver's shared error handling happens
                        // before the view is told.
                        super.onError(code, msg);
                        if (mTaskListView != null) {
                            mTaskListView.showError(code, msg);
                        }
                    }
                });
    }

    /**
     * Claims the reward for taskId; the callback is optional, and when it is null the result is
     * ignored.
     */
    public void obtainBeans(int taskId, final INetCommCallback<ReceiveStatus> iNetCommCallback) {
        RetrofitHelper.getInstance().createService(MakeMoneyService.class)
                .obtainBean(taskId)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<ReceiveStatus>() {
                    @Override
                    public void onResponse(BaseResult<ReceiveStatus> baseResult, ReceiveStatus receiveStatus, Disposable disposable) {
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onResponse(receiveStatus);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Marks taskId finished. On success, a TaskEvent built with -1 is posted before the callback,
     * so EventBus subscribers are notified even when the callback is null, as it is when
     * MakeMoneyServiceImpl calls this method.
     */
    public void uploadTask(int taskId, final INetCommCallback<ReceiveStatus> iNetCommCallback) {
        RetrofitHelper.getInstance().createService(MakeMoneyService.class)
                .uploadTask(taskId)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<ReceiveStatus>() {
                    @Override
                    public void onResponse(BaseResult<ReceiveStatus> baseResult, ReceiveStatus receiveStatus, Disposable disposable) {
                        TaskEvent taskEvent = new TaskEvent(-1);
                        EventBus.getDefault().post(taskEvent);
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onResponse(receiveStatus);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Fetches the ExtractBean. As in uploadTask, a TaskEvent built with -1 is posted on success
     * before calling back, while the error path posts no event.
     */
    public void checkExtract(final INetCommCallback<ExtractBean> iNetCommCallback) {
        RetrofitHelper.getInstance().createService(MakeMoneyService.class)
                .checkExtract()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<ExtractBean>() {
                    @Override
                    public void onResponse(BaseResult<ExtractBean> baseResult, ExtractBean extractBean, Disposable disposable) {
                        TaskEvent taskEvent = new TaskEvent(-1);
                        EventBus.getDefault().post(taskEvent);
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onResponse(extractBean);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Loads help entries for categoryId and passes the full BaseResult to mStrategyView, which
     * must already be set through setStrategyView.
     */
    public void getStrategyHelpList(int categoryId) {
        RetrofitHelper.getInstance().createService(MakeMoneyService.class)
                .getStrategyHelpList(categoryId)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<MakeMoneyStrategyBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<MakeMoneyStrategyBean>> baseResult, List<MakeMoneyStrategyBean> makeMoneyStrategyBeans, Disposable disposable) {
                        if (mStrategyView != null) {
                            mStrategyView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mStrategyView != null) {
                            mStrategyView.showError(code, msg);
                        }
                    }
                });
    }

    /**
     * Fetches the bonus-pool info and passes only the unwrapped bean to the callback.
     */
    public void getMakeMoneyBonusInfo(final INetCommCallback<MakeMoneyBonusBean> iNetCommCallback) {
        RetrofitHelper.getInstance().createService(MakeMoneyService.class)
                .getMakeMoneyBonusInfo()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<MakeMoneyBonusBean>() {
                    @Override
                    public void onResponse(BaseResult<MakeMoneyBonusBean> baseResult, MakeMoneyBonusBean makeMoneyBonusBean, Disposable disposable) {
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onResponse(makeMoneyBonusBean);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onError(code, msg);
                        }
                    }
                });
    }
}
