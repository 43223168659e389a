/*
 * Plays a short beep for the shake feature from one lazily created shared instance. addSound has
 * to run first to create the tone generator. playStartSound does nothing before that, and also
 * does nothing when the device could not provide one.
 */
package com.renmelio.books.fastread.doudou.module.book.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 摇一摇的提示音
 */
public class NeedForSound {
    private static volatile NeedForSound sInstance;
    private ToneGenerator mToneGenerator;

    public static NeedForSound getInstance() {
        if (sInstance == null) {
            synchronized (NeedForSound.class) {
                if (sInstance == null) {
                    sInstance = new NeedForSound();
                }
            }
        }
        return sInstance;
    }

    /**
     * 准备提示音, 只准备一次
     */
    public void addSound(Context context) {
        if (mToneGenerator == null) {
            try {
                // Volume 80 is on ToneGenerator's 0 to 100 scale, played on the music stream.
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            } catch (RuntimeException e) {
                // 设备没有可用的音频时不播放
                mToneGenerator = null;
            }
        }
    }

    public void playStartSound() {
        if (mToneGenerator != null) {
            // Each call plays a 200 ms beep.
            mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        }
    }
}
