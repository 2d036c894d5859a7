package app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.net.util.ProtoBuffer;

import com.wh2007.whiteboard.inter.IWhiteboardSender;
import com.wh2007.whiteboard.widget.OnShotListener;
import com.wh2007.whiteboard.widget.WhiteboardLayout;
import com.wh2007.whiteboard.widget.WhiteboardViewPage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J31: two attenders' whiteboard engines; the test plays the conference server between them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardTest {
    private static final long SESSION = 0x0000000500000007L;
    private static final byte[] DOC = "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One attender's transport: what its engine sends or reports. */
    static class Wire implements IWhiteboardSender {
        final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        long self = 1;

        @Override
        public long getTimestamp() {
            return self;
        }

        @Override
        public int sendData(char what, short flags, short obj, byte[] data, int dlen, boolean more) {
            out.add(packet(obj & 0xFFFF, data, dlen));
            return 0;
        }

        @Override
        public int sendMark(int code, int len, byte[] data) {
            out.add(packet(code, data, len));
            return 0;
        }

        /** The next packet with this code (4 bytes code + data). */
        byte[] next(int code) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                byte[] p = out.poll(50, TimeUnit.MILLISECONDS);
                if (p != null && ProtoBuffer.readIntAt(p, 0) == code) return Arrays.copyOfRange(p, 4, p.length);
            }
            throw new AssertionError("no " + code);
        }

        private static byte[] packet(int code, byte[] data, int len) {
            byte[] p = new byte[4 + len];
            ProtoBuffer.writeIntAt(p, 0, code);
            System.arraycopy(data, 0, p, 4, len);
            return p;
        }
    }

    private final Wire wireA = new Wire();
    private final Wire wireB = new Wire();
    private final WhiteboardManager a = new WhiteboardManager();
    private final WhiteboardManager b = new WhiteboardManager();

    @Before
    public void setUp() throws Exception {
        WhiteboardManager.setCacheDir(tmp.newFolder("wbd").getPath() + "/");
        a.initial(wireA);
        b.initial(wireB);
    }

    @After
    public void tearDown() {
        a.unInitial();
        b.unInitial();
        WhiteboardManager.setCacheDir(null);
    }

    private static byte[] create(long session, String title) {
        return create(session, title, 0, 0);
    }

    private static byte[] create(long session, String title, int size, int docType) {
        byte[] d = new byte[128];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(session);
        pb.writeString(title, false);
        pb.writeInt(9);
        pb.writeInt(size);
        pb.writeInt(docType);
        pb.writeShort((short) 0);
        return Arrays.copyOf(d, pb.getPosition());
    }

    private static byte[] block(long session, int total, int page, int pageSize, int pos, byte[] bytes, int count) {
        byte[] d = new byte[32 + bytes.length];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(session);
        pb.writeInt(total);
        pb.writeInt(page);
        pb.writeInt(pageSize);
        pb.writeInt(pos);
        pb.writeInt(count);
        pb.putBytes(bytes, bytes.length);
        return Arrays.copyOf(d, pb.getPosition());
    }

    /** Announces the document and serves it once the engine asks with its header. */
    private PageCache download(WhiteboardManager m, Wire w) throws Exception {
        byte[] c = create(SESSION, "lesson");
        m.onNotification(45605, c, c.length);
        assertEquals(c.length, w.next(45605).length);
        PageCache cache = m.getWhiteboardAdapter(SESSION);
        byte[] header = w.next(45608);
        assertEquals(SESSION, ProtoBuffer.readLongAt(header, 0));
        byte[] blk = block(SESSION, 1, 0, DOC.length, 0, DOC, DOC.length);
        assertEquals(0, m.onNotification(45604, blk, blk.length));
        return cache;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View pageOf(WhiteboardLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WhiteboardViewPage) {
                ViewGroup pager = (ViewGroup) layout.getChildAt(i);
                return pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    private WhiteboardLayout show(PageCache cache) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteboardLayout layout = new WhiteboardLayout(activity);
        activity.setContentView(layout);
        layout.setAdapter(cache);
        idleUntil(() -> pageOf(layout) != null && pageOf(layout).getWidth() > 0);
        return layout;
    }

    @Test
    public void documentIsDownloadedShownMarkedSharedAndShot() throws Exception {
        PageCache cacheA = download(a, wireA);
        byte[] done = wireA.next(47016);
        assertEquals(0, ProtoBuffer.readShortAt(done, 0));
        assertEquals(DOC.length, new File(cacheA.getPath()).length());
        PageCache cacheB = download(b, wireB);

        WhiteboardLayout viewA = show(cacheA);
        WhiteboardLayout viewB = show(cacheB);

        // A draws a pen stroke; it goes out as the add the peers handle (45613).
        viewA.setMarkAble(true);
        viewA.setMarkTool(2);
        View pageA = pageOf(viewA);
        float y = pageA.getHeight() / 2f;
        stroke(pageA, 20, y, pageA.getWidth() - 20, y);
        byte[] add = wireA.next(45613);
        assertEquals(SESSION, ProtoBuffer.readLongAt(add, 0));

        // The server hands it on to B with its 8-byte key; B's page draws it.
        byte[] relayed = Arrays.copyOf(add, add.length + 8);
        b.onNotification(45613, relayed, relayed.length);
        assertEquals(1, cacheB.getMoves(0, 1f).size());
        shadowOf(Looper.getMainLooper()).idle();

        String[] shot = new String[1];
        viewB.shot(tmp.getRoot().getPath() + "/", "page", new OnShotListener() {
            @Override
            public void onShotSucceed(String savePath) {
                shot[0] = savePath;
            }

            @Override
            public void onShotFailed(int reason) {
                shot[0] = "failed " + reason;
            }
        });
        idleUntil(() -> shot[0] != null);
        assertTrue(shot[0], shot[0].endsWith("page.png"));
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(shot[0]).toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(png);
        View pageB = pageOf(viewB);
        int mid = png.getPixel(pageB.getWidth() / 2, (int) y);
        assertTrue(Integer.toHexString(mid), Color.red(mid) > 200 && Color.green(mid) < 80);
        assertEquals(Color.WHITE, png.getPixel(pageB.getWidth() / 2, (int) y + 40));

        // A erases its stroke: the delete goes out as the code peers handle for delete (45617).
        viewA.setMarkMode(2);
        stroke(pageA, pageA.getWidth() / 2f, y - 30, pageA.getWidth() / 2f, y + 30);
        byte[] del = wireA.next(45617);
        b.onNotification(45617, del, del.length);
        idleUntil(() -> cacheB.getMoves(0, 1f).isEmpty());
    }

    @Test
    public void blockLargerThanItsPageFailsTheLoad() throws Exception {
        byte[] c = create(SESSION, "lesson");
        a.onNotification(45605, c, c.length);
        PageCache cache = a.getWhiteboardAdapter(SESSION);
        wireA.next(45608);
        byte[] blk = block(SESSION, 1, 0, 4, 0, DOC, DOC.length);
        assertEquals(-5484, a.onNotification(45604, blk, blk.length));
        byte[] failed = wireA.next(47015);
        assertEquals(-5484, ProtoBuffer.readShortAt(failed, 0));
        assertEquals(SESSION, ProtoBuffer.readLongAt(failed, 2));
        assertTrue(!cache.isLoading());
    }

    @Test
    public void serverDeleteListsAreReadAsVarintCounts() throws Exception {
        PageCache cache = download(a, wireA);
        app.draw.DrawTool line = app.draw.DrawToolFactory.create(77, 3);
        line.buildPaint(6, 255, Color.RED, 0, 22, android.graphics.Paint.Style.STROKE, null);
        line.setStartXY(10, 10);
        line.setEndXY(50, 40);
        cache.addDrawing(0, line, 2f);
        app.draw.DrawTool back = cache.getMoves(0, 2f).get(0);
        assertEquals(6f, back.getPaint().getStrokeWidth(), 0.01f);
        assertEquals(50f, back.getEndX(), 0.01f);

        byte[] d = new byte[64];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(SESSION);
        pb.writeVarInt(1);
        pb.writeInt(0);
        pb.writeVarInt(1);
        pb.writeInt(77);
        assertEquals(0, a.onNotification(45620, d, pb.getPosition()));
        assertTrue(cache.getMoves(0, 1f).isEmpty());
    }

    @Test
    public void ownerServesABlankBoardThatTheOtherSideShows() throws Exception {
        wireA.self = app.net.util.KeyPacker.rebuildKey(SESSION);
        a.preOpenWhiteboard(SESSION, 2);
        byte[] c = create(SESSION, "board", app.net.util.KeyPacker.packShorts(800, 600), app.net.util.KeyPacker.packShorts(65534, 65534));
        a.onNotification(45605, c, c.length);
        b.onNotification(45605, c, c.length);
        PageCache cacheB = b.getWhiteboardAdapter(SESSION);
        wireB.next(45608);

        // The server tells the owner to start at page 0; each tick sends the next page.
        byte[] d = new byte[32];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(SESSION);
        pb.writeBool(true);
        pb.writeInt(0);
        pb.writeInt(0);
        pb.writeInt(0);
        a.onNotification(45608, d, pb.getPosition());
        a.onSend((short) 0);
        for (int page = 0; page < 2; page++) {
            byte[] blk = wireA.next(45604);
            assertEquals(0, b.onNotification(45604, blk, blk.length));
        }
        wireA.next(47016);
        wireB.next(47016);
        assertTrue(cacheB.isBlank());
        assertEquals(600, cacheB.getWidth());
        assertEquals(800, cacheB.getHeight());
        WhiteboardViewPage pager = (WhiteboardViewPage) pageOf(show(cacheB)).getParent();
        assertEquals(2, pager.getAdapter().getCount());
    }
}
