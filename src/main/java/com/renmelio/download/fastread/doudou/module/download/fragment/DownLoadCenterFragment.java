/*
 * Lists the books that have downloads or pending download work, each with its state, above a
 * footer showing used and remaining storage. getContentAysnc fetches the book list into mAllList.
 * settingData filters that list into mList, works out each book's state and size from
 * MMKVUserManager, DownloadBookService and CacheManager, and redraws the list and footer.
 * Download-progress and delete events from EventBus re-run settingData and fetch again. Tapping a
 * row opens the reader or the chapter download screen, depending on the book's state.
 */
package com.renmelio.download.fastread.doudou.module.download.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.event.DeleteDownLoadEvent;
import com.renmelio.common.fastread.doudou.common.business.event.DownloadProgressEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.event.DownLoadDeleteEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.FileUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.download.fastread.doudou.R;
import com.renmelio.download.fastread.doudou.module.download.adapter.DownLoadCenterAdapter;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.SimpleBookInfo;
import com.renmelio.download.fastread.doudou.module.download.retrofit.DownloadChapterService;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载中心列表界面
 */
@Route(path = "/download/shelf_download_fragment")
public class DownLoadCenterFragment extends BaseListFragment<SimpleBookInfo> implements OnRecyclerViewItemClickListener {

