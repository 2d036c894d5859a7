package app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import app.net.util.ProtoBuffer;

import com.wh2007.whiteboard.inter.IWhiteboardSender;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Faults of the whiteboard engine in what the conference server sends (sharing a board itself is tested in ConfManagerTest).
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

        @Override
        public long getTimestamp() {
            return 1;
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
    private final WhiteboardManager a = new WhiteboardManager();

    @Before
    public void setUp() throws Exception {
        WhiteboardManager.setCacheDir(tmp.newFolder("wbd").getPath() + "/");
        a.initial(wireA);
    }

    @After
    public void tearDown() {
        a.unInitial();
        WhiteboardManager.setCacheDir(null);
    }

    private static byte[] create(long session, String title) {
        byte[] d = new byte[128];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(session);
        pb.writeString(title, false);
        pb.writeInt(9);
        pb.writeInt(0);
        pb.writeInt(0);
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
}
