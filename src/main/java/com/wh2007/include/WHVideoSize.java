/*
 * Pairs a width and height with a preset code: 0 to 7 for the eight presets, -1 for unknown and 8
 * for other. getVideoSize maps a width and height pair, in either orientation, to its code, while
 * getWHVideoSize maps a code back to a landscape width and height. So a portrait 720x1280 gets
 * SIZE_720P, but that code alone rebuilds 1280x720. The constructors and getVideoSizeFor build
 * instances from either side, and the fields stay public and mutable.
 */
package com.wh2007.include;

import java.io.Serializable;

/**
 * 视频分辨率的封装类
 */
public class WHVideoSize implements Serializable {

    /**
     * 未知分辨率对应的值
     */
    public static final int SIZE_UNKNOWN = -1;
    /**
     * 分辨率为240p对应的值
     */
    public static final int SIZE_240P = 0;
    /**
     * 分辨率为288p对应的值
     */
    public static final int SIZE_288P = 1;
    /**
     * 分辨率为432p对应的值
     */
    public static final int SIZE_432P = 2;
    /**
     * 分辨率为480p对应的值
     */
    public static final int SIZE_480P = 3;
    /**
     * 分辨率为576p对应的值
     */
    public static final int SIZE_576P = 4;
    /**
     * 分辨率为600p对应的值
     */
    public static final int SIZE_600P = 5;
    /**
     * 分辨率为720p对应的值
     */
    public static final int SIZE_720P = 6;
    /**
     * 分辨率为1080p对应的值
     */
    public static final int SIZE_1080P = 7;
    /**
     * 分辨率为其它对应的值
     */
    public static final int SIZE_OTHER = 8;
    /**
     * 分辨率大小
     */
    public int size = SIZE_UNKNOWN;
    /**
     * 宽
     */
    public int width = 0;
    /**
     * 高
     */
    public int height = 0;

    /**
     * Leaves size at SIZE_UNKNOWN and both dimensions at 0; the static factories start from this
     * state and then fill the fields.
     */
    public WHVideoSize() {
        super();
    }

    /**
     * 用分辨率在静态集合中的位置初始化WHVideoSize
     *
     * @param nIndex 分辨率在静态集合中的位置
     */
    public WHVideoSize(int nIndex) {
        // Takes the dimensions from the preset lookup but keeps nIndex itself as size, so an
        // unmapped index such as 8 or -1 gives 320x240 while size stays 8 or -1.
        WHVideoSize size = getWHVideoSize(nIndex);
        width = size.width;
        height = size.height;
        this.size = nIndex;
    }

    /**
     * 用分辨率的宽和高初始化WHVideoSize
     *
     * @param nWidth  分辨率的宽
     * @param nHeight 分辨率的高
     */
    public WHVideoSize(int nWidth, int nHeight) {
        super();
        width = nWidth;
        height = nHeight;
        // Derives size from the dimensions, so a pair outside the eight presets, such as 1024x768,
        // gets SIZE_UNKNOWN (-1), not SIZE_OTHER.
        size = getVideoSize(width, height);
    }

    /**
     * 通过分辨率的宽和高获取静态集合中对应的数值
     *
     * @param nWidth  分辨率的宽
     * @param nHeight 分辨率的高
     * @return 分辨率在静态集合中对应的数值
     */
    public static int getVideoSize(int nWidth, int nHeight) {
        // Matching is exact and accepts both orientations, so 1280x721 falls through to
        // SIZE_UNKNOWN. Every preset pair is distinct, so the order of the checks does not change
        // the result.
        if ((nWidth == 320 && nHeight == 240)
                || (nWidth == 240 && nHeight == 320)) {
            return SIZE_240P;
        } else if ((nWidth == 352 && nHeight == 288)
                || (nWidth == 288 && nHeight == 352)) {
            return SIZE_288P;
        } else if ((nWidth == 768 && nHeight == 432)
                || (nWidth == 432 && nHeight == 768)) {
            return SIZE_432P;
        } else if ((nWidth == 640 && nHeight == 480)
                || (nWidth == 480 && nHeight == 640)) {
            return SIZE_480P;
        } else if ((nWidth == 720 && nHeight == 576)
                || (nWidth == 576 && nHeight == 720)) {
            return SIZE_576P;
        } else if ((nWidth == 800 && nHeight == 600)
                || (nWidth == 600 && nHeight == 800)) {
            return SIZE_600P;
        } else if ((nWidth == 1280 && nHeight == 720)
                || (nWidth == 720 && nHeight == 1280)) {
            return SIZE_720P;
        } else if ((nWidth == 1920 && nHeight == 1080)
                || (nWidth == 1080 && nHeight == 1920)) {
            return SIZE_1080P;
        }
        return SIZE_UNKNOWN;
    }

    /**
     * 用分辨率在静态集合中的位置获取分辨率的输出形式
     *
     * @param nIndex 分辨率在静态集合中的位置
     * @return 分辨率的输出形式
     */
    public static String getWHVideoSizeDes(int nIndex) {
        WHVideoSize size = getWHVideoSize(nIndex);

        // Puts the width first: index 7 gives "1920x1080", and any unmapped index gives "320x240"
        // through the default case.
        return size.width + "x" + size.height;
    }

    /**
     * 通过宽和高来初始化后返回一个新的WHVideoSize对象
     *
     * @param nWidth  分辨率的宽
     * @param nHeight 分辨率的高
     * @return WHVideoSize对象
     */
    public static WHVideoSize getVideoSizeFor(int nWidth, int nHeight) {

        WHVideoSize size = new WHVideoSize();
        size.width = nWidth;
        size.height = nHeight;
        // Sets SIZE_OTHER whatever the dimensions, so getVideoSizeFor(1280, 720) has size 8 even
        // though getVideoSize maps 1280x720 to SIZE_720P (6).
        size.size = SIZE_OTHER;

        return size;
    }

    /**
     * 通过分辨率在静态集合中的位置得到一个新的WHVideoSize对象
     *
     * @param nIndex 分辨率在静态集合中的位置
     * @return WHVideoSize对象
     */
    public static WHVideoSize getWHVideoSize(int nIndex) {
        WHVideoSize size = new WHVideoSize();

        switch (nIndex) {
            case SIZE_240P:
                size.width = 320;
                size.height = 240;
                size.size = SIZE_240P;
                break;
            case SIZE_480P:
                size.width = 640;
                size.height = 480;
                size.size = SIZE_480P;
                break;
            case SIZE_720P:
                size.width = 1280;
                size.height = 720;
                size.size = SIZE_720P;
                break;
            case SIZE_1080P:
                size.width = 1920;
                size.height = 1080;
                size.size = SIZE_1080P;
                break;
            case SIZE_432P:
                size.width = 768;
                size.height = 432;
                size.size = SIZE_432P;
                break;
            case SIZE_576P:
                size.width = 720;
                size.height = 576;
                size.size = SIZE_576P;
                break;
            case SIZE_600P:
                size.width = 800;
                size.height = 600;
                size.size = SIZE_600P;
                break;
            case SIZE_288P:
                size.width = 352;
                size.height = 288;
                size.size = SIZE_288P;
                break;
            // Any index outside 0 to 7, including SIZE_UNKNOWN and SIZE_OTHER, lands here and
            // comes back as 320x240 with size SIZE_240P.
            default:
                size.width = 320;
                size.height = 240;
                size.size = SIZE_240P;
                break;
        }
        return size;
    }

    @Override
    public String toString() {
        // Uses the same width-first format as getWHVideoSizeDes, but reads the instance fields, so
        // a portrait instance prints, for example, "720x1280".
        return width + "x" + height;
    }
}