    private TextView mTvRemainingStorageSize;
    private TextView mTvDownloadSize;
    /**
     * Unfiltered result of the last fetch; settingData rebuilds mList from it, so the list can be
     * filtered again without a network call.
     */
    private List<SimpleBookInfo> mAllList = new ArrayList<>();
    /**
     * Counts progress events since the last group finished, so that handleDownloadProgressMessage
     * refreshes only on the first event of each group.
     */
    private int mGroupfirst = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so events arrive for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this);
        getContentAysnc(mRequestParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer is added to the recycler view's parent and pinned to its bottom; the parent
        // must be a RelativeLayout for the layout params cast to succeed.
        View inflate = View.inflate(getActivity(), R.layout.item_download_size, null);
        ((ViewGroup) mRecylerView.getParent()).addView(inflate);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inflate.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mTvRemainingStorageSize = inflate.findViewById(R.id.remaining_storage_size);
        mTvDownloadSize = inflate.findViewById(R.id.has_download_size);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EmptyLayout emptyLayout = view.findViewById(R.id.empty_layout);
        emptyLayout.setBackgroundBgColor(getResources().getColor(R.color.day_night_bg_color));
    }


    /**
     * Relies on the footer views found in onActivityCreated; the remaining space is read from
     * FileUtils.getReadSystem on each call.
     */
    @SuppressLint("SetTextI18n")
    public void setDownloadSize(String downloadSize) {
        mTvDownloadSize.setText("已用：" + downloadSize);
        mTvRemainingStorageSize.setText("剩余：" + FileUtils.getReadSystem());
    }

    @Override
    protected BaseQuickAdapter provideAdapter() {
        // The adapter shares mList, so after settingData rebuilds that list it only needs
        // notifyDataSetChanged.
        mAdapter = new DownLoadCenterAdapter(getActivity(), mList);
        mAdapter.setOnItemClickListener(this);
        return mAdapter;
    }

    @Override
    protected void getContentAysnc(PageRequestParams requestParams) {
        // The request ignores requestParams and fetches the full list. A null or empty response
        // leaves mAllList empty, which settingData turns into the empty view.
        RetrofitHelper.getInstance().createService(DownloadChapterService.class).getDownloadBookInfo()
                .compose(asyncRequest()).subscribe(new BaseObserver<List<SimpleBookInfo>>() {
            @Override
            public void onResponse(BaseResult<List<SimpleBookInfo>> baseResult, List<SimpleBookInfo> data,
                    Disposable d) {
                mAllList.clear();
                if (!Utils.isEmptyList(data)) {
                    mAllList.addAll(data);
                }
                settingData();
                SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgressMessage(DownloadProgressEvent event) {
        // Example: events A and B, then C with isGroupFinish, take the counter to 1, 2 and 3. A
        // refreshes, B is skipped, and C refreshes and resets the counter to 0, so the next event
        // refreshes again.
        mGroupfirst++;
        if (event.isGroupFinish || mGroupfirst == 1) {
            mGroupfirst = event.isGroupFinish ? 0 : mGroupfirst;
            // settingData first redraws from the cached list, then the new fetch redraws again
            // when its response arrives.
            settingData();
            getContentAysnc(mRequestParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteDownLoadEvent(DeleteDownLoadEvent event) {
        settingData();
        getContentAysnc(mRequestParams);
    }


    /**
     * Rebuilds mList from mAllList and totals the cached size of the books kept, for the footer.
     */
    public void settingData() {
        mList.clear();
        long downloadSize = 0;
        for (SimpleBookInfo simpleBookInfo : mAllList) {
            // A stored failure string longer than 3 characters is parsed as a list of groups, and
            // each group whose getDownLoadLockTime is false is passed to reSetDownLoadFailChapter.
            String downLoadFailGroupId = MMKVUserManager.getInstance().getDownLoadFailGroupId(simpleBookInfo.book_id);
            if (downLoadFailGroupId.length() > 3) {
                List<DownLoadChapterBean> mChapterBeans = JsonUtils
                        .json2Bean(downLoadFailGroupId, new TypeToken<List<DownLoadChapterBean>>() {
                        }.getType());
                for (DownLoadChapterBean bean : mChapterBeans) {
                    if (!MMKVUserManager.getInstance().getDownLoadLockTime(simpleBookInfo.book_id, bean.id)) {
                        MMKVUserManager.getInstance().reSetDownLoadFailChapter(simpleBookInfo.book_id, bean.id, bean.book_title);
                    }
                }
            }
            // Read again after those calls, so the checks below use the stored value as it now
            // stands.
            downLoadFailGroupId = MMKVUserManager.getInstance().getDownLoadFailGroupId(simpleBookInfo.book_id);
            simpleBookInfo.download_count = MMKVUserManager.getInstance()
                    .getBookDownloadChapterCount(simpleBookInfo.book_id);
            // A book is dropped only when it has no downloaded chapters, DownloadBookService does
            // not have it, and its failure string is 3 characters or shorter.
            if (simpleBookInfo.download_count <= 0 &&
                    !DownloadBookService.isBookIdDownload(simpleBookInfo.book_id) && downLoadFailGroupId.length() <= 3) {
                continue;
            } else {
                // For a kept book, the state is tested in order: 1 when every chapter is
                // downloaded, e.g. 120 of 120; 2 when this is the service's current book; 3 when
                // the service has it but is on another book. Otherwise it is 4 for a failure
                // string shorter than 3 characters and 5 otherwise, including a length of exactly
                // 3.
                long temp = CacheManager.getInstance().getBookDownloadSize(simpleBookInfo.book_id);
                downloadSize += temp;
                simpleBookInfo.download_size = FileUtils.getFormatSize(temp);
                //判断是否下载完成
                if (simpleBookInfo.download_count == simpleBookInfo.chapter_count) {
                    //下载完成
                    simpleBookInfo.download_state = 1;
                } else if (TextUtils
                        .equals(DownloadBookService.getCurrentBookId(), simpleBookInfo.book_id)) {
                    //正在下载中
                    simpleBookInfo.download_state = 2;
                } else {
                    if (DownloadBookService.isBookIdDownload(simpleBookInfo.book_id) && !TextUtils.equals(
                            DownloadBookService.getCurrentBookId(), simpleBookInfo.book_id)) {
                        //等待下载，
                        simpleBookInfo.download_state = 3;
                    } else {
                        if (downLoadFailGroupId.length() < 3) {
                            simpleBookInfo.download_state = 4;
                        }else{
                            simpleBookInfo.download_state = 5;
                        }

                    }
                }
                mList.add(simpleBookInfo);
            }
        }
        // An empty result shows the empty layout with code -11282; otherwise the empty view is
        // hidden and the adapter is told there is no further page.
        if (mList.size() > 0) {
            if (mEmptyLayout != null)
                mEmptyLayout.hide();
            mAdapter.noMoreData();
        } else {
            showEmptyByCode(-11282);
        }
        // The posted flag is true only when no book is left after filtering.
        EventBus.getDefault().post(new DownLoadDeleteEvent(mList.size() == 0 ? true : false));
        mAdapter.notifyDataSetChanged();
        // The footer total sums the books kept in the list; dropped books add nothing.
        setDownloadSize(FileUtils.getFormatSize(downloadSize));

    }

    /**
     * Zeroes the stored chapter count of each listed book. It does not fetch or filter again, so
     * the rows stay until settingData next runs.
     */
    public void clearAllDownLoadBook() {
        for (SimpleBookInfo simpleBookInfo : mList) {
            MMKVUserManager.getInstance().saveBookDownloadChapterCount(simpleBookInfo.book_id, 0);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The size check ignores taps at positions past the end of mList.
        if (mList.size() > position) {
            SimpleBookInfo body = mList.get(position);
            // States 1 and 4 open the reader on the book; every other state opens the chapter
            // download screen with the book's id and title as route parameters.
            if (body.download_state == 1 || body.download_state == 4) {
                ReaderInputParams inputParams = new ReaderInputParams();
                inputParams.book_id = body.book_id;
                ReaderJumpConfig.startReaderActivity(getActivity(), inputParams);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("book_id", body.book_id);
                params.put("book_title", body.book_title);
                ARouterUtils.toActivity("/download/download_chapter", params);
            }
        }
    }
}
