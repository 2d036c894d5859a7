/*
 * Converts drawing-tool shapes to and from a binary record made of a fixed header followed by a
 * shape-specific body. decode reads the header in parseHeader, builds the tool from its id and
 * code, then picks a body reader by the tool's drawing-tool number; encode writes the same header
 * and picks a body writer by that number. Coordinates are divided by zScale when written and
 * multiplied by multiple when read, so both sides must agree on the factor. Each reader consumes
 * fields strictly in order, so the writer's field order for a given number must match the reader
 * for that number.
 */
package app.storage.codec;

import app.draw.DrawPaint;
import app.draw.DrawTool;
import app.draw.DrawToolFactory;
import app.draw.GeometryUtils;
import app.draw.IndicatorTool;
import app.draw.PointInfo;
import app.draw.TextTool;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import android.graphics.Paint;

/**
 * Encodes and decodes draw tool objects to and from protocol buffers.
 */
public class ShapeCodec extends GeometryUtils {



    /**
     * Returns null when the factory yields no tool or the drawing-tool number has no body reader;
     * otherwise it returns the tool with header paint and body geometry applied.
     */
    public static DrawTool decode(byte[] bytes, int len, float multiple) {
        ProtoBuffer pb = new ProtoBuffer(bytes, len, true);

        /**
         *数据结构
         *  long session; //0
         *  int uid;//8
         *  int id;//12
         *  short type;长度2//16
         *  short code;长度2//18
         *  int userId;长度4//20
         *  int line;长度4//24
         *  int lineColor;长度4//28
         *  int fillColor;长度4//32
         */
        //之后键入对象的多态参数部分
        DrawTool tool = parseHeader(pb, multiple);

        if (tool == null) return null;

        // The body layout is chosen by the drawing-tool number from the header. Numbers 8, 12, 13
        // and 3 all end up in decodeRect, which reads six ints.
        switch (tool.getDrawingTool()) {
            case 18:
                decodeText(tool, pb, multiple);
                break;
            case 8:
                decodeEllipse(tool, pb, multiple);
                break;
            case 1:
            case 2:
                parsePen(tool, pb, multiple);
                break;
            case 3:
                parseLine(tool, pb, multiple);
                break;
            case 4:
//画箭头
                decodeArrow(tool, pb, multiple);
                break;
            case 12:
            case 13:
                decodeOval(tool, pb, multiple);
                break;
            // An unknown number is rejected even though the header was already read and a tool was
            // created.
            default:
                return null;
        }
        return tool;
    }


    private static void decodeOval(DrawTool object, ProtoBuffer pb, float multiple) {
        decodeEllipse(object, pb, multiple);
    }

    private static void decodeEllipse(DrawTool object, ProtoBuffer pb, float multiple) {
        decodeRect(object, pb, multiple);
    }

    /**
     * Reads start, end and delta pairs as ints scaled by multiple. For example, a stored 100 with
     * multiple 1.5 becomes 150.0.
     */
    private static void decodeRect(DrawTool object, ProtoBuffer pb, float multiple) {
        /**
         *数据结构
         *  int startX;//0
         *  int startY;//4
         *  int endX;//8
         *  int endY;//12
         *  int deltaX;//16
         *  int deltaY;//20
         */
        object.setStartXY(
                pb.readInt() * multiple,
                pb.readInt() * multiple
        );
        object.setEndXY(
                pb.readInt() * multiple,
                pb.readInt() * multiple
        );


        object.setDeltaXY(
                pb.readInt() * multiple,
                pb.readInt() * multiple);
    }

    /**
     * Only a TextTool receives these fields. For any other type nothing is read, so the rest of
     * the buffer is left unconsumed.
     */
    private static void decodeText(DrawTool object, ProtoBuffer pb, float multiple) {
        if (!(object instanceof TextTool)) return;
        /**
         *数据结构
         * int startX;//0
         * int startY;//4
         * int endX;//8
         * int endY;//12
         * String text;//16
         * int deltaX;
         * int deltaY;
         */
        TextTool tool = (TextTool) object;
        tool.setStartXY(
                pb.readInt() * multiple,
                pb.readInt() * multiple
        );
        tool.setEndXY(
                pb.readInt() * multiple,
                pb.readInt() * multiple
        );

//键入文本内容
        String text = pb.readString(false);

        tool.setContent(text);
        tool.setDeltaXY(
                pb.readInt() * multiple,
                pb.readInt() * multiple);
    }

