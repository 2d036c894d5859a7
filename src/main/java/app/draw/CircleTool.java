/*
 * Draws a circle centred on the start point, with a radius that reaches the end point, and draws
 * an optional fill under the outline. setEndXY also records four type 1 points around the start in
 * the shared point list. draw reads only the start and end coordinates plus the render offset.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

public class CircleTool extends DrawTool {

    public CircleTool(int moveID) {
        super(moveID);
        // 13 is the code that DrawToolFactory maps to this class.
        mDrawingTool = 13;
    }

    @Override
    public DrawTool buildPaint(float strokeWidth, int alpha, int strokeColor, int fillColor, float fontSize, Paint.Style style, PorterDuffXfermode modeClear) {
        DrawPaint paint = new DrawPaint(mDrawingTool, 0);
        paint.setColor(strokeColor);
        paint.setFillColor(fillColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setXfermode(null);
        paint.setStyle(style);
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
        double dX = Math.abs(getStartX() * scale - getEndX() * scale);
        double dY = Math.abs(getStartY() * scale - getEndY() * scale);
        // This is the Euclidean distance in scaled units: start (10,10), end (13,14) and scale 2
        // give dX 6, dY 8 and radius 10.
        double radius = Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));
        Paint.Style paintStyle = mPaint.getStyle();
        switch (paintStyle) {
            case STROKE:
                canvas.drawCircle(getStartX() * scale, getStartY() * scale, (float) radius, mPaint);
                break;
            case FILL:
            case FILL_AND_STROKE:
                int strokeColor = mPaint.getColor();
                // The fill pass uses the fill colour, then the outline is stroked in the stroke
                // colour on top. Colour and style are both put back so the next draw sees the
                // paint as built.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mPaint.getFillColor());
                canvas.drawCircle(getStartX() * scale, getStartY() * scale, (float) radius, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(strokeColor);
                canvas.drawCircle(getStartX() * scale, getStartY() * scale, (float) radius, mPaint);
                mPaint.setStyle(paintStyle);
                break;
        }
    }

    @Override
    public DrawTool setEndXY(float endX, float endY) {
        float firstPointX = getStartXValue();
        float firstPointY = getStartYValue();
        addPoint(1, endX, endY);
        // Mirrors endX across the start: start (10,10) and end (14,12) yield the points (14,12),
        // (6,12), (6,8) and (10,8).
        float secondPointX = firstPointX - endX + firstPointX;
        addPoint(1, secondPointX, endY);
        float thirdPointX = secondPointX;
        float thirdPointY = firstPointY + (firstPointY - endY);
        addPoint(1, thirdPointX, thirdPointY);
        float fourthPointX = firstPointX;
        float fourthPointY = thirdPointY;
        addPoint(1, fourthPointX, fourthPointY);
        return super.setEndXY(endX, endY);
    }

    @Override
    public int getDrawingToolType() {
        return DRAW_TOOL_ELLIPSE;
    }

}
