// Stand-in for NotchFit (com.wcl.notchfit): whether the screen has a notch and its height in px.
package com.wcl.notchfit.args;

public class NotchProperty {

    private final boolean mNotchEnable;
    private final int mNotchHeight;

    public NotchProperty(boolean notchEnable, int notchHeight) {
        mNotchEnable = notchEnable;
        mNotchHeight = notchHeight;
    }

    public boolean isNotchEnable() {
        return mNotchEnable;
    }

    public int getNotchHeight() {
        return mNotchHeight;
    }
}
