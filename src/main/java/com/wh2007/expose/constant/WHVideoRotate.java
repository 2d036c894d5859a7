package com.wh2007.expose.constant;

public interface WHVideoRotate {
    int FLIP_UNKNOWN = 0; // 未知
    int FLIP_HORZ = 1; // 水平翻转
    int FLIP_VERT = 2;// 垂直翻转 一 固定
    /**
     * The rotation code is ROTATE_0 plus the number of quarter turns. For example, 180 degrees
     * gives 3 + 2 = 5.
     */
    int ROTATE_0 = 3; // 无旋转
    int ROTATE_90 = 4; // 顺时针90度 --> 逆时针270度
    int ROTATE_180 = 5;// 180度
    int ROTATE_270 = 6;// 逆时针90度 --> 顺时针270度
}
