package com.fentavo.zjsxwremotevideo.navigator;

/**
 * aidl 回调数据的接口
 */
public interface IMyAidlInterface {
}
