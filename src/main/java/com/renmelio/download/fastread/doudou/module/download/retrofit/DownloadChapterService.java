package com.renmelio.download.fastread.doudou.module.download.retrofit;

import b.ad;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.DownloadRequestParams;
import com.renmelio.download.fastread.doudou.module.download.bean.MakeMoneyBean;
import com.renmelio.download.fastread.doudou.module.download.bean.SimpleBookInfo;

import d.b_2;
import d.c.c_2;
import d.c.e_2;
import d.c.f;
import d.c.o;
import d.c.t;

import io.reactivex.Observable;

/**
 * Endpoints for the download module. Only downChapterContent returns a call object instead of an
 * Observable.
 */
public interface DownloadChapterService {

    @f(a = "app/mfxsjchapter/download_chapter")
    public Observable<BaseResult<java.util.List<DownLoadChapterBean>>> getDownloadChapter(
            @t(a = "book_id") String bookId);

    @f(a = "app/mfxsjchapter/download_content")
    public b_2<ad> downChapterContent(@Obj @t(a = "placeholder") DownloadRequestParams param);

    @f(a = "app/mfxsjchapter/download_book")
    public Observable<BaseResult<java.util.List<SimpleBookInfo>>> getDownloadBookInfo();

    @o(a = "app/mfxsjchapter/download_make")
    @e_2
    public Observable<BaseResult<MakeMoneyBean>> downloadMake(@c_2(a = "book_id") String bookId,
                                                                @c_2(a = "chapter_ids") String ids);
}
