/*
 * Callback contract for sending command packets, delivering data, cancelling by handle, checking
 * state and reporting a session id.
 */
package com.wh2007.fileshare.inter;

public interface IFileShareCallback {
    int cancel(long handle);

    int onData(int type, int proto, byte[] data);

    int sendPacket(char channel, short cmd, short subCmd, byte[] data, int length, boolean reliable);

    int checkState();

    long getSessionId();
}
