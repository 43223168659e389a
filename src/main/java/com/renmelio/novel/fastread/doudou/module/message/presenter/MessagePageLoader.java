/*
 * Splits the current user's stored messages into fixed-size pages. The page count comes from the
 * DAO's message count, and each page is fetched by limit and offset. Each call builds a new
 * MessageDao for the user id current at that moment.
 */
package com.renmelio.novel.fastread.doudou.module.message.presenter;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageDao;

import java.util.List;

public class MessagePageLoader {
    public static final int DEFAULT_NUM = 20;

    public int getTotalpage(int num) {
        int count = new MessageDao(UserUtils.getUserId(Xutils.getContext())).getMessageCount();
        // Rounds up a partial last page. For example, 41 messages at 20 per page gives 2 plus 1,
        // so 3 pages, and 0 messages gives 0 pages.
        int page = count / num;
        if (count > 0 && count % num > 0) {
            page += 1;

        }
        return page;
    }

    public int getTotalpage() {
        return getTotalpage(DEFAULT_NUM);
    }

    public List<MessageBean> loadPage(int pageno, int num) {
        // Page numbers are zero-based, so page 2 with num 20 skips the first 40 rows and returns
        // up to 20.
        return new MessageDao(UserUtils.getUserId(Xutils.getContext())).queryByLimitOffset(num, pageno * num);
    }

    public List<MessageBean> loadPage(int pageno) {
        return loadPage(pageno, DEFAULT_NUM);
    }
}
