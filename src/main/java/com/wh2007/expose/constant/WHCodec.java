/*
 * Bitrate levels as ordered integers, from 0 for the lowest to 4 for the best.
 */
package com.wh2007.expose.constant;

public interface WHCodec {
    int BITRATE_LEVEL_LOW                    = 0;
    int BITRATE_LEVEL_MID                    = 1;
    int BITRATE_LEVEL_HIGH                    = 2;
    int BITRATE_LEVEL_SUPER                    = 3;
    int BITRATE_LEVEL_BEST                    = 4;
}
