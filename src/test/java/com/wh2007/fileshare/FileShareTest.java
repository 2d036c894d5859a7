package com.wh2007.fileshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.fileshare.inter.IFileShareCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J32: one attender uploads its file, the other downloads it; the test plays the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {
    private static final long OWNER = 0x0000000300000021L;
    private static final long FILE_KEY = KeyPacker.packKeyWithLong(OWNER, (byte) 7, 5);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One attender's transport: packets sent on channel 4 and reports to the app. */
    static class Wire implements IFileShareCallback {
        final long self;
        final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();

        Wire(long self) {
            this.self = self;
        }

        @Override
        public int cancel(long handle) {
            return 0;
        }

        @Override
        public int onData(int type, int len, byte[] data) {
            if (type != 45909) out.add(packet(type, data, len));
            return 0;
        }

        @Override
        public int sendPacket(char channel, short cmd, short subCmd, byte[] data, int length, boolean reliable) {
            out.add(packet(subCmd & 0xFFFF, data, length));
            return 0;
        }

        @Override
        public int checkState() {
            return 0;
        }

        @Override
        public long getSessionId() {
            return self;
        }

        byte[] next(int code) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                byte[] p = out.poll(20, TimeUnit.MILLISECONDS);
                if (p != null && ProtoBuffer.readIntAt(p, 0) == code) return Arrays.copyOfRange(p, 4, p.length);
            }
            throw new AssertionError("no " + code);
        }

        private static byte[] packet(int code, byte[] data, int len) {
            byte[] p = new byte[4 + len];
            ProtoBuffer.writeIntAt(p, 0, code);
            if (len > 0) System.arraycopy(data, 0, p, 4, len);
            return p;
        }
    }

    private final Wire wireA = new Wire(OWNER);
    private final Wire wireB = new Wire(0x0000000300000022L);
    private final FileShareManager a = new FileShareManager();
    private final FileShareManager b = new FileShareManager();

    @After
    public void tearDown() {
        a.unInitial();
        b.unInitial();
    }

    /** The server's announcement of a shared file (45901). */
    private static byte[] announce(String path, String nick, long size, boolean local) {
        byte[] d = new byte[1024];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeInt(0);
        pb.writeLong(0);
        pb.writeLong(FILE_KEY);
        pb.writeString(path, false);
        pb.writeString(nick, false);
        pb.writeLong(size);
        pb.writeLong(0);
        pb.writeBool(local);
        pb.writeShort((short) 0);
        return Arrays.copyOf(d, pb.getPosition());
    }

    private static byte[] uploadAck(long ackPosition) {
        byte[] d = new byte[32];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(FILE_KEY);
        pb.writeBool(true);
        pb.writeLong(0);
        pb.writeLong(ackPosition);
        pb.writeBool(false);
        return Arrays.copyOf(d, pb.getPosition());
    }

    @Test
    public void ownFileUploadsAndTheOtherAttenderReceivesIt() throws Exception {
        byte[] content = new byte[9500];
        new Random(7).nextBytes(content);
        File source = tmp.newFile("report.pdf");
        Files.write(source.toPath(), content);
        a.initial(wireA);
        b.initial(wireB);

        byte[] mine = announce(source.getPath(), "report.pdf", content.length, true);
        a.onNotification(45901, mine, mine.length);
        wireA.next(45901);
        byte[] theirs = announce(source.getPath(), "report.pdf", content.length, false);
        b.onNotification(45901, theirs, theirs.length);
        wireB.next(45901);

        // B asks for the file; A is told to start from 0 and sends 4000-byte chunks on its ticks.
        FileShare share = new FileShare(OWNER, 5, "report.pdf", "owner", content.length, content.length, 0, false);
        File dir = tmp.newFolder("down");
        b.fileShareDownload(share, dir.getPath() + "/", "copy.pdf");
        byte[] ask = wireB.next(9053);
        assertEquals(FILE_KEY, ProtoBuffer.readLongAt(ask, 0));

        a.onNotification(9052, uploadAck(0), 25);
        for (int i = 0; i < 3; i++) {
            byte[] chunk = wireA.next(9051);
            assertEquals(FILE_KEY, ProtoBuffer.readLongAt(chunk, 0));
            assertEquals(0, b.onNotification(9051, chunk, chunk.length));
            a.onSend((short) 0);
        }
        wireA.next(45911);
        wireB.next(45913);
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "copy.pdf").toPath()));
    }

    @Test
    public void chunkPastTheFileEndFailsTheDownloadAndDropsThePart() throws Exception {
        b.initial(wireB);
        byte[] theirs = announce("x", "report.pdf", 100, false);
        b.onNotification(45901, theirs, theirs.length);
        File dir = tmp.newFolder("down");
        b.fileShareDownload(new FileShare(OWNER, 5, "report.pdf", "owner", 100, 100, 0, false), dir.getPath() + "/", "copy.pdf");

        byte[] d = new byte[200];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(FILE_KEY);
        pb.writeLong(0);
        pb.writeInt(60);
        pb.putBytes(new byte[60], 60);
        b.onNotification(9051, d, pb.getPosition());
        pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(FILE_KEY);
        pb.writeLong(60);
        pb.writeInt(41);
        pb.putBytes(new byte[41], 41);
        b.onNotification(9051, d, pb.getPosition());

        byte[] failed = wireB.next(45912);
        assertEquals(-4033, ProtoBuffer.readIntAt(failed, 0));
        assertFalse(new File(dir, "copy.pdf").exists());
    }
}
