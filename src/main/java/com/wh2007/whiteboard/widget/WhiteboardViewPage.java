package com.wh2007.whiteboard.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Pager over the pages of a PageAdapter: one WhiteboardPageView at a time, fitted and centred.
 * A horizontal fling turns the page (onReachStart/onReachEnd at either end), a pinch zooms
 * (1 to 5, pushed to the adapter and the page), a drag pans a zoomed page, a tap is
 * onTapMainDocArea. While the page is markable its DrawBoard takes the touches instead.
 */
public class WhiteboardViewPage extends AdapterView<Adapter>
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    static abstract class ChildAction {
        abstract void apply(View v);
    }

    private PageAdapter adapter;
    private int current;
    private WhiteboardPageView child;
    private float scale = MIN_SCALE;
    private int scrollX;
    private int scrollY;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public WhiteboardViewPage(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    protected void onMoveToChild(int page) {
    }

    protected void onReachStart() {
    }

    protected void onReachEnd() {
    }

    protected void onTapMainDocArea() {
    }

    protected void onMotion() {
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter a) {
        adapter = (PageAdapter) a;
        refresh();
    }

    @Override
    public View getSelectedView() {
        return child;
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    @Override
    public void setSelection(int position) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count <= 0) {
            return;
        }
        position = Math.max(0, Math.min(count - 1, position));
        boolean changed = position != current || child == null || child.getPage() != position;
        current = position;
        scrollX = 0;
        scrollY = 0;
        if (changed && child != null) {
            child.removeHq();
            adapter.getView(current, child, this);
        }
        onMoveToChild(current);
        requestLayout();
    }

    /**
     * Drops the page views and the adapter's page sizes, and goes back to zoom 1.
     */
    public void refresh() {
        scale = MIN_SCALE;
        scrollX = 0;
        scrollY = 0;
        if (child != null) {
            child.releaseResources();
            removeViewInLayout(child);
            child = null;
        }
        if (adapter != null) {
            adapter.refresh();
            adapter.updateScale(scale);
        }
        requestLayout();
    }

    public void applyToChildren(ChildAction action) {
        for (int i = 0; i < getChildCount(); i++) {
            action.apply(getChildAt(i));
        }
    }

    public void setMarkColor(final int color) {
        applyToChildren(new ChildAction() {
            @Override
            void apply(View v) {
                ((WhiteboardPageView) v).setMarkColor(color);
            }
        });
    }

    public void setMarkWidth(final int width) {
        applyToChildren(new ChildAction() {
            @Override
            void apply(View v) {
                ((WhiteboardPageView) v).setMarkWidth(width);
            }
        });
    }

    public void setMarkFillColor(final int color) {
        applyToChildren(new ChildAction() {
            @Override
            void apply(View v) {
                ((WhiteboardPageView) v).setMarkFillColor(color);
            }
        });
    }

    public void setMarkFillSwitch(final boolean on) {
        applyToChildren(new ChildAction() {
            @Override
            void apply(View v) {
                ((WhiteboardPageView) v).setMarkFillSwitch(on);
            }
        });
    }

    public void setMarkTool(final int tool) {
        applyToChildren(new ChildAction() {
            @Override
            void apply(View v) {
                ((WhiteboardPageView) v).setMarkTool(tool);
            }
        });
    }

    public void setMarkAble(final boolean markable) {
        applyToChildren(new ChildAction() {
            @Override
            void apply(View v) {
                ((WhiteboardPageView) v).setMarkAble(markable);
            }
        });
    }

    public void setMarkMode(final int mode) {
        applyToChildren(new ChildAction() {
            @Override
            void apply(View v) {
                ((WhiteboardPageView) v).setMarkMode(mode);
            }
        });
    }

    public void onAddMark(int page, int len, byte[] mark) {
        if (child != null && child.getPage() == page) {
            child.addMark(len, mark);
        }
    }

    public void onRemoveMark(int page, int itemId) {
        if (child != null && child.getPage() == page) {
            child.removeMark(itemId);
        }
    }

    public void shot(String dir, String name, OnShotListener listener) {
        if (child == null) {
            listener.onShotFailed(-4031);
            return;
        }
        child.shot(dir, name, listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || adapter.getCount() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (child == null) {
            child = (WhiteboardPageView) adapter.getView(current, null, this);
            addViewInLayout(child, 0, generateDefaultLayoutParams(), true);
            child.setMarkAble(adapter.markAble());
        }
        child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int w = (int) (child.getMeasuredWidth() * scale);
        int h = (int) (child.getMeasuredHeight() * scale);
        child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // Pans are kept within the page; a page smaller than the view stays centred.
        int maxX = Math.max(0, (w - getWidth()) / 2);
        int maxY = Math.max(0, (h - getHeight()) / 2);
        scrollX = Math.max(-maxX, Math.min(maxX, scrollX));
        scrollY = Math.max(-maxY, Math.min(maxY, scrollY));
        int l = (getWidth() - w) / 2 + scrollX;
        int t = (getHeight() - h) / 2 + scrollY;
        child.layout(l, t, l + w, t + h);
        child.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onTapMainDocArea();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scaleDetector.isInProgress()) {
            return true;
        }
        scrollX -= (int) distanceX;
        scrollY -= (int) distanceY;
        onMotion();
        requestLayout();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (adapter == null || scale > MIN_SCALE || Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        if (velocityX < 0) {
            if (current >= adapter.getCount() - 1) {
                onReachEnd();
            } else {
                setSelection(current + 1);
            }
        } else {
            if (current <= 0) {
                onReachStart();
            } else {
                setSelection(current - 1);
            }
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
        if (next != scale) {
            scale = next;
            if (child != null) {
                child.updateScale(scale);
            }
            if (adapter != null) {
                adapter.updateScale(scale);
            }
            onMotion();
            requestLayout();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (child != null) {
            child.updateHq(false);
        }
    }
}
