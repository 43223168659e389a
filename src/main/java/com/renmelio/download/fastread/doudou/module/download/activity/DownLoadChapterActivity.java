/*
 * Lists the download groups of one book, whose id and title come from the intent extras "book_id"
 * and "book_title", and starts downloads for them. onCreate binds the views, registers with
 * EventBus and asks the presenter for the group list, which onResponse copies into mChapterList
 * behind the adapter. A tap reported through downloadGroup records the group's row, sends the
 * group's comma-joined chapter ids to downloadMake, and only on result code 0 hands the group to
 * DownloadBookService. Progress events from EventBus then redraw that row, at most on every second
 * event unless a group finishes, until onDestroy unregisters the activity.
 */
package com.renmelio.download.fastread.doudou.module.download.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.business.event.DownloadProgressEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.download.fastread.doudou.R;
import com.renmelio.download.fastread.doudou.module.download.adapter.DownloadChapterAdapter;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.MakeMoneyBean;
import com.renmelio.download.fastread.doudou.module.download.retrofit.DownloadChapterPresenter;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;
import com.renmelio.download.fastread.doudou.module.download.utils.onDownLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/download/download_chapter")
@SuppressLint("SetTextI18n")
public class DownLoadChapterActivity extends SlideUpFragmentContainerActivity implements INetCommCallback<List<DownLoadChapterBean>>,
        onDownLoadListener{

    RecyclerView mRecylerView;
    EmptyLayout mEmptyLayout;
    TextView mBookTitle;
    TextView mMessagePrompt;
    DownloadChapterAdapter mAdapter;
    String mBookId;
    /**
     * Created during field initialisation, before onCreate runs, so initData can use it at once.
     */
    DownloadChapterPresenter mPresenter = new DownloadChapterPresenter(lifeCyclerSubject);
    List<DownLoadChapterBean> mChapterList = new ArrayList<>();
    /**
     * Throttles redraws: handleDownloadProgressMessage redraws on the event where refreshCount
     * reaches this value, so with 2 every second progress event causes a redraw.
     */
    private int refreshFrequency = 2;
    private int refreshCount = 0;
    /**
     * Maps a group id to its adapter position, kept as a decimal string, so a progress event can
     * redraw only that group's row.
     */
    @SuppressLint("UseSparseArrays")
    private Map<String, String> mDownloadTaskMap = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_chapter);
        initView();
        EventBus.getDefault().register(this);
        initData();
        // Passes a dimension resource to setContainerPadding from the base activity.
        setContainerPadding(getResources().getDimensionPixelSize(R.dimen.px_125));


    }

    private void initData() {
        mBookId = getIntent().getStringExtra("book_id");
        mBookTitle.setText(getIntent().getStringExtra("book_title"));
        mPresenter.getDownloadChapter(mBookId, this);
        mAdapter = new DownloadChapterAdapter(getActivity(), mChapterList);
        RecyclerViewHelper.initRecyclerViewSV(getActivity(), mRecylerView, mAdapter, 1);
        mAdapter.setDownLoadListener(this);
        // Retry repeats the same request with the same callback, so a success after an error goes
        // through onResponse like the first load.
        mEmptyLayout.setRetryListener(() -> mPresenter.getDownloadChapter(mBookId,this));
    }

    /**
     * Returns at once for a group with no chapters, so no loading indicator is shown and no
     * request is made.
     */
    private void prepareDownLoad(int position) {
        DownLoadChapterBean chapterBean = mChapterList.get(position);
        if (chapterBean.chapters.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (DownLoadChapterBean bean : chapterBean.chapters) {
            stringBuilder.append(bean.content_id).append(",");
        }
        showLoading("");
        // Each id is followed by a comma, and the substring drops the last one: ids 11 and 12
        // build "11,12," of length 6, cut to "11,12". The early return above guarantees at least
        // one comma.
        mPresenter.downloadMake(mBookId, stringBuilder.toString().substring(0, stringBuilder.length() - 1), new INetCommCallback<BaseResult<MakeMoneyBean>>() {
            @Override
            public void onError(int status, String message) {
                ToastUtil.showStaticMessage(message);
                dismissLoading();
            }

            @Override
            public void onResponse(BaseResult<MakeMoneyBean> list) {
                // Any missing link in the response counts as a network error; a present status
                // starts the download only for code 0, otherwise its own message is shown. The
                // loading indicator is dismissed on every path.
                if (list != null && list.result != null && list.result.status != null) {
                    if (list.result.status.code == 0) {
                        startDownload(position);
                    } else {
                        ToastUtil.showStaticMessage(list.result.status.msg);
                    }
                } else {
                    ToastUtil.showStaticMessage("网络错误，请稍候再试！");
                }
                dismissLoading();
            }
        });
    }

    /**
     * Marks the group with this book's id and clears isCancel before handing it to the service.
     */
    private void startDownload(int position) {
        final DownLoadChapterBean chapterBean = mChapterList.get(position);
        chapterBean.book_id = mBookId;
        chapterBean.isCancel = false;
        // Writes 0 to the stored group chapter count only when the stored value is -1, so a count
        // already saved for this group is kept.
        if (MMKVUserManager.getInstance().getDownLoadGroupChapterCount(mBookId,chapterBean.id) == -1) {
            MMKVUserManager.getInstance().saveDownLoadGroupChapterCount(mBookId, chapterBean.id, 0);
        }
        if(chapterBean.chapters.size()>0){
            DownloadBookService.checkServiceAndPostEvent(this, chapterBean);
            mAdapter.notifyItemChanged(position);
        }

    }

    /**
     * Delivered on the main thread, so the adapter can be notified directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgressMessage(DownloadProgressEvent downloadProgressEvent) {
        // Counted before the book check, so events for other books also move the throttle forward.
        refreshCount++;
        if (TextUtils.equals(downloadProgressEvent.bookId, mBookId)) {
            if (downloadProgressEvent.isGroupFinish || refreshCount >= refreshFrequency) {
                refreshCount = 0;
                // Falls back to redrawing the whole list when no row was recorded for the event's
                // group id.
                if (!TextUtils.isEmpty(mDownloadTaskMap.get(downloadProgressEvent.groupId))) {
                    mAdapter.notifyItemChanged(Integer.valueOf(mDownloadTaskMap.get(downloadProgressEvent.groupId)));
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResponse(List<DownLoadChapterBean> list) {
        if(!Utils.isEmptyList(list)){
            mEmptyLayout.setEmptyStatus(4);
            DisplayUtils.visible(mRecylerView);
            mChapterList.clear();
            mChapterList.addAll(list);
            mAdapter.notifyDataSetChanged();
            DisplayUtils.visible(mMessagePrompt);
        } else {
            mEmptyLayout.setEmptyStatus(3);
        }
    }

    @Override
    public void onError(int status, String message) {
        mEmptyLayout.setEmptyStatus(2);
    }

    private void initView() {
        mRecylerView = findViewById(R.id.list_container);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mBookTitle = findViewById(R.id.book_title);
        mMessagePrompt = findViewById(R.id.download_message_prompt);
    }

    /**
     * Called by the adapter when a group is tapped; the stored position is overwritten only when
     * it differs, but a download is prepared on every call, including repeated taps.
     */
    @Override
    public void downloadGroup(int position,String groupId) {
        if(!TextUtils.equals(mDownloadTaskMap.get(groupId),String.valueOf(position))){
            mDownloadTaskMap.put(groupId,String.valueOf(position));
        }
          prepareDownLoad(position);
    }
}
