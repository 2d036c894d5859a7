package app.media.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.audio.capture.FrameInfo;
import app.core.SdkContext;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.impl.CameraInfo;
import com.wh2007.hardware.impl.CameraManager2;
import com.wh2007.hardware.inter.ILocalEventSink;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.media.inter.MediaEncoder;
import com.wh2007.media.videocore.RenderAdapter;
import com.wh2007.media.widget.WHMediaLayout;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Media between two attenders' VideoMediaManagers, each on its own conference channel.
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
        final AtomicInteger audioSent = new AtomicInteger();
        final AtomicInteger videoSent = new AtomicInteger();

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
                audioSent.incrementAndGet();
                if (peer != null) {
                    peer.onNotification(3000, Arrays.copyOf(data, len), len);
                }
            }
            return 0;
        }

        public int encodeWithInfo(char ch, short par1, short cmd, byte[] data, int len, boolean key, StreamInfo info) {
            if (cmd == 3001) {
                videoSent.incrementAndGet();
            }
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
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        addAvcCodec();
    }

    /** The device's H.264 decoder, which VideoCore asks how many instances it allows. */
    public static void addAvcCodec() {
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

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Video: camera frames go out encoded as 3001, the other side decodes them for its video tile; video off/on. */
    /** Joins sender (1001) to receiver (1002); the sender's own video channel opens (its camera goes out) and the receiver subscribes to it. */
    private Channel openSenderVideo() {
        Channel a = new Channel(1001);
        a.peer = receiver;
        sender.initial(a);
        receiver.initial(new Channel(1002));
        long senderKey = KeyPacker.packKey(1001, (byte) 1, (byte) 0);
        sender.onNotification(45204, keys(1001, senderKey), 16);
        receiver.onNotification(45204, keys(1002, senderKey), 16);
        return a;
    }

    @Test
    public void cameraVideoIsEncodedSentAndDecodedForTheOtherSide() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Channel a = openSenderVideo();

        // The camera as the room opens it, its frames handed to the media manager as the conference does.
        CameraManager2 cameras = new CameraManager2();
        cameras.initial(new ILocalEventSink() {
            public void onHandlerLocalData(int id, int type, byte[] data, int len, int w, int h, boolean key, int fps) {
                sender.onHandlerLocalData(id, type, data, len, w, h, key, fps);
            }

            public void onHandleLocalPdu(int event, byte[] data, int len) {
            }
        });
        WHSurfaceView preview = new WHSurfaceView(RuntimeEnvironment.getApplication());
        cameras.startCamera(new CameraInfo.Builder().setCameraID(0).setCameraType(0).setPreSurfaceView(preview)
                .setVideoSize(3).setFps(20).setUseGL(true).setMirror(true).build());
        AtomicReference<MediaPacket> shown = new AtomicReference<>();
        try {
            Callable<Boolean> lens = () -> {
                LinkedList<?> devices = (LinkedList<?>) field(field(field(cameras, "cameraCore"), "core"), "cameras");
                Camera camera = devices.isEmpty() ? null : (Camera) field(devices.getFirst(), "camera");
                ShadowCamera shadow = camera == null ? null : Shadows.shadowOf(camera);
                if (shadow != null && !shadow.getAddedCallbackBuffers().isEmpty()) {
                    // A mid-grey picture from the lens.
                    byte[] nv21 = new byte[shadow.getAddedCallbackBuffers().get(0).length];
                    Arrays.fill(nv21, (byte) 128);
                    Arrays.fill(nv21, 0, nv21.length * 2 / 3, (byte) 90);
                    shadow.invokePreviewCallback(nv21);
                }
                sender.onSend((short) 0);
                return true;
            };
            await(() -> {
                lens.call();
                RenderAdapter adapter = receiver.getRenderAdapter(1001, (byte) 0);
                shown.set(adapter == null ? null : adapter.getData("test"));
                return shown.get() != null;
            });
            // One's own picture is shown too, from the camera directly.
            RenderAdapter own = sender.getRenderAdapter(1001, (byte) 0);
            await(() -> lens.call() && own.getData("own") != null);
            // Video off: the camera goes on but nothing is sent; video on again: it is.
            sender.setVideoStatus(0);
            for (int i = 0; i < 10; i++) {
                lens.call();
                Thread.sleep(20);
            }
            int sent = a.videoSent.get();
            for (int i = 0; i < 10; i++) {
                lens.call();
                Thread.sleep(20);
            }
            assertEquals(sent, a.videoSent.get());
            sender.setVideoStatus(1);
            await(() -> lens.call() && a.videoSent.get() > sent);
        } finally {
            cameras.unInitial();
        }
        MediaPacket p = shown.get();
        // The wire convention: height/frameRate carry the picture size.
        int w = p.info.height, h = p.info.frameRate;
        assertTrue(w > 0 && h > 0);
        assertEquals(w * h * 3 / 2, p.length);
        assertEquals(90, p.payload[w * h / 2 + w / 2]);
    }

    /** Leaving and joining again: the other attender's video is asked for on the new conference channel. */
    @Test
    public void videoIsRequestedOnTheNewChannelAfterRejoining() {
        openSenderVideo();
        receiver.unInitial();
        AtomicInteger requests = new AtomicInteger();
        receiver.initial(new Channel(1002) {
            public int encode(char ch, short par1, short cmd, byte[] data, int len, boolean key) {
                if (cmd == 3002) requests.incrementAndGet();
                return 0;
            }
        });
        receiver.onNotification(45204, keys(1002, KeyPacker.packKey(1001, (byte) 1, (byte) 0)), 16);
        assertEquals(1, requests.get());
    }

    /** Audio: the microphone is captured, sent as 3000 and played on the other side; closeAudio and mute stop it. */
    @Test
    public void microphoneIsSentAndPlayedUntilAudioIsClosed() throws Exception {
        // The microphone hears a steady level of 1000.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                for (int i = off; i + 1 < off + len; i += 2) {
                    b[i] = (byte) 0xe8;
                    b[i + 1] = 0x03;
                }
                return len;
            }
        });
        AtomicReference<byte[]> played = new AtomicReference<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.set(data));
        Channel a = new Channel(1001);
        a.peer = receiver;
        sender.initial(a);
        receiver.initial(new Channel(1002));
        sender.restartAudio();
        receiver.restartAudio();
        long senderAudio = KeyPacker.packKey(1001, (byte) 0, (byte) 0);
        sender.onNotification(45217, keys(1001, senderAudio), 16);
        receiver.onNotification(45217, keys(1002, senderAudio), 16);

        await(() -> played.get() != null);
        assertEquals((byte) 0xe8, played.get()[0]);
        assertEquals(3, played.get()[1]);

        pausesThenResumes(a.audioSent, () -> sender.closeAudio(), () -> sender.restartAudio());
        // Microphone off (channel 3 muted) and on again.
        pausesThenResumes(a.audioSent, () -> sender.setAudioInfo(3, 0), () -> sender.setAudioInfo(3, 1));
    }

    static void pausesThenResumes(AtomicInteger sent, Runnable off, Runnable on) throws Exception {
        off.run();
        Thread.sleep(300);
        int before = sent.get();
        Thread.sleep(300);
        assertEquals(before, sent.get());
        on.run();
        await(() -> sent.get() > before);
    }

    /** Cover: a still picture goes out as the video in place of the camera. */
    @Test
    public void coverPictureIsSentAsVideo() throws Exception {
        openSenderVideo();
        Bitmap cover = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // Every byte of the pixel is 200, whatever the byte order of the bitmap's pixels.
        cover.eraseColor(Color.argb(200, 200, 200, 200));
        MediaPacket p = sendCover(cover);
        assertEquals(160, p.info.height);
        // Light grey 200 is luma 188 in BT.601.
        assertEquals(188, p.payload[160 * 60 + 80] & 0xff);
    }

    /** Cover: a picture 162 pixels wide goes out cut to 160 and upright, its left half dark, its right half light. */
    @Test
    public void coverPictureOfUnevenWidthIsSentUpright() throws Exception {
        openSenderVideo();
        Bitmap cover = Bitmap.createBitmap(162, 120, Bitmap.Config.ARGB_8888);
        // Every byte of a pixel is 200 on the right and 50 on the left, whatever the byte order.
        cover.eraseColor(Color.argb(200, 200, 200, 200));
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 81; x++) {
                cover.setPixel(x, y, Color.argb(50, 50, 50, 50));
            }
        }
        MediaPacket p = sendCover(cover);
        assertEquals(160, p.info.height);
        // Grey 50 is luma 59 and grey 200 luma 188 in BT.601, on the last rows as on the first.
        assertEquals(59, p.payload[160 * 112 + 40] & 0xff);
        assertEquals(188, p.payload[160 * 112 + 136] & 0xff);
    }

    /** The cover as the receiver gets it: the first packet its render adapter hands on. */
    private MediaPacket sendCover(Bitmap cover) throws Exception {
        sender.generateCover(cover);
        AtomicReference<MediaPacket> shown = new AtomicReference<>();
        await(() -> {
            sender.onSend((short) 0);
            RenderAdapter adapter = receiver.getRenderAdapter(1001, (byte) 0);
            shown.set(adapter == null ? null : adapter.getData("test"));
            return shown.get() != null;
        });
        return shown.get();
    }

    /** Render: the other attender's decoded video is drawn in the room's big video tile. */
    @Test
    public void remoteVideoIsDrawnInTheVideoTile() throws Exception {
        openSenderVideo();
        Bitmap cover = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        sender.generateCover(cover);

        WHMediaLayout tile = new WHMediaLayout(RuntimeEnvironment.getApplication());
        tile.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        tile.layout(0, 0, 320, 240);
        // The window gives the tile's surface to it.
        for (int i = 0; i < tile.getChildCount(); i++) {
            if (tile.getChildAt(i) instanceof WHSurfaceView) {
                SurfaceHolder holder = ((WHSurfaceView) tile.getChildAt(i)).getHolder();
                for (SurfaceHolder.Callback cb : Shadows.shadowOf((SurfaceView) tile.getChildAt(i)).getFakeSurfaceHolder().getCallbacks()) {
                    cb.surfaceCreated(holder);
                    cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 240);
                }
            }
        }
        // Above the audio strip and the video surface, the tile's overlay shows the video background
        // until a picture is drawn.
        View overlay = tile.getChildAt(2);
        tile.setRenderAdapter(receiver.getRenderAdapter(1001, (byte) 0));
        await(() -> {
            sender.onSend((short) 0);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Drawable bg = overlay.getBackground();
            return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == Color.TRANSPARENT;
        });
        tile.release();
    }
}
