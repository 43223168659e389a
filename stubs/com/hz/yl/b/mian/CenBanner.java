// Stand-in for the Luomi ad SDK's CenBanner: a banner ad, itself a view. The placeholder banner is a
// solid grey box with the word "Ad" in it.
package com.hz.yl.b.mian;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class CenBanner extends TextView {

    public CenBanner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xD6, 0xD6, 0xD6));
        setTextColor(Color.rgb(0x44, 0x44, 0x44));
    }
}
