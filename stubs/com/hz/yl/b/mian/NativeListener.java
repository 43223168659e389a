// Stand-in for the Luomi ad SDK's NativeListener: what a native ad request reports back (the loaded
// ads, or an error).
package com.hz.yl.b.mian;

import com.hz.yl.b.HhInfo;

import java.util.List;

public interface NativeListener {
    void LoadSuccess(List<HhInfo> list);

    void LoadError(String message);
}
