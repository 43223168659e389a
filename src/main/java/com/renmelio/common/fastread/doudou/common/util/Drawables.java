/*
 * Tints drawables, either a given Drawable with a ColorStateList or a drawable resource with one
 * color resource, and returns the DrawableCompat wrapper that carries the tint, which callers use
 * in place of the input.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.renmelio.common.fastread.doudou.app.MainApplication;

public class Drawables {

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);

        return wrappedDrawable;
    }

    public static Drawable tintDrawable(int drawable,int color){
        Drawable drawable_resource =MainApplication.getAppContext().getResources().getDrawable(drawable);
        // A single color gives the same tint in every state.
        ColorStateList tintList=ColorStateList.valueOf(MainApplication.getAppContext().getResources().getColor(color));
        // mutate() keeps the tint on this instance instead of on every drawable loaded from the
        // same resource.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable_resource.mutate());
        DrawableCompat.setTintList(wrappedDrawable, tintList);
        return wrappedDrawable;
    }
}
