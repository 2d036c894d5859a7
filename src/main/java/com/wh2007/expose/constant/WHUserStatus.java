/*
 * Single-bit status flags, combined with OR and tested with AND; UserStatus_Initial, 0, sets none.
 * Eight per-video bits run from 0x1000000 to 0x80000000, and that last one, UserStatus_Video7, is
 * the int sign bit, so it reads negative and a masked test must compare with zero using != rather
 * than >.
 */
package com.wh2007.expose.constant;

public interface WHUserStatus {
    int UserStatus_Initial			= 0x0;
    int UserStatus_Syncoper			= 0x1;	//同步操作权（数据，视频，音频）		Interchange Privilege(data,video,voice)
    int UserStatus_Speaker			= 0x2;
    int UserStatus_WaitForSpeaker	= 0x4;
    int UserStatus_WaitForDataOper	= 0x10; //等待数据编辑权
    int UserStatus_DataOper			= 0x8;  //非同步状态下的数据编辑权
    int UserStatus_PlayMediaer		= 0x20; //播放多媒体权			        多媒体权
    int UserStatus_ScrSharer		= 0x40; //桌面共享权
    int UserStatus_Microphone		= 0x80; //麦克风权
    int UserStatus_Voice			= 0x100;//声音
    int UserStatus_Relogin			= 0x200;
    int UserStatus_Live				= 0x400;
    int UserStatus_VideoConn		= 0x200000;
    int UserStatus_VideoNum			= 0x400000;	// 视频权限 视频总个数，最多有多少个视频
    int UserStatus_Video			= 0x800000;
    int UserStatus_Video0			= 0x1000000;
    int UserStatus_Video1			= 0x2000000;
    int UserStatus_Video2			= 0x4000000;
    int UserStatus_Video3			= 0x8000000;
    int UserStatus_Video4			= 0x10000000;
    int UserStatus_Video5			= 0x20000000;
    int UserStatus_Video6			= 0x40000000;
    int UserStatus_Video7			= 0x80000000;
}
