// Stand-in for Walle (com.meituan.android.walle): reads the channel from the installed APK's
// signing block. The host runs from classes, with no APK and so no channel block: it returns null,
// as for an APK built without a channel.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }
}
