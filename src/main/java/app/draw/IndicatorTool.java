/*
 * Draws a fixed marker at the start point. It uses a shared bitmap when a resource ID has been
 * set, and otherwise a short horizontal line ending in an arrowhead. setBitmapResource is static,
 * so one call changes every indicator. The end point is not used, and instances are marked not
 * deletable.
 */
package app.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

import app.core.SdkContext;

public class IndicatorTool extends DrawTool {

    /**
     * -1 means no bitmap. The field is volatile, so a value set on one thread is seen by the
     * drawing threads.
     */
    private static volatile int bitmapResId = -1;
    /**
     * Unscaled distance from the start to the bitmap's right edge.
     */
    private float dstX = 78;

    public IndicatorTool(int moveID) {
        super(moveID);
        mDrawingTool = 4;
        mDeleteAble = false;
    }

    private float getDstX() {
        return dstX;
    }

    public static void setBitmapResource(int resId) {
        bitmapResId = resId;
    }

    @Override
    public DrawTool buildPaint(float strokeWidth, int alpha, int strokeColor, int fillColor, float fontSize, Paint.Style style, PorterDuffXfermode modeClear) {
        DrawPaint paint = new DrawPaint(mDrawingTool, 0);
        paint.setColor(strokeColor);
        paint.setFillColor(fillColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        mPaint = paint;
        return this;
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        if (canvas == null) return;
        if (mPaint == null) return;
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            canvas.drawLine(getStartX() * scale, getStartY() * scale, getStartX() * scale + 75, getStartY() * scale, mPaint);
            // The line is horizontal, so atan2(0, 75) is 0; the arrow angle becomes -90 and is
            // then raised to 270.
            double angle = Math.atan2(getStartY() * scale - getStartY() * scale, getStartX() * scale + 75 - getStartX() * scale);
            float arrowAngle = (float) Math.toDegrees(angle) - 90;
            // A stroke width of 4 gives a base half-width of 12 and a tip 34 from the line's end.
            float arrowLength = mPaint.getStrokeWidth() + 8;
            float arrowWidth = mPaint.getStrokeWidth() + 30;
            if (arrowAngle < 0) {
                arrowAngle += 360;
            }
            canvas.save();
            canvas.translate(getStartX() * scale + 75, getStartY() * scale);
            // Rotating 270 degrees turns the local (0, arrowWidth) tip so it points right, along
            // the line.
            canvas.rotate(arrowAngle);
            canvas.drawLine(0, 0, arrowLength, 0, mPaint);
            canvas.drawLine(arrowLength, 0, 0, arrowWidth, mPaint);
            canvas.drawLine(0, arrowWidth, -arrowLength, 0, mPaint);
            canvas.drawLine(-arrowLength, 0, 0, 0, mPaint);
            canvas.restore();
        } else {
            float dstLeft = (getStartX() + getDstX()) * scale - bitmap.getWidth();
            // A bitmap 64 pixels high sits 20 pixels above the start, with its right edge dstX *
            // scale to the right of the start.
            float dstTop = getStartY() * scale - bitmap.getHeight() / 3.2F;
            canvas.drawBitmap(bitmap, dstLeft, dstTop, mPaint);
        }
    }

    public Bitmap getBitmap() {
        if (bitmapResId == -1) return null;
        return SdkContext.loadBitmap(bitmapResId);
    }

    public void setDstX(float dstX) {
        this.dstX = dstX;
    }

    @Override
    public int getDrawingToolType() {
        return DRAW_TOOL_INDICATOR;
    }

}
