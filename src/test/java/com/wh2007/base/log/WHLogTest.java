package com.wh2007.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.SdkContext;
import app.storage.StoragePaths;

import com.wh2007.open.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.log.LogServer;

@RunWith(RobolectricTestRunner.class)
public class WHLogTest {
    private static final String ACCOUNT = "13800000000";
    private static final String SERVER = "https://remote-video.example";
    private LogServer server;

    private void startServer(String password) throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        server = new LogServer("androidlog", password);
        System.setProperty("log.host", "127.0.0.1:" + server.start(0));
    }

    @After
    public void tearDown() {
        System.clearProperty("log.host");
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Lines and info.txt land in the cache log folder, upload sends their zip, stop flushes. */
    @Test
    public void logsCollectsUploadsAndFlushesOnStop() throws Exception {
        startServer("YOUR_UPLOAD_PASSWORD");
        // started by XwVideoApp.onCreate
        WHLog.logic("VideoCore", "decoder opened");
        WHLog.collectInfo(ACCOUNT, SERVER);

        final File logDir = new File(StoragePaths.getLogDir());
        final File info = new File(logDir, "info.txt");
        final String lineName = WHLog.formatDateSuffix(102) + "/videocore_" + WHLog.formatDateSuffix(103) + ".txt";
        final File lines = new File(logDir, lineName);
        await(() -> info.exists() && lines.length() > 0);
        assertTrue(FileUtil.readFile(info.getPath()).contains(ACCOUNT));
        assertTrue(FileUtil.readFile(lines.getPath()).contains(" - decoder opened"));

        WHLog.uploadLog("https://log.example");
        await(() -> !server.getUploads().isEmpty() && !logDir.exists());
        LogServer.Upload up = server.getUploads().get(0);
        assertEquals(ACCOUNT, up.fields.get("username"));
        assertEquals(SERVER, up.fields.get("whserver"));
        assertEquals("1.0", up.fields.get("version"));
        assertTrue(up.fileName.startsWith(ACCOUNT + "_log_"));
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(up.file))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        assertTrue(names.toString(), names.contains("info.txt") && names.contains(lineName));

        WHLog.logic("VideoCore", "closing");
        WHLog.stop();
        await(() -> lines.exists() && FileUtil.readFile(lines.getPath()).contains("closing"));
    }

    /** Logging stopped and started again writes lines again. */
    @Test
    public void logsAgainAfterStopAndStart() throws Exception {
        startServer("YOUR_UPLOAD_PASSWORD");
        final File lines = new File(StoragePaths.getLogDir(),
                WHLog.formatDateSuffix(102) + "/videocore_" + WHLog.formatDateSuffix(103) + ".txt");
        WHLog.logic("VideoCore", "closing");
        WHLog.stop();
        await(() -> lines.exists() && FileUtil.readFile(lines.getPath()).contains("closing"));

        WHLog.start();
        WHLog.logic("VideoCore", "decoder reopened");
        await(() -> FileUtil.readFile(lines.getPath()).contains(" - decoder reopened"));
    }

    /** A refused token request uploads nothing, and the logs are still cleared. */
    @Test
    public void refusedTokenUploadsNothingButClearsLogs() throws Exception {
        startServer("another-password");
        LogUploader uploader = new LogUploader();
        uploader.start("");
        uploader.setLoginInfo(ACCOUNT, SERVER);
        final File logDir = new File(StoragePaths.getLogDir());
        await(() -> new File(logDir, "info.txt").exists());

        uploader.setHost("https://log.example");
        await(() -> !logDir.exists());
        uploader.stop();
        assertTrue(server.getUploads().isEmpty());
    }
}
