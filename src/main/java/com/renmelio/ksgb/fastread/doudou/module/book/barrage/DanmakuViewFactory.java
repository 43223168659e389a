package com.renmelio.ksgb.fastread.doudou.module.book.barrage;

import android.content.Context;
import android.view.ViewGroup;

/**
 * create danmaku view.
 */
public class DanmakuViewFactory {

    /**
     * create a danmaku view.
     */
    public static DanmakuView create(Context context) {
        // Any mode other than MODE_IMG_TEXT, unknown values included, gives a text-only view.
        if (DanmakuConfig.getConfig().mMode != DanmakuConstant.MODE_IMG_TEXT) {
            return new TextDanmakuView(context);
        } else {
            return new ImgTextDanmakuView(context);
        }
    }

    /**
     * show the passed danmaku, this method will create danmaku view.
     *
     * @param mode            the danmaku view mode.
     * @param context         android context
     * @param rootView        root view
     * @param danmaku         the response danmaku for view.
     * @param line            the position that danmaku view at.
     * @param width           the anim width need add in.
     * @param onEnterListener listener callback by danmaku view on the moment when danmaku completely enter into
     *                        the screen.
     * @param onExitListener  listener callback by danmaku view on the moment when danmaku completely
     *                        disappeared on the screen.
     */
    public static DanmakuView create(int mode, Context context, ViewGroup rootView, Danmaku danmaku,
                                     int line, int width, DanmakuView.OnEnterListener onEnterListener,
                                     DanmakuView.OnExitListener onExitListener) {
        // Unlike create(Context), this takes the mode from the argument, not from DanmakuConfig.
        DanmakuView danmakuView;
        if (mode != DanmakuConstant.MODE_IMG_TEXT) {
            danmakuView = new TextDanmakuView(context);
        } else {
            danmakuView = new ImgTextDanmakuView(context);
        }

        // Listeners are added only after init.
        danmakuView.init(rootView, danmaku, line, width, 0);
        danmakuView.addOnEnterListener(onEnterListener);
        danmakuView.addOnExitListener(onExitListener);

        // The view is returned without being shown; the caller still has to call show().
        return danmakuView;
    }

}
