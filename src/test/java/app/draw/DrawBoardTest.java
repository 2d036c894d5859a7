package app.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DrawBoardTest {
    private static void swipe(DrawBoard board, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        board.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        board.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        board.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void eraserHitsTheStrokeUnderItOnAZoomedPage() {
        DrawBoard board = new DrawBoard(true);
        final List<DrawTool> erased = new ArrayList<>();
        board.setListener(new DrawingListener() {
            @Override public void onStartDrawing() { }
            @Override public void onEndDrawing(DrawTool drawing) { }
            @Override public void onClearDrawing() { }
            @Override public void onRemoveHistory(DrawTool drawing) { erased.add(drawing); }
            @Override public void onInvalidate() { }
        });
        board.setScale(2f);
        swipe(board, 100, 300, 500, 300);
        board.setDrawMode(2);
        // Crosses the stroke where it is on screen (x 300), far from where it lies unzoomed (x 50-250).
        swipe(board, 300, 250, 300, 350);
        assertEquals(1, erased.size());
        assertEquals(0, board.getDrawings().size());
    }

    @Test
    public void eraserPassingBeyondTheStrokesEndLeavesIt() {
        DrawBoard board = new DrawBoard(true);
        swipe(board, 100, 300, 500, 300);
        board.setDrawMode(2);
        // Crosses the stroke's line at x 505, just past its end at x 500.
        swipe(board, 495, 280, 515, 320);
        assertEquals(1, board.getDrawings().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAlphaPenDrawsWithTheBoardsAlpha() {
        DrawBoard board = new DrawBoard(true);
        board.setShapeType(1);
        board.alpha = 128;
        swipe(board, 100, 300, 500, 300);
        assertEquals(128, board.getDrawings().get(0).getPaint().getAlpha());
    }

    @Test
    public void aSerializedStrokeComesBackWithItsPaint() throws Exception {
        DrawTool pen = DrawToolFactory.create(5, 2);
        pen.buildPaint(6, 255, Color.RED, 0, 22, Paint.Style.STROKE, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(pen);
        }
        DrawPaint back = ((DrawTool) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).getPaint();
        assertEquals(Color.RED, back.getColor());
        assertEquals(6f, back.getStrokeWidth(), 0.01f);
        assertEquals(Paint.Style.STROKE, back.getStyle());
    }

    @Test
    public void aStrokeCancelledMidwayLetsAnotherAttendersDrawingShow() {
        DrawBoard board = new DrawBoard(true);
        long t = SystemClock.uptimeMillis();
        board.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        board.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 150, 0));
        board.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 150, 150, 0));
        DrawTool remote = DrawToolFactory.create(4242, 2);
        board.addDrawing(remote, false);
        assertTrue(board.getDrawings().contains(remote));
    }
}
