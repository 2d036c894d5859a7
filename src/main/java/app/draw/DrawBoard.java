/*
 * Turns single-finger touches into DrawTool shapes kept in an ordered list, erases shapes whose
 * points cross an eraser path, and paints the list onto a Canvas. onTouch creates a tool on
 * ACTION_DOWN, extends the last list entry on ACTION_MOVE, and finishes or discards it on
 * ACTION_UP or ACTION_CANCEL. updateClipBounds and draw supply the clip offset and the scale used
 * to map touch coordinates into drawing coordinates. Shapes added from outside through addDrawing
 * wait in pendingDrawings while a stroke is in progress and are appended when it ends. A
 * DrawingListener, if set, is asked to redraw and is told about start, end, clear and removal.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 画图板
 */
public class DrawBoard implements View.OnTouchListener {
    /**
     * Blend mode handed through buildPaint to every tool that onTouch creates.
     */
    public PorterDuffXfermode xfermode;
    public int shapeType;// 当前画笔类型
    public int drawMode;//0,着色模式；2，橡皮擦
    public List<PointInfo> points;//用作橡皮擦情况下记录路径点
    public int color;//画笔颜色
    public int fillColor;//填充颜色
    public int pointSize;//文字大小
    public int strokeWidth;//刷子宽度
    public int alpha;
    // 用作记录开始点的触摸事件
    // -1,无触摸未执行,0,ACTION_DOWN 执行,2,ACTION_MOVE 执行
    public int touchState = -1;
    /**
     * Set by draw and setScale; touch coordinates are divided by it to get drawing coordinates.
     */
    public float scale = 1;//缩放比例
    public boolean enabled = true;//是否允许用户操作
    public boolean filled;//是否填充图形
    public boolean drawing = false; // 正在绘制时, 其它同步的画笔暂存
    // 快速模式, 决定画图的创建方式
    public boolean fastMode = false;
    public Paint.Style paintStyle;//绘画风格，填充，线条
    public List<DrawTool> drawings = new ArrayList<DrawTool>();//绘画列表(所有)
    /**
     * Filled by addDrawing while drawing is true, and merged into drawings on ACTION_UP or
     * ACTION_CANCEL or emptied by clear.
     */
    public List<DrawTool> pendingDrawings = new ArrayList<>();//绘画列表（暂存）
    /**
     * Visible canvas area from updateClipBounds; its left and top offset every touch coordinate.
     */
    public Rect clipRect = new Rect();
    /**
     * Paint for the rectangle drawAll paints before the shapes.
     */
    public DrawPaint paint;
    private DrawingListener listener;

