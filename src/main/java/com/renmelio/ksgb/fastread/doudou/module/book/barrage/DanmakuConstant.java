package com.renmelio.ksgb.fastread.doudou.module.book.barrage;

public class DanmakuConstant {

    static final int DEFAULT_MAX_LINE = 10;


    /**
     * Result codes from IDanmakuManager.show: success is 0 and every error is negative.
     */
    public static final int RESULT_OK = 0;

    /**
     * pool source exceeding the max number of pool elements
     */
    public static final int RESULT_FULL_POOL = -1;
    /**
     * the rootView is null, use {@link IDanmakuManager#setRootView(android.view.ViewGroup)} to solve.
     */
    public static final int RESULT_NULL_ROOT_VIEW = -2;

    /**
     * just text.
     */
    public static final int MODE_TEXT_ONLY = 0;
    /**
     * image on the left, text on the right.
     */
    public static final int MODE_IMG_TEXT = 1;

    /**
     * image is circle.
     */
    public static final int HEAD_CIRCLE = 0;
    /**
     * image is square.
     */
    public static final int HEAD_SQUARE = 1;

}
