/*
 * A full-size overlay that loads one chapter ad per book-and-chapter pair into its container. It
 * shows itself only when the ad loader reports success through the BaseAdListener callbacks; a
 * failure, an ad close or the continue button hides it again. refresh needs an Activity context,
 * because it casts getContext() for the ad request.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

/**
 * 章节之间的广告页: 盖在阅读页上, 进入新的章节时请求一条章节广告, 加载成功才显示, 点"继续阅读"或广告关闭即隐藏
 */
@SuppressLint("ViewConstructor")
public class AdBetweenChaptersLayout extends FrameLayout implements BaseAdListener {
    private final FrameLayout mAdContainer;
    private String mBookId;
    /**
     * Starts at -1, so the first refresh for a real chapter is not treated as a repeat.
     */
    private int mChapter = -1;

    public AdBetweenChaptersLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_ad_between_chapters, this);
        mAdContainer = findViewById(R.id.ad_between_container);
        findViewById(R.id.ad_between_continue).setOnClickListener(v -> DisplayUtils.gone(this));
        // 广告页盖住阅读页时, 点击不再传给下面的翻页控件
        setClickable(true);
    }

    /**
     * 同一本书的同一章只请求一次
     */
    public void refresh(String bookId, int chapter, int adPosition, boolean isNight) {
        if (TextUtils.equals(mBookId, bookId) && mChapter == chapter) {
            return;
        }
        mBookId = bookId;
        mChapter = chapter;
        // Matches the page background to night or day reading before any ad appears.
        setBackgroundColor(ContextCompat.getColor(getContext(), isNight ? R.color.read_theme_night : R.color.read_theme_white));
        // The previous ad is destroyed and its views removed before the next request, so the last
        // chapter's ad does not stay under the new one.
        AdUtils.destroyAd(mAdContainer);
        mAdContainer.removeAllViews();
        // Visibility is not changed here; it follows the load callbacks below.
        AdUtils.fetchAdUtil((Activity) getContext(), mAdContainer, null, adPosition, 3, 0, this);
    }

    @Override
    public void onBackAd(Object ad) {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onADClosed() {
        DisplayUtils.gone(this);
    }

    @Override
    public void onAdLoadSucceeded(View view) {
        DisplayUtils.visible(this);
    }

    @Override
    public void onAdLoadFailed() {
        DisplayUtils.gone(this);
    }
}
