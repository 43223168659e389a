package com.renmelio.common.fastread.doudou.common.business.ad.dialog;

import android.widget.TextView;

/**
 * The reader's read-time video-ad prompt (shown by ReaderAdHelper through CustomDialog).
 */
public class ReaderAdDialog {

    public interface ReaderAdListener {
        /**
         * The user agreed to watch the video; ok is the pressed button.
         */
        void playAdVideo(TextView ok);

        void continueRead();
    }
}
