package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.LinkedList;

/**
 * The app's living activities in start order, fed by the activity lifecycle callbacks. A page
 * names itself by the tag of its window's decor view ("splash_page", "home_page", ...).
 */
public class ActivityMgr {

    private static final ActivityMgr sInstance = new ActivityMgr();

    private final LinkedList<Activity> mActivities = new LinkedList<>();

    public static ActivityMgr getInstance() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized int getActivityCount() {
        return mActivities.size();
    }

    /**
     * The activity started last, or null when none lives.
     */
    public synchronized Activity peek() {
        return mActivities.isEmpty() ? null : mActivities.getLast();
    }

    public String getActivityTag(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        Object tag = activity.getWindow().getDecorView().getTag();
        return tag instanceof String ? (String) tag : null;
    }

    public synchronized boolean existPageByTag(String tag) {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing() && TextUtils.equals(tag, getActivityTag(activity))) {
                return true;
            }
        }
        return false;
    }
}
