/*
 * Lays out a text string with StaticLayout inside the width between the start and end x, and draws
 * it with its top-left corner at the start. Two paints are kept. mPaint is serialized and holds
 * the base text size. The transient mTextPaint does the drawing and gets that size multiplied by
 * scale on every draw. Nothing is drawn until buildPaint has run and the content is non-empty.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;

public class TextTool extends DrawTool {

    private String mContent = "";
    /**
     * TextPaint is not Serializable; a restored tool copies it from mPaint, which buildPaint sets alike.
     */
    private transient TextPaint mTextPaint = null;

    public TextTool(int moveID) {
        super(moveID);
        mDrawingTool = 18;
    }

    @Override
    public DrawTool buildPaint(float strokeWidth, int alpha, int strokeColor, int fillColor, float fontSize, Paint.Style style, PorterDuffXfermode modeClear) {
        DrawPaint paint = new DrawPaint(mDrawingTool, 0);
        paint.setColor(strokeColor);
        paint.setFillColor(fillColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(fontSize);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        mTextPaint = new TextPaint();
        // The text colour is the stroke colour; the fill colour stays on mPaint only.
        mTextPaint.setColor(strokeColor);
        mTextPaint.setStrokeWidth(strokeWidth);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mPaint = paint;
        return this;
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        if (canvas == null) return;
        if (mPaint == null) return;
        if (mTextPaint == null) return;
        if (TextUtils.isEmpty(mContent)) return;
        mTextPaint.setTextSize(mPaint.getTextSize() * scale);
        // The width is end x minus start x, times scale: 100 to 300 at scale 1.5 gives 300 pixels.
        // A spacing multiplier of 0.85 packs the lines tighter than normal.
        StaticLayout staticLayout = new StaticLayout(mContent, mTextPaint, (int) ((getEndX() - getStartX()) * scale), Layout.Alignment.ALIGN_NORMAL, 0.85F, 0F, true);
        canvas.save();
        canvas.translate(getStartX() * scale, getStartY() * scale);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    @Override
    public DrawTool setEndXY(float endX, float endY) {
        float firstPointX = getStartXValue();
        float firstPointY = getStartYValue();
        // Adds the same four corners as a rectangle, as type 1 points placed before the end.
        addPoint(1, firstPointX, endY);
        addPoint(1, endX, endY);
        addPoint(1, endX, firstPointY);
        addPoint(1, firstPointX, firstPointY);
        return super.setEndXY(endX, endY);
    }

    @Override
    public int getDrawingToolType() {
        return DRAW_TOOL_TEXT;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Copies every setting of mPaint, including its text size, which draw overwrites anyway.
        if (mPaint != null) mTextPaint = new TextPaint(mPaint);
    }
}
