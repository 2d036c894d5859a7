package app.welvotia.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.draw.DrawTool;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.include.WHError;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.media.stream.EncodeTask;
import com.wh2007.welvotia.inter.WelvoTiaInitConfig;
import com.wh2007.welvotia.mark.MarkParser;
import com.wh2007.welvotia.mark.MarkView;
import com.wh2007.welvotia.sscore.WelvoTiaCore;
import com.wh2007.welvotia.widget.WHWelvoTiaLayout;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * J30: attender A shares its screen to attender B; the test plays the conference server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final long A = 0x21;
    private static final long B = 0x22;
    private static final long KEY = KeyPacker.packKey(A, (byte) 3, (byte) 0);

    /** One attender's transport: what its screen-share engine sends or reports. */
    static class Wire implements WelvoTiaInitConfig {
        final long self;
        final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();

        Wire(long self) {
            this.self = self;
        }

        @Override
        public int writeData(int code, int len, byte[] data) {
            out.add(packet(code, data, len));
            return 0;
        }

        @Override
        public int configure(char channel, short flags, short code, byte[] data, int len, boolean vbr) {
            out.add(packet((channel << 16) | (code & 0xFFFF), data, len));
            return 0;
        }

        @Override
        public long getTimestamp() {
            return self;
        }

        @Override
        public int getFrameRate() {
            return 15;
        }

        byte[] next(int code) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                byte[] p = out.poll(20, TimeUnit.MILLISECONDS);
                if (p != null && ProtoBuffer.readIntAt(p, 0) == code) return Arrays.copyOfRange(p, 4, p.length);
            }
            throw new AssertionError("no " + code);
        }

        static byte[] packet(int code, byte[] data, int len) {
            byte[] p = new byte[4 + len];
            ProtoBuffer.writeIntAt(p, 0, code);
            if (len > 0) System.arraycopy(data, 0, p, 4, len);
            return p;
        }
    }

    private static byte[] twoLongs(long x, long y) {
        byte[] d = new byte[16];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(x);
        pb.writeLong(y);
        return d;
    }

    @Test
    public void sharedScreenReachesTheViewerAndMarksTravel() throws Exception {
        // Software codecs (the SDK's default; another test may have switched them).
        EncodeTask.setSharedMode((short) 0);
        WelvoTiaCore.setDecoderType((short) 0);
        Wire wireA = new Wire(A);
        Wire wireB = new Wire(B);
        WelvoTiaManagerImpl a = new WelvoTiaManagerImpl();
        WelvoTiaManagerImpl b = new WelvoTiaManagerImpl();
        a.initial(wireA);
        b.initial(wireB);

        // The server opens A's share to both attenders.
        a.onNotification(45240, twoLongs(A, KEY), 16);
        b.onNotification(45240, twoLongs(A, KEY), 16);
        assertEquals(KEY, ProtoBuffer.readLongAt(wireA.next(45240), 10));
        assertEquals(A, a.getWelvoTiaID());
        assertNull(a.getWelvoTiaAdapter());
        assertNotNull(b.getWelvoTiaAdapter());

        // A asks the user for its screen under request code 2007 (RoomActivity's).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, a.startWelvoTia(activity, 2007, 0, 0, 15, 640));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2007, asked.requestCode);
        // This host grants no projection: the share reports errMediaProjectionManager (47009).
        a.onStartScreenRecord(Activity.RESULT_OK, asked.intent);
        assertEquals(WHError.errMediaProjectionManager, ProtoBuffer.readIntAt(wireA.next(47009), 0));

        // Frames as the capture hands them over (I420) are encoded on A's send ticks once the
        // server starts the share (45000, mask 3) and go out as 5002 on channel 3.
        byte[] start = new byte[10];
        new ProtoBuffer(start, start.length, false).writeLong(A);
        ProtoBuffer.writeShortAt(start, 8, (short) 3);
        a.onNotification(45000, start, start.length);
        int w = 64;
        int h = 48;
        byte[] i420 = new byte[w * h * 3 / 2];
        Arrays.fill(i420, (byte) 120);
        byte[] frame = null;
        for (int i = 0; i < 100 && frame == null; i++) {
            a.getCore().onFrameData(i420.clone(), i420.length, w, 2, h, false);
            a.onSend((short) 0);
            byte[] p = wireA.out.poll(20, TimeUnit.MILLISECONDS);
            if (p != null && ProtoBuffer.readIntAt(p, 0) == ((3 << 16) | 5002)) frame = Arrays.copyOfRange(p, 4, p.length);
        }
        assertNotNull(frame);
        ProtoBuffer pb = new ProtoBuffer(frame, frame.length, true);
        pb.readInt();
        assertEquals(KEY, pb.readLong());
        pb.readByte();
        assertTrue(pb.readBool());
        pb.readShort();
        pb.readInt();
        assertEquals(w, pb.readShort());
        assertEquals(h, pb.readShort());

        // B's engine decodes it and hands it to the view that holds the adapter; B's snapshot of
        // the shared screen is written from that frame (47010).
        String dir = tmp.getRoot().getPath() + "/";
        b.saveWelvoTiaMark(dir, "screen");
        assertEquals(0, b.onNotification(5002, frame, frame.length));
        MediaPacket shown = null;
        for (int i = 0; i < 500 && shown == null; i++) {
            shown = b.getWelvoTiaAdapter().getData("view");
            Thread.sleep(10);
        }
        assertNotNull(shown);
        assertEquals(w, shown.info.height);
        assertEquals(h, shown.info.frameRate);
        byte[] saved = wireB.next(47010);
        assertEquals(0, ProtoBuffer.readIntAt(saved, 0));
        assertTrue(new java.io.File(dir + "screen.png").length() > 0);

        // B shows the share in a layout; A's mark travels to B's mark view and is taken back.
        WHWelvoTiaLayout screen = new WHWelvoTiaLayout(activity);
        screen.setWelvoTiaAdapter(b.getWelvoTiaAdapter());
        MarkView markA = new MarkView(activity);
        MarkView markB = new MarkView(activity);
        activity.setContentView(markA);
        DrawTool[] drawn = new DrawTool[1];
        markA.setOnDrawViewListener(new MarkView.OnDrawViewListener() {
            @Override public void onStartDrawing() { }
            @Override public void onEndDrawing(DrawTool path) { drawn[0] = path; }
            @Override public void onClearDrawing() { }
            @Override public void onRemoveHistory(DrawTool path) { }
            @Override public void onAllMovesPainted() { }
        });
        long t = SystemClock.uptimeMillis();
        markA.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        markA.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 30, 0));
        markA.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 60, 0));
        assertNotNull(drawn[0]);
        ProtoBuffer mark = MarkParser.buildMarkData(A, drawn[0], a.getWelvoTiaRemoteScale());
        DrawTool got = MarkParser.parse(new ProtoBuffer(mark.getBuffer(), mark.getPosition(), true), 1f);
        assertEquals(80f, got.getEndX(), 0.5f);
        markB.addListDrawMove(got);
        assertEquals(1, markB.getListDrawMove().size());
        markB.removeDrawMove(got.getMoveID(), A);
        assertTrue(markB.isDrawViewEmpty());

        // The server ends the share: B's viewer lets the adapter go and reports 45241.
        b.onNotification(45241, twoLongs(A, KEY), 16);
        wireB.next(45241);
        assertNull(b.getWelvoTiaAdapter());
        screen.release();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