    /**
     * @param fast 参见 fastMode 成员说明
     */
    public DrawBoard(boolean fast) {
        new RectF();
        // New boards draw strokes of shape type 2 in drawMode 0, and the background paint is fully
        // transparent.
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        this.color = Color.RED;
        this.fillColor = Color.TRANSPARENT;
        this.pointSize = 22;
        this.strokeWidth = 5;
        this.alpha = 255;
        this.paintStyle = Paint.Style.STROKE;
        paint = new DrawPaint(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        this.shapeType = 2;
        this.drawMode = 0;
        fastMode = fast;
    }

    /**
     * Creates the eraser path list lazily; addPoint assumes the list exists, so this must run on
     * ACTION_DOWN before any point is added.
     */
    private void clearPoints() {
        if (points == null) {
            points = new LinkedList<>();
        }
        points.clear();
    }

    /**
     * Copies pen settings from another board through its getters, leaving this board's shapes,
     * listener, filled flag and fastMode untouched; a null source is ignored.
     */
    public void copySettings(DrawBoard newone) {
        if (newone == null) return;
        setColor(newone.getColor());
        setFillColor(newone.getFillColor());
        pointSize = newone.getPointSize();
        setStrokeWidth(newone.getStrokeWidth());
        alpha = newone.getAlpha();
        paintStyle = newone.getPaintStyle();
        setShapeType(newone.getShapeType());
        setDrawMode(newone.getDrawMode());
        setEnabled(newone.isEnabled());
    }

    /**
     * 更新画板的可视区域
     */
    public void updateClipBounds(Canvas canvas) {
        if (canvas == null) return;
        if (clipRect == null) {
            clipRect = new Rect();
        }
        // getClipBounds fills clipRect in place, and onTouch adds its left and top to every touch
        // coordinate.
        canvas.getClipBounds(clipRect);
    }

    public DrawBoard setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public DrawBoard setDrawMode(int drawMode) {
        this.drawMode = drawMode;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getDrawMode() {
        return drawMode;
    }

    public int getShapeType() {
        return shapeType;
    }

    public List<DrawTool> getDrawings() {
        return this.drawings;
    }

    /**
     * Shallow copy: a new list holding the same DrawTool objects, so the caller can iterate it
     * while this board changes its own list.
     */
    public ArrayList<DrawTool> getDrawingsCopy() {
        return new ArrayList<DrawTool>(drawings);
    }

    public Paint.Style getPaintStyle() {
        return paintStyle;
    }

    public int getPointSize() {
        return pointSize;
    }

    public boolean isEmpty() {
        return drawings == null || drawings.size() == 0;
    }

    /**
     * Empties both the committed and the pending list and returns true; it returns false only when
     * drawings has been set to null, and then only a redraw is requested.
     */
    public boolean clear() {
        if (drawings != null) {
            drawings.clear();
            pendingDrawings.clear();
            if (listener != null) listener.onInvalidate();
            if (listener != null) {
                listener.onClearDrawing();
            }
            return true;
        }
        if (listener != null) listener.onInvalidate();
        return false;
    }

    // 触屏事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) return false;
        // 线条起始点
        float x = event.getX() + clipRect.left;
        float y = event.getY() + clipRect.top;
        if (event.getPointerCount() == 1) {//单点触摸
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:// 触摸开始
                    touchState = 0;
                    drawing = true; // 正在画
                    if (this.drawMode != 2) {
                        // 创建新画图
                        if (listener != null) listener.onStartDrawing();

                        // 画图创建
                        final DrawTool tool = fastMode ?
                                DrawToolFactory.createWithRandomId(shapeType) : DrawToolFactory.createWithNextId(shapeType);

                        // 设置画图信息
                        if (tool != null) {
                            // The fill color reaches the tool only while filled is true; start and
                            // end both begin at the touch point.
                            drawings.add(tool.buildPaint(this.strokeWidth, alpha, color, filled ? fillColor : Color.TRANSPARENT, pointSize, paintStyle, xfermode).setStartXY(x / scale, y / scale).setEndXY(x / scale, y / scale));
                        }
                    } else {
                        // Eraser mode records a path instead of creating a tool; the first point
                        // carries action 0 and later ones carry 1.
                        clearPoints();
                        addPoint(0, x, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // MOVE is ignored unless a DOWN (state 0) or an earlier MOVE (state 2) started
                    // this gesture, so after a multi-touch reset no further moves are handled.
                    if (touchState != 0 && touchState != 2) break;
                    touchState = 2;
                    if (this.drawMode == 2) {
                        for (int i = 0; i < event.getHistorySize(); i++) {
                            addPoint(1, event.getHistoricalX(i) + clipRect.left, event.getHistoricalY(i) + clipRect.top);
                        }
                        addPoint(1, x, y);
                    } else {
                        //已经进行判定是否有Down事件，响应处理
                        int numDrawings = drawings.size() - 1;
                        if (drawings.size() > 0) {
                            // Historical samples batched into this event are appended too, so fast
                            // moves keep every point. For other shape types with drawMode not 0,
                            // only the end point changes.
                            if ((shapeType == 2) || (shapeType == 1) || (drawMode == 0)) {
                                //获取触摸屏实时位置，将记录点保存
                                for (int i = 0; i < event.getHistorySize(); i++) {
                                    float historicalX = event.getHistoricalX(i) + clipRect.left;
                                    float historicalY = event.getHistoricalY(i) + clipRect.top;
                                    drawings.get(numDrawings).addPoint(1, historicalX / scale, historicalY / scale);
                                }
                                drawings.get(numDrawings).addPoint(1, x / scale, y / scale);
                            }

                            //将结束坐标存入画图
                            drawings.get(numDrawings).setEndXY(x / scale, y / scale);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:// 触摸结束
                    // A DOWN followed by an UP with no MOVE is a tap: the tool created on DOWN is
                    // removed, and in eraser mode nothing is erased.
                    if (touchState == 0) {// 点击事件
                        if (this.drawMode != 2) {
                            int numDrawings = drawings.size() - 1;
                            if (drawings.size() > 0) {
                                drawings.remove(numDrawings);
                            }
                        }
                    } else if (touchState == 2) {
                        touchState = -1;
                        // 橡皮擦模式(擦除与路径相交的画图)
                        if (this.drawMode == 2) {
                            for (int i = 0; i < event.getHistorySize(); i++) {
                                addPoint(1, event.getHistoricalX(i) + clipRect.left, event.getHistoricalY(i) + clipRect.top);
                            }
                            addPoint(1, x, y);
                            eraseIntersecting(points);
                        } else {
                            int numDrawings = drawings.size() - 1;
                            if (drawings.size() > 0) {
                                if ((shapeType == 2) || (shapeType == 1) || (drawMode == 0)) {
                                    for (int i = 0; i < event.getHistorySize(); i++) {
                                        float historicalX = event.getHistoricalX(i) + clipRect.left;
                                        float historicalY = event.getHistoricalY(i) + clipRect.top;
                                        drawings.get(numDrawings).addPoint(1, historicalX / scale, historicalY / scale);
                                    }
                                }
                                //将结束坐标存入画图
                                drawings.get(numDrawings).setEndXY(x / scale, y / scale);
                                // The listener receives the finished tool only after its end
                                // coordinates are set.
                                if (listener != null) listener.onEndDrawing(drawings.get(numDrawings));
                            }
                        }
                    }

                    // 重置信息和处理暂存的同步画笔
                    drawing = false;
                    // Shapes queued by addDrawing during the stroke are appended only now, after
                    // the user's stroke, which kept that stroke last while it was edited.
                    if (!pendingDrawings.isEmpty()) {
                        drawings.addAll(pendingDrawings);
                        pendingDrawings.clear();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // 取消时丢弃未完成的画图, 并处理暂存的同步画笔
                    if (drawing && touchState != -1 && this.drawMode != 2 && drawings.size() > 0) {
                        drawings.remove(drawings.size() - 1);
                    }
                    touchState = -1;
                    drawing = false;
                    if (!pendingDrawings.isEmpty()) {
                        drawings.addAll(pendingDrawings);
                        pendingDrawings.clear();
                    }
                    break;
                default:
                    // Other actions are left unhandled and trigger no redraw.
                    return false;
            }
        } else {//多点触摸
            // A second finger ends the gesture for MOVE and UP handling, and the shape already
            // begun stays in the list.
            touchState = -1;
        }
        if (listener != null) listener.onInvalidate();
        return true;
    }


    public int getFillColor() {
        return fillColor;
    }

    public int getColor() {
        return color;
    }

    public DrawBoard setShapeType(int shapeType) {
        this.shapeType = shapeType;
        return this;
    }

    /**
     * Stores the scale so that later touches are divided by the same factor the shapes are drawn
     * with. The first rectangle uses this.paint, which the constructor sets to transparent FILL.
     * Null entries are skipped, and shapes are drawn in list order.
     */
    private void drawAll(Canvas canvas, float scale) {
        this.scale = scale;
        // 设置背景透明
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), this.paint);
        if (drawings == null) drawings = new ArrayList<>();
        for (DrawTool drawing : this.drawings) {
            if (drawing == null) continue;
            drawing.draw(canvas, scale);
        }
    }

    public void draw(Canvas canvas) {
        drawAll(canvas, 1);
    }

    public void draw(Canvas canvas, float scale) {
        drawAll(canvas, scale);
    }

    /**
     * Stores a path point in drawing coordinates; once 100 points are held, further points are
     * dropped, so only the first 100 samples of a swipe can erase.
     */
    private void addPoint(int action, float x, float y) {
        // 限制坐标点个数
        if (points.size() >= 100) {
            return;
        }
        points.add(new PointInfo(action, x / scale, y / scale));
    }

    /**
     * Builds a new DrawPaint from the current settings, with round caps, dithering and
     * anti-aliasing.
     */
    public DrawPaint createPaint() {
        final DrawPaint paint = new DrawPaint(shapeType, drawMode);

        paint.setColor(color);
        paint.setFillColor(fillColor);//填充的颜色
        paint.setStyle(paintStyle);
        paint.setStrokeWidth(strokeWidth);//刷子的宽度
        paint.setAlpha(alpha);//透明度
        paint.setStrokeCap(Paint.Cap.ROUND);//笔触样式
        paint.setDither(true);//防抖动
        paint.setAntiAlias(true);//抗锯齿

        return paint;
    }


    /**
     * 擦除与路径相交的动作
     *
     * @param path
     */
    private void eraseIntersecting(List<PointInfo> path) {
        // Removed shapes are collected so that onRemoveHistory is reported only after the list
        // walk and a single redraw request.
        ArrayList<DrawTool> removedDrawings = new ArrayList<DrawTool>();
        Iterator<DrawTool> it = drawings.iterator();
        L1:
        while (it.hasNext()) {
            DrawTool item = it.next();
            if (item == null) {
                it.remove();
                continue;
            }
            if (!item.isDeleteAble()) {
                continue;
            }
            final LinkedList<PointInfo> pts = item.getListPoint();
            // Null shapes and shapes with no recorded points are dropped outright and are not
            // reported to onRemoveHistory.
            if (pts == null || pts.isEmpty()) {
                it.remove();
                continue;
            }
            // Consecutive point pairs of the shape are treated as segments and tested against
            // every consecutive pair of the eraser path. A shape with one point has no segment and
            // is never hit, and pairs whose two ends are the same object are skipped.
            PointInfo p1 = null;
            for (PointInfo p2 : pts) {
                if (p1 != null && p1 != p2) {
                    PointInfo p3 = null;
                    for (PointInfo p4 : path) {
                        if (p3 != null && p3 != p4) {
                            if (GeometryUtils.isIntersect(p1, p2, p3, p4)) {
                                removedDrawings.add(item);
                                it.remove();
                                // The first crossing removes the shape and moves the outer loop on
                                // to the next shape, so each shape is reported at most once.
                                continue L1;
                            }
                        }
                        p3 = p4;
                    }
                }
                p1 = p2;
            }
        }

        if (listener != null) {
            listener.onInvalidate();
        }

        if (!removedDrawings.isEmpty() && listener != null) {
            for (DrawTool drawing : removedDrawings) {
                listener.onRemoveHistory(drawing);
            }
        }
    }

    /**
     * Replaces the contents in place, so a list obtained from getDrawings stays the live list; a
     * null argument changes nothing.
     */
    public void setDrawings(List<DrawTool> drawings) {
        if (drawings == null) {
            return;
        }
        this.drawings.clear();
        this.drawings.addAll(drawings);
        if (listener != null) listener.onInvalidate();
    }

    public void addDrawing(DrawTool drawTool) {
        addDrawing(drawTool, true);
    }

    /**
     * With clearMoveID, an older shape with the same user ID and move ID is replaced; without it,
     * the first shape with the same move ID from any user is replaced. While the user is drawing,
     * the new shape waits in pendingDrawings.
     */
    public void addDrawing(DrawTool drawTool, boolean clearMoveID) {
        if (drawTool == null) {
            return;
        }
        if (clearMoveID) {
            // Passing false suppresses a redraw here, since the add below requests its own.
            removeDrawing(drawTool.getUserID(), drawTool.getMoveID(), false);
        } else {
            removeDrawingByMoveId(drawTool.getMoveID());
        }

        if (drawing) {
            pendingDrawings.add(drawTool);
        } else {
            drawings.add(drawTool);
            if (listener != null) listener.onInvalidate();
        }
    }

    /**
     * Removes at most the first match in each of the two lists, pruning null entries met before
     * it; no redraw is requested while a stroke is in progress.
     */
    public void removeDrawingByMoveId(long moveId) {
        Iterator<DrawTool> it = drawings.iterator();
        while (it.hasNext()) {
            DrawTool item = it.next();
            if (item == null) {
                it.remove();
                continue;
            }

            if (item.getMoveID() == moveId) {
                it.remove();
                break;
            }
        }

        Iterator<DrawTool> iterator = pendingDrawings.iterator();
        while (iterator.hasNext()) {
            DrawTool item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }

            if (item.getMoveID() == moveId) {
                iterator.remove();
                break;
            }
        }

        if (listener != null && !drawing) listener.onInvalidate();
    }

    public void removeDrawing(long userID, long moveId) {
        removeDrawing(userID, moveId, true);
    }

    /**
     * Same walk as removeDrawingByMoveId, but a match needs both IDs; invalidate lets addDrawing
     * skip the intermediate redraw.
     */
    private void removeDrawing(long userID, long moveId, boolean invalidate) {
        Iterator<DrawTool> it = drawings.iterator();
        while (it.hasNext()) {
            DrawTool item = it.next();
            if (item == null) {
                it.remove();
                continue;
            }

            if (item.getUserID() == userID && item.getMoveID() == moveId) {
                it.remove();
                break;
            }
        }

        Iterator<DrawTool> iterator = pendingDrawings.iterator();
        while (iterator.hasNext()) {
            DrawTool item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }

            if (item.getUserID() == userID && item.getMoveID() == moveId) {
                iterator.remove();
                break;
            }
        }

        if (listener != null && invalidate && !drawing) listener.onInvalidate();
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public DrawBoard setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Also switches paintStyle, to FILL when filled and to STROKE otherwise.
     */
    public void setFilled(boolean filled) {
        this.filled = filled;
        if (filled) {
            paintStyle = Paint.Style.FILL;
        } else {
            paintStyle = Paint.Style.STROKE;
        }
    }

    public DrawBoard setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Affects only how touch coordinates are divided; the next draw call overwrites it with its
     * own scale.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setListener(DrawingListener listener) {
        this.listener = listener;
    }
}