    /**
     * Consumes every header field in order, even those it discards, so that the buffer position
     * lands on the body.
     */
    private static DrawTool parseHeader(ProtoBuffer pb, float multiple) {
        /**
         *数据结构
         *  long session; //0
         *  int uid;//8
         *  int id;//12
         *  short type;长度2//16
         *  short code;长度2//18
         *  int userId;长度4//20
         *  int line;长度4//24
         *  int lineColor;长度4//28
         *  int fillColor;长度4//32
         */
        pb.readLong(); // session
        pb.readInt(); // uid
        int id = pb.readInt();

        pb.readShort(); // type
        short code = pb.readShort();

        pb.readInt(); // userId
        int line = pb.readInt();
        int lineColor = pb.readInt();
        int fillColor = pb.readInt();

//创建对象
        DrawTool tool = DrawToolFactory.create(id, code);
        if (tool == null) return null;

        // The user id is always reset to 0 here. Only the arrow body sets a real one later.
        tool.setUserID(0L);
        // The stroke alpha argument is 136 when code is 1 and 255 otherwise. The text size is 23
        // scaled by multiple, and the paint style is derived from the raw fill value.
        tool.buildPaint(line * multiple, 0xFF,
                colorCToJava(
                        1 == code ? 136 : 255,
                        lineColor),
                colorCToJava(255, fillColor),
                23.0F * multiple,
                styleFromCode(fillColor),
                null
        );

        return tool;
    }

    private static void parseLine(DrawTool dt, ProtoBuffer pb, float multiple) {
        //一样的数据解码
        decodeRect(dt, pb, multiple);
    }

    /**
     * The count covers the end point too. With size 3, two ints are read in the loop and the third
     * is taken as the end point.
     */
    private static void parsePen(DrawTool object, ProtoBuffer pb, float multiple) {
        /**
         *数据结构
         * varint size;
         * int[size - 1] points;//x,y 打包为两个 short
         * int endXY;//x,y 打包为两个 short
         * int deltaX;
         * int deltaY;
         */
        int size = pb.readVarInt();

        short x, y;
        // The first valid point becomes the start, and later valid points are appended through
        // addPoint.
        boolean first = false;
        int win;
//线段点如果存在非法的坐标索引，就跳过
        while (size-- > 1) {
            win = pb.readInt();

            // x comes from the low short and y from the high short, the same halves packPoint
            // fills from x and y.
            x = KeyPacker.lowShort(win);
            y = KeyPacker.highShort(win);

// 将点加入线条集合
            if (x < 0 || y < 0) {
                continue;
            }

            if (!first) {
                object.setStartXY(x * multiple, y * multiple);
                first = true;
            } else {
                object.addPoint(1, x * multiple, y * multiple);
            }
        }
//结束坐标
        win = pb.readInt();
        object.setEndXY(KeyPacker.lowShort(win) * multiple, KeyPacker.highShort(win) * multiple);

//x,y偏移
        object.setDeltaXY(pb.readInt() * multiple, pb.readInt() * multiple);

    }

    private static void encodeOval(ProtoBuffer pb, DrawTool dt, float zScale) {
        encodeBounds(pb, dt, zScale);
    }

    /**
     * Writes the count and then every listed point, so the last listed point is what parsePen
     * reads as the end point. No separate end point is written.
     */
    private static void encodePolyline(ProtoBuffer pb, DrawTool dt, float zScale) {
        //所有数据点数
        pb.writeVarInt(dt.getListPointSize());

        for (PointInfo p : dt.getListPoint()) {
            // Coordinates are truncated to int before packing. With x = 150.7 and zScale 1.5, the
            // value stored is 100.
            pb.writeInt(packPoint(p.getX() / zScale, p.getY() / zScale));
        }

        pb.writeInt((int) (dt.getDeltaX() / zScale));
        pb.writeInt((int) (dt.getDeltaY() / zScale));
    }

    private static void encodeRect(ProtoBuffer pb, DrawTool dt, float zScale) {
        encodeBounds(pb, dt, zScale);
    }

    /**
     * Writes the six-int layout that decodeRect reads: start, end, then delta.
     */
    private static void encodeBounds(ProtoBuffer pb, DrawTool dt, float zScale) {
        pb.writeInt((int) (dt.getStartXValue() / zScale));
        pb.writeInt((int) (dt.getStartYValue() / zScale));
        pb.writeInt((int) (dt.getEndXValue() / zScale));
        pb.writeInt((int) (dt.getEndYValue() / zScale));

        pb.writeInt((int) (dt.getDeltaX() / zScale));
        pb.writeInt((int) (dt.getDeltaY() / zScale));
    }

    /**
     * Only an IndicatorTool is filled in. Its dst x is fixed at 78 scaled, independent of the
     * data.
     */
    private static void decodeArrow(DrawTool tool, ProtoBuffer pb, float zScale) {
        if (!(tool instanceof IndicatorTool)) return;
        IndicatorTool arrow = (IndicatorTool) tool;
        /**
         *数据结构
         *  int startX;//0-4
         *  int startY;//4-8
         *  int endX;//8-12
         *  int endY;//12-16
         *  long userId;//16-24
         *  int deltaX;//24-28
         *  int deltaY;//28-32
         */
        arrow.setDstX(78.0F * zScale);

        arrow.setStartXY(
                pb.readInt() * zScale,
                pb.readInt() * zScale
        );
        arrow.setEndXY(
                pb.readInt() * zScale,
                pb.readInt() * zScale
        );
        // Unlike the other bodies, the arrow carries an 8-byte user id between the end and delta
        // pairs, and it is kept as the tool's user id.
        long usr = pb.readLong();
        arrow.setUserID(usr);
        arrow.setDeltaXY(
                pb.readInt() * zScale,
                pb.readInt() * zScale
        );
    }

