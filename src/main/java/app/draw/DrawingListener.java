package app.draw;

/**
 * 画图监听
 */
public interface DrawingListener {

    /**
     * 开始绘画
     */
    void onStartDrawing();

    /**
     * 结束绘画
     */
    void onEndDrawing(DrawTool drawTool);

    /**
     * 去更新画面
     */
    void onInvalidate();

    /**
     * 当画板清空
     */
    void onClearDrawing();

    /**
     * 当删除画板涂鸦项
     */
    void onRemoveHistory(DrawTool drawTool);
}
