package com.wh2007.conf.impl;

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

import app.core.SdkContext;
import app.pages.PageCache;

import com.fentavo.zjsxwremotevideo.constant.ErrorMsg;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.wh2007.conf.inter.IConfEventListener;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.fileshare.FileShare;
import com.wh2007.whiteboard.widget.OnShotListener;
import com.wh2007.whiteboard.widget.WhiteboardLayout;

import java.io.File;
import java.nio.file.Files;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.conf.ConfServer;

@RunWith(RobolectricTestRunner.class)
public class ConfManagerTest {
    private static final int ROOM = 8001;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ConfServer server;
    private final List<ConfManager> clients = new ArrayList<>();

    /** Records every IConfEventListener call as [name, args...]. */
    public static class Recorder implements InvocationHandler {
        final List<Object[]> calls = new CopyOnWriteArrayList<>();
        public final IConfEventListener listener = (IConfEventListener) Proxy.newProxyInstance(
                IConfEventListener.class.getClassLoader(), new Class<?>[]{IConfEventListener.class}, this);

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = method.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return null;
        }

        public Object[] await(String name, Object... firstArgs) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Object[] c : calls) {
                    boolean match = c[0].equals(name);
                    for (int i = 0; match && i < firstArgs.length; i++) match = firstArgs[i].equals(c[i + 1]);
                    if (match) return c;
                }
                Thread.sleep(20);
            }
            throw new AssertionError("no " + name + " in " + names());
        }

        boolean has(String name) {
            for (Object[] c : calls) if (c[0].equals(name)) return true;
            return false;
        }

        List<String> names() {
            List<String> n = new ArrayList<>();
            for (Object[] c : calls) n.add((String) c[0] + (c.length > 1 ? c[1] : ""));
            return n;
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        app.media.manager.VideoMediaManagerTest.addAvcCodec();
        server = new ConfServer(0);
        server.start();
        server.addRoom(ROOM, "visit", "pw", false, System.currentTimeMillis() / 1000 + 3600);
    }

    @After
    public void tearDown() {
        for (ConfManager c : clients) c.stopConf();
        server.stop();
    }

    private Recorder login(ConfManager client, String user) throws Exception {
        Recorder rec = new Recorder();
        clients.add(client);
        client.startConf();
        client.setEventListener(rec.listener);
        client.authenticate(user, "pw", "127.0.0.1", server.getPort());
        rec.await("onAuthenticated", (short) 0);
        return rec;
    }

    /** Login, join with a second client, keep-alive, fragments, attender list, server time, leave. */
    @Test
    public void twoClientsShareARoom() throws Exception {
        ConfManager a = ConfManager.getInstance();
        Recorder ra = login(a, "js01");
        a.joinRoom(ROOM, "pw");
        Object[] joined = ra.await("onJoinConfRoom", (short) 0, ROOM, a.getID());
        assertEquals("js01", ((AttenderInfo) joined[4]).getUsername());
        // The join started the media side: the own video tile has its render adapter.
        assertNotNull(a.getRenderAdapter(a.getID(), (byte) 0));

        final List<byte[]> bigPackets = new CopyOnWriteArrayList<>();
        ConfManager b = new ConfManager() {
            @Override
            public int handleDataWithLength(int target, int code, byte[] data, int len) {
                if (code == 3999) bigPackets.add(java.util.Arrays.copyOf(data, len));
                return super.handleDataWithLength(target, code, data, len);
            }
        };
        Recorder rb = login(b, "zf01");
        b.joinRoom(ROOM, "pw");
        rb.await("onJoinConfRoom", (short) 0, ROOM, b.getID());
        Object[] other = ra.await("onJoinConfRoom", (short) 0, ROOM, b.getID());
        assertEquals("zf01", ((AttenderInfo) other[4]).getUsername());
        assertEquals(2, a.getAttenderList().size());
        assertEquals(2, b.getAttenderList().size());

        // 70000 bytes on the attached video channel (266) go out as 254 fragments both ways and arrive whole.
        byte[] big = new byte[70004];
        big[0] = (byte) ROOM;
        big[1] = (byte) (ROOM >> 8);
        for (int i = 4; i < big.length; i++) big[i] = (byte) i;
        assertEquals(0, a.sendFrame((char) 5, (short) 0, (short) 3999, big, big.length, false));
        long end = System.currentTimeMillis() + 30000;
        while (bigPackets.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(1, bigPackets.size());
        assertTrue(java.util.Arrays.equals(big, bigPackets.get(0)));

        a.getSrvTime();
        long srvTime = (Long) ra.await("onGetSrvTime")[1];
        assertTrue(Math.abs(srvTime - System.currentTimeMillis()) < 5000);
        assertTrue(a.getRoomAttribute().getRoomEndTime() > srvTime);

        // Screen sharer granted to a (336/337), seen by both, then given back (339/340).
        a.tryMakeAScrSharer();
        ra.await("onTryMakeAScrSharer", (short) 0, a.getID(), a.getID());
        rb.await("onTryMakeAScrSharer", (short) 0, b.getID(), a.getID());
        assertTrue(a.isScrSharing());
        a.cancelScrSharer();
        ra.await("onTryCancelScrSharer", (short) 0);
        rb.await("onTryCancelScrSharer", (short) 0);
        assertTrue(!a.isScrSharing());

        // 16 s of silence: pings (260/261) keep both connections alive.
        Thread.sleep(16000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!ra.has("onNetworkError") && !rb.has("onNetworkError"));

        b.leaveConfRoom();
        rb.await("onLeaveConfRoom", (short) 0, b.getID());
        ra.await("onLeaveConfRoom", (short) 0, b.getID());
        assertEquals(1, a.getAttenderList().size());
        assertEquals(java.util.Collections.singletonList("js01"), server.getAttenderNames(ROOM));
    }

    /** Logs in and joins the room; returns once its data channels are attached (a send before that is lost). */
    private Recorder join(ConfManager client, String user) throws Exception {
        Recorder rec = login(client, user);
        client.joinRoom(ROOM, "pw");
        rec.await("onJoinConfRoom", (short) 0, ROOM, client.getID());
        for (int type = 1; type <= 5; type++) {
            final int channel = type;
            BackendRule.await(() -> server.getAttenderNames(ROOM, channel).contains(user));
        }
        return rec;
    }

    private static View pageOf(WhiteboardLayout layout) {
        ViewGroup pager = (ViewGroup) layout.getChildAt(0);
        return pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
    }

    private static WhiteboardLayout show(PageCache cache) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteboardLayout layout = new WhiteboardLayout(activity);
        activity.setContentView(layout);
        layout.setAdapter(cache);
        BackendRule.await(() -> pageOf(layout) != null && pageOf(layout).getWidth() > 0);
        return layout;
    }

    /** A finger drawn across the view. */
    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        for (int i = 0; i <= 5; i++) {
            long now = SystemClock.uptimeMillis();
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(now, now, action, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A board its owner opens reaches the other attender, shows the owner's stroke (45612) till erased (45616); the page shot is a PNG. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownersWhiteboardShowsItsMarksOnTheOtherSide() throws Exception {
        ConfManager a = ConfManager.getInstance();
        ConfManager b = new ConfManager();
        join(a, "js04");
        join(b, "zf04");
        final long id = a.createWhiteboard("board", 2, 600, 800);
        BackendRule.await(() -> b.getWhiteboardAdapter(id) != null && b.getWhiteboardAdapter(id).getPageCount() == 2);
        final PageCache cacheB = b.getWhiteboardAdapter(id);
        assertTrue(cacheB.isBlank());
        WhiteboardLayout viewA = show(a.getWhiteboardAdapter(id));
        WhiteboardLayout viewB = show(cacheB);

        viewA.setMarkAble(true);
        viewA.setMarkTool(2);
        View pageA = pageOf(viewA);
        float y = pageA.getHeight() / 2f;
        stroke(pageA, 20, y, pageA.getWidth() - 20, y);
        BackendRule.await(() -> cacheB.getMoves(0, 1f).size() == 1);
        // the page cache's message to B's page
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        final String[] shot = new String[1];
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
        BackendRule.await(() -> shot[0] != null);
        byte[] bytes = Files.readAllBytes(new File(shot[0]).toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int mid = png.getPixel(pageOf(viewB).getWidth() / 2, (int) y);
        assertTrue(Integer.toHexString(mid), Color.red(mid) > 200 && Color.green(mid) < 80);

        viewA.setMarkMode(2);
        stroke(pageA, pageA.getWidth() / 2f, y - 30, pageA.getWidth() / 2f, y + 30);
        BackendRule.await(() -> cacheB.getMoves(0, 1f).isEmpty());
    }

    /** A file one attender shares is received by the other as it uploads. */
    @Test
    public void sharedFileUploadsAndTheOtherAttenderReceivesIt() throws Exception {
        ConfManager a = ConfManager.getInstance();
        final ConfManager b = new ConfManager();
        join(a, "js05");
        join(b, "zf05");
        final byte[] content = new byte[9500];
        new java.util.Random(7).nextBytes(content);
        File source = tmp.newFile("report.pdf");
        Files.write(source.toPath(), content);
        a.uploadFile(source);
        BackendRule.await(() -> !b.getFileShareList().isEmpty());
        FileShare share = b.getFileShareList().get(0);
        assertEquals("report.pdf", share.getFileName());
        final File copy = new File(tmp.newFolder("down"), "copy.pdf");
        b.fileShareDownload(share, copy.getParent() + "/", "copy.pdf");
        BackendRule.await(() -> copy.length() == content.length);
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(copy.toPath())));
    }

    /** A wrong room password and a locked room give the codes the app shows. */
    @Test
    public void wrongPasswordAndLockedRoom() throws Exception {
        ConfManager a = ConfManager.getInstance();
        Recorder ra = login(a, "js02");
        a.joinRoom(ROOM, "nope");
        ra.await("onJoinConfRoom", (short) -5488, ROOM);
        assertEquals("房间密码错误", ErrorMsg.getErrorDesc(-5488));

        server.setRoomLocked(ROOM, true);
        a.joinRoom(ROOM, "pw");
        ra.await("onJoinConfRoom", (short) -5472, ROOM);
        assertTrue(server.getAttenderNames(ROOM).isEmpty());
    }

    /** The server going away reaches the app as onNetworkError(-4528). */
    @Test
    public void serverGoingAway() throws Exception {
        ConfManager a = ConfManager.getInstance();
        Recorder ra = login(a, "js03");
        a.joinRoom(ROOM, "pw");
        ra.await("onJoinConfRoom", (short) 0, ROOM);
        server.stop();
        ra.await("onNetworkError", (short) -4528);
        assertNotNull(ErrorMsg.getErrorDesc(-4528));
    }
}
