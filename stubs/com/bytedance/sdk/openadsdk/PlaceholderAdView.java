// Part of the Pangle (Toutiao) ad SDK stand-in: the view of a placeholder ad, a solid grey box with
// the word "Ad" in it, sized to the request's accepted image size when one is given.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

final class PlaceholderAdView extends TextView {

    PlaceholderAdView(Context context, AdSlot slot) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xD6, 0xD6, 0xD6));
        setTextColor(Color.rgb(0x44, 0x44, 0x44));
        if (slot.imgAcceptedWidth > 0) {
            setMinimumWidth(slot.imgAcceptedWidth);
        }
        if (slot.imgAcceptedHeight > 0) {
            setMinimumHeight(slot.imgAcceptedHeight);
        }
    }
}
