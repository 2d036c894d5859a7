/*
 * Converts drawing strokes to and from a binary mark record held in a ProtoBuffer. buildMarkData
 * writes a header (user ID, pixel ID, remote type, a zero offset, stroke width, two colors) and
 * then a body: either the two scaled end points of a line, or a count and packed points of a pen
 * stroke. parse reads the same header, creates a DrawTool through DrawToolFactory and fills it
 * from the body. Only two shapes are carried: local type 3 maps to remote 0 (line) and local 2 to
 * remote 2 (pen).
 */
package com.wh2007.welvotia.mark;

import app.draw.DrawTool;
import app.draw.DrawToolFactory;
import app.draw.GeometryUtils;
import app.draw.PointInfo;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import android.graphics.Paint;

public class MarkParser extends GeometryUtils {
	public static final int DRAW_TOOL_LINE = 0x0000;
	public static final int DRAW_TOOL_PEN = 0x0002;

	private MarkParser() {
		super();
	}


	//构建标注信息 --------------------------

	public static ProtoBuffer buildMarkData(final long lUserID, final DrawTool bean, final MarkScale markScale) {
		// A null scale, an unsupported tool or a missing paint each yield null instead of a
		// buffer.
		if (markScale == null) {
			return null;
		}

		int nMarkType = localToRemote(bean.getDrawingTool());
		if (!isSupportType(nMarkType)) {
			return null;
		}

		Paint paint = bean.getPaint();
		if (paint == null) {
			return null;
		}


		// Leaves room for the header and body plus 4 bytes per pen point; e.g. 10 points give 48 +
		// 128 + 40 = 216 bytes.
		int nDataLen = 48 + 128 + bean.getListPointSize() * 4;

		byte[] dat = new byte[nDataLen];
		ProtoBuffer data = new ProtoBuffer(dat, nDataLen, false);

		//UserID
		data.writeLong(lUserID);

		//PixelID
		data.writeInt(bean.getMoveID());

		//存储类型
		data.writeInt(nMarkType);

		//绘图的相对偏移量
		data.writeInt(0);

		//画笔粗细
		data.writeInt((int) paint.getStrokeWidth());

		//鼠标指针颜色
		data.writeInt(GeometryUtils.colorJavaToC(paint.getColor()));

		//画笔颜色
		data.writeInt(GeometryUtils.colorJavaToC(paint.getColor()));

		//数据填写
		if (nMarkType == DRAW_TOOL_LINE) {
			buildMoveLine(data, bean, markScale);
		} else if (nMarkType == DRAW_TOOL_PEN) {
			buildMovePen(data, bean, markScale);
		}

		return data;
	}
	/**
	 * Writes the start point and then the end point, each as scaled x then y, in the order
	 * parseLine reads them back.
	 */
	private static void buildMoveLine(final ProtoBuffer buf, final DrawTool bean, final MarkScale scale) {
		buf.writeInt(scale.convertX(bean.getStartX()));
		buf.writeInt(scale.convertY(bean.getStartY()));

		buf.writeInt(scale.convertX(bean.getEndX()));
		buf.writeInt(scale.convertY(bean.getEndY()));
	}
	/**
	 * Writes the point count, then one int per point holding both scaled coordinates; parsePen
	 * treats the last of these as the end point.
	 */
	private static void buildMovePen(final ProtoBuffer buf, final DrawTool bean, final MarkScale scale) {
		//触摸个数
		buf.writeVarInt(bean.getListPointSize());

		for (PointInfo itm: bean.getListPoint()) {
			//联合体压为int
			buf.writeInt(scale.getCombineConvertXY(itm.getX(), itm.getY()));
		}
	}

	//解析标注信息 ------------------------------

