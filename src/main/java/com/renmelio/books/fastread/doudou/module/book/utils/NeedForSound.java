package com.renmelio.books.fastread.doudou.module.book.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 摇一摇的提示音
 */
public class NeedForSound {
    private static NeedForSound sInstance;
    private ToneGenerator mToneGenerator;

    public static synchronized NeedForSound getInstance() {
        if (sInstance == null) {
            sInstance = new NeedForSound();
        }
        return sInstance;
    }

    public void addSound(Context context) {
        if (mToneGenerator == null) {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
    }

    public void playStartSound() {
        if (mToneGenerator != null) {
            mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        }
    }
}
