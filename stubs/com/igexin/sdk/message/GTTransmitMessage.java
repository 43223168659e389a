// Stand-in for the Getui push SDK's GTTransmitMessage: a pass-through message, its payload bytes as
// the sender wrote them.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] mPayload;

    public GTTransmitMessage(byte[] payload) {
        mPayload = payload;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
