// Stand-in for the swipe-back library com.zh.swipebacklib: set up once with the Application so the
// swipe-back pages' activities are tracked (through ActivityStack).
package com.zh.swipebacklib;

import android.app.Application;

public class SlideFinishManager {

    private static final SlideFinishManager sInstance = new SlideFinishManager();

    public static SlideFinishManager getInstance() {
        return sInstance;
    }

    public void init(Application application) {
        ActivityStack.getInstance().register(application);
    }
}
