// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib.v2): entry point of a version check,
// which asks the app's server for its newest version and, when the app's listener answers with an
// update, offers, downloads and installs it.
package com.allenliu.versionchecklib.v2;

import com.allenliu.versionchecklib.v2.builder.RequestVersionBuilder;

public class AllenVersionChecker {

    private static final AllenVersionChecker sInstance = new AllenVersionChecker();

    private AllenVersionChecker() {
    }

    public static AllenVersionChecker getInstance() {
        return sInstance;
    }

    public RequestVersionBuilder requestVersion() {
        return new RequestVersionBuilder();
    }
}
