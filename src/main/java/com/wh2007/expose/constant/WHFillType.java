package com.wh2007.expose.constant;

/**
 * Fill modes run consecutively from 0 to 6. Each value selects one way of fitting a picture into
 * its view.
 */
public interface WHFillType {
    int AVFT_STRETCH				= 0;	//	拉伸 stretch
    int AVFT_WIDTH					= 1;	//	宽度不变 width
    int AVFT_HEIGHT					= 2;	//	高度不变 height
    int AVFT_AUTOSCALE				= 3;	//	等比缩放
    int AVFT_ORIGINAL				= 4;	//	原始大小Original size
    int AVFT_SCALECUT				= 5;	//	等比缩放，居中裁剪Zoom to scale centrally crop a number of
    int AVFT_SCALEFULL				= 6;	//	等比缩放，居中上下填充Zoom to scale
}
