/*
 * Every load goes through the three-argument load. It skips a null view or a view whose Activity
 * is finishing or destroyed, falls back to the default config, and starts a Glide request bound to
 * the view. It then applies the RequestOptions built by options and, when set, a transition
 * animation. The static configs and the getXxxConfig factories only choose placeholder, error
 * image, crop and radius. The remaining methods forward memory trimming and cache clearing to the
 * Glide singleton.
 */
package com.renmelio.common.fastread.doudou.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.renmelio.common.fastread.doudou.R;

/**
 * Loads network images into ImageViews through Glide, by a GlideImageConfig. Without a config,
 * covers load centre-cropped over the default cover placeholder.
 */
public class GlideImageLoader {

    /**
     * Book covers with rounded corners.
     */
    public static final GlideImageConfig sRoundedConfig = new GlideImageConfig.Builder()
            .setPlaceHolderResId(R.drawable.common_image_default)
            .setErrorResId(R.drawable.common_image_default)
            .setRoundedRadius((int) (4 * Resources.getSystem().getDisplayMetrics().density))
            .build();

    /**
     * Used when no config, or a null config, is given. It has no radius and crop type 0, so images
     * are centre-cropped.
     */
    private static final GlideImageConfig sDefaultConfig = new GlideImageConfig.Builder()
            .setPlaceHolderResId(R.drawable.common_image_default)
            .setErrorResId(R.drawable.common_image_default)
            .build();

    /**
     * Same as passing sDefaultConfig: the default cover placeholder and error image,
     * centre-cropped.
     */
    public static void load(String url, ImageView imageView) {
        load(url, imageView, sDefaultConfig);
    }

    public static void load(String url, ImageView imageView, GlideImageConfig config) {
        if (imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        // A view in a finishing or destroyed Activity gets no request at all. Only a Context that
        // is itself an Activity is checked, so a view whose context wraps an Activity passes
        // through.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        if (config == null) {
            config = sDefaultConfig;
        }
        // Glide.with(view) ties the request to the lifecycle of the view's host, and into()
        // replaces any earlier request on the same view.
        RequestManager manager = Glide.with(imageView);
        // asBitmap decodes to a Bitmap, so an animated GIF shows only its first frame. Otherwise
        // Glide picks the resource type.
        RequestBuilder<?> builder = config.asBitmap ? manager.asBitmap().load(url) : manager.load(url);
        builder = builder.apply(options(config));
        // An animation id of 0 means no transition. A non-zero id is used as an animation resource
        // for the fade-in.
        if (config.animResId != 0) {
            builder = builder.transition(GenericTransitionOptions.with(config.animResId));
        }
        builder.into(imageView);
    }

    /**
     * A 0 resource id or a null enum adds nothing, leaving Glide's default. The placeholder and
     * error image are set independently, so a config may have one without the other.
     */
    private static RequestOptions options(GlideImageConfig config) {
        RequestOptions options = new RequestOptions();
        if (config.placeHolderResId != 0) {
            options = options.placeholder(config.placeHolderResId);
        }
        if (config.errorResId != 0) {
            options = options.error(config.errorResId);
        }
        if (config.diskCacheStrategy == GlideImageConfig.DiskCache.ALL) {
            options = options.diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        if (config.priority == GlideImageConfig.LoadPriority.NORMAL) {
            options = options.priority(Priority.NORMAL);
        }
        // With a radius, crop and corners are one MultiTransformation, applied in order. For
        // example, radius 12 with cropType 0 runs CenterCrop first, then RoundedCorners(12) rounds
        // the already cropped image.
        if (config.roundedRadius > 0) {
            options = options.transform(new MultiTransformation<>(
                    config.cropType == 1 ? new FitCenter() : new CenterCrop(), new RoundedCorners(config.roundedRadius)));
        } else if (config.cropType == 1) {
            options = options.fitCenter();
        } else {
            options = options.centerCrop();
        }
        return options;
    }

    /**
     * No placeholder and no error image: the view stays as it is until the image arrives.
     */
    public static GlideImageConfig getEmptyConfig() {
        // Also has no radius and crop type 0, so the image is centre-cropped.
        return new GlideImageConfig.Builder().build();
    }

    /**
     * Wide (horizontal) covers over the wide placeholder.
     */
    public static GlideImageConfig getHorizontalConfig() {
        return new GlideImageConfig.Builder()
                .setPlaceHolderResId(R.drawable.common_image_default_horizontal)
                .setErrorResId(R.drawable.common_image_default_horizontal)
                .build();
    }

    /**
     * A skin image of the home page that shows the bundled image until (or instead, on failure)
     * the server's one.
     */
    public static GlideImageConfig getHomeSkinConfig(int defaultResId) {
        // Crop type 1 makes options use fitCenter, so the whole skin image shows without being
        // cut.
        return new GlideImageConfig.Builder()
                .setPlaceHolderResId(defaultResId)
                .setErrorResId(defaultResId)
                .setCropType(1)
                .build();
    }

    public static void clearMemory(Context context) {
        // Clears Glide's memory cache; Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }

    public static void trimMemory(Context context, int level) {
        // level is an Android trim-memory level, as given to onTrimMemory. Glide shrinks its
        // memory caches according to it.
        Glide.get(context).trimMemory(level);
    }

    /**
     * Deletes Glide's disk cache on a background thread (Glide forbids it on the main thread).
     */
    public static void clearDiskCache(Context context) {
        // The thread holds only the application context, so no Activity is kept alive while the
        // deletion runs.
        Context appContext = context.getApplicationContext();
        new Thread(() -> Glide.get(appContext).clearDiskCache()).start();
    }
}
