/*
 * Provides the shared base for one task row. It inflates a common frame with title, reward and
 * description, then inflates the subclass's right-side layout into its right container. refresh
 * binds the common texts and passes the TaskEntity to the subclass's refreshItem, which sets up
 * the status button. Subclass claim buttons call obtainBeans, which requires login, shows a lazily
 * created loading dialog and asks MakeMoneyPresenter for the reward. A confirmed claim marks the
 * stored entity as received and animates the button into its completed state, so refresh must have
 * run before a claim succeeds.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ReceiveStatus;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;

import org.greenrobot.eventbus.EventBus;

public abstract class MakeMoneyItemBaseLayout extends LinearLayout {

    /**
     * This container receives the layout returned by getRightContainerId.
     */
    protected LinearLayout mRightContainer;
    /**
     * Subclasses assign this in their init from the right-side layout; processTaskStatus checks it
     * for null.
     */
    protected TextView mTaskStatus;

    private TextView mTitle;
    private TextView mBeans;
    private TextView mDesc;

    /**
     * Holds the entity last passed to refresh. processTaskStatus writes its receive status, and
     * the subclass click handlers read that flag from the same object.
     */
    protected TaskEntity mTaskEntity;
    /**
     * Created on the first showLoading call and reused after that.
     */
    LoadingDialog mLoadingDialog;

    public MakeMoneyItemBaseLayout(Context context) {
        super(context);
        init();
    }

    public MakeMoneyItemBaseLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MakeMoneyItemBaseLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this before subclass constructor bodies and field initializers run.
     * Subclass fields assigned in an override must therefore have no initializer, or the
     * initializer would reset them afterwards.
     */
    protected void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_make_money_item_base, this);
        mRightContainer = view.findViewById(R.id.right_container);
        mTitle = view.findViewById(R.id.title);
        mBeans = view.findViewById(R.id.beans);
        mDesc = view.findViewById(R.id.desc);
        // The right container must be found before this runs. Because the subclass is still under
        // construction here, getRightContainerId should return only a constant resource.
        LayoutInflater.from(getContext()).inflate(getRightContainerId(), mRightContainer);
    }

    public void showLoading(String text) {
        // The text is used only when the dialog is first created; later calls ignore it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext(), text);
        }
        // This keeps the same dialog from being shown twice when loads overlap.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Does nothing when no dialog exists or it is already hidden, so several callbacks may
        // call it.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void refresh(TaskEntity taskEntity) {
        mTaskEntity = taskEntity;
        mTitle.setText(taskEntity.task_title);
        mDesc.setText(taskEntity.task_desc);
        // For example, task_beans 30 gives "+30金豆".
        mBeans.setText("+" + taskEntity.task_beans + "金豆");
        refreshItem(taskEntity);
    }

    /**
     * 刷新任务列表
     */
    public void refreshTaskList() {
        // Posts a TaskEvent with no arguments on the default EventBus; the row itself does not
        // reload.
        EventBus.getDefault().post(new TaskEvent());
    }

    public void obtainBeans(int taskId) {
        // A guest is sent to login and no network call is made.
        if (!MMKVUserManager.getInstance().isUserLogin()) {
            ARouterUtils.toActivity("/personal/personal_login_flash");
            return;
        }
        showLoading(null);
        // The presenter gets a null view, so results arrive only through the callback below.
        MakeMoneyPresenter presenter = new MakeMoneyPresenter(null);
        presenter.obtainBeans(taskId, new INetCommCallback<ReceiveStatus>() {
            @Override
            public void onResponse(ReceiveStatus receiveStatus) {
                // Both callbacks dismiss first, so the dialog closes whatever the outcome.
                dismissLoading();
                processTaskStatus(receiveStatus);
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                String responseMsg = getContext().getResources().getString(R.string.standard_net_tip);
                // Code -1 shows the standard network tip from resources; any other code shows the
                // server's message.
                ToastUtil.showMessage(code == -1 ? responseMsg : msg);
            }
        });
    }

    protected void processTaskStatus(ReceiveStatus receiveStatus) {
        // Any other status leaves the button in its claim state.
        if (receiveStatus.task_status == 1 && mTaskStatus != null) {//任务完成
            // Later clicks on the claim button skip obtainBeans, because the subclass lambdas read
            // this flag from the same entity.
            mTaskEntity.task_recevie_status = 1;
            mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
            // For example, 30 beans shows "+30" with no background while the animation runs.
            mTaskStatus.setText("+" + receiveStatus.task_beans);
            mTaskStatus.setBackgroundResource(0);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.make_money_scale_to_change);
            animation.setInterpolator(new LinearInterpolator());
            mTaskStatus.startAnimation(animation);
            // The listener is set after startAnimation but still gets the end callback, because
            // the animation only advances on later frames.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Switches to the same grey completed style that subclasses use for claimed
                    // tasks and drops the handler.
                    if (mTaskStatus != null) {
                        mTaskStatus.setText("已完成");
                        mTaskStatus.setTextColor(Color.parseColor("#C7C7C7"));
                        mTaskStatus.setBackgroundResource(R.drawable.make_money_completed_bg);
                        mTaskStatus.setOnClickListener(null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Returns a layout resource, not a view id, that the base init inflates into mRightContainer.
     */
    protected abstract int getRightContainerId();

    /**
     * refresh calls this with the entity it just stored. Implementations set the status button's
     * text, colours, visibility and click handler for that entity's state.
     */
    protected abstract void refreshItem(final TaskEntity taskEntity);
}
