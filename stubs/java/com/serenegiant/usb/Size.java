/*
 * Stand-in for the UVC camera library's Size (com.serenegiant.usb, not served as a Maven package).
 */
package com.serenegiant.usb;

public final class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
