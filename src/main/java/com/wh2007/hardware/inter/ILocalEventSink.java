/*
 * Receives local hardware media data with size, length, format, key-frame flag and pkgDts, plus
 * event packets carrying a byte payload.
 */
package com.wh2007.hardware.inter;

//本地硬件扫描事件回调事件
public interface ILocalEventSink {

    void onHandlerLocalData(int hardType, int hardIndex, byte[] data, int size, int len,
                            int format, boolean isKey, int pkgDts);

    void onHandleLocalPdu(int event, byte[] data, int len);

}
