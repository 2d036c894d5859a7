package com.wh2007.fileshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.fileshare.inter.IFileShareCallback;

import java.io.File;
import java.util.Arrays;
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
 * A fault of the file-share download in what the server sends (sharing a file itself is tested in ConfManagerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {
    private static final long OWNER = 0x0000000300000021L;
    private static final long FILE_KEY = KeyPacker.packKeyWithLong(OWNER, (byte) 7, 5);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One attender's transport: packets sent on channel 4 and reports to the app. */
    static class Wire implements IFileShareCallback {
        final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();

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
            return 0x0000000300000022L;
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

    private final Wire wireB = new Wire();
    private final FileShareManager b = new FileShareManager();

    @After
    public void tearDown() {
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

    @Test
    public void chunkPastTheFileEndFailsTheDownloadAndDropsThePart() throws Exception {
        File dir = downloadReport();
        chunk(0, 60);
        chunk(60, 41);

        byte[] failed = wireB.next(45912);
        assertEquals(-4033, ProtoBuffer.readIntAt(failed, 0));
        assertFalse(new File(dir, "copy.pdf").exists());
    }

    @Test
    public void finishedDownloadIsKeptWhenSharingEnds() throws Exception {
        File dir = downloadReport();
        chunk(0, 100);
        assertEquals(100, new File(dir, "copy.pdf").length());

        b.unInitial();
        assertEquals(100, new File(dir, "copy.pdf").length());
    }

    @Test
    public void chunkSentAgainFromTheStartIsWrittenAtItsOffset() throws Exception {
        File dir = downloadReport();
        chunk(0, 60);
        chunk(0, 60);
        chunk(60, 40);
        assertEquals(100, new File(dir, "copy.pdf").length());
    }

    /** B has the announced report.pdf of 100 bytes and downloads it into a new folder as copy.pdf. */
    private File downloadReport() throws Exception {
        b.initial(wireB);
        byte[] theirs = announce("x", "report.pdf", 100, false);
        b.onNotification(45901, theirs, theirs.length);
        File dir = tmp.newFolder("down");
        b.fileShareDownload(new FileShare(OWNER, 5, "report.pdf", "owner", 100, 100, 0, false), dir.getPath() + "/", "copy.pdf");
        return dir;
    }

    /** A chunk of n zero bytes at offset of the download, as the owner sends it (9051). */
    private void chunk(long offset, int n) {
        byte[] d = new byte[200];
        ProtoBuffer pb = new ProtoBuffer(d, d.length, false);
        pb.writeLong(FILE_KEY);
        pb.writeLong(offset);
        pb.writeInt(n);
        pb.putBytes(new byte[n], n);
        b.onNotification(9051, d, pb.getPosition());
    }
}
