/*
 * Integer commands for camera pan, tilt and zoom: four directions, a setting action, zoom in and
 * out, eight preset positions numbered 7 to 14, and -1 to stop.
 */
package com.wh2007.expose.constant;

public interface WHPTZ {
    /**
     * PTZ 行为的动作
     */
    int UWM_PTZ_UP						= 0;
    int UWM_PTZ_LEFT					= 1;
    int UWM_PTZ_SETTING					= 2;
    int UWM_PTZ_RIGHT					= 3;
    int UWM_PTZ_DOWN					= 4;
    int UWM_PTZ_ZOOMIN					= 5;
    int UWM_PTZ_ZOOMOUT					= 6;
    int UWM_PTZ_POS1				    = 7;
    int UWM_PTZ_POS2					= 8;
    int UWM_PTZ_POS3					= 9;
    int UWM_PTZ_POS4					= 10;
    int UWM_PTZ_POS5					= 11;
    int UWM_PTZ_POS6					= 12;
    int UWM_PTZ_POS7					= 13;
    int UWM_PTZ_POS8					= 14;
    int UWM_PTZ_STOP					= -1;
}
