/*
 * Integer codes for mark status: stopped, marking allowed, and erase.
 */
package com.wh2007.welvotia.mark;

public interface IMarkStatus {
    //停止
    public static final int MarkStatus_Stop = 0x00;

    //允许
    public static final int MarkStatus_IsAllowed = 0x01;

    //清空
    public static final int MarkStatus_Erase = 0x02;
}
