/*
 * Short codes for the two login modes: ordinary account and invitation.
 */
package com.wh2007.expose.constant;

public interface WHLoginType {

    short LOGIN_TYPE_ACCOUNT = 1;    //普通账号登录方式
    short LOGIN_TYPE_INVITE = 2;    //邀请登录方式
}
