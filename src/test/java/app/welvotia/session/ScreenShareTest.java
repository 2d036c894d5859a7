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
import com.wh2007.include.data.StreamInfo;
import com.wh2007.welvotia.inter.WelvoTiaInitConfig;
import com.wh2007.welvotia.mark.MarkParser;
import com.wh2007.welvotia.mark.MarkView;
import com.wh2007.welvotia.widget.WHWelvoTiaLayout;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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
            long end = System.currentTimeMillis() + 5000;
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

    private Thread.UncaughtExceptionHandler saved;

    /**
     * The viewer's decode thread dies here (the native decoder library is absent from this host);
     * an app's crash handler left by an earlier test in this JVM would end the run on it.
     */
    @Before
    public void isolate() {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void shareAsksForTheScreenFramesGoOutAs5002AndMarksTravel() throws Exception {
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

        // An encoded frame of A goes out as 5002 on channel 3, key frame with its size.
        StreamInfo info = new StreamInfo();
        info.codec = 3;
        info.enabled = true;
        info.width = 0;
        info.height = 640;
        info.frameRate = 480;
        info.keyFrameInterval = 5;
        a.onPacketReceived(new byte[] {0, 0, 0, 1, 0x65}, (byte) 1, null, 0, info);
        byte[] frame = wireA.next((3 << 16) | 5002);
        ProtoBuffer pb = new ProtoBuffer(frame, frame.length, true);
        assertEquals(15, pb.readInt());
        assertEquals(KEY, pb.readLong());
        assertEquals(3, pb.readByte());
        assertTrue(pb.readBool());
        pb.readShort();
        pb.readInt();
        assertEquals(640, pb.readShort());
        assertEquals(480, pb.readShort());
        assertEquals(0, b.onNotification(5002, frame, frame.length));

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
