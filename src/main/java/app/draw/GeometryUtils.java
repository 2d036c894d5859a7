/*
 * Plane geometry on PointInfo coordinates, used by the eraser, plus conversions between two packed
 * RGB byte orders. The segment test uses a bounding-box check followed by cross-product straddle
 * tests, and the point test checks exact collinearity and then the box.
 */
package app.draw;

/**
 * 几何处理的一些方法
 */
public class GeometryUtils {
    /**
     * 通过叉积判断两条线是否相交
     */
    public static boolean isIntersect(PointInfo ps1, PointInfo pe1,
                                      PointInfo ps2, PointInfo pe2) {
        // 快速排斥，以两条线为对角线的矩形必有交集，否则不相交
        // 第一条线x最小值 <= 第二条线x最大值
        boolean bValid = Math.min(ps1.getX(), pe1.getX()) <= Math.max(ps2.getX(),
                pe2.getX());
        // 第二条线y最小值 <= 第一条线y最大值
        bValid = bValid && Math.min(ps2.getY(), pe2.getY()) <= Math.max(ps1.getY(), pe1.getY());
        // 第二条线x最小值 <= 第一条线x最大值
        bValid = bValid && Math.min(ps2.getX(), pe2.getX()) <= Math.max(ps1.getX(), pe1.getX());
        // 第一条线y最小值 <= 第二条线y最大值
        bValid = bValid && Math.min(ps1.getY(), pe1.getY()) <= Math.max(ps2.getY(), pe2.getY());

        // 叉积判断, 跨立实验
        bValid = bValid && !(((ps2.getY() - ps1.getY()) * (pe1.getX() - ps1.getX()) - (ps2.getX() - ps1.getX()) * (pe1.getY() - ps1.getY())) * ((pe2.getY() - ps1.getY()) * (pe1.getX() - ps1.getX()) - (pe2.getX() - ps1.getX()) * (pe1.getY() - ps1.getY())) > 0);
        // Each straddle test rejects only when the other segment's endpoints lie strictly on the
        // same side, so touching or collinear overlapping segments count as crossing; for example,
        // (0,0)-(2,2) against (0,2)-(2,0) gives cross products 4 and -4, whose product is not
        // positive, so they cross.
        bValid = bValid && !(((ps1.getY() - ps2.getY()) * (pe2.getX() - ps2.getX()) - (ps1.getX() - ps2.getX()) * (pe2.getY() - ps2.getY())) * ((pe1.getY() - ps2.getY()) * (pe2.getX() - ps2.getX()) - (pe1.getX() - ps2.getX()) * (pe2.getY() - ps2.getY())) > 0);
        return bValid;

    }

    /**
     * 点在线段之间判定
     */
    public static boolean isIntersect(PointInfo pts, PointInfo pte, PointInfo k) {
        float x1 = pts.getX();
        float y1 = pts.getY();
        float x2 = pte.getX();
        float y2 = pte.getY();
        float x3 = k.getX();
        float y3 = k.getY();
        // Uses exact float equality of the cross products, so a point that is off the line only
        // through rounding is not on it.
        if ((x3 - x1) * (y2 - y1) != (x2 - x1) * (y3 - y1)) return false;
        if ((Math.min(x1, x2) <= x3 && x3 <= Math.max(x1, x2))
                && (Math.min(y1, y2) <= y3 && y3 <= Math.max(y1, y2)))
            return true;
        return false;
    }

    /**
     * SDK Color => System Color
     * 参见 colorJavaToC
     */
    public static int colorCToJava(int alpha, int color) {
        // Puts alpha in the top byte and swaps the low and high bytes of the 24-bit color, keeping
        // the middle byte; for example, alpha 255 and 0x112233 give 0xFF332211, while a color of
        // -1 gives 0.
        return -1 == color ? 0 : alpha << 24 | (color & 0xff) << 16 | ((color & 0x00ff00) >> 8) << 8 | (color & 0xff0000) >> 16;
    }

    /**
     * System Color => SDK Color
     */
    public static int colorJavaToC(int color) {
        // Does the same byte swap without alpha, so the top byte of the result is always 0.
        return (color & 0xff0000) >> 16 | ((color & 0xff) << 16) | ((color & 0x00ff00) >> 8) << 8;
    }
}
