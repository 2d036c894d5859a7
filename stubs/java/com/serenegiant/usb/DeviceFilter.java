/*
 * Stand-in for the UVC camera library's DeviceFilter (com.serenegiant.usb, not served as a Maven package).
 * Plain device stand-in: one filter that takes USB video-class devices; the filter file is not read.
 */
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

public final class DeviceFilter {

    public final boolean isExclude = false;

    public static List<DeviceFilter> getDeviceFilters(Context context, String filterFile) {
        List<DeviceFilter> filters = new ArrayList<>();
        filters.add(new DeviceFilter());
        return filters;
    }

    public boolean matches(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }
}
