/*
 * Manager contract: initial takes a callback and unInitial pairs with it, while the other methods
 * act per share id to download, delete locally, read or set status, and accept notifications.
 */
package com.wh2007.fileshare.inter;

import com.wh2007.fileshare.FileShare;

public interface IFileShareManager {

    int fileShareDeleteLocal(long shareId);

    int fileShareDownload(FileShare share, String targetPath, String targetFileName);

    int getStatus(long shareId, int type);

    int initial(IFileShareCallback son);

    boolean isNotInit();

    int onNotification(int cmd, byte[] data, int length);

    int onSend(short sessionId);

    int setStatus(long shareId, int status);

    void unInitial();
}
