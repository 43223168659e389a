/*
 * Binds each downloaded book to a download-center row showing its title, author, cover and a state
 * label. download_state picks the label and decides which of the two row buttons, retry and
 * delete, become visible. Retry reads the book's failed groups and their failed chapters from the
 * JSON kept by MMKVUserManager, posts them again to DownloadBookService and resets those records.
 * Delete asks for confirmation in a CommonDialog, then calls DownLoadHelper.clearDownLoadBook.
 */
package com.renmelio.download.fastread.doudou.module.download.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.DownLoadHelper;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;
import com.renmelio.download.fastread.doudou.R;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.SimpleBookInfo;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;

import java.util.List;

public class DownLoadCenterAdapter extends BaseQuickAdapter<SimpleBookInfo> {
    public DownLoadCenterAdapter(Context ctx, List<SimpleBookInfo> lists) {
        super(ctx, lists);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_download_center;
    }

    @Override
    protected void convert(BaseViewHolder holder, SimpleBookInfo data, int position) {
        holder.setText(R.id.book_title, data.book_title)
                .setText(R.id.book_author, "作者:" + data.author_name);
        // Both buttons are hidden first because rows are reused; states 2 and 3, and any value
        // outside 1 to 5, leave them hidden.
        DisplayUtils.gone(holder.getView(R.id.again_download),holder.getView(R.id.clear_download_book));
        // States 1 and 4 both mean downloaded: 1 shows only the size, 4 also the chapter count,
        // e.g. download_count 12 and download_size "3.2M" give "已下载12章节  共3.2M". Only state 5
        // shows the retry button.
        switch (data.download_state) {
            case 1:
                holder.setText(R.id.book_download_state, "已下载  共" + data.download_size);
                DisplayUtils.visible(holder.getView(R.id.clear_download_book));
                break;
            case 2:
                holder.setText(R.id.book_download_state, "下载中");
                break;
            case 3:
                holder.setText(R.id.book_download_state, "等待下载");
                break;
            case 4:
                holder.setText(R.id.book_download_state, "已下载" + data.download_count + "章节" + "  共" + data.download_size);
                DisplayUtils.visible(holder.getView(R.id.clear_download_book));
                break;
            case 5:
                holder.setText(R.id.book_download_state, "下载失败");
                DisplayUtils.visible(holder.getView(R.id.again_download));
                holder.getView(R.id.again_download).setOnClickListener(v-> {
                    againDownload(v.getContext(), data.book_id);
                    // Rebinds every row once the retry requests have been posted.
                    notifyDataSetChanged();
                });
                DisplayUtils.visible(holder.getView(R.id.clear_download_book));
                break;
        }
        // Set for every row, but the button is visible only in states 1, 4 and 5.
        holder.getView(R.id.clear_download_book).setOnClickListener(v -> {
            // The cast requires the adapter to be built with an Activity context; the dialog's
            // button text and hint are set only when show returns a dialog.
            CommonDialog dialog = CommonDialog.show((Activity)mContext,"确定删除下载内容？",new CustomDialog.Callback(){
                @Override
                public void onSure(Dialog dialog) {
                    DownLoadHelper.clearDownLoadBook(data.book_id);
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            if (dialog != null) {
                dialog.setSureText("删除").setHint("（收藏、阅读进度不受影响）");
            }
        });
        GlideImageLoader.load(data.cover_url,(ImageView) holder.getView(R.id.book_cover), GlideImageLoader.sRoundedConfig);
    }

    /**
     * Walks the failed groups stored for the book and skips entries with no id or no stored failed
     * chapters. Each group it re-posts gets this book's id before DownloadBookService receives it,
     * and its failed-chapter record is reset right after. The failed group list is reset after the
     * loop, including skipped groups.
     */
    private void againDownload(Context ctx, String bookId) {
        String groupIdList = MMKVUserManager.getInstance().getDownLoadFailGroupId(bookId);
        List<DownLoadChapterBean> groupList = JsonUtils.json2Bean(groupIdList,new TypeToken<List<DownLoadChapterBean>>(){}.getType());
        for (DownLoadChapterBean bean : groupList) {
            if (bean!=null && !TextUtils.isEmpty(bean.id)) {
                String downLoadFailChapterList = MMKVUserManager.getInstance().getDownLoadFailChapter(bookId,bean.id);
                bean.chapters = JsonUtils.json2Bean(downLoadFailChapterList,new TypeToken<List<DownLoadChapterBean>>(){}.getType());
                if(!Utils.isEmptyList(bean.chapters)){
                    bean.book_id = bookId;
                    DownloadBookService.checkServiceAndPostEvent(ctx, bean);
                    MMKVUserManager.getInstance().reSetDownLoadFailChapter(bookId,bean.id,bean.book_title);
                }
            }
        }
        MMKVUserManager.getInstance().reSetDownLoadFailGroupId(bookId);
    }
}
