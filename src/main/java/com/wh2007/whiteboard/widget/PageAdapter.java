/*
 * Supplies one WhiteboardPageView per document page to a list-style view, and takes the page count
 * from the IMuPDFCore. Page sizes are read on a background task and cached by position. Once a
 * size is known, the view is sized and given that page's drawings from the IAdapterCallback, at
 * the scale the view returns. Drawing events from page views pass straight through to that
 * callback; with a null callback they do nothing, and new views are returned without a page set.
 */
package com.wh2007.whiteboard.widget;

import app.draw.DrawBoard;
import app.draw.DrawTool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.artifex.mupdf.viewer.IMuPDFCore;

public class PageAdapter extends BaseAdapter implements IPageCallback{
    /**
     * Page sizes by position, filled by the background lookup in getView and emptied by refresh.
     */
    private final SparseArray<PointF> pageSizes = new SparseArray<>();
    private final Context context;
    /**
     * One blank bitmap sized to the parent and passed to every page view this adapter creates; it
     * is rebuilt when the parent size changes.
     */
    private Bitmap blankBitmap;
    /**
     * Scale handed to setPage for each view; changed only through updateScale.
     */
    private float scale = 1.0f;
    private final IMuPDFCore core;
    private IAdapterCallback callback;

    public PageAdapter(Context context, IMuPDFCore core, IAdapterCallback callback) {
        this.context = context;
        this.core = core;
        this.callback = callback;
    }

    /**
     * Drawing is allowed only when a callback exists, it returns a configuration, and that
     * configuration is enabled.
     */
    public boolean markAble() {
        if (null == callback){
            return false;
        }
        DrawBoard board = callback.getMarkConfig();
        if (null == board){
            return false;
        }
        return board.isEnabled();
    }

    @Override
    public void onRemoveMark(int page, DrawTool move) {
        if (null == callback){
            return;
        }
        callback.onRemoveMark(page, move);
    }

    @Override
    public void onDrawMark(int page, DrawTool move, float scale) {
        if (null == callback){
            return;
        }
        callback.onDrawMark(page, move, scale);
    }

    @Override
    public void onDrawFailed() {
        if (null == callback){
            return;
        }
        callback.onDrawFailed();
    }

    @Override
    public int getCount() {
        // Zero pages without a core, so the list shows nothing.
        return null == core ? 0 : core.countPages();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WhiteboardPageView pageView = null;
        if (convertView == null) {
            // The bitmap is reused unless it is missing or its size no longer matches the parent;
            // for example, a 1080x1920 bitmap is replaced once the parent becomes 1920x1080.
            if (blankBitmap == null || blankBitmap.getWidth() != parent.getWidth() || blankBitmap.getHeight() != parent.getHeight()) {
                blankBitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
            }
            pageView = new WhiteboardPageView(context, core, new Point(parent.getWidth(), parent.getHeight()), blankBitmap, this);
        } else {
            pageView = (WhiteboardPageView) convertView;
        }

        // Without a callback there is no configuration or drawing source, so the view is returned
        // without a page set.
        if (null == callback){
            return pageView;
        }

        final WhiteboardPageView target = pageView;

        PointF pageSize = pageSizes.get(position);
        // 已缓存页面尺寸时直接设置页面，否则异步获取
        if (pageSize != null) {
            // setPage returns the scale the view settled on, and the drawings are fetched at that
            // same scale so they match the page as drawn.
            float x = target.setPage(position, pageSize, callback.getMarkConfig(), scale);
            target.setListMark(callback.getListMarkByPage(position, x));
        } else {
            // The view shows its loading state until the size arrives.
            target.loading(position);
            new AsyncTask<Void, Void, PointF>() {
                @Override
                protected PointF doInBackground(Void... params) {
                    return core.getPageSize(position);
                }

                @Override
                protected void onPostExecute(PointF result) {
                    super.onPostExecute(result);
                    pageSizes.put(position, result);
                    // A recycled view may have moved to another position before the size arrives,
                    // so only a view still showing this page is updated; the size is cached either
                    // way.
                    if (target.getPage() == position) {
                        float x = target.setPage(position, result, callback.getMarkConfig(), scale);
                        target.setListMark(callback.getListMarkByPage(position, x));
                    }
                }

            }.execute((Void) null);
        }
        return pageView;
    }

    /**
     * The new scale applies to views set up afterwards, and the callback is told so its owner can
     * record it.
     */
    public void updateScale(float scale){
        this.scale = scale;
        if (null != callback){
            callback.onScale(scale);
        }
    }

    /**
     * Forgets cached sizes so the next getView reads them from the core again.
     */
    public void refresh() {
        pageSizes.clear();
    }

    /**
     * Recycles the blank bitmap and drops it, so the next new view creates a fresh one.
     */
    public void releaseBitmaps(){
        if (null != blankBitmap) {
            blankBitmap.recycle();
        }
        blankBitmap = null;
    }
}
