// Stand-in for the Luomi ad SDK's SplashListener: what a splash ad request reports back (no ad,
// presented, clicked).
package com.hz.yl.b.mian;

public interface SplashListener {
    void onNoAD(String message);

    void onPresent();

    void OnClicked();
}
