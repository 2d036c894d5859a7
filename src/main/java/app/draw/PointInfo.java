package app.draw;

import java.io.Serializable;

/**
 * 画笔路径上的一个点, type: 0 起点, 1 中间点, 2 终点
 */
public class PointInfo implements Serializable {
    private final int mType;
    private float mX;
    private float mY;

    public PointInfo(int type, float x, float y) {
        mType = type;
        mX = x;
        mY = y;
    }

    public int getType() {
        return mType;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    public boolean matchType(PointInfo other) {
        return other != null && other.mType == mType;
    }
}
