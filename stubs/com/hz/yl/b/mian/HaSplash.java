// Stand-in for the Luomi ad SDK's HaSplash: the splash ad, which loads and shows itself in the given
// container as it is made. No ad server is reached: it shows a placeholder (a solid grey box with the
// word "Ad") and, on the main thread after the call returns, tells the listener the splash has been
// presented. The skip view and the last flag are taken and not used.
package com.hz.yl.b.mian;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HaSplash {

    public HaSplash(Activity activity, ViewGroup container, View skipView, SplashListener listener, boolean b) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(0xD6, 0xD6, 0xD6));
        placeholder.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        placeholder.setOnClickListener(v -> listener.OnClicked());
        container.removeAllViews();
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(listener::onPresent);
    }
}
