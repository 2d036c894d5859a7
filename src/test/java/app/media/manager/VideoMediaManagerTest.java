package app.media.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.audio.capture.FrameInfo;
import app.core.SdkContext;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.media.inter.MediaEncoder;
import com.wh2007.media.videocore.RenderAdapter;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * J29 video: a camera frame handed to one side's VideoMediaManager is encoded (soft path), leaves as 3001,
 * and the other side's VideoMediaManager decodes it into the render adapter its video tile reads.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMediaManagerTest {
    private static final long ROOM = 7;
    private final VideoMediaManager sender = new VideoMediaManager();
    private final VideoMediaManager receiver = new VideoMediaManager();

    /** One attender's conference channel: 3001 goes straight to the peer, as the conference relays it. */
    static class Channel implements MediaEncoder {
        final long user;
        VideoMediaManager peer;
        final AtomicReference<byte[]> lastAudio = new AtomicReference<>();

        Channel(long user) {
            this.user = user;
        }

        public int getStatus() { return (int) ROOM; }
        public long getTimestamp() { return user; }
        public boolean isLocked(long ssrc) { return false; }
        public boolean isExpired(long ssrc) { return false; }
        public int encodeFrame(int startCode, int tempLayerInfo, byte[] frameData) { return 0; }

        public int encode(char ch, short par1, short cmd, byte[] data, int len, boolean key) {
            if (cmd == 3000) {
                lastAudio.set(Arrays.copyOf(data, len));
            }
            return 0;
        }

        public int encodeWithInfo(char ch, short par1, short cmd, byte[] data, int len, boolean key, StreamInfo info) {
            if (cmd == 3001 && peer != null) {
                peer.onNotification(3001, Arrays.copyOf(data, len), len);
            }
            return 0;
        }
    }

    static byte[] keys(long self, long key) {
        byte[] b = new byte[16];
        ProtoBuffer pb = new ProtoBuffer(b, b.length, false);
        pb.writeLong(self);
        pb.writeLong(key);
        return b;
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // SDK debug mode encodes without drawing or decoding (VideoCore); a visit runs without it.
        SdkContext.setDebug(false);
        addAvcCodec();
    }

    /** The device's H.264 decoder, which VideoCore asks how many instances it allows. */
    static void addAvcCodec() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    @After
    public void tearDown() {
        sender.unInitial();
        receiver.unInitial();
    }

    @Test
    public void cameraFrameIsEncodedSentAndDecodedForTheOtherSide() throws Exception {
        Channel a = new Channel(1001);
        Channel b = new Channel(1002);
        a.peer = receiver;
        sender.initial(a);
        receiver.initial(b);
        long senderKey = KeyPacker.packKey(1001, (byte) 1, (byte) 0);
        // The sender's own video channel opens (its camera goes out); the receiver subscribes to it.
        sender.onNotification(45204, keys(1001, senderKey), 16);
        receiver.onNotification(45204, keys(1002, senderKey), 16);

        int w = 320, h = 240;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 90);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        AtomicReference<MediaPacket> shown = new AtomicReference<>();
        await(() -> {
            sender.onSend((short) 0);
            sender.onHandlerLocalData(0, 0, frame.clone(), frame.length, w, h, false, 15);
            RenderAdapter adapter = receiver.getRenderAdapter(1001, (byte) 0);
            MediaPacket p = adapter == null ? null : adapter.getData("test");
            shown.set(p);
            return p != null;
        });
        MediaPacket p = shown.get();
        // The wire convention: height/frameRate carry the picture size.
        assertEquals(w, p.info.height);
        assertEquals(h, p.info.frameRate);
        assertEquals(90, p.payload[w * h / 2 + w / 2]);
    }
}
