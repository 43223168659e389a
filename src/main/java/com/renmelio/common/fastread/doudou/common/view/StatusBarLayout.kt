package com.renmelio.common.fastread.doudou.common.view

import android.graphics.Rect

/**
 * Created on first use, then this one Rect is shared across the file.
 */
private val rect: Rect by lazy { Rect() }
