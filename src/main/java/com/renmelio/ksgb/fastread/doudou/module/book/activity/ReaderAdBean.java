/*
 * Tracks one reader ad container and whether its ad has loaded and been used.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import android.widget.FrameLayout;

public class ReaderAdBean {
    public FrameLayout container;
    public boolean used = false;
    public boolean loaded = false;
}