    /**
     * Returns null when the tool or its paint is missing. Otherwise it returns the buffer
     * positioned after the last byte written, so its position gives the record length.
     */
    public static ProtoBuffer encode(long session, int page, DrawTool tool, float zScale) {
        /**
         *数据结构
         *  long session; //0
         *  int uid;//8
         *  int id;//12
         *  short type;长度2 //16
         *  short code;长度2 //18
         *  int userId;长度4//20
         *  int line;长度4//24
         *  int lineColor;长度4//28
         *  int fillColor;长度4//32
         */
        if (null == tool) return null;

        DrawPaint brush = tool.getPaint();
        if (null == brush) return null;

//计算数据量
        final int POLY_LEN = 4 * tool.getListPointSize();
        final int TEXT_LEN = 128;

        // The buffer holds a fixed part, 4 bytes for each listed point, and 128 bytes for text.
        int size = 34 + (POLY_LEN + TEXT_LEN);

        byte[] bytes = new byte[size];
//写入
        ProtoBuffer pb = new ProtoBuffer(bytes, size, false);

        pb.writeLong(session);// 0
        pb.writeInt(page); //8
        pb.writeInt(tool.getMoveID()); //12

        pb.writeShort((short) tool.getDrawingToolType()); //16
        pb.writeShort((short) tool.getDrawingTool()); //18

        // The user id slot is always written as 0, and parseHeader ignores it.
        pb.writeInt(0); //20
        pb.writeInt((int) (brush.getStrokeWidth() / zScale)); //24

        pb.writeInt(colorJavaToC(brush.getColor()));
        pb.writeInt(encodeFillColor(brush.getStyle(), brush.getFillColor()));

        // Numbers 8, 3, 12 and 13 share the six-int bounds layout through encodeRect, encodeOval
        // and encodeText, so each matches the decodeRect path its number takes in decode.
        switch (tool.getDrawingTool()) {
            case 8:
                encodeRect(pb, tool, zScale);
                break;
            case 1:
            case 2:
                encodePolyline(pb, tool, zScale);
                break;
            case 3:
                encodeOval(pb, tool, zScale);
                break;
            case 12:
            case 13:
                encodeText(pb, tool, zScale);
                break;
            case 4:
            case 18:
                // Pointer and text bodies as decodeArrow/decodeText read them.
                pb.writeInt((int) (tool.getStartXValue() / zScale));
                pb.writeInt((int) (tool.getStartYValue() / zScale));
                pb.writeInt((int) (tool.getEndXValue() / zScale));
                pb.writeInt((int) (tool.getEndYValue() / zScale));
                // Number 18 writes the text content here, while number 4 writes the user id, each
                // in the position its decoder expects.
                if (tool instanceof TextTool) pb.writeString(((TextTool) tool).getContent(), false);
                else pb.writeLong(tool.getUserID());
                pb.writeInt((int) (tool.getDeltaX() / zScale));
                pb.writeInt((int) (tool.getDeltaY() / zScale));
                break;
            // Unknown numbers produce a header with no body, which decode then rejects.
            default:
                break;
        }

        return pb;
    }

    private static void encodeText(ProtoBuffer pb, DrawTool dt, float zScale) {
        /**
         *数据结构
         * int startX;//0-4
         * int startY;//4-8
         * int endX;//8-12
         * int endY;//12-16
         * int dx;//16-20
         * int dy;//20-24
         */
        encodeBounds(pb, dt, zScale);
    }

    /**
     * 0xffffffff is the marker for stroke-only. Every other value means fill and stroke.
     */
    private static Paint.Style styleFromCode(int fillColor) {
        switch (fillColor) {
            case 0xffffffff:
                return Paint.Style.STROKE;
        }
        return Paint.Style.FILL_AND_STROKE;
    }

    /**
     * This is the inverse of styleFromCode: STROKE is written as 0xffffffff, and a filled style
     * writes its converted color. For any other style the color passes through unchanged.
     */
    private static int encodeFillColor(Paint.Style style, int color) {
        switch (style) {
            case STROKE:
                color = 0xffffffff;
                break;
            case FILL:
            case FILL_AND_STROKE:
                color = colorJavaToC(color);
                break;
            default:
                break;
        }
        return color;
    }


    private static int packPoint(float x, float y) {
        return KeyPacker.packShorts((int) x, (int) y);
    }

}
