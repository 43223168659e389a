/*
 * An immutable settings object. The private constructor copies every Builder field into a final
 * field, and parseBuilder copies them back, so a caller can derive a variant by changing a few
 * setters and calling build again. The fields are package-private, and GlideImageLoader, in the
 * same package, reads them directly. Unset values stay 0, false or null, and the loader treats
 * each of these as "not set".
 */
package com.renmelio.common.fastread.doudou.common.imageloader;

/**
 * How GlideImageLoader shows one image: placeholder and error images, fade-in animation, corner
 * radius, crop (0 centre-crop, 1 fit-centre), decoding as a bitmap, disk cache and priority.
 * Built with Builder; parseBuilder starts a builder from an existing config.
 */
public class GlideImageConfig {

    /**
     * ALL is the only value. GlideImageLoader maps it to Glide's DiskCacheStrategy.ALL, and null
     * adds no cache option.
     */
    public enum DiskCache {
        ALL
    }

    /**
     * NORMAL is the only value. The loader maps it to Glide's Priority.NORMAL, and null adds no
     * priority option.
     */
    public enum LoadPriority {
        NORMAL
    }

    final int placeHolderResId;
    final int errorResId;
    final int animResId;
    final int roundedRadius;
    /**
     * The loader treats 1 as fit-centre; any other value, including the default 0, centre-crops.
     */
    final int cropType;
    final boolean asBitmap;
    final DiskCache diskCacheStrategy;
    final LoadPriority priority;

    private GlideImageConfig(Builder builder) {
        placeHolderResId = builder.placeHolderResId;
        errorResId = builder.errorResId;
        animResId = builder.animResId;
        roundedRadius = builder.roundedRadius;
        cropType = builder.cropType;
        asBitmap = builder.asBitmap;
        diskCacheStrategy = builder.diskCacheStrategy;
        priority = builder.priority;
    }

    /**
     * Copies every field, so calling build on the result with no changes gives an equal config. A
     * null config throws NullPointerException on the first read.
     */
    public static Builder parseBuilder(GlideImageConfig config) {
        Builder builder = new Builder();
        builder.placeHolderResId = config.placeHolderResId;
        builder.errorResId = config.errorResId;
        builder.animResId = config.animResId;
        builder.roundedRadius = config.roundedRadius;
        builder.cropType = config.cropType;
        builder.asBitmap = config.asBitmap;
        builder.diskCacheStrategy = config.diskCacheStrategy;
        builder.priority = config.priority;
        return builder;
    }

    /**
     * Each setter returns this for chaining. Each build call makes a new config from the current
     * values, so one builder can produce several configs.
     */
    public static class Builder {
        private int placeHolderResId;
        private int errorResId;
        private int animResId;
        private int roundedRadius;
        private int cropType;
        private boolean asBitmap;
        private DiskCache diskCacheStrategy;
        private LoadPriority priority;

        public Builder setPlaceHolderResId(int resId) {
            placeHolderResId = resId;
            return this;
        }

        public Builder setErrorResId(int resId) {
            errorResId = resId;
            return this;
        }

        public Builder setAnimResId(int resId) {
            animResId = resId;
            return this;
        }

        /**
         * @param radius the corner radius in pixels; 0 keeps square corners
         */
        public Builder setRoundedRadius(int radius) {
            roundedRadius = radius;
            return this;
        }

        /**
         * Only 1 has a meaning to the loader (fit-centre); every other value centre-crops.
         */
        public Builder setCropType(int type) {
            cropType = type;
            return this;
        }

        /**
         * true makes the loader request a Bitmap instead of letting Glide pick the decoded type.
         */
        public Builder setAsBitmap(boolean bitmap) {
            asBitmap = bitmap;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCache strategy) {
            diskCacheStrategy = strategy;
            return this;
        }

        public Builder setPriority(LoadPriority loadPriority) {
            priority = loadPriority;
            return this;
        }

        public GlideImageConfig build() {
            return new GlideImageConfig(this);
        }
    }
}
