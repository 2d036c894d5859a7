/*
 * Shows one document page in a ViewGroup that stacks a full-page image, an optional
 * high-resolution patch image, a drawing overlay and a loading indicator. setPage works out the
 * render scale, renders the whole page into pageBitmap in the background through the core, and
 * resets the drawing board. updateHq then renders only the visible region into hqBitmap when the
 * view has been resized away from the unzoomed page size. Touches go to the DrawBoard, which
 * reports finished and removed drawings back through DrawingListener; these are forwarded to the
 * IPageCallback with the page number. Each background task is kept in a field and cancelled before
 * it is replaced, and reset cancels them all and clears images and drawings.
 */
package com.wh2007.whiteboard.widget;

import app.draw.DrawBoard;
import app.draw.DrawPaint;
import app.draw.DrawTool;
import app.draw.DrawingListener;
import app.storage.codec.ShapeCodec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.artifex.mupdf.fitz.Cookie;
import com.artifex.mupdf.viewer.CancellableAsyncTask;
import com.artifex.mupdf.viewer.CancellableTaskDefinition;
import com.artifex.mupdf.viewer.IMuPDFCore;
import com.artifex.mupdf.viewer.MuPDFCancellableTaskDefinition;
import com.wh2007.open.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class WhiteboardPageView extends ViewGroup implements DrawingListener {

    protected final Context context;
    private final IMuPDFCore core;
    /**
     * Receives this view's touch events, holds the drawings, and paints them inside MarkOverlay.
     */
    private final DrawBoard markController;
    protected int page;
    /**
     * Pixel size the page is rendered at after fitting into basePageSize; it is null until reset
     * or setPage sets it, and onMeasure and onLayout read it.
     */
    protected Point pageSize;// 页面尺寸
    /**
     * Upper bound for rendering: pageBitmap is allocated at this size, and the fit factor in
     * setPage keeps pageSize within it.
     */
    private Point basePageSize;// 基础画面尺寸
    /**
     * hqSize and hqRect are set only when an hq task completes, and onLayout uses them to place
     * hqImage.
     */
    private Point hqSize;
    private Rect hqRect;
    private ImageView pageImage;
    private ImageView hqImage;
    private MarkOverlay markView;

    private Bitmap pageBitmap;
    /**
     * Comes from the constructor rather than being allocated here, yet releaseBitmaps recycles it.
     */
    private Bitmap hqBitmap;

    /**
     * renderTask draws the full page and hqTask the zoomed patch; shotTask is non-null while a
     * screenshot runs, which makes shot reject a second request.
     */
    private CancellableAsyncTask<Void, Void> renderTask;
    private CancellableAsyncTask<Void, Void> hqTask;
    private CancellableAsyncTask<Void, String> shotTask;

    /**
     * UI 线程 Handler
     */
    private final Handler handler = new Handler();

    /**
     * 位图矩阵
     */
    private Matrix scaleMatrix;

    private View loadingView;
    /**
     * -1 selects an indeterminate ProgressBar; any other value is inflated as a layout resource.
     * Being static, it applies to every instance created afterwards.
     */
    private static volatile int globalLoadingLayout = -1;
    private IPageCallback callback;

    protected float zoom = 1.0f;
    /**
     * Core source scale times the fit factor from setPage; used to decode incoming shapes and sent
     * along with finished drawings.
     */
    protected float scale;// 缩放比例

    public WhiteboardPageView(Context c, IMuPDFCore core, Point pageSize, Bitmap sharedHqBm,
                              IPageCallback callback) {
        super(c);

        setBackgroundColor(Color.WHITE);

        this.context = c;
        this.core = core;

        this.basePageSize = pageSize;
        // One ARGB_8888 bitmap at the base size, e.g. 1080x1920 takes 1080*1920*4 = 8,294,400
        // bytes, reused for every page this view shows.
        pageBitmap = Bitmap.createBitmap(basePageSize.x, basePageSize.y, Bitmap.Config.ARGB_8888);

        this.hqBitmap = sharedHqBm;
        this.scaleMatrix = new Matrix();
        this.callback = callback;

        // 设置画图控制器，画点等事件交给控制器处理
        markController = new DrawBoard(true);
        // 透传 Touch 事件
        setOnTouchListener(markController);

        markController.setListener(this);
    }

    public static int getGlobalLoadingLayout() {
        return globalLoadingLayout;
    }

    public static void setGlobalLoadingLayout(int layout) {
        WhiteboardPageView.globalLoadingLayout = layout;
    }

    public void addMark(int offset, byte[] buffer) {
        // Decodes with the current scale, so it should follow setPage for the page the shape
        // belongs to.
        markController.addDrawing(ShapeCodec.decode(buffer, offset, scale), false);
    }

    public int getPage() {
        return page;
    }

    /**
     * reset sets page to 0 first, so the page number is assigned afterwards. Unlike setPage, the
     * indicator appears at once and is created only if none exists.
     */
    public void loading(int page) {
        reset();
        this.page = page;
        if (loadingView == null) {
            if (-1 == globalLoadingLayout) {
                loadingView = new ProgressBar(context);
                ((ProgressBar) loadingView).setIndeterminate(true);
            } else {
                loadingView = LayoutInflater.from(getContext()).inflate(globalLoadingLayout, null);
            }
            addView(loadingView);
        }
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onEndDrawing(DrawTool drawing) {
        if (null == callback) {
            return;
        }
        // Passes scale so the receiver can convert the drawing out of view pixels.
        callback.onDrawMark(page, drawing, scale);
    }

    @Override
    public void onInvalidate() {
        if (null == markView) {
            return;
        }
        markView.invalidate();
    }

    @Override
    public void onStartDrawing() {

    }

    @Override
    public boolean isOpaque() {
        // The view is either filled white or covered by the page bitmap, so it reports itself
        // opaque.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;

        if (pageImage != null) {
            if (pageImage.getWidth() != w || pageImage.getHeight() != h) {
                // Maps the pageSize bitmap onto the laid-out size, e.g. a 800x1000 page laid out
                // at 1600x2000 gets a factor of 2 on both axes.
                scaleMatrix.setScale((float) w / (float) pageSize.x, (float) h / (float) pageSize.y);
                pageImage.setImageMatrix(scaleMatrix);
                pageImage.invalidate();
            }

            pageImage.layout(0, 0, w, h);
        }

        if (markView != null) {
            markView.layout(0, 0, w, h);
        }

        // A patch is valid only for the view size it was rendered at, so a different size discards
        // it until updateHq renders a new one.
        if (hqSize != null) {
            if (hqSize.x != w || hqSize.y != h) {
                hqSize = null;
                hqRect = null;
                if (hqImage != null) {
                    hqImage.setImageBitmap(null);
                    hqImage.invalidate();
                }
            } else if (hqRect != null) {
                hqImage.layout(hqRect.left, hqRect.top, hqRect.right, hqRect.bottom);
            }
        }

        if (loadingView != null) {
            int lw = loadingView.getMeasuredWidth();
            int lh = loadingView.getMeasuredHeight();
            // Centres the loading view using the size measured in onMeasure.
            loadingView.layout((w - lw) / 2, (h - lh) / 2, (w + lw) / 2, (h + lh) / 2);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED mode the page size is used, so pageSize must already be set by reset
        // or setPage before measuring.
        int w = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED ? pageSize.x : View.MeasureSpec
                .getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED ? pageSize.y : View.MeasureSpec
                .getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (loadingView != null) {
            // Builds an AT_MOST spec of half the smaller base side, e.g. a 1080x1920 base lets the
            // indicator grow to at most 540 pixels.
            int size = (Math.min(basePageSize.x, basePageSize.y) / 2) | View.MeasureSpec.AT_MOST;
            loadingView.measure(size, size);
        }
    }

    @Override
    public void onRemoveHistory(DrawTool drawing) {
        if (null == callback) {
            return;
        }
        callback.onRemoveMark(page, drawing);
    }

    @Override
    public void onClearDrawing() {

    }

    public void releaseBitmaps() {
        // recycle bitmap before releasing it.
        reset();
        if (pageBitmap != null) {
            pageBitmap.recycle();
        }
        pageBitmap = null;
        if (hqBitmap != null) {
            hqBitmap.recycle();
        }
        hqBitmap = null;
    }

    /**
     * 释放资源
     */
    public void releaseResources() {
        // Cancels tasks and clears content like reset, and also drops the loading indicator so the
        // next loading call builds a new one.
        reset();
        if (loadingView != null) {
            removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Cancels any patch render and clears the patch state, so the next updateHq renders from
     * scratch because size and area no longer match.
     */
    public void removeHq() {
        // Stop the drawing of the final page render
        if (hqTask != null) {
            hqTask.cancel();
            hqTask = null;
        }
        hqSize = null;
        hqRect = null;
        if (hqImage != null) {
            hqImage.setImageBitmap(null);
            hqImage.invalidate();
        }
    }

    public void removeMark(int markId) {
        markController.removeDrawingByMoveId(markId);
    }

    public void setListMark(List<DrawTool> listMark) {
        markController.setDrawings(listMark);
    }

    /**
     * 是否可画线
     *
     * @param enabled true 可画， false 不可画
     */
    public void setMarkAble(boolean enabled) {
        markController.setEnabled(enabled);
    }

    public void setMarkColor(int color) {
        markController.setColor(color);
    }

    public void setMarkFillColor(int color) {
        markController.setFillColor(color);
    }

    /**
     * 是否填充
     *
     * @param fill true 填充， false 线条
     */
    public void setMarkFillSwitch(boolean fill) {
        markController.setFilled(fill);
    }

    public void setMarkMode(int mode) {
        markController.setDrawMode(mode);
    }

    public void setMarkTool(int tool) {
        markController.setShapeType(tool);
    }

    public void setMarkWidth(int w) {
        markController.setStrokeWidth(w);
    }

    /**
     * Returns the combined scale. Example: base 1080x1920 and a 612x792 page give min(1.765,
     * 2.424) = 1.765, so pageSize becomes 1080x1397 and the returned scale is the source scale
     * times 1.765.
     */
    public float setPage(int page, PointF size, DrawBoard extra, float initialZoom) {
        // Cancel pending render task
        if (renderTask != null) {
            renderTask.cancel();
            renderTask = null;
        }

        this.page = page;

        if (pageImage == null) {
            pageImage = new OpaqueImageView(context);
            pageImage.setScaleType(ImageView.ScaleType.MATRIX);
            addView(pageImage);
        }

        zoom = initialZoom;

        // Calculate scaled size that fits within the screen limits
        // This is the size at which we will render the page
        float scale = Math.min(basePageSize.x / size.x, basePageSize.y / size.y);
        this.scale = core.getSourceScale() * scale;// 记录缩放比，绘画数据要转换
        pageSize = new Point((int) (size.x * scale), (int) (size.y * scale));

        // Render the page in the background
        pageImage.setImageBitmap(null);
        pageImage.invalidate();
        renderTask = new CancellableAsyncTask<Void, Void>(createRenderTask(pageBitmap, pageSize.x, pageSize.y, 0, 0, pageSize.x, pageSize.y)) {

            @Override
            public void onPostExecute(Void t) {
                removeView(loadingView);
                loadingView = null;
                pageImage.setImageBitmap(pageBitmap);
                pageImage.invalidate();
                // Once the bitmap is shown the white fill is no longer needed behind it.
                setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onPreExecute() {
                setBackgroundColor(Color.WHITE);
                pageImage.setImageBitmap(null);
                pageImage.invalidate();
                if (loadingView == null) {
                    if (-1 == globalLoadingLayout) {
                        loadingView = new ProgressBar(context);
                        ((ProgressBar) loadingView).setIndeterminate(true);
                    } else {
                        loadingView = LayoutInflater.from(getContext()).inflate(globalLoadingLayout, null);
                    }
                    addView(loadingView);
                    // The indicator stays invisible for 200 ms, so renders that finish sooner
                    // never show it; the null check covers it being removed before the delay runs.
                    loadingView.setVisibility(View.INVISIBLE);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 200);
                }
            }
        };

        renderTask.execute();

        // Drawings from the previous page are dropped, and the tool settings are taken from extra.
        markController.clear();
        markController.copySettings(extra);
        markController.setScale(zoom);
        // 添加线条Cache视图
        if (markView == null) {
            markView = new MarkOverlay(context);
            addView(markView);
        }

        requestLayout();
        return this.scale;
    }

    /**
     * 截图
     *
     * @param folderPath   截图保存文件夹路径
     * @param fileName     截图名称
     * @param shotListener 截图回调
     */
    public void shot(String folderPath, String fileName, final OnShotListener shotListener) {
        if (null == shotListener) {
            return;
        }
        if (null != shotTask) {
            // A screenshot is already running; the new request fails at once with a fixed code.
            shotListener.onShotFailed(-4032);
            return;
        }
        // The page bitmap and drawing list are captured when shot is called; later edits do not
        // reach this task.
        shotTask = new CancellableAsyncTask<Void, String>(createShotTask(folderPath, fileName, pageBitmap, markController.getDrawingsCopy())) {
            @Override
            public void onPostExecute(String shot) {
                super.onPostExecute(shot);
                shotTask = null;
                // A null or empty path from the task counts as failure.
                if (TextUtils.isEmpty(shot)) {
                    shotListener.onShotFailed(-1);
                } else {
                    shotListener.onShotSucceed(shot);
                }
            }
        };
        shotTask.execute();
    }

    /**
     * Re-renders into the existing bitmaps with updatePage instead of drawPage, then refreshes the
     * patch with update forced on.
     */
    public void update() {
        // Cancel pending render task
        if (renderTask != null) {
            renderTask.cancel();
            renderTask = null;
        }

        if (hqTask != null) {
            hqTask.cancel();
            hqTask = null;
        }

        renderTask = new CancellableAsyncTask<Void, Void>(createUpdateTask(pageBitmap, pageSize.x, pageSize.y, 0, 0, pageSize.x, pageSize.y)) {

            @Override
            public void onPostExecute(Void result) {
                pageImage.setImageBitmap(pageBitmap);
                pageImage.invalidate();
            }
        };

        renderTask.execute();

        updateHq(true);
    }

    public void updateHq(boolean update) {
        Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
        // If either dimension equals the unzoomed size the view counts as not zoomed, and no patch
        // is shown.
        if (viewArea.width() == pageSize.x || viewArea.height() == pageSize.y) {
            // If the viewArea's size matches the unzoomed size, there is no need for an hq patch
            if (hqImage != null) {
                hqImage.setImageBitmap(null);
                hqImage.invalidate();
            }
        } else {
            final Point size = new Point(viewArea.width(), viewArea.height());
            // The page bounds in parent coordinates, intersected with the view then shifted into
            // view coordinates. Example: view (-500,-300,2500,3500) and base 1080x1920 intersect
            // to (0,0,1080,1920), and the offset makes (500,300,1580,2220), the visible part of
            // the zoomed view.
            final Rect area = new Rect(0, 0, basePageSize.x, basePageSize.y);

            // Intersect and test that there is an intersection
            if (!area.intersect(viewArea)) {
                return;
            }

            // Offset the viewArea relative to the intersected area
            area.offset(-viewArea.left, -viewArea.top);

            boolean areaMatches = area.equals(hqRect);
            // Size has changed if we have vanished the hqImage, or if it is not the
            // right size
            boolean sizeMatches = size.equals(hqSize);
            // If the size has changed, we must rerender.
            // If the size hasn't changed, then we may be re-rendering, or we may just be
            // moving around. If we are in the same place, we only need to rerender if
            // the parameter says so. If we are moving around, we don't have to.
            if (sizeMatches && areaMatches && !update) {
                return;
            }
            // Same size and place means the patch bitmap already holds this region, so an
            // incremental update is used; otherwise the region is rendered fully.
            boolean updateSameSize = sizeMatches && areaMatches;

            if (hqTask != null) {
                hqTask.cancel();
                hqTask = null;
            }

            if (hqImage == null) {
                hqImage = new OpaqueImageView(context);
                hqImage.setScaleType(ImageView.ScaleType.MATRIX);
                addView(hqImage);
                // hqImage was added after markView, so the overlay is brought back on top to keep
                // drawings above the patch.
                bringChildToFront(markView);
                markView.invalidate();
            }

            CancellableTaskDefinition<Void, Void> task;
            if (!updateSameSize) {
                task = createRenderTask(hqBitmap, size.x, size.y, area.left, area.top, area.width(), area.height());
            } else {
                task = createUpdateTask(hqBitmap, size.x, size.y, area.left, area.top, area.width(), area.height());
            }

            hqTask = new CancellableAsyncTask<Void, Void>(task) {

                @Override
                public void onPostExecute(Void result) {
                    // Stored only on completion, so onLayout positions the patch just once its
                    // pixels are ready.
                    hqSize = size;
                    hqRect = area;
                    hqImage.setImageBitmap(hqBitmap);
                    hqImage.invalidate();
                    hqImage.layout(hqRect.left, hqRect.top, hqRect.right, hqRect.bottom);
                }
            };

            hqTask.execute();
        }
    }

    public void updateScale(float zoom) {
        this.zoom = zoom;
    }

    private void reset() {
        if (renderTask != null) {
            renderTask.cancel();
            renderTask = null;
        }
        if (hqTask != null) {
            hqTask.cancel();
            hqTask = null;
        }
        page = 0;
        // Gives onMeasure a size to fall back to before the first setPage.
        if (pageSize == null) {
            pageSize = basePageSize;
        }

        if (pageImage != null) {
            pageImage.setImageBitmap(null);
            pageImage.invalidate();
        }
        if (hqImage != null) {
            hqImage.setImageBitmap(null);
            hqImage.invalidate();
        }
        hqSize = null;
        hqRect = null;

        // Drops all drawings, so loading or releasing a page starts with an empty overlay.
        markController.clear();
        if (markView != null) {
            markView.invalidate();
        }
    }

    protected CancellableTaskDefinition<Void, Void> createRenderTask(final Bitmap bitmap, final int pageW, final int pageH,
                                                                     final int patchX, final int patchY, final int patchW, final int patchH) {
        return new MuPDFCancellableTaskDefinition<Void, Void>() {
            @Override
            public Void doInBackground(Cookie cookie, Void... params) {
                // A non-zero result from drawPage is posted to the UI thread as onDrawFailed; the
                // task still returns normally.
                if (0 != core.drawPage(bitmap, page, pageW, pageH, patchX, patchY, patchW, patchH, cookie)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) callback.onDrawFailed();
                        }
                    });
                }
                return null;
            }
        };
    }

    protected CancellableTaskDefinition<Void, String> createShotTask(final String folderPath, final String fileName,
                                                                     final Bitmap source, final ArrayList<DrawTool> drawings) {
        return new MuPDFCancellableTaskDefinition<Void, String>() {
            @Override
            public String doInBackground(Cookie cookie, Void... params) {
                if (null == source || drawings == null) {
                    return null;
                }
                // Drawings go onto this bitmap so the view's pageBitmap is not painted on.
                Bitmap bitmap = Bitmap.createBitmap(source);
                // 将Cache当做画板画线
                Paint paint = new DrawPaint(0);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0);
                Canvas markCacheCanvas = new Canvas(bitmap);
                markCacheCanvas.drawRect(0, 0, markCacheCanvas.getWidth(), markCacheCanvas.getHeight(), paint);

                // 画线
                for (DrawTool tool : drawings) {
                    if (tool == null) {
                        continue;
                    }
                    tool.draw(markCacheCanvas, 1f);
                }
                // 存储
                return BitmapUtil.combinedBitmapsToSave(bitmap, null, markCacheCanvas.getWidth(), markCacheCanvas.getHeight(),
                        folderPath, fileName);
            }
        };
    }

    protected CancellableTaskDefinition<Void, Void> createUpdateTask(final Bitmap bitmap, final int pageW, final int pageH,
                                                                     final int patchX, final int patchY, final int patchW, final int patchH) {
        return new MuPDFCancellableTaskDefinition<Void, Void>() {
            @Override
            public Void doInBackground(Cookie cookie, Void... params) {
                // Writes only the given patch region of the bitmap, using the same arguments that
                // createRenderTask takes.
                core.updatePage(bitmap, page, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
                return null;
            }
        };
    }

    /**
     * 画线 Canvas
     */
    class MarkOverlay extends View {

        MarkOverlay(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // 画线
            markController.draw(canvas, zoom);
            markController.updateClipBounds(canvas);
        }
    }

    /**
     * Reports opaque so the framework can skip drawing what lies behind the image.
     */
    static class OpaqueImageView extends ImageView {

        public OpaqueImageView(Context context) {
            super(context);
        }

        @Override
        public boolean isOpaque() {
            return true;
        }
    }

}
