package com.renmelio.ksgb.fastread.doudou.module.book.barrage;

import android.view.ViewGroup;

public interface DanmakuView {

    /**
     * Binds the view to its root, danmaku and line; the factory always passes a height of 0.
     */
    void init(ViewGroup rootView, Danmaku danmaku, int line, int width, int height);

    /** set root view for this candidate danmaku view. */
    void setRootView(ViewGroup rootView);

    /** make the danmaku view visible on the screen. */
    void show();

    /** add listener to the moment when this view is full showed. */
    void addOnEnterListener(OnEnterListener listener);

    /** add listener to the moment when this view is full hidden. */
    void addOnExitListener(OnExitListener listener);

    interface OnEnterListener {
        void onEnter();
    }

    interface OnExitListener {
        /**
         * Passes back the view that left, so the listener knows which one it was.
         */
        void onExit(DanmakuView view);
    }
}
