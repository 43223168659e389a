// Stand-in for NotchFit (com.wcl.notchfit): told the notch once the activity's window knows it.
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack {
    void onNotchReady(NotchProperty notchProperty);
}
