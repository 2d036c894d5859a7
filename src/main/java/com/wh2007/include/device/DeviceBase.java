/*
 * Empty interface that the device interfaces here extend.
 */
package com.wh2007.include.device;

public interface DeviceBase {
}
