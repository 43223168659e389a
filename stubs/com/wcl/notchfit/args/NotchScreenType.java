// Stand-in for NotchFit (com.wcl.notchfit): how an activity is fitted to a notched screen; CUSTOM
// leaves the layout to the app, which only learns the notch.
package com.wcl.notchfit.args;

public enum NotchScreenType {
    CUSTOM
}
