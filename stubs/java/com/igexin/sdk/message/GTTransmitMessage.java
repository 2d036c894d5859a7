/*
 * Stand-in for the push SDK's GTTransmitMessage (the SDK can't be had here): a message pushed to the device;
 * only its payload, what the app reads.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
