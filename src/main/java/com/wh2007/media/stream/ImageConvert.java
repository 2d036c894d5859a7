/*
 * Static native conversions between packed RGB variants, semi-planar YUV and planar YUV layouts,
 * each producing or consuming I420 frames in caller-supplied arrays or ByteBuffers. The native
 * library loads when the class initializes, so it is in place before any method runs. No method
 * returns a value; output lands in the dst argument.
 */
package com.wh2007.media.stream;

import java.nio.ByteBuffer;

public class ImageConvert {

    static {
        System.loadLibrary("ms2");
    }

    /**
     * A full I420 frame is width*height bytes of Y followed by two quarter-size chroma planes, so
     * a 640x480 frame takes 460800 bytes.
     */
    public static native void ABGRToI420(byte[] src, int width, int height, byte[] dst);

    public static native void BGRAToI420(byte[] src, int width, int height, byte[] dst);

    /**
     * The clip variants take both the source dimensions and a separate pair of crop dimensions.
     */
    public static native void ABGRToI420Clip(
                            byte[] src, int src_width, int src_height,
                            int crop_width, int crop_height, byte[] dst);

    public static native void ABGRBufferToI420Clip(
            ByteBuffer src, int src_width, int src_height,
            int crop_width, int crop_height, byte[] dst);

    public static native void RGBAToI420(byte[] src, int width, int height, byte[] dst);

    public static native void RGBAToI420Clip(
            byte[] src, int src_width, int src_height,
            int crop_width, int crop_height, byte[] dst);

    /**
     * The RGB converters take (src, width, height, dst), while most YUV ones below take (src, dst,
     * width, height). Both orders compile with ints swapped, so check the order at each call.
     */
    public static native void ARGBToI420(byte[] src, int width, int height, byte[] dst);

    public static native void ARGBToI420Clip(
            byte[] src, int src_width, int src_height,
            int crop_width, int crop_height, byte[] dst);

    /**
     * Convert RGB565 to I420(yuv420p)
     */
    public static native void RGB565ToI420(byte[] src, int width, int height, byte[] dst);

    /**
     * The rotate value is passed to native code as a plain int.
     */
    public static native void RGB565ToI420Rotate(byte[] src, int width, int height, byte[] dst, int rotate);

    /**
     * Convert NV12 to I420(yuv420p)
     */
    public static native void NV12ToI420(byte[] src, byte[] dst, int width, int height);

    /**
     * Convert NV12(yuv420sp) to I420(yuv420p)
     */
    public static native void NV12BufferToI420(ByteBuffer src, byte[] dst, int width, int height, int stride);

    /**
     * Convert NV21 to I420(yuv420)
     */
    public static native void NV21BufferToI420(ByteBuffer src, byte[] dst, int width, int height, int stride);

    /**
     * Convert YV12(yvu420p) to I420(yuv420p)
     */
    public static native void YV12BufferToI420(ByteBuffer src, byte[] dst, int width, int height, int stride);


    /**
     * Convert NV21 to I420
     */
    public static native void NV21ToI420(byte[] src, byte[] dst, int width, int height);

    /**
     * Takes the Y plane and the interleaved VU plane as two separate buffers rather than one
     * contiguous frame.
     */
    public static native void NV21BufferToI420Rotate(ByteBuffer src_y, ByteBuffer src_vu, byte[] dst, int width, int height, int rotate);

    public static native void NV21ToI420Rotate(byte[] src, byte[] dst, int width, int height, int rotate);

    /**
     * Convert YV12 to I420
     */
    public static native void YV12ToI420(byte[] src, byte[] dst, int width, int height);

    public static native void YV12ToI420Rotate(byte[] src, byte[] dst, int width, int height, int rotate);

    public static native void YV12ToARGB(byte[] src, byte[] dst, int width, int height);

    /**
     * Copy separate I420 planes into one buffer
     */
    public static native void I420Copy(byte[] srcY, byte[] srcU, byte[] srcV, int width, int height, byte[] dst);

    /**
     * The stride is the row length in the source buffer, which can be larger than the width when
     * rows are padded.
     */
    public static native void I420BufferCopy(ByteBuffer src, byte[] dst, int width, int height, int stride);

    /**
     * Three ByteBuffers, one per plane, are combined into a single I420 array.
     */
    public static native void I420BufferCopyRotate(ByteBuffer srcY, ByteBuffer srcU, ByteBuffer srcV, int width, int height, byte[] dst, int rotate);

    /**
     * Works in the reverse direction, writing an I420 array into a ByteBuffer. The YV12, NV12 and
     * NV21 buffer variants below also reorder or interleave the chroma planes.
     */
    public static native void I420CopyBuffer(byte[] src, ByteBuffer dst, int width, int height);

    public static native void I420ToYV12Buffer(byte[] src, ByteBuffer dst, int width, int height);

    /**
     * Convert I420 to NV12
     */
    public static native void I420ToNV12Buffer(byte[] src, ByteBuffer dst, int width, int height);

    /**
     * Convert I420 to NV21
     */
    public static native void I420ToNV21Buffer(byte[] src, ByteBuffer dst, int width, int height);

    /**
     * Convert I420 to ARGB
     */
    public static native void I420ToARGB(byte[] src, byte[] dst, int width, int height);

    /**
     * Clip YV12
     */
    public static native void YV12Clip(byte[] src, int src_width, int src_height, byte[] dst, int crop_width, int crop_height);

    /**
     * Mirror I420
     */
    public static native void I420Mirror(byte[] src, byte[] dst, int width, int height);

    /**
     * Rotate I420
     */
    public static native void I420Rotate(byte[] src, byte[] dst, int width, int height, int rotate);

}
