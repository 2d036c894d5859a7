/*
 * A transparent FrameLayout that hosts a DrawBoard for drawing marks over other content. Touch
 * events go straight to the board, which reports back through DrawingListener; this view redraws
 * on onInvalidate and forwards start, end, clear and undo events to an optional
 * OnDrawViewListener. Getters and setters pass through to the board, with setters returning this
 * for chaining. The drawing history and paint settings are saved to and restored from a Bundle
 * across instance-state changes.
 */
package com.wh2007.welvotia.mark;

import app.draw.DrawBoard;
import app.draw.DrawPaint;
import app.draw.DrawTool;
import app.draw.DrawingListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/**
 * @Description 画板交互类
 *
 */
public class MarkView extends FrameLayout implements DrawingListener {
    /**
     * Holds the drawing history and current paint settings; each constructor creates it before
     * initVars uses it.
     */
    private DrawBoard mMarkCore;

    //画层回调
    private OnDrawViewListener mOnDrawViewListener;

    public MarkView(Context context) {
        super(context);

        mMarkCore = new DrawBoard(false);
        initVars();
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMarkCore = new DrawBoard(false);
        initVars();
    }

    public MarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mMarkCore = new DrawBoard(false);
        initVars();
    }

    /**
     * Called from each constructor once mMarkCore exists.
     */
    private void initVars() {
        mMarkCore.setListener(this);
        // Touch events reach the board directly and drive its listener callbacks below.
        setOnTouchListener(mMarkCore);

        // Transparent so the content beneath the marks stays visible.
        setBackgroundColor(Color.TRANSPARENT);
    }



    //标注历史相关属性参数 -------------------

    /**
     * 添加步骤
     */
    public void addListDrawMove(final DrawTool bean) {
        mMarkCore.addDrawing(bean);
    }

    /**
     * 获取当前绘图的所有参数
     */
    public DrawPaint getCurrentPaintParams() {
        return mMarkCore.createPaint();
    }

    /**
     * @return 绘图颜色
     */
    public int getDrawColor() {
        return mMarkCore.getColor();
    }

    /**
     * @return 获取绘图是否可用
     */
    public boolean getDrawSwitch() {
        return mMarkCore.isEnabled();
    }

    /**
     * @return 画笔宽度
     */
    public int getDrawWidth() {
        return mMarkCore.getStrokeWidth();
    }

    /**
     * @return 当前绘图方式
     */
    public int getDrawingMode() {
        return mMarkCore.getDrawMode();
    }

    /**
     * @return 当前绘制的形状
     */
    public int getDrawingTool() {
        return mMarkCore.getShapeType();
    }

    /**
     * 获取标注历史集合
     */
    public List<DrawTool> getListDrawMove() {
        return mMarkCore.getDrawings();
    }

    /**
     * 标注是否为空
     */
    public boolean isDrawViewEmpty() {
        return mMarkCore.isEmpty();
    }

    /**
     * 标注历史清空回调
     */
    @Override
    public void onClearDrawing() {
        if (mOnDrawViewListener != null) {
            mOnDrawViewListener.onClearDrawing();
        }
    }

    /**
     * 画图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the view has been laid out with a nonzero size.
        if (getWidth() == 0 || getHeight() == 0)
            return;

        mMarkCore.draw(canvas);

        // Fires on every draw pass while the history is non-empty, not once per stroke.
        if (mOnDrawViewListener != null
                && !mMarkCore.isEmpty()) {
            mOnDrawViewListener.onAllMovesPainted();
        }

        // Clip bounds are handed to the board after the marks are painted and before the
        // FrameLayout draws.
        mMarkCore.updateClipBounds(canvas);
        super.onDraw(canvas);
    }

    /**
     * 标注完整步骤回调
     */
    @Override
    public void onEndDrawing(DrawTool path) {
        if (mOnDrawViewListener != null) {
            mOnDrawViewListener.onEndDrawing(path);
        }
    }

    /**
     * 重绘画面
     */
    @Override
    public void onInvalidate() {
        // Board changes arrive here and schedule a fresh onDraw.
        invalidate();
    }

    /**
     * 回退步骤回调
     */
    @Override
    public void onRemoveHistory(DrawTool path) {
        if (mOnDrawViewListener != null) {
            mOnDrawViewListener.onRemoveHistory(path);
        }
    }

    /**
     * 恢复状态
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle built by onSaveInstanceState is unpacked; any other state passes straight
        // to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("superState");
            // Keys must match onSaveInstanceState: a size count, then one serialized DrawTool per
            // index.
            int historySize = bundle.getInt("drawMoveHistorySize");

            for (int i = 0; i < historySize; i++) {
                // Restored strokes are appended after whatever drawings the board already holds.
                mMarkCore.drawings.add((DrawTool) bundle.getSerializable("mListMarkMove" + i));
            }

            mMarkCore.drawMode = (Integer) bundle.getSerializable("mDrawingMode");
            mMarkCore.shapeType = (Integer) bundle.getSerializable("mDrawingTool");
            mMarkCore.color = bundle.getInt("mDrawColor");
            mMarkCore.strokeWidth = bundle.getInt("mDrawWidth");
            mMarkCore.alpha = bundle.getInt("mDrawAlpha");
            mMarkCore.paintStyle = (Paint.Style) bundle.getSerializable("mPaintStyle");
            // The nested superclass state replaces the Bundle so FrameLayout restores its own
            // part.
            state = superState;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * 保存状态
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested so onRestoreInstanceState can hand it back.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("drawMoveHistorySize", mMarkCore.drawings.size());
        for (int i = 0; i < mMarkCore.drawings.size(); i++) {
            bundle.putSerializable("mListMarkMove" + i, mMarkCore.drawings.get(i));
        }

        // Mode and tool are stored boxed and read back with casts to Integer.
        bundle.putSerializable("mDrawingMode", mMarkCore.drawMode);
        bundle.putSerializable("mDrawingTool", mMarkCore.shapeType);
        bundle.putInt("mDrawColor", mMarkCore.color);
        bundle.putInt("mDrawWidth", mMarkCore.strokeWidth);
        bundle.putInt("mDrawAlpha", mMarkCore.alpha);
        bundle.putSerializable("mPaintStyle", mMarkCore.paintStyle);

        return bundle;
    }

    /**
     * 开始绘制回调
     */
    @Override
    public void onStartDrawing() {
        if (mOnDrawViewListener != null) {
            mOnDrawViewListener.onStartDrawing();
        }
    }

    /**
     * 删除其中一步数据
     *
     * @param baseMarkID pixelID
     * @param userID     userID
     */
    public void removeDrawMove(long baseMarkID, long userID) {
        // The board takes the user ID first and the mark ID second, the reverse of this method's
        // parameter order.
        mMarkCore.removeDrawing(userID, baseMarkID);
    }

    /**
     * 清空画板
     */
    public boolean restartDrawing() {
        // Returns the board's result from clearing its history.
        return mMarkCore.clear();
    }

    /**
     * 设置画笔颜色
     */
    public MarkView setDrawColor(int color) {
        mMarkCore.setColor(color);

        // Returns this so setter calls can be chained.
        return this;
    }

    /**
     * 设置绘图是否可用
     *
     * @param enabled boolean
     */
    public void setDrawSwitch(boolean enabled) {
        mMarkCore.setEnabled(enabled);
    }

    /**
     * 设置画笔宽度
     */
    public MarkView setDrawWidth(int strokeWidth) {
        mMarkCore.setStrokeWidth(strokeWidth);

        return this;
    }

    /**
     * 设置绘图模式
     */
    public MarkView setDrawingMode(int drawMode) {
        mMarkCore.setDrawMode(drawMode);

        return this;
    }

    /**
     * 设置绘图工具
     */
    public MarkView setDrawingTool(int drawingTool) {
        mMarkCore.setShapeType(drawingTool);

        return this;
    }

    /**
     * 设置标注历史
     */
    public void setListDrawMove(List<DrawTool> bean) {
        // Hands the given list to the board as its history.
        mMarkCore.setDrawings(bean);
    }

    /**
     * 设置画图回调
     */
    public void setOnDrawViewListener(OnDrawViewListener lis) {
        // Pass null to stop callbacks; every forwarding method checks for null first.
        mOnDrawViewListener = lis;
    }

    //画图回调 --------------------------------------

    public interface OnDrawViewListener {
        void onStartDrawing();

        void onEndDrawing(final DrawTool bean);

        void onClearDrawing();

        void onRemoveHistory(final DrawTool bean);

        /**
         * Called after each draw pass that painted at least one mark.
         */
        void onAllMovesPainted();
    }
}
