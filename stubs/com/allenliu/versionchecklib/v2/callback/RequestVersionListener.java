// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib.v2): reads the server's version
// answer; returns the update to offer, or null when there is none.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
