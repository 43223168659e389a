/*
 * Counts reading time and pages for the signed-in user, and reports whole minutes of valid reading
 * to the server. A single shared instance owns a daemon Timer. start schedules one TimerTask that
 * fires every ten minutes after an initial ten-minute wait. Each run hops to the main thread,
 * reads the stored valid reading seconds and, when at least a full minute has built up, calls
 * upload. A successful upload keeps the leftover seconds, asks the make-money service to recount
 * unclaimed tasks, clears the page counter and posts a TaskEvent. saveReadedPageInfo and reset
 * share a per-user page counter in the default MMKV store.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.utils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {

    public static final int MIN_PAGE = 20;
    public static final int MAX_PAGE = 120;
    private static final int MAX_MIN = 10;// 最大时间10分钟
    /**
     * This value is in milliseconds, 1000 * 60 * 10 = 600000, and serves as both the first delay
     * and the period.
     */
    private static final int VALIDE_READ_MINS = 1000 * 60 * 10;// 10分钟

    private static final String CONFIG_NAME = "timer_config";
    /**
     * Stored under "page_count#" plus the user id, so each user has a separate counter.
     */
    private static final String KEY_PAGE_COUNT = "page_count";

    private static TimerManager sInstance = null;
    private boolean mStart;

    public static TimerManager getInstance() {
        // Locks on the class so that concurrent first calls create only one instance.
        synchronized (TimerManager.class) {
            if (sInstance == null) {
                sInstance = new TimerManager();
            }
        }
        return sInstance;
    }

    private MakeMoneyPresenter mPresenter;
    private Timer mTimer;
    private TimerManager() {
        mPresenter = new MakeMoneyPresenter(null);
        // A daemon Timer named with CONFIG_NAME, so its thread does not keep the process alive.
        mTimer = new Timer(CONFIG_NAME, true);
    }

    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                int time = MMKVUserManager.getInstance().getValidReadTime();
                // Example: 725 stored seconds give mins 12 and 725 % 60 = 5 leftover seconds.
                // Under 60 seconds, nothing is uploaded.
                int mins = time / 60;
                if (mins > 0) {
                    upload(mins, time % 60);
                }
            });
        }
    };

    /**
     * Gates the diagnostic toasts in this class; it starts false.
     */
    boolean mSettingConfig = false;

    public void upload(final int mins, final int leftSecond) {
        // Posts the request to the main thread, so the callbacks run there whatever thread called
        // upload.
        AndroidSchedulers.mainThread().scheduleDirect(() -> mPresenter.uploadReadTime(mins, new INetCommCallback<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (aBoolean) {
                    // Only the part of a minute that was not reported is kept, so the next upload
                    // starts from that remainder.
                    MMKVUserManager.getInstance().saveValidReadTime(leftSecond);
                    if (ARouter.getInstance().navigation(IMakeMoneyService.class) != null)
                        ARouter.getInstance().navigation(IMakeMoneyService.class).getTaskListNoReceiveNum();
                    reset();
                    TaskEvent taskEvent = new TaskEvent(-1);
                    EventBus.getDefault().post(taskEvent);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mSettingConfig) ToastUtil.showStaticMessage("10分钟到了，上报数据失败！！！！！！");
            }
        }));
    }

    public void saveReadedPageInfo() {
        // Reads the stored count and writes count + 1 in separate calls. The toast fires only on
        // the step that reaches MIN_PAGE exactly.
        int count = MMKVDefaultManager.getInstance().getDefaultMMKV().getInt(KEY_PAGE_COUNT + "#" + UserUtils.getUserId(), 0);
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt(KEY_PAGE_COUNT + "#" + UserUtils.getUserId(), count + 1).apply();
        if (count + 1 == MIN_PAGE && mSettingConfig) {
            ToastUtil.showStaticMessage("当前阅读了" + MIN_PAGE + "屏");
        }
    }

    public void reset() {
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putInt(KEY_PAGE_COUNT + "#" + UserUtils.getUserId(), 0).apply();
    }

    public void start() {
        // A TimerTask can be scheduled only once, and this flag keeps the single mTimerTask from
        // being scheduled a second time.
        if (mStart) return;
        mTimer.schedule(mTimerTask, VALIDE_READ_MINS, VALIDE_READ_MINS);
        mStart = true;
        if (mSettingConfig) ToastUtil.showStaticMessage("进入阅读页计时");
    }

    public void stop() {
        // Cancels the shared Timer for good. mStart stays true, so later start calls return
        // without scheduling.
        mTimer.cancel();
    }
}
