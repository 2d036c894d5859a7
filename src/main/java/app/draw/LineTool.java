/*
 * Draws a straight segment from the start to the end point, with both shifted by the render offset
 * and multiplied by scale. setEndXY is not overridden, so the point list holds only the start and
 * the end. Moving the line goes through the base fixPath, which sets both ends again.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

public class LineTool extends DrawTool {

    public LineTool(int moveID) {
        super(moveID);
        // 3 is the code that DrawToolFactory maps to this class.
        mDrawingTool = 3;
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
        canvas.drawLine(getStartX() * scale, getStartY() * scale, getEndX() * scale, getEndY() * scale, mPaint);
    }

    @Override
    public int getDrawingToolType() {
        return DRAW_TOOL_LINE;
    }
}
