// Stand-in for the 360 Torch ad SDK's TorchAd: only its set-up is called. There is nothing to set up
// for placeholder ads, so it does nothing (the app
// passes false for both switches).
package com.ak.torch.shell;

import android.content.Context;

public final class TorchAd {

    private TorchAd() {
    }

    public static void initSdk(Context context, boolean option1, boolean option2) {
    }
}
