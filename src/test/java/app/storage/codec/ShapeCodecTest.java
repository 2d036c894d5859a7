package app.storage.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.graphics.Paint;

import app.draw.DrawTool;
import app.draw.DrawToolFactory;
import app.net.util.ProtoBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeCodecTest {
    @Test
    public void pointerAndTextMarksComeBackWithTheirBox() {
        for (int key : new int[] {15, 18}) {
            DrawTool tool = DrawToolFactory.create(9, key);
            tool.buildPaint(4, 255, Color.BLUE, 0, 22, Paint.Style.STROKE, null);
            tool.setStartXY(20, 30);
            tool.setEndXY(120, 90);
            ProtoBuffer pb = ShapeCodec.encode(7, 0, tool, 2f);
            DrawTool back = ShapeCodec.decode(pb.getBuffer(), pb.getPosition(), 2f);
            assertNotNull("tool " + key, back);
            assertEquals(tool.getDrawingTool(), back.getDrawingTool());
            assertEquals(120f, back.getEndXValue(), 0.01f);
            assertEquals(90f, back.getEndYValue(), 0.01f);
        }
    }
}
