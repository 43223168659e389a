/*
 * Base activity that adds swipe-to-go-back and RxJava helpers tied to its lifecycle. In onCreate,
 * getDirectionMode picks exactly one engine: 1, the default, builds a BGASwipeBackHelper with this
 * activity as its delegate, and any other value builds a SwipeBackHelper. The other field stays
 * null, so every method null-checks both. onDestroy emits on lifeCyclerSubject, which ends streams
 * wrapped by asyncRequest or asyncRequestData.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseResultData;
import com.zh.swipebacklib.SwipeBackHelper;
import com.zh.swipebacklib.utils.SwipeBackUtils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class SwipeBackActivity extends AppCompatActivity implements BGASwipeBackHelper.Delegate {

    protected @Nullable
    BGASwipeBackHelper mSwipeBackHelper;
    protected @Nullable
    SwipeBackHelper mDirectionSwipeBackHelper;

    /**
     * 生命周期的通知
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();

    /**
     * Value emitted from onDestroy. takeUntil reacts to any emission, so the transformers here
     * never check the number itself.
     */
    public static int ACTION_DESTORY = 9;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the helper already exists when a subclass's onCreate code
        // runs after its super call. getDirectionMode therefore cannot rely on fields a subclass
        // sets later in onCreate.
        initSwipeBackFinish();
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attaches only after onCreate has finished, so a content view set there is already in
        // place.
        if (mDirectionSwipeBackHelper != null) {
            mDirectionSwipeBackHelper.attachToActivity();
        }
    }


    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Once the enter animation ends, makes the window opaque unless the layout must stay
        // translucent, and records that in its translucent flag.
        if (mDirectionSwipeBackHelper != null && mDirectionSwipeBackHelper.getSwipeBackLayout().convertOnEnterAnimation && !mDirectionSwipeBackHelper.getSwipeBackLayout().keepTranslucent) {
            SwipeBackUtils.convertActivityFromTranslucent(this);
            mDirectionSwipeBackHelper.getSwipeBackLayout().translucent = false;
        }
    }

    /**
     * 是否支持滑动返回。这里在父类中默认返回 true 来支持滑动返回，如果某个界面不想支持滑动返回则重写该方法返回 false 即可
     */
    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    private void initSwipeBackFinish() {
        int directionMode = getDirectionMode();
        // Example: a subclass returning 2 gets a SwipeBackHelper with direction mode 2, and its
        // gesture is enabled according to isSupportSwipeBack.
        if (directionMode != 1) {
            mDirectionSwipeBackHelper = new SwipeBackHelper(this);
            mDirectionSwipeBackHelper.initSwipeBackLayout(true);
            mDirectionSwipeBackHelper.getSwipeBackLayout().setDirectionMode(directionMode);
            mDirectionSwipeBackHelper.getSwipeBackLayout().setEnableGesture(isSupportSwipeBack());
        } else {
            // 设置代理
            mSwipeBackHelper = new BGASwipeBackHelper(this, this);
            // 设置滑动返回是否可用
            mSwipeBackHelper.setSwipeBackEnable(true);
            // 设置是否只有在左边缘拖动才有效果
            mSwipeBackHelper.setIsOnlyTrackingLeftEdge(false);
            // 设置是否是微信滑动返回样式
            mSwipeBackHelper.setIsWeChatStyle(true);
            // 设置阴影资源 id
            mSwipeBackHelper.setShadowResId(R.drawable.bga_sbl_shadow);
            // 设置是否显示滑动返回的阴影效果
            mSwipeBackHelper.setIsNeedShowShadow(true);
            // 设置阴影区域的透明度是否根据滑动的距离渐变
            mSwipeBackHelper.setIsShadowAlphaGradient(true);
            // 设置触发释放后自动滑动返回的阈值
            mSwipeBackHelper.setSwipeBackThreshold(0.3f);
            // 设置底部导航条是否悬浮在内容上
            mSwipeBackHelper.setIsNavigationBarOverlap(false);
        }
    }

    protected void setSwipeBackEnable(boolean enable) {
        if (mDirectionSwipeBackHelper != null) {
            mDirectionSwipeBackHelper.getSwipeBackLayout().setEnableGesture(enable);

        }
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.setSwipeBackEnable(enable);
        }

    }

    /**
     * 正在滑动返回
     *
     * @param slideOffset 滑动的进度
     */
    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {
    }

    /**
     * 没达到滑动返回的阈值，取消滑动返回动作，回到默认状态
     */
    @Override
    public void onSwipeBackLayoutCancel() {
    }

    /**
     * 滑动返回执行完毕，销毁当前 Activity
     */
    @Override
    public void onSwipeBackLayoutExecuted() {
        // In direction mode mSwipeBackHelper is null, so nothing happens here.
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.swipeBackward();
        }
    }

    @Override
    public void onBackPressed() {
        // 正在滑动返回的时候取消返回按钮事件
        if (mSwipeBackHelper != null && mSwipeBackHelper.isSliding()) {
            return;
        }
        // In direction mode the normal back handling calls finish, which then scrolls the
        // direction layout away.
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.backward();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emits after super.onDestroy. Because this is a PublishSubject, a stream subscribed after
        // this point never sees the signal.
        lifeCyclerSubject.onNext(ACTION_DESTORY);
    }

    @Override
    public void finish() {
        super.finish();
        // BGA mode adds nothing here; only the direction helper scrolls after super.finish.
        if (mDirectionSwipeBackHelper != null) {
            mDirectionSwipeBackHelper.scrollToFinish();
        }
    }

    protected int getDirectionMode() {
        return 1;
    }


    /**
     * Subscribes on the io scheduler and delivers on the main thread. Because takeUntil sits after
     * observeOn, items still queued when onDestroy emits are dropped.
     */
    public <T> ObservableTransformer<T, T> asyncRequest() {
        return observable -> observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject);
    }

    /**
     * 网络请求定义为默认的 BaseResult<T>，并取出其中的数据
     */
    public <T> ObservableTransformer<BaseResult<T>, T> asyncRequestData() {
        // Same scheduling and cutoff as asyncRequest. The BaseResultData map comes last, so it
        // runs on the main thread.
        return observable -> observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject)
                .map(new BaseResultData<T>());
    }


}
