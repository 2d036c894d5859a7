/*
 * Holds camera control settings: address, protocol, port, baud rate, rotate speed and zoom speed.
 * _ResetAll sets the defaults, and both constructors apply it first. The PTZParam2 constructor and
 * merge then copy each source field that the source marks present, using the same six bit masks
 * and the same mapping. merge does not reset first, so fields the source marks absent keep their
 * current values.
 */
package com.wh2007.expose.model;

import com.wh2007.include.info.PTZParam2;

import java.io.Serializable;

public class PTZParam implements Serializable {
    private int mAddress;
    private byte mProtocol;
    private byte mComPort;
    private int mBaudRate;
    private short mRotateSpeed;
    private short mZoomSpeed;

    public PTZParam() {
        _ResetAll();
    }

    /**
     * Defaults: address 1, protocol 0, port 1, 9600 baud, both speeds 20; the method is public, so
     * callers can restore them at any time.
     */
    public void _ResetAll() {
        mAddress = 1;					//地址
        mProtocol = 0;					//协议
        mComPort = 1;					//端口
        mBaudRate = 9600;				//波特率
        mRotateSpeed = 20;				//转动速度
        mZoomSpeed = 20;				//变焦速度
    }

    public int getAddress() {
        return mAddress;
    }

    public int getBaudRate() {
        return mBaudRate;
    }

    public byte getComPort() {
        return mComPort;
    }

    public byte getProtocol() {
        return mProtocol;
    }

    public short getRotateSpeed() {
        return mRotateSpeed;
    }

    public short getZoomSpeed() {
        return mZoomSpeed;
    }

    /**
     * Overlays present fields on this object and returns it for chaining: merging a source where
     * only mask 8 is present, with baud rate 4800, sets the baud to 4800 and leaves the other five
     * fields unchanged.
     */
    public PTZParam merge(PTZParam2 ptzParam) {
        //如果数据项不为空，进行替换操作
        if (!ptzParam.isNull(1L)) {
            // Address takes pan speed, protocol takes tilt speed and port takes zoom speed; rotate
            // speed then takes preset time, and zoom speed takes step delay.
            setAddress(ptzParam.getPanSpeed());
        }

        if (!ptzParam.isNull(2L)) {
            setProtocol(ptzParam.getTiltSpeed());
        }

        if (!ptzParam.isNull(4L)) {
            setComPort(ptzParam.getZoomSpeed());
        }

        if (!ptzParam.isNull(8L)) {
            setBaudRate(ptzParam.getBaudRate());
        }

        if (!ptzParam.isNull(16L)) {
            setRotateSpeed(ptzParam.getPresetTime());
        }

        if (!ptzParam.isNull(32L)) {
            setZoomSpeed(ptzParam.getStepDelay());
        }

        return this;
    }

    public void setAddress(int address) {
        mAddress = address;
    }

    public void setBaudRate(int baudRate) {
        mBaudRate = baudRate;
    }

    public void setComPort(byte comPort) {
        mComPort = comPort;
    }

    public void setProtocol(byte protocol) {
        mProtocol = protocol;
    }

    public void setRotateSpeed(short rotateSpeed) {
        mRotateSpeed = rotateSpeed;
    }

    public void setZoomSpeed(short zoomSpeed) {
        mZoomSpeed = zoomSpeed;
    }


    /**
     * Uses the same mapping as merge, applied after the defaults; a change to either copy list
     * must be made in both.
     */
    public PTZParam(PTZParam2 ptzParam) { // 云台 参数
        _ResetAll();
        //如果数据项不为空，进行替换操作
        if (!ptzParam.isNull(1L)) {
            setAddress(ptzParam.getPanSpeed());
        }

        if (!ptzParam.isNull(2L)) {
            setProtocol(ptzParam.getTiltSpeed());
        }

        if (!ptzParam.isNull(4L)) {
            setComPort(ptzParam.getZoomSpeed());
        }

        if (!ptzParam.isNull(8L)) {
            setBaudRate(ptzParam.getBaudRate());
        }

        if (!ptzParam.isNull(16L)) {
            setRotateSpeed(ptzParam.getPresetTime());
        }

        if (!ptzParam.isNull(32L)) {
            setZoomSpeed(ptzParam.getStepDelay());
        }

    }


}