	public static DrawTool parse(final ProtoBuffer data, final float fScale) {
		//header
		DrawTool baseMark = parseHeader(data, fScale);
		if (baseMark == null) {
			return null;
		}

		//body，本地类型 3 为直线，2 为画笔
		switch (baseMark.getDrawingTool()) {
			// Local type 3 is a line with four coordinate ints; any type other than 3 or 2 returns
			// null.
			case 3: {
				parseLine(baseMark, data, fScale);
			}
			break;

			case 2: {
				parsePen(baseMark, data, fScale);
			}
			break;

			default: {
				return null;
			}
		}

		return baseMark;
	}

	/**
	 * Reads all seven header fields before checking the type, so the buffer is past the header
	 * even when null is returned.
	 */
	private static DrawTool parseHeader(final ProtoBuffer data, final float fScale) {
		//UserID
		long userID = data.readLong();

		//PixelID
		int pixelID = data.readInt();

		//数据类型
		int nMarkType = data.readInt();

		//绘图的相对偏移量
		data.readInt();

		//画笔粗细
		int width = data.readInt();

		//绘图颜色
		int drawColor = data.readInt();

		//画笔颜色
		int penColor = data.readInt();

		if (!isSupportType(nMarkType)) {
			return null;
		}

		// isSupportType has already passed, so remoteToLocal gives 3 or 2 here and never its
		// default 0.
		DrawTool baseMark = DrawToolFactory.create(pixelID, remoteToLocal(nMarkType));
		if (baseMark == null) {
			return null;
		}


		baseMark.setUserID(userID);

		// Stroke width is scaled like the coordinates, e.g. width 4 at fScale 1.5 gives 6.0; both
		// colors get full alpha 255.
		baseMark.buildPaint(width * fScale, 255,
				GeometryUtils.colorCToJava(255, drawColor),
				GeometryUtils.colorCToJava(255, penColor),
				22.0f,
				Paint.Style.STROKE, null);

		return baseMark;
	}
	private static void parseLine(final DrawTool baseMark, final ProtoBuffer data, final float fScale) {
		baseMark.setStartXY(data.readInt() * fScale, data.readInt() * fScale);
		baseMark.setEndXY(data.readInt() * fScale, data.readInt() * fScale);
	}
	private static void parsePen(final DrawTool baseMark, final ProtoBuffer data, final float scale) {
		boolean bFirst = true;

		//Count
		int nTouchCount = data.readVarInt();
		// Starting at 1 reads count - 1 ints here and leaves the last for the end point, so all
		// count ints written by buildMovePen are consumed.
		for (int i = 1; i < nTouchCount; i++) {
			int num = data.readInt();
			short x = KeyPacker.lowShort(num);
			short y = KeyPacker.highShort(num);

			// Points with a negative half are dropped; the first point kept becomes the start and
			// later ones are added as path points.
			if (x < 0 || y < 0) {
				continue;
			}

			if (bFirst) {
				//起点
				baseMark.setStartXY(x * scale, y * scale);
				bFirst = false;
				continue;
			}

			baseMark.addPoint(1, x * scale, y * scale);
		}

		//终点坐标
		int num = data.readInt();
		// lowShort is x and highShort is y, as in the loop; the end point is not checked for
		// negative values.
		int out_x = KeyPacker.lowShort(num);
		int out_y = KeyPacker.highShort(num);
		baseMark.setEndXY(out_x * scale, out_y * scale);
	}

	private static boolean isSupportType(final int nType) {
		return nType == DRAW_TOOL_LINE ||
				nType == DRAW_TOOL_PEN;
	}

	//类型转换
	private static int localToRemote(final int nType) {
		// Any other local tool maps to -1, which isSupportType rejects.
		switch (nType) {
			case 3:
				return DRAW_TOOL_LINE;

			case 2:
				return DRAW_TOOL_PEN;

			default:
				return -1;
		}
	}
	private static int remoteToLocal(final int nType) {
		switch (nType) {
			case DRAW_TOOL_LINE:
				return 3;

			case DRAW_TOOL_PEN:
				return 2;

			default:
				return 0;
		}
	}
}
