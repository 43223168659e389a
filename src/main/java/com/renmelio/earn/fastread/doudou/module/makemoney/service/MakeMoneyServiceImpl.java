/*
 * Exposes the make-money module to other modules through ARouter at /make_money/service,
 * implementing IMakeMoneyService. Reading-statistics calls are passed straight to the TimerManager
 * singleton. Task-list polling counts tasks that are finished but not yet claimed and broadcasts
 * them as a TaskEvent on EventBus. Task completion is delegated to a new MakeMoneyPresenter that
 * has no subject and no callback.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.MakeMoneyService;
import com.renmelio.earn.fastread.doudou.module.makemoney.utils.TimerManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/make_money/service")
public class MakeMoneyServiceImpl implements IMakeMoneyService {
    @Override
    public void init(Context context) {

    }

    @Override
    public void activateStatisticsService() {
        TimerManager.getInstance().start();
    }

    @Override
    public void saveStatisticsInfo() {
        TimerManager.getInstance().saveReadedPageInfo();
    }

    @Override
    public void uploadReadTime(int minute,int pageCount) {
        TimerManager.getInstance().upload(minute,pageCount);
    }

    @Override
    public void getTaskListNoReceiveNum() {
        // Threads are set here explicitly, with the request on the io scheduler and the result on
        // the Android main thread, instead of going through a presenter's asyncRequest().
        RetrofitHelper.getInstance()
                .createService(MakeMoneyService.class)
                .getTaskList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<TaskEntity>>() {
                    @Override
                    public void onResponse(BaseResult<List<TaskEntity>> baseResult, List<TaskEntity> taskEntities, Disposable disposable) {
                        TaskEvent taskEvent = new TaskEvent();
                        int receiveNum = 0;
                        if (!Utils.isEmptyList(taskEntities)) {
                            for (TaskEntity task : taskEntities) {
                                // A task counts when task_status is 1 and task_recevie_status is
                                // 0. For example, tasks with the status pairs (1,0), (1,1) and
                                // (0,0) give noReceiveNum 1 and a single entry in
                                // toBeRewardedTask.
                                if (task.task_status == 1 && task.task_recevie_status == 0) {//已完成并且未领取
                                    receiveNum++;
                                    //通过event抛出“有未领取任务”
                                    if (taskEvent.toBeRewardedTask == null) {
                                        // The list is created only on the first match, so it stays
                                        // null when no task qualifies, while noReceiveNum is still
                                        // posted as 0.
                                        taskEvent.toBeRewardedTask = new ArrayList<>();
                                    }
                                    taskEvent.toBeRewardedTask.add(task);
                                }
                            }
                        }
                        taskEvent.noReceiveNum = receiveNum;
                        // The event is posted even for an empty or null list, so subscribers get a
                        // count after every successful response.
                        EventBus.getDefault().post(taskEvent);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors go only to BaseObserver's handling, and no TaskEvent is posted.
                        super.onError(throwable);
                    }
                });
    }

    /**
     * Only task type 2 is uploaded; any other type is ignored.
     */
    @Override
    public void uploadTask(int taskType) {
        // -1 marks an unsupported type; the switch maps the one accepted type to the task id sent
        // to the server.
        int task = -1;
        switch (taskType){
            case 2:
                task=2;
                break;
        }
        if(task==-1){
            return;
        }
        // Because both the subject and the callback are null, the result reaches other code only
        // through the TaskEvent that MakeMoneyPresenter.uploadTask posts on success.
        new MakeMoneyPresenter(null).uploadTask(task,null);
    }
}
