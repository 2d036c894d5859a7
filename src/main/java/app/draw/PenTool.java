/*
 * Draws a freehand stroke by turning the point list into one path, with the render offset and
 * scale applied, using a stroke paint with round caps. fixPath moves every point in place rather
 * than only the start and end.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

public class PenTool extends DrawTool {

    public PenTool(int moveID) {
        super(moveID);
        // Holds 2, the code that DrawToolFactory maps to PenTool, while getDrawingToolType reports
        // DRAW_TOOL_PEN.
        mDrawingTool = DRAW_TOOL_LINE;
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
        DrawPath drawingPath = getDrawingPath(scale);
        if (drawingPath == null) return;
        canvas.drawPath(drawingPath, mPaint);
    }

    @Override
    public void fixPath(float deltaX, float deltaY) {
        // The points change in place, so draw picks up the move when it next rebuilds the path.
        fixListPoint(deltaX, deltaY);
    }

    @Override
    public int getDrawingToolType() {
        return DRAW_TOOL_PEN;
    }

}
