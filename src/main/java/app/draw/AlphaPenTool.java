/*
 * Builds and draws a freehand stroke whose opacity combines the stroke colour's own alpha with a
 * requested alpha, and renders the shared point list as one path. buildPaint must run before draw
 * or setAlpha have any effect. When the stroke is moved, fixPath shifts every stored point.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

public class AlphaPenTool extends DrawTool {

    private int mAlpha = 255;

    public AlphaPenTool(int moveID) {
        super(moveID);
        mDrawingTool = DRAW_TOOL_PEN;
    }

    @Override
    public DrawTool buildPaint(float strokeWidth, int alpha, int strokeColor, int fillColor, float fontSize, Paint.Style style, PorterDuffXfermode modeClear) {
        DrawPaint paint = new DrawPaint(mDrawingTool, 0);
        paint.setColor(strokeColor);
        // The stroke colour's own alpha (a received highlight's 136) and the asked alpha both apply
        paint.setAlpha(Color.alpha(strokeColor) * alpha / 255);
        paint.setFillColor(fillColor);
        paint.setStrokeWidth(strokeWidth);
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
        fixListPoint(deltaX, deltaY);
    }

    public int getAlpha() {
        // Reports fully opaque when no paint has been built yet.
        if (mPaint == null) {
            return 255;
        }
        return mPaint.getAlpha();
    }

    public void setAlpha(int alpha) {
        if (mPaint == null) return;
        mPaint.setAlpha(alpha);
    }

    @Override
    public int getDrawingToolType() {
        return DRAW_TOOL_PEN;
    }

}
