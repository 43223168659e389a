/*
 * Checks CustomDialog.show with custom button texts. The second-to-last text goes on the cancel
 * view and the last text on the sure view. A click on each view reaches the matching Callback
 * method. The StringBuilder records callbacks in order, so the final string proves that sure and
 * then cancel each ran once.
 */
package com.renmelio.common.fastread.doudou.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The two texts go to cancel (left) and sure (right), and each button reaches its callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogTest {

    @Test
    public void buttonsCarryTheirTextsAndReachTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder calls = new StringBuilder();
        CustomDialog dialog = CustomDialog.show(activity, "温馨提示", "content", new CustomDialog.Callback() {
            @Override
            public void onSure(Dialog d) {
                calls.append("sure;");
            }

            @Override
            public void onCancel(Dialog d) {
                calls.append("cancel;");
            }
        }, false, "继续阅读", "好的");

        assertEquals("继续阅读", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        assertEquals("好的", ((TextView) dialog.findViewById(R.id.sure)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
        dialog.findViewById(R.id.cancel).performClick();
        // Semicolons separate the entries, so a repeated, missing or swapped callback changes the
        // string.
        assertEquals("sure;cancel;", calls.toString());
    }
}
