// Stand-in for Walle (com.meituan.android.walle): the channel written into an APK's signing block.
package com.meituan.android.walle;

public class ChannelInfo {

    private final String mChannel;

    public ChannelInfo(String channel) {
        mChannel = channel;
    }

    public String getChannel() {
        return mChannel;
    }
}
