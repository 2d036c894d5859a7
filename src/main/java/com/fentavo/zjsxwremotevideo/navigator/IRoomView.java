/*
 * Declares the room lifecycle callbacks for entering, disconnecting and quitting a room. Each
 * failure passes error details.
 */
package com.fentavo.zjsxwremotevideo.navigator;

public interface IRoomView {
    void onEnterRoom();

    void onEnterRoomFailed(String s, int i, String string);

    void onRoomDisconnect(int i, String errorCode);

    void onQuitRoomSuccess();

    void onQuitRoomFailed(String s, int i, String string);
}
