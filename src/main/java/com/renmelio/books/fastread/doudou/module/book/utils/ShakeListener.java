/*
 * Detects shakes from the accelerometer. Each reading is compared with the last accepted one, and
 * when that change, scaled by the elapsed time, reaches the threshold, the registered callback
 * fires. A reading that arrives less than 70 ms after the previous accepted one is dropped. The
 * first reading after construction or stop only sets the baseline. The constructor already
 * registers the listener; stop unregisters it and clears the baseline, and start registers it
 * again.
 */
package com.renmelio.books.fastread.doudou.module.book.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇: 监听加速度传感器, 两次读数间的速度超过阈值时回调 onShake
 */
public class ShakeListener implements SensorEventListener {
    // 速度阈值
    private static final int SPEED_SHRESHOLD = 3000;
    // 两次检测的时间间隔
    private static final int UPTATE_INTERVAL_TIME = 70;

    private SensorManager mSensorManager;
    private OnShakeListenerCallBack mOnShakeListener;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    public interface OnShakeListenerCallBack {
        void onShake();
    }

    public ShakeListener(Context context) {
        // A null manager makes start and stop skip registration.
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        start();
    }

    public void start() {
        if (mSensorManager == null) {
            return;
        }
        // On a device without an accelerometer nothing is registered, so onShake is never called.
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // 重复注册同一监听无效, 所以 start 可以多次调用
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // Zeroing the time makes the next reading a fresh baseline, so values left from before
        // stop are not compared with new ones.
        lastUpdateTime = 0;
    }

    public void setOnShakeListener(OnShakeListenerCallBack listener) {
        mOnShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // A dropped reading leaves the baseline time and values untouched, so the next gap is
        // measured from the last accepted reading.
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        boolean first = lastUpdateTime == 0;
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastUpdateTime = currentUpdateTime;
        lastX = x;
        lastY = y;
        lastZ = z;
        if (first) {
            return;
        }
        // The speed is the length of the change vector divided by the milliseconds, times 10000.
        // For example, a change of (30, 40, 0) over 100 ms gives 50 / 100 * 10000 = 5000, which
        // fires; the same change over 200 ms gives 2500, which does not.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        // Without a callback, readings still move the baseline but nothing is reported.
        if (speed >= SPEED_SHRESHOLD && mOnShakeListener != null) {
            mOnShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
