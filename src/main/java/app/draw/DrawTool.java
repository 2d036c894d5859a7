/*
 * Base class for every drawable shape: it holds the start, end, a render offset, a paint and an
 * ordered point list, and leaves paint building and drawing to subclasses. The point list keeps a
 * type 0 start at the head, type 1 intermediate points in insertion order, and a type 2 end
 * appended at the tail. setStartXY and setEndXY keep the fields and the list in step. mDeltaX and
 * mDeltaY are added whenever coordinates are read or the path is built, while fixLine and
 * fixListPoint bake a move into the stored values.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class DrawTool implements Serializable {
    public static final int DRAW_TOOL_ELLIPSE = 4;
    public static final int DRAW_TOOL_ERASER = 0;
    public static final int DRAW_TOOL_IMAGE = 5;
    public static final int DRAW_TOOL_INDICATOR = 8;
    public static final int DRAW_TOOL_LINE = 2;
    public static final int DRAW_TOOL_PEN = 1;
    public static final int DRAW_TOOL_RECTANGLE = 3;
    public static final int DRAW_TOOL_SELECT = 6;
    public static final int DRAW_TOOL_TEXT = 9;
    public static final int DRAW_TOOL_VIEW = 7;
    long mUserID = 0;
    int mMoveID = 0;
    int mDrawingTool = DRAW_TOOL_LINE;
    /**
     * IndicatorTool clears this; isDeleteAble reports it.
     */
    boolean mDeleteAble = true;

    float mStartX;
    float mStartY;
    float mEndX;
    float mEndY;
    /**
     * This offset is added by getStartX, getEndX and their Y forms and by getDrawingPath, without
     * touching stored points. setDeltaXY replaces it rather than adding to it.
     */
    float mDeltaX;
    float mDeltaY;
    DrawPaint mPaint;

    LinkedList<PointInfo> mListPoint = new LinkedList<>();
    /**
     * This object is cached and reset on each getDrawingPath call, so every call returns the same
     * object rebuilt.
     */
    DrawPath mDrawingPath;

    DrawTool(int moveID) {
        mMoveID = moveID;
    }

    public abstract DrawTool buildPaint(float strokeWidth, int alpha, int strokeColor, int fillColor, float fontSize, Paint.Style style, PorterDuffXfermode modeClear);

    public void addPoint(int type, float pointX, float pointY) {
        PointInfo pointInfo = new PointInfo(type, pointX, pointY);
        // Type 1 points accumulate; any other type first drops the points matching it
        if (type != 1) {
            Iterator<PointInfo> iter = mListPoint.iterator();
            PointInfo point;
            while (iter.hasNext()) {
                point = iter.next();
                if (point == null) {
                    iter.remove();
                    continue;
                }
                if (point.matchType(pointInfo)) {
                    iter.remove();
                }
            }
            // The start goes to the head so getDrawingPath meets it before any other point. Other
            // non-1 types, such as the end, go to the tail.
            if (type == 0) {
                mListPoint.addFirst(pointInfo);
            } else {
                mListPoint.addLast(pointInfo);
            }
        } else {
            mListPoint.add(pointInfo);
        }
    }

    public abstract void draw(Canvas canvas, float scale);

    void fixLine(float deltaX, float deltaY) {
        // Goes through the setters, so the list's start and end points are replaced as well.
        // Subclasses that override setEndXY also add their extra type 1 points again on each call.
        setStartXY(mStartX + deltaX, mStartY + deltaY);
        setEndXY(mEndX + deltaX, mEndY + deltaY);
    }

    /**
     * Shifts every stored point in place and copies the moved type 0 and type 2 points straight
     * into the start and end fields. It does not go through the setters, so no points are added or
     * reordered.
     */
    void fixListPoint(float deltaX, float deltaY) {
        float pointNewX, pointNewY;
        Iterator<PointInfo> iterator = mListPoint.iterator();
        while (iterator.hasNext()) {
            PointInfo point = iterator.next();
            switch (point.getType()) {
                case 0: {
                    pointNewX = point.getX() + deltaX;
                    pointNewY = point.getY() + deltaY;
                    mStartX = pointNewX;
                    mStartY = pointNewY;
                    point.setX(pointNewX);
                    point.setY(pointNewY);
                    break;
                }
                case 2: {
                    pointNewX = point.getX() + deltaX;
                    pointNewY = point.getY() + deltaY;
                    mEndX = pointNewX;
                    mEndY = pointNewY;
                    point.setX(pointNewX);
                    point.setY(pointNewY);
                    break;
                }
                case 1: {
                    pointNewX = point.getX() + deltaX;
                    pointNewY = point.getY() + deltaY;
                    point.setX(pointNewX);
                    point.setY(pointNewY);
                    break;
                }
            }
        }
    }

    public void fixPath(float deltaX, float deltaY) {
        fixLine(deltaX, deltaY);
    }

    public float getDeltaX() {
        return mDeltaX;
    }

    public float getDeltaY() {
        return mDeltaY;
    }

    DrawPath getDrawingPath(float scale) {
        if (mDrawingPath == null)
            mDrawingPath = new DrawPath();
        // Coordinates are offset and then scaled: point (5,5) with delta (1,0) and scale 2 becomes
        // (12,10).
        mDrawingPath.reset();
        boolean moveToFirstPoint = false;
        float pointX, pointY;
        Iterator<PointInfo> iterator = mListPoint.iterator();
        while (iterator.hasNext()) {
            PointInfo point = iterator.next();
            switch (point.getType()) {
                case 0: {
                    pointX = (point.getX() + mDeltaX) * scale;
                    pointY = (point.getY() + mDeltaY) * scale;
                    moveToFirstPoint = true;
                    mDrawingPath.moveTo(pointX, pointY);
                    // A zero-length segment, so a path that holds only the start still has a
                    // segment to stroke.
                    mDrawingPath.lineTo(pointX, pointY);
                    break;
                }
                case 2:
                case 1: {
                    pointX = (point.getX() + mDeltaX) * scale;
                    pointY = (point.getY() + mDeltaY) * scale;
                    // Points met before any type 0 point are skipped.
                    if (moveToFirstPoint) {
                        mDrawingPath.lineTo(pointX, pointY);
                    }
                    break;
                }
            }
        }
        return mDrawingPath;
    }

    public int getDrawingTool() {
        return mDrawingTool;
    }

    abstract public int getDrawingToolType();

    /**
     * Getters without Value in the name include the render offset; the Value forms return the
     * stored coordinate.
     */
    public float getEndX() {
        return mEndX + mDeltaX;
    }

    public float getEndXValue() {
        return mEndX;
    }

    public float getEndY() {
        return mEndY + mDeltaY;
    }

    public float getEndYValue() {
        return mEndY;
    }

    public LinkedList<PointInfo> getListPoint() {
        return mListPoint;
    }

    public int getListPointSize() {
        if (mListPoint == null) {
            return 0;
        }
        return mListPoint.size();
    }

    public int getMoveID() {
        return mMoveID;
    }

    public DrawPaint getPaint() {
        return mPaint;
    }

    public float getStartX() {
        return mStartX + mDeltaX;
    }

    public float getStartXValue() {
        return mStartX;
    }

    public float getStartY() {
        return mStartY + mDeltaY;
    }

    public float getStartYValue() {
        return mStartY;
    }

    public long getUserID() {
        return mUserID;
    }

    public boolean isDeleteAble() {
        return mDeleteAble;
    }

    public void setDeleteAble(boolean deleteAble) {
        mDeleteAble = deleteAble;
    }

    /**
     * Returns this so calls can be chained.
     */
    public DrawTool setDeltaXY(float deltaX, float deltaY) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        return this;
    }

    public DrawTool setEndXY(float x, float y) {
        mEndX = x;
        mEndY = y;
        // This is a non-1 type, so addPoint first removes any points that matchType pairs with it
        // before appending.
        addPoint(2, x, y);
        return this;
    }

    public DrawTool setStartXY(float x, float y) {
        mStartX = x;
        mStartY = y;
        addPoint(0, x, y);
        return this;
    }

    public void setUserID(long userID) {
        mUserID = userID;
    }
}
