package com.renmelio.common.fastread.doudou.common.business.utils;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;

public class ReaderJumpConfig {

    private static long sClickTime;

    /**
     * @param context
     * @param inputParams
     *          Api传递，类型；ReaderInputParams
     */
    public static void startReaderActivity(Context context, ReaderInputParams inputParams) {


        // The transition is applied straight after the start so it affects that launch; only an
        // Activity context has one.
        if (ARouter.getInstance().navigation(BookBussinessService.class) != null) {
            ARouter.getInstance().navigation(BookBussinessService.class).startReaderActivity(context, inputParams);
            if (context instanceof Activity) ((Activity)context).overridePendingTransition(R.anim.activity_slide_up, android.R.anim.fade_out);

        }
    }


}
