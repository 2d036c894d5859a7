package app.h264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.SdkContext;

import com.wh2007.include.data.MediaPacket;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The decoder warm-up clip (raw/pre_data) is read frame by frame, each frame with its length. */
@RunWith(RobolectricTestRunner.class)
public class H264ReaderTest {

    @Test
    public void readsTheWarmUpClipFrameByFrame() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        List<MediaPacket> frames = new ArrayList<>();
        int[] size = new int[2];
        boolean[] ended = new boolean[1];
        new H264Reader(new ReadH264Callback() {
            public void onSize(int height, int width) {
                size[0] = height;
                size[1] = width;
            }

            public boolean onFrame(MediaPacket data) {
                return frames.add(data);
            }

            public void onEnd() {
                ended[0] = true;
            }

            public void onError(Throwable cause) {
            }
        }).parseResource(com.wh2007.conf.R.raw.pre_data);

        assertTrue(ended[0]);
        assertEquals(64, size[0]);
        assertEquals(5, frames.size());
        assertTrue(frames.get(0).info.enabled);
        assertFalse(frames.get(1).info.enabled);
        for (MediaPacket frame : frames) {
            assertEquals(frame.payload.length, frame.length);
        }
        // Annex B start code of the first frame's parameter sets.
        assertEquals(1, frames.get(0).payload[3]);
    }
}
