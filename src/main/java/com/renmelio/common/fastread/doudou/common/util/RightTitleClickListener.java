package com.renmelio.common.fastread.doudou.common.util;

import android.view.View;

/**
 * A tap on the right title of a slide-up container page.
 */
public interface RightTitleClickListener extends View.OnClickListener {
}
