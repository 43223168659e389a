// Stand-in for the 360 charge (lock-screen) ad SDK's ChargeAd: only its set-up with the app key is
// called. There is nothing to set up for placeholder ads, so it does nothing (the app
// passes false for both switches).
package com.ak.android.charge;

import android.content.Context;

public final class ChargeAd {

    private ChargeAd() {
    }

    public static void initSdk(Context context, String appKey, boolean option1, boolean option2) {
    }
}
