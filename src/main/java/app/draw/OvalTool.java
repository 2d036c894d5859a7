/*
 * Draws an ellipse inscribed in the box spanned by the start and end points. When the style asks
 * for fill, it fills the ellipse first and strokes it on top. One RectF is reused for every draw.
 * setEndXY also records four type 1 points mirrored about the start, which draw does not read.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;

public class OvalTool extends DrawTool {

    /**
     * One RectF is reused by every draw call. RectF is not Serializable, so a restored tool makes its own.
     */
    private transient RectF mOvalRect = new RectF();

    public OvalTool(int moveID) {
        super(moveID);
        mDrawingTool = 12;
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
        // Start (0,0), end (20,10) and scale 2 give a 40 by 20 box, with the oval touching all
        // four sides.
        mOvalRect.set(getStartX() * scale, getStartY() * scale, getEndX() * scale, getEndY() * scale);
        Paint.Style paintStyle = mPaint.getStyle();
        switch (paintStyle) {
            case STROKE:
                canvas.drawOval(mOvalRect, mPaint);
                break;
            case FILL:
            case FILL_AND_STROKE:
                int strokeColor = mPaint.getColor();
                // The fill pass uses the fill colour and the outline uses the stroke colour. Style
                // and colour are then restored, so the paint is left as buildPaint set it.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mPaint.getFillColor());
                canvas.drawOval(mOvalRect, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(strokeColor);
                canvas.drawOval(mOvalRect, mPaint);
                mPaint.setStyle(paintStyle);
                break;
        }
    }

    @Override
    public DrawTool setEndXY(float endX, float endY) {
        float firstPointX = getStartXValue();
        float firstPointY = getStartYValue();
        addPoint(1, endX, endY);
        // Reflects endX across the start: start (4,4) and end (10,6) give (10,6), (-2,6), (-2,2)
        // and (4,2).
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

    /**
     * Deserialization does not run field initialisers for this class, so without this method
     * mOvalRect would be null when draw runs.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mOvalRect = new RectF();
    }
}
