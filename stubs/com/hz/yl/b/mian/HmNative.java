// Stand-in for the Luomi ad SDK's HmNative: a native ad request (ad size code, number of ads) that
// starts as it is made. No ad server is reached: it answers, on the main thread after the call
// returns, with as many placeholder ads as asked for, each with the text "Ad" and no image.
package com.hz.yl.b.mian;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hz.yl.b.HhInfo;

import java.util.ArrayList;
import java.util.List;

public class HmNative {

    public HmNative(Context context, String size, NativeListener listener, int count) {
        List<HhInfo> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, count); i++) {
            HhInfo info = new HhInfo();
            info.wenzi = "Ad";
            info.imgurl = "";
            ads.add(info);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.LoadSuccess(ads));
    }
}
