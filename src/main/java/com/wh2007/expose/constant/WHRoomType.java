/*
 * Short codes for room type and login type; both constants hold 1.
 */
package com.wh2007.expose.constant;

public interface WHRoomType {

    short ROOM_TYPE_FREE = 1;   //自由房间的房间类型
    short LOGIN_TYPE_CENTER = 1;    //中心房间登录方式
}
