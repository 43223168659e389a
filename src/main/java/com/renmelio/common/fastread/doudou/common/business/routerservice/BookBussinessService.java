package com.renmelio.common.fastread.doudou.common.business.routerservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.renmelio.common.fastread.doudou.common.bean.RecentBookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams;

import io.reactivex.Observable;

import java.util.List;

/**
 * 功   能：Router工程之间相互调用服务
 */

public interface BookBussinessService extends IProvider {
    /**
     * 启动Reader
     * {@link com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams}
     * @param context
     * @param inputParams 类型:ReaderInputParams
     */
    void startReaderActivity(Context context, ReaderInputParams inputParams);
    /**
     * 加入书架
     * @param bookId
     * @param bookType
     */
    void addToShelf(String bookId, String bookType);

    /**
     * 删除书籍
     * @param bookId
     * @param bookType
     */
    void delFromShelf(String bookId, String bookType);

    /**
     * 重置用户阅读书籍
     */
    void reSetUserReadBook(boolean canCustemBook, String yuedu);

    /**
     * 白天模式 or 夜间模式
     * @param b true 夜间 false 白天
     */
    void setPageStyleNight(boolean b);

    /**
     * 获取当前阅读数据
     */
    String getCurReadProgress(String bookId, String bookName);
    /**
     * 更新阅读器的广告配置信息
     */
    void getReaderAdConfig();
    /**
     * 获取最近浏览
     */
    Observable<List<RecentBookInfo>> getRecentRead(ShelfRequestParams params);

    /**
     * Callers reach every method here through the implementation ARouter resolves for this
     * interface. ReaderJumpConfig checks that lookup for null before calling, because the provider
     * may be missing at runtime.
     */
    void clearReference();
    /**
     * 预加载所有的章节信息
     */
    void getAllSimpleChapters(String bookId, String payType);
    /**
     * 保存下载的章节信息
     */
    boolean saveSimpleChapterInfoByDownload(String bookId);


}
