/*
 * Builds a fresh ViewPager on each setViewUrls call, with an inner adapter that reads pages
 * straight from mUrls and turns each url into a center-cropped ImageView loaded through
 * GlideImageLoader. The page-change listener is kept in a field and attached to each new pager. A
 * Runnable advances the page and then posts itself again, so one posting starts a loop that runs
 * until removeCallbacks. Attaching to the window and setting urls restart that loop, and detaching
 * stops it. Page taps report their position to the item-click listener.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of images that turns to the next page every few seconds while it is on screen and
 * starts again at the first page after the last. setViewUrls builds a new pager for the urls.
 */
public class BannerLayout extends FrameLayout {

    /**
     * Milliseconds, used both for the first posting and for every repost of the loop.
     */
    private static final long AUTO_PLAY_DELAY = 3000;

    private ViewPager mPager;
    /**
     * Owned list that is cleared and refilled in place; the adapter reads it live for its count
     * and its urls.
     */
    private final List<String> mUrls = new ArrayList<>();
    private ViewPager.OnPageChangeListener mPageListener;
    private OnBannerItemClickListener mItemClickListener;

    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            // Zero or one page leaves nothing to turn to, and the size check also keeps the modulo
            // below from dividing by zero.
            if (mPager != null && mUrls.size() > 1) {
                // With 3 urls on page 2, (2 + 1) % 3 gives 0, so the pager scrolls back to the
                // first page; true animates the move.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mUrls.size(), true);
            }
            // Reposts even when nothing moved, so the loop keeps ticking with fewer than two urls
            // until it is removed.
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public BannerLayout(@NonNull Context context) {
        this(context, null);
    }

    public BannerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null list gives an empty pager; the old pager is replaced rather than notified of the
     * change.
     */
    public void setViewUrls(List<String> urls) {
        mUrls.clear();
        if (urls != null) {
            mUrls.addAll(urls);
        }
        if (mPager != null) {
            removeView(mPager);
        }
        mPager = new ViewPager(getContext());
        mPager.setAdapter(new BannerAdapter());
        // The pager is new, so a listener set earlier must be attached again or it would stop
        // hearing page changes.
        if (mPageListener != null) {
            mPager.addOnPageChangeListener(mPageListener);
        }
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Restarting gives the new pages a full delay before the first turn.
        restartAutoPlay();
    }

    public void setPageListener(ViewPager.OnPageChangeListener listener) {
        // Detaching the old listener first keeps the old and new listeners from both firing on the
        // current pager.
        if (mPager != null && mPageListener != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPageListener = listener;
        if (mPager != null && listener != null) {
            mPager.addOnPageChangeListener(listener);
        }
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so no turn runs on a view that has left the window.
        removeCallbacks(mAutoPlay);
        super.onDetachedFromWindow();
    }

    private void restartAutoPlay() {
        // Removing any pending run first keeps a single posting alive; two postings would turn
        // pages twice as often.
        removeCallbacks(mAutoPlay);
        postDelayed(mAutoPlay, AUTO_PLAY_DELAY);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own ImageView, returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideImageLoader.load(mUrls.get(position), imageView);
            // The lambda captures this page's position, and the listener is read at tap time, so a
            // listener set later still gets the taps.
            imageView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
