/*
 * Defines the reader screen's MVP pair. The presenter fetches chapters and barrages and sends
 * shelf and statistics calls, and the view receives chapter content or errors.
 */
package com.renmelio.books.fastread.doudou.module.reader.presenter;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.base.basemvp.BaseContract;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

public interface ReadContract extends BaseContract {
    interface View extends BaseContract.View {
        /**
         * loadType comes unchanged from getChapterContent, so the view can tell which load a
         * result belongs to.
         */
        void showContent(BaseResult<ChapterBean> result , int loadType);
        /**
         * The view receives the chapter id of the failed request, so it can match an error to the
         * chapter it asked for.
         */
        void showError(String chatperId , int errorCode ,String msg);
    }
    interface Presenter extends BaseContract.Presenter<View> {
        void getChapterContent(ChapterRequestParams params , int loadType);
        /**
         * Results go to the given callback rather than to the View.
         */
        void getSimpleChapterInfo(String bookId, String order, INetCommCallback<SimpleChapterBean> netCommCallback);
        void upLoadUserReadaction(String book_id , String content_id, int page_num, long read_consume_time);
        void getBarrages(String book_id, String contentId, int page);
        void addBarrage(String book_id, String contentId, String content, boolean isThrough);

        void addBookShelf(String bookId, String sourceId);

        void getFastBarrages(String book_id);

        void statisticsShareDetail(String bookId, String contentId, int type, String channelId);

        void uploadTotalStatistic(long totalReadTime, long totalShareTime, String readPages, int totalShareCount, int totalContinuesNum);

        void reportBarrageClick(String barrage_id);
    }
}
