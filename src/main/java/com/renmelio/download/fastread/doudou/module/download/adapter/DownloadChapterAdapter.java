/*
 * Renders each chapter group of a book as a list row whose action control reflects the group's
 * download state. convert works out that state from counts and flags in MMKVUserManager and the
 * queue in DownloadBookService. It stores the state on the bean and hands it to showState, which
 * picks which of the label, plain text and progress bar is visible. Taps either pass the group to
 * the onDownLoadListener to download it or, for a locked group, load an ad through AdUtils and
 * mark the group unlocked in updateSolutionLock. The context must be a DownLoadChapterActivity,
 * because the ad flow casts it to show and hide loading.
 */
package com.renmelio.download.fastread.doudou.module.download.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.download.fastread.doudou.R;
import com.renmelio.download.fastread.doudou.module.download.activity.DownLoadChapterActivity;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;
import com.renmelio.download.fastread.doudou.module.download.utils.onDownLoadListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadChapterAdapter extends BaseQuickAdapter<DownLoadChapterBean> {

    /**
     * Receives download requests for a group; every use is null-checked, so rows still render when
     * no listener is set.
     */
    private onDownLoadListener mListener;

    public void setDownLoadListener(onDownLoadListener listener) {
        mListener = listener;
    }

    public DownloadChapterAdapter(Context context, List<DownLoadChapterBean> mList) {
        super(context, mList);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_download_chapter;
    }

    @Override
    protected void convert(BaseViewHolder holder, DownLoadChapterBean bean, int position) {

        holder.setText(R.id.download_chapter_title, bean.title);
        SuperTextView superTextView = holder.getView(R.id.download_state);
        TextView downLoadStateNoBorder = holder.getView(R.id.download_state_no_border);
        ProgressBar mProgressbar = holder.getView(R.id.download_progressbar);

        // The group id goes into the view's tag so that updateSolutionLock, which runs after an ad
        // finishes, can tell whether this recycled view still shows the same group.
        superTextView.setTag(bean.id);

        // The state is worked out again on every bind, in this order: all chapters downloaded
        // gives FINISH_SUCCESS; otherwise a false getDownLoadLockTime gives LOCK. Otherwise a
        // queued group is ONGOING if it is the service's current group and WAITING if not. A group
        // outside the queue is NOT_LOCK with nothing downloaded and FINISH_FAILURE with a partial
        // count. Example: 10 chapters, 3 downloaded, flag true and not queued gives
        // FINISH_FAILURE.
        int downLoadGroupChapterCount = MMKVUserManager.getInstance()
                .getDownLoadGroupChapterCount(bean.book_id, bean.id);
        if (bean.chapters.size() == downLoadGroupChapterCount) {
            bean.download_state = DownLoadChapterBean.DOWNLOAD_STATE_FINISH_SUCCESS;
        } else {
            boolean downLoadLockTime = MMKVUserManager.getInstance().getDownLoadLockTime(bean.book_id, bean.id);
            if (downLoadLockTime) {
                if (DownloadBookService.isExistQueue(bean.id)) {
                    if (TextUtils.equals(bean.id, DownloadBookService.getCurrentGroupId())) {
                        bean.download_state = DownLoadChapterBean.DOWNLOAD_STATE_ONGOING;

                    } else {
                        bean.download_state = DownLoadChapterBean.DOWNLOAD_STATE_ONGOING_WAITING;
                    }
                } else {
                    if (downLoadGroupChapterCount == 0) {
                        bean.download_state = DownLoadChapterBean.DOWNLOAD_STATE_NOT_LOCK;
                    } else {
                        bean.download_state = DownLoadChapterBean.DOWNLOAD_STATE_FINISH_FAILURE;
                    }
                }
            } else {
                bean.download_state = DownLoadChapterBean.DOWNLOAD_STATE_LOCK;
            }
        }
        // downLoadGroupChapterCount matters only to the progress bar drawn for the ONGOING state.
        showState(bean, superTextView, downLoadStateNoBorder, mProgressbar, downLoadGroupChapterCount);
        // Only NOT_LOCK and LOCK react to a tap on the bordered label. The state is read at tap
        // time, so an unlock that happened since the bind is seen. The position given to
        // downloadGroup is the one captured when the row was bound.
        holder.setOnClickListener(R.id.download_state, v -> {
            switch (bean.download_state) {
                case DownLoadChapterBean.DOWNLOAD_STATE_NOT_LOCK:
                    if (mListener != null) {
                        mListener.downloadGroup(position, bean.id);
                    }
                    break;
                case DownLoadChapterBean.DOWNLOAD_STATE_LOCK:
                    solutionLock(bean, superTextView, downLoadStateNoBorder, mProgressbar);
                    break;
                default:
                    break;
            }
        });
        // The plain text view acts only for FINISH_FAILURE: it asks the listener for the group
        // again and redraws with the count captured at bind time.
        holder.setOnClickListener(R.id.download_state_no_border, v -> {
            if (bean.download_state == DownLoadChapterBean.DOWNLOAD_STATE_FINISH_FAILURE) {
                //重新重试
                if (mListener != null) {
                    if (mListener != null) {
                        mListener.downloadGroup(position, bean.id);
                        showState(bean, superTextView, downLoadStateNoBorder, mProgressbar, downLoadGroupChapterCount);
                    }
                }
            }
        });
    }

    /**
     * Acts only on a LOCK group: shows the activity's loading indicator, then asks AdUtils for an
     * ad, passing the numeric arguments through as given.
     */
    private void solutionLock(DownLoadChapterBean bean, SuperTextView superTextView, TextView downLoadStateNoBorder,
            ProgressBar mProgressbar) {
        if (bean.download_state == DownLoadChapterBean.DOWNLOAD_STATE_LOCK) {
            ((DownLoadChapterActivity) mContext).showLoading(null);
            AdUtils.fetchAdUtil(((Activity) mContext), null, null, 10, 4, 0, new BaseAdListener() {
                // A successful load and a closed ad both lead to updateSolutionLock, so either
                // callback unlocks the group.
                @Override
                public void onAdLoadSucceeded(View nativeInterstitialAd) {
                    updateSolutionLock(bean, superTextView, downLoadStateNoBorder, mProgressbar);
                }

                // A failed load shows a message and hides the loading indicator, leaving the group
                // locked.
                @Override
                public void onAdLoadFailed() {
                    ToastUtil.showMessage("广告加载失败，请稍候再试！");
                    ((DownLoadChapterActivity) mContext).dismissLoading();
                }

                // Clicking the ad hides the loading indicator without changing the lock state.
                @Override
                public void onAdClicked() {
                    ((DownLoadChapterActivity) mContext).dismissLoading();
                }

                @Override
                public void onADClosed() {
                    updateSolutionLock(bean, superTextView, downLoadStateNoBorder, mProgressbar);
                }

                @Override
                public void onBackAd(Object ad) {
                    // The ad object is shown on the main thread after a four-second delay; only a
                    // TTRewardVideoAd is displayed, and any other object gives a not-ready message
                    // instead.
                    AndroidSchedulers.mainThread().scheduleDirect(() -> {
                        if (ad instanceof TTRewardVideoAd) {
                            ((TTRewardVideoAd) ad).showRewardVideoAd((Activity) mContext);
                        } else {
                            ToastUtil.showMessage("广告还没有准备好，请稍候！");
                        }
                    }, 4, TimeUnit.SECONDS);
                }
            });
        }
    }

    /**
     * Hides the loading indicator, sets the bean to NOT_LOCK and records the unlock through
     * saveDownLoadLockTime, the store that convert reads through getDownLoadLockTime on later
     * binds.
     */
    final void updateSolutionLock(DownLoadChapterBean bean, SuperTextView superTextView, TextView downLoadStateNoBorder,
            ProgressBar mProgressbar) {
        ((DownLoadChapterActivity) mContext).dismissLoading();
        bean.download_state = DownLoadChapterBean.DOWNLOAD_STATE_NOT_LOCK;
        //解锁成功, 保存一下，
        MMKVUserManager.getInstance().saveDownLoadLockTime(bean.book_id, bean.id);
        // The row is redrawn only if its tag still holds this group's id, so a row rebound to
        // another group while the ad ran keeps its own state. The 0 count is not read by the
        // NOT_LOCK branch.
        if (TextUtils.equals(superTextView.getTag().toString(), bean.id)) {
            showState(bean, superTextView, downLoadStateNoBorder, mProgressbar, 0);
        }
    }

    /**
     * Each state shows exactly one of the three views and hides the other two, because a recycled
     * row may still show a view made visible by an earlier state. A state outside 0 to 5 falls to
     * default and leaves the views unchanged.
     */
    private void showState(DownLoadChapterBean bean, SuperTextView superTextView, TextView downLoadStateNoBorder,
            ProgressBar mProgressbar, int downLoadGroupChapterCount) {
        switch (bean.download_state) {
            //锁定
            case DownLoadChapterBean.DOWNLOAD_STATE_LOCK:
                DisplayUtils.gone(downLoadStateNoBorder, mProgressbar);
                DisplayUtils.visible(superTextView);
                superTextView.setText("解锁");
                superTextView.setTextColor(Color.parseColor("#DFDFDF"));
                superTextView.setStrokeColor(Color.parseColor("#DFDFDF"));

                break;
            //解锁
            case DownLoadChapterBean.DOWNLOAD_STATE_NOT_LOCK:
                DisplayUtils.gone(downLoadStateNoBorder, mProgressbar);
                DisplayUtils.visible(superTextView);
                superTextView.setText("下载");
                superTextView.setTextColor(Color.parseColor("#FF6700"));
                superTextView.setStrokeColor(Color.parseColor("#FF6700"));
                break;
            //下载中
            case DownLoadChapterBean.DOWNLOAD_STATE_ONGOING:
                DisplayUtils.gone(superTextView, downLoadStateNoBorder);
                DisplayUtils.visible(mProgressbar);
                // Progress is downloaded chapters out of the group's chapter total; for example, 4
                // of 10 fills the bar to 40 percent.
                mProgressbar.setMax(bean.chapters.size());
                mProgressbar.setProgress(downLoadGroupChapterCount);
                break;
            //下载等待
            case DownLoadChapterBean.DOWNLOAD_STATE_ONGOING_WAITING:
                DisplayUtils.gone(superTextView, mProgressbar);
                DisplayUtils.visible(downLoadStateNoBorder);
                downLoadStateNoBorder.setText("等待下载");
                downLoadStateNoBorder.setTextColor(Color.parseColor("#FF6700"));
                break;
            //下载失败
            case DownLoadChapterBean.DOWNLOAD_STATE_FINISH_FAILURE:
                DisplayUtils.gone(superTextView, mProgressbar);
                DisplayUtils.visible(downLoadStateNoBorder);
                downLoadStateNoBorder.setTextColor(Color.parseColor("#DFDFDF"));
                // The HTML markup colours only the retry part of the message; the rest uses the
                // grey text colour set just before it.
                downLoadStateNoBorder.setText(Html.fromHtml("下载失败，<font color='#004DFF'>点击重试</font>"));
                break;
            //下载完成
            case DownLoadChapterBean.DOWNLOAD_STATE_FINISH_SUCCESS:
                DisplayUtils.gone(superTextView, mProgressbar);
                DisplayUtils.visible(downLoadStateNoBorder);
                downLoadStateNoBorder.setTextColor(Color.parseColor("#DFDFDF"));
                downLoadStateNoBorder.setText("已下载");
                break;
            default:
                break;
        }
    }
}
