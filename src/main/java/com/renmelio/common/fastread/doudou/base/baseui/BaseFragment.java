/*
 * Base fragment, also usable as a dialog, that loads data lazily. updateViews runs at most once,
 * and only after onActivityCreated has marked the view ready and setUserVisibleHint has reported
 * the page visible, in whichever order these arrive. It handles its loading dialog the same way
 * the activity base does. Its Rx transformers subscribe on the io scheduler, observe on the main
 * thread and stop when onDestroy emits on the fragment's own lifeCyclerSubject. In dialog mode,
 * onStart gives the window a transparent background, full width and content height.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseResultData;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class BaseFragment extends DialogFragment {
    /**
     * Set only by setUserVisibleHint, so a fragment that never receives that call stays false and
     * never runs updateViews.
     */
    protected boolean isVisible;// 判断当前页面是否可见


    protected boolean isPrepared;//:在onactivitycreated时,fragment中的view已经准备好了
    protected boolean isFetchData;//:标记是否执行了updateViews
    protected Context mContext;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // noNet reads this context, so it is null until the fragment is attached.
        mContext=activity;
        
        
    }


    LoadingDialog loadingDialog;
    private String loadingText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d("BaseFragment", "basefragment:onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("BaseFragment", "basefragment:onActivityCreated");
        // Set before loadData so the check there passes if visibility was already reported.
        isPrepared = true;
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Color 0 is fully transparent, so only the fragment's own layout shows as the
                // dialog background.
                window.setBackgroundDrawable(new ColorDrawable(0
                ));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends every stream built with asyncRequest or asyncRequestData, because both use
        // takeUntil on this subject.
        lifeCyclerSubject.onNext(BaseActivity.ACTION_DESTORY);

    }

    protected boolean noNet() {
        if (!NetUtils.isNetworkAvailable(mContext)) {
            return true;

        }
        return false;
    }


    /**
     * A PublishSubject passes on only events emitted after subscription, so a stream subscribed
     * after onDestroy is not cut off.
     */
    protected Subject<Integer> lifeCyclerSubject = PublishSubject.create();


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("BaseFragment", "basefragment:setUserVisibleHint");

        // 懒加载:页面可见时才加载数据
        if (getUserVisibleHint()) {
            isVisible = true;
            // If the view is not ready yet, onActivityCreated runs the load later.
            loadData();
        } else {
            isVisible = false;
        }
    }

    private void loadData() {


        if (!isPrepared || !isVisible || isFetchData) {//未准备好、不可见或已加载过数据时不执行
            return;
        } else//isPrepared和isVisible都为true且尚未加载数据才会走到这里
        {
            updateViews();
            // The flag is never cleared, so swiping away and back in a pager, for example, keeps
            // the first data and does not reload.
            isFetchData = true;
        }

    }

    protected @Nullable
    BaseActivity getBaseActivity() {

        // Returns null when the fragment is detached or hosted by another activity type, so
        // callers must check.
        FragmentActivity activity = super.getActivity();
        if (activity instanceof BaseActivity) {
            return (BaseActivity) activity;
        }
        return null;
    }

    protected void updateViews() {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideImageLoader.clearMemory(getActivity());
    }

    public <T> ObservableTransformer<T, T> asyncRequest() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject);
    }

    public <T> ObservableTransformer<BaseResult<T>, T> asyncRequestData() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject)
                .map(new BaseResultData<>());
    }

    protected boolean isLogin()

    {
        // Counts as logged in only when the stored state equals 200.
        return MMKVUserManager.getInstance().getLoginState() == 200;
    }

    public void showLoading(String text) {
        Context context = getContext();
        // Returns quietly when detached, because the dialog needs a context.
        if (null == context) {
            return;
        }
        if (null == loadingDialog || !TextUtils.equals(loadingText, text)) {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(context, text);
            loadingText = text;

        }
        if (loadingDialog.isShowing()) {
            return;
        } else {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (null == loadingDialog) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    protected LiveData<Integer> getDayNightMode() {
        return MMKVDefaultManager.getInstance().getDayNightMode();

    }

}
