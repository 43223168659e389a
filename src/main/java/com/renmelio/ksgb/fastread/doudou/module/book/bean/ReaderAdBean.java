/*
 * Records whether an ad slot's FrameLayout has been loaded and used.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.bean;

import android.widget.FrameLayout;

public class ReaderAdBean {
    public boolean used = false;
    public boolean loaded = false;
    public FrameLayout container;
}
