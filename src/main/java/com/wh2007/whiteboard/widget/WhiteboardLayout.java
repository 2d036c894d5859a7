/*
 * Hosts a whiteboard document view. A PageCache supplies the document (path, blank flag, page
 * count, size, current page and scale) and its drawings; this layout opens an IMuPDFCore for it
 * and shows the pages in a WhiteboardViewPage fed by a PageAdapter. A centred overlay container
 * sits on top and shows a cover, a loading indicator or an error image. setAdapter hands the
 * PageCache this layout's message handler, and messages reaching that handler load the document,
 * add or remove marks, or show the error overlay. Drawing settings live in one DrawBoard that page
 * views read through getMarkConfig.
 */
package com.wh2007.whiteboard.widget;

import app.draw.DrawBoard;
import app.draw.DrawTool;
import app.net.util.WeakTargetHandler;
import app.pages.PageCache;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.artifex.mupdf.viewer.BlankCore;
import com.artifex.mupdf.viewer.IMuPDFCore;
import com.artifex.mupdf.viewer.MuPDFCore;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class WhiteboardLayout extends RelativeLayout implements IAdapterCallback {
    /**
     * Identity string of this instance, used as the owner tag when locking and unlocking a
     * PageCache.
     */
    public final String TAG = this.toString();

    /**
     * Receives pager events: taps on the main area, reaching the start or end, movement, and page
     * selection.
     */
    public interface OnMotionListener {
        void onTapMainDocArea();
        void onReachStart();
        void onReachEnd();
        void onMotion();
        void onSelectedPage(int page);
    }

    /**
     * Process-wide overlay settings shared by every instance. -1 means no resource is set, so the
     * cover and error overlays show only the blank colour and the loading overlay falls back to a
     * ProgressBar.
     */
    private static volatile int globalCoverResource = -1;
    private static volatile int globalErrorResource = -1;
    private static volatile int globalBlankColor = Color.argb(100,100,100,100);

    private static volatile int globalLoadingLayout = -1;
    /**
     * Single drawing configuration given to page views through getMarkConfig; init disables
     * drawing until setMarkAble turns it on.
     */
    private final DrawBoard markConfig = new DrawBoard(true);

    public static int getGlobalBlankColor() {
        return globalBlankColor;
    }

    public static int getGlobalCoverResource() {
        return globalCoverResource;
    }

    public static int getGlobalErrorResource() {
        return globalErrorResource;
    }

    public static int getGlobalLoadingLayout() {
        return globalLoadingLayout;
    }

    public static void setGlobalBlankColor(int globalBlankColor) {
        WhiteboardLayout.globalBlankColor = globalBlankColor;
    }

    public static void setGlobalCoverResource(int globalCoverResource) {
        WhiteboardLayout.globalCoverResource = globalCoverResource;
    }

    public static void setGlobalErrorResource(int globalErrorResource) {
        WhiteboardLayout.globalErrorResource = globalErrorResource;
    }

    public static void setGlobalLoadingLayout(int globalLoadingLayout) {
        WhiteboardLayout.globalLoadingLayout = globalLoadingLayout;
        // Also passed to WhiteboardPageView so page views use the same loading layout.
        WhiteboardPageView.setGlobalLoadingLayout(globalLoadingLayout);
    }

    /**
     * Layout values for reflowable documents: pageWidth and pageHeight are in 1/72-inch units and
     * are recalculated from the pager size in onSizeChanged, and margin is passed to core.layout.
     */
    private int margin = 10;
    private int pageWidth = 312;
    private int pageHeight = 504;
    private PageCache adapter;
    private WhiteboardViewPage pageView;
    private RelativeLayout container;
    private RelativeLayout.LayoutParams containerParams;
    private ImageView imageView;
    private View loadingView;
    /**
     * Open document, or null when none is open; replaced by loadDocument and cleared by
     * destroyCore.
     */
    private IMuPDFCore core;
    private Context context;
    private int screenDpi;
    /**
     * Handler handed to each PageCache in setAdapter and quit by release.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    private OnMotionListener motionListener = null;

    /**
     * Guards the adapter field, which setAdapter and removeAdapter replace while page-view
     * callbacks read it through getAdapter.
     */
    private ReentrantLock adapterLock = new ReentrantLock();

    public WhiteboardLayout(Context context) {
        super(context);
        init(context);
    }

    public WhiteboardLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public WhiteboardLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * Removes the loading view and the image view from the container and clears its background
     * before a new overlay is added.
     */
    private void clearOverlays() {
        removeLoadingView();
        clearImageView();
        removeImageView();
    }

    /**
     * Reads the adapter under adapterLock; callers still null-check the result, since
     * removeAdapter may have cleared it.
     */
    private PageCache getAdapter() {
        adapterLock.lock();
        try{
            return adapter;
        }finally {
            adapterLock.unlock();
        }
    }

    /**
     * Opens a BlankCore when blank is set, otherwise a MuPDFCore for the path. An empty path, any
     * Exception or running out of memory returns false and leaves core unassigned by this call.
     */
    private boolean openCore(String path, boolean blank, int count, int width, int height){
        if (TextUtils.isEmpty(path)){
            return false;
        }
        try {
            core = blank ? new BlankCore(path, count, width, height) : new MuPDFCore(path, width, height);
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }
        return true;
    }

    /**
     * Replaces any existing pager with a new one over the current core, keeps the overlay
     * container on top, and selects the requested page.
     */
    private void showPages(boolean blank, final int page, float scale){
        if (null == context){
            return;
        }

        if (!blank && null == core){
            return;
        }

        recycleViewPage();

        pageView = new WhiteboardViewPage(context) {
            @Override
            protected void onMoveToChild(int page) {
                super.onMoveToChild(page);
                LoggerUtil.e("MBL", new String[]{"onMoveToChild: " + page});
                // Keeps the PageCache's current page in step with the pager before the listener is
                // told.
                PageCache adapter = WhiteboardLayout.this.getAdapter();
                if (null != adapter){
                    adapter.setCurrentPage(page);
                }

                if (null != motionListener){
                    motionListener.onSelectedPage(page);
                }
            }

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (null == core) {
                    return;
                }

                // Reflowable documents are laid out again for the new size, with pixels converted
                // by truncating integer division; for example, 1080x1920 px at 480 dpi gives
                // 162x288.
                if (core.isReflowAble()) {
                    pageWidth = w * 72 / screenDpi;
                    pageHeight = h * 72 / screenDpi;
                    relayoutPages();
                } else {
                    // Let the WhiteboardViewPage handle
                    this.refresh();
                }
            }

            @Override
            protected void onTapMainDocArea() {
                if (null != motionListener){
                    motionListener.onTapMainDocArea();
                }
            }

            @Override
            protected void onReachStart() {
                super.onReachStart();
                LoggerUtil.e("MBL", new String[]{"onReachStart"});
                if (null != motionListener){
                    motionListener.onReachStart();
                }
            }

            @Override
            protected void onReachEnd() {
                super.onReachEnd();
                LoggerUtil.e("MBL", new String[]{"onReachEnd"});
                if (null != motionListener){
                    motionListener.onReachEnd();
                }
            }

            @Override
            protected void onMotion() {
                if (null != motionListener){
                    motionListener.onMotion();
                }
            }
        };
        // The adapter reports drawing events back to this layout, which forwards them to the
        // PageCache.
        pageView.setAdapter(new PageAdapter(context, core, this));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(pageView, params);
        // Keeps the overlay container above the newly added pager.
        bringChildToFront(container);

        pageView.refresh();
        pageView.setSelection(page);
    }

    private void relayoutPages() {
        if (null == core){
            return;
        }

        if (null == pageView){
            return;
        }

        // core.layout reflows the document from the displayed index and returns the position the
        // pager then selects.
        final int index = pageView.getDisplayedViewIndex();
        final int newPosition = core.layout(index, pageWidth, pageHeight, margin);

        pageView.refresh();
        pageView.setSelection(newPosition);
    }

    /**
     * Frees the core and drops it, so later calls see no open document.
     */
    private void destroyCore() {
        if (null != core) {
            core.onDestroy();
            core = null;
        }
    }

    /**
     * Frees each page view's bitmaps before the pager is removed along with those views.
     */
    private void recycleViewPage() {
        if (null != pageView) {
            pageView.applyToChildren(new WhiteboardViewPage.ChildAction() {
                @Override
                void apply(View arg1) {
                    ((WhiteboardPageView) arg1).releaseBitmaps();
                }
            });
            removeView(pageView);
            pageView = null;
        }
    }

    /**
     * Each drawing setter updates markConfig, which later page views read, and also pushes the
     * value to the live pager if there is one.
     */
    public void setMarkColor(int color){
        markConfig.setColor(color);
        if (null != pageView){
            pageView.setMarkColor(color);
        }
    }

    public void setMarkWidth(int width){
        markConfig.setStrokeWidth(width);
        if (null != pageView){
            pageView.setMarkWidth(width);
        }
    }

    public void setMarkFillColor(int color){
        markConfig.setFillColor(color);
        if (null != pageView){
            pageView.setMarkFillColor(color);
        }
    }

    public void setMarkFillSwitch(boolean on){
        markConfig.setFilled(on);
        if (null != pageView){
            pageView.setMarkFillSwitch(on);
        }
    }

    public void setMarkTool(int tool){
        markConfig.setShapeType(tool);
        if (null != pageView){
            pageView.setMarkTool(tool);
        }
    }

    public void setMarkAble(boolean markable){
        markConfig.setEnabled(markable);
        if (null != pageView){
            pageView.setMarkAble(markable);
        }
    }

    public void setMarkMode(int mode){
        markConfig.setDrawMode(mode);
        if (null != pageView){
            pageView.setMarkMode(mode);
        }
    }

    public void setOnMotionListener(OnMotionListener motionListener) {
        this.motionListener = motionListener;
    }

    private void removeImageView(){
        if (null != imageView && null != container){
            container.removeView(imageView);
            container.setBackground(null);
        }
    }

    private void clearImageView(){
        if(null != imageView && null != container){
            container.removeView(imageView);
            container.setBackground(null);
        }
    }


    private void removeLoadingView(){
        if(null != loadingView && null != container){
            container.removeView(loadingView);
            container.setBackground(null);
        }
    }

    /**
     * Clears any overlay, then shows the pages if the core opens, or the error overlay if it does
     * not.
     */
    private void loadDocument(boolean blank, String path, int count, int page, int width, int height, float scale) {
        clearOverlays();
        if (openCore(path, blank, count, width, height)) {
            showPages(blank, page, scale);
        }else {
            showError();
        }
    }

    /**
     * Cover overlay: the global blank colour, plus the cover image centre-cropped when a cover
     * resource is set.
     */
    private void showCover(){
        clearOverlays();
        container.setBackgroundColor(globalBlankColor);

        if (-1 != globalCoverResource) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, containerParams);
            imageView.setImageResource(globalCoverResource);
        }
    }

    /**
     * Error overlay: the global blank colour, plus the error image centre-cropped when an error
     * resource is set.
     */
    private void showError(){
        clearOverlays();
        container.setBackgroundColor(globalBlankColor);

        if (-1 != globalErrorResource) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, containerParams);
            imageView.setImageResource(globalErrorResource);
        }
    }

    /**
     * Loading overlay: an indeterminate ProgressBar, unless a loading layout resource is set, in
     * which case that layout is inflated instead.
     */
    private void showLoading() {
        clearOverlays();
        container.setBackgroundColor(globalBlankColor);

        if (-1 == globalLoadingLayout) {
            loadingView = new ProgressBar(context);
            ((ProgressBar) loadingView). setIndeterminate(true);
        } else {
            loadingView = LayoutInflater.from(getContext()).inflate(globalLoadingLayout, null);
        }

        container.addView(loadingView, containerParams);
    }

    /**
     * Both mark methods do nothing without a pager, so marks that arrive while no document is
     * shown are dropped here.
     */
    private void addMark(int page, int len, byte[] mark){
        if (null == pageView){
            return;
        }

        pageView.onAddMark(page, len, mark);
    }

    private void removeMark(int page, int itemId){
        if (null == pageView){
            return;
        }

        pageView.onRemoveMark(page, itemId);
    }

    /**
     * _listener must not be null; without a pager it receives failure code -4031 at once,
     * otherwise the pager takes the shot.
     */
    public void shot(String path, String pageName, OnShotListener _listener){
        if (null == pageView){
            _listener.onShotFailed(-4031);
            return;
        }

        pageView.shot(path, pageName, _listener);
    }

    /**
     * Swaps in a new PageCache and throws on null. Under adapterLock the old cache is unlocked and
     * the new one is locked with this layout's handler. The old pager and core are then torn down,
     * and pageCache.isLoading() decides whether the loading overlay is shown or the document is
     * loaded from the cache's stored values.
     */
    public void setAdapter(PageCache pageCache) {
        if (null == pageCache){
            throw new NullPointerException("WhiteboardAdapter can't be null !");
        }

        adapterLock.lock();
        try{
            if (null != adapter){
                adapter.unlock(TAG);
                adapter = null;
            }

            adapter = pageCache;

            adapter.lockAdapter(TAG, messageHandler);
        }finally {
            adapterLock.unlock();
        }

        // Teardown runs outside adapterLock, since only the adapter field needs guarding.
        recycleViewPage();
        destroyCore();

        if (!pageCache.isLoading()) {
            showLoading();
        } else {
            loadDocument(pageCache.isBlank(), pageCache.getPath(), pageCache.getPageCount(), pageCache.getCurrentPage(), pageCache.getWidth(), pageCache.getHeight(), pageCache.getScale());
        }
    }

    /**
     * Unlocks and drops any current PageCache, then tears down the pager and core and shows the
     * cover in every case.
     */
    public void removeAdapter(){
        adapterLock.lock();
        try{
            if (null != adapter){
                adapter.unlock(TAG);
                adapter = null;
            }
        }finally {
            adapterLock.unlock();
        }

        recycleViewPage();
        destroyCore();

        showCover();
    }

    /**
     * Detaches as removeAdapter does, then quits the message handler.
     */
    public void release(){
        removeAdapter();

        if (null != messageHandler){
            messageHandler.quit();
        }
    }

    /**
     * Shared by all constructors: records the context and screen density, adds the full-size
     * overlay container whose children are centred, disables drawing, and shows the cover.
     */
    private void init(Context context) {
        this.context = context;
        this.screenDpi = ScreenUtil.getScreenDpi(context);

        container = new RelativeLayout(context);

        markConfig.setEnabled(false);

        containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(container, params);

        showCover();
    }

    /**
     * With no adapter an empty list is returned, so a page view can still be set up.
     */
    @Override
    public List<DrawTool> getListMarkByPage(int page, float scale) {
        PageCache adapter = getAdapter();
        if (null == adapter){
            return new ArrayList<>();
        }
        return adapter.getMoves(page, scale);
    }

    /**
     * Stores the new scale in the PageCache; nothing happens without one.
     */
    @Override
    public void onScale(float _scale) {
        PageCache adapter = getAdapter();
        if (null == adapter){
            return;
        }
        adapter.setScale(_scale);
    }

    @Override
    public DrawBoard getMarkConfig() {
        return markConfig;
    }

    /**
     * New drawings are stored in the PageCache with the scale they were drawn at; without a cache
     * they are dropped.
     */
    @Override
    public void onDrawMark(int page, DrawTool _move, float _scale) {
        PageCache adapter = getAdapter();
        if (null == adapter){
            return;
        }

        adapter.addDrawing(page, _move, _scale);
    }

    /**
     * Shows the error overlay above the pager.
     */
    @Override
    public void onDrawFailed() {
        clearOverlays();
        showError();
    }

    @Override
    public void onRemoveMark(int page, DrawTool _move) {
        PageCache adapter = getAdapter();
        if (null == adapter){
            return;
        }

        adapter.removeDrawing(page, _move);
    }

    /**
     * Turns messages into layout calls using values from the message's Bundle: code 1 loads a
     * document, 3 and 4 add a mark, 5 removes one, and 2 shows the error overlay; other codes are
     * ignored.
     */
    private static class MessageHandler extends WeakTargetHandler<WhiteboardLayout> {
        MessageHandler(WhiteboardLayout target) {
            super(target);
        }

        @Override
        protected void handleMessage(WhiteboardLayout target, Message msg, Bundle data) {
            switch (msg.what) {
                case 1:
                    target.loadDocument(data.getBoolean("key_data_blank"),
                            data.getString("key_data_path"),
                            data.getInt("key_data_count"),
                            data.getInt("key_data_current"),
                            data.getInt("key_data_width"),
                            data.getInt("key_data_height"),
                            data.getFloat("key_data_scale"));
                    break;
                case 3:
                case 4:
                    target.addMark(data.getInt("key_data_page"), data.getInt("key_data_len"), data.getByteArray("key_data_mark"));
                    break;
                case 5:
                    target.removeMark(data.getInt("key_data_page"), data.getInt("key_data_item_id"));
                    break;
                case 2:
                    data.getInt("key_data_reason");
                    target.showError();
                    break;
            }
        }

        @Override
        protected void beforeQuitLooper(WhiteboardLayout whiteboardLayout) {

        }

    }
}
