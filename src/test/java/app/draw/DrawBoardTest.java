package app.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSerializedStrokeComesBackWithItsPaint() throws Exception {
        DrawPaint back = roundTrip(DrawToolFactory.create(5, 2)).getPaint();
        assertEquals(Color.RED, back.getColor());
        assertEquals(6f, back.getStrokeWidth(), 0.01f);
        assertEquals(Paint.Style.STROKE, back.getStyle());
        // an oval's and a text's own drawing objects are rebuilt, so both still draw
        TextTool text = (TextTool) DrawToolFactory.create(7, 18);
        text.setContent("WWW");
        for (DrawTool tool : new DrawTool[]{DrawToolFactory.create(6, 12), text}) {
            tool.setStartXY(0, 0);
            tool.setEndXY(60, 40);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            roundTrip(tool).draw(new Canvas(bitmap), 1);
            assertTrue(tool.getClass().getSimpleName(), inked(bitmap));
        }
    }

    private static DrawTool roundTrip(DrawTool tool) throws Exception {
        tool.buildPaint(6, 255, Color.RED, 0, 22, Paint.Style.STROKE, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(tool);
        }
        return (DrawTool) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private static boolean inked(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != 0) return true;
            }
        }
        return false;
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
