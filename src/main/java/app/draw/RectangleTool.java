/*
 * Draws an axis-aligned rectangle between the start and end points. When the style includes fill,
 * it fills the rectangle first and outlines it on top. setEndXY also writes the four corners into
 * the point list ahead of the end point.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

public class RectangleTool extends DrawTool {

    public RectangleTool(int moveID) {
        super(moveID);
        // 8 is the code that DrawToolFactory maps to this class.
        mDrawingTool = 8;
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
        Paint.Style paintStyle = mPaint.getStyle();
        switch (paintStyle) {
            case STROKE:
                canvas.drawRect(getStartX() * scale, getStartY() * scale, getEndX() * scale, getEndY() * scale, mPaint);
                break;
            case FILL:
            case FILL_AND_STROKE:
                // The interior uses the fill colour and the outline drawn over it uses the stroke
                // colour. Style and colour are put back afterwards.
                int strokeColor = mPaint.getColor();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mPaint.getFillColor());
                canvas.drawRect(getStartX() * scale, getStartY() * scale, getEndX() * scale, getEndY() * scale, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(strokeColor);
                canvas.drawRect(getStartX() * scale, getStartY() * scale, getEndX() * scale, getEndY() * scale, mPaint);
                mPaint.setStyle(paintStyle);
                break;
        }
    }

    @Override
    public DrawTool setEndXY(float endX, float endY) {
        float firstPointX = getStartXValue();
        float firstPointY = getStartYValue();
        // Start (0,0) and end (5,3) add (0,3), (5,3), (5,0) and (0,0). Type 1 points accumulate,
        // so each call appends four more, including the call fixLine makes when the shape is
        // moved.
        addPoint(1, firstPointX, endY);
        addPoint(1, endX, endY);
        addPoint(1, endX, firstPointY);
        addPoint(1, firstPointX, firstPointY);
        return super.setEndXY(endX, endY);
    }

    @Override
    public int getDrawingToolType() {
        return DRAW_TOOL_RECTANGLE;
    }

}
