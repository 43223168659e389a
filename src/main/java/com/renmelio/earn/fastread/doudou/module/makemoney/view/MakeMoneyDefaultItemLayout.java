/*
 * A vertical LinearLayout that fills itself from the item_make_money_default_layout resource;
 * every constructor ends in the same setup.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renmelio.earn.fastread.doudou.R;

public class MakeMoneyDefaultItemLayout extends LinearLayout {
    public MakeMoneyDefaultItemLayout(Context context) {
        super(context);
        init();
    }

    public MakeMoneyDefaultItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MakeMoneyDefaultItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The orientation is set before inflating. Inflating with this as root adds the resource's
     * views as children of this layout.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.item_make_money_default_layout, this);
    }
}
