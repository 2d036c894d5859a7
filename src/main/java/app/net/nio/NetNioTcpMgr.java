package app.net.nio;

import app.net.channel.NetChannel;
import app.net.channel.NetConnector;
import app.net.channel.NetTester;
import app.net.channel.ServerSelector;
import app.net.util.ProtoBuffer;

import android.text.TextUtils;

import com.wh2007.base.thread.net.NetThreadManager;
import com.wh2007.network.model.NetPacket;
import com.wh2007.network.model.NetTestResult;
import com.wh2007.network.model.NetTestStatus;
import com.wh2007.network.model.NetTestTask;
import com.wh2007.network.model.RawMessage;
import com.wh2007.network.model.ServerIPInfo;
import com.wh2007.open.utils.LoggerUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class NetNioTcpMgr implements NetConnector, ServerSelector {

    private long pointIdCounter = 0; // master logical IPOINT number, increase 1

    private NetThreadManager threadManager;
    private LinkedList<NetPacket> multiPackets = new LinkedList<NetPacket>();
    private LinkedList<RawMessage> sendQueue = new LinkedList<RawMessage>();
    private LinkedList<RawMessage> receiveQueue = new LinkedList<RawMessage>();

    private SendWorker doubleRunner;
    private ReceiveWorker singleRunner;

    private String doubleTaskId;
    private String singleTaskId;
    
    private Map<Short, NioConnection> points = new HashMap<Short, NioConnection>();
    
    private volatile boolean testing = false;
    private NetTestTask testInfo = new NetTestTask();
    private ArrayList<NetTestStatus> testEntries = new ArrayList<NetTestStatus>();

    private NetTester sink = null;

    private ReentrantLock sendQueueLock = new ReentrantLock();
    private ReentrantLock receiveQueueLock = new ReentrantLock();
    private ReentrantLock packetLock = new ReentrantLock();
    private ReentrantLock pointsLock = new ReentrantLock();
    private ReentrantLock sinkLock = new ReentrantLock();
    private ReentrantLock testLock = new ReentrantLock();

    @Override
    public void clear() {
        sendQueueLock.lock();
        try {
            if (this.sendQueue != null) {
                this.sendQueue.clear();
            }
        } finally {
            sendQueueLock.unlock();
        }
        receiveQueueLock.lock();
        try {
            if (this.receiveQueue != null) {
                this.receiveQueue.clear();
            }
        } finally {
            receiveQueueLock.unlock();
        }
    }

    private NioConnection createPoint() {
        short index = nextPointId();
        if (index == -1) {
            return null;
        }

        try {
            setPort(index);
            NioConnection point = new NioConnection(this);
            point.getErrorCode();
            point.setChannelId(index);
            pointsLock.lock();
            try {
                points.put(index, point);
            } catch (Exception e1) {
                point = null;
            } finally {
                pointsLock.unlock();
            }
            return point;
        } catch (Exception e1) {
            LoggerUtil.e("Exception", new String[]{"New NetNioPoint Exception"});
        }
        return null;
    }

    private int sendFallback(int priority, short handle) {
        int retCode = 0;
        try {
            NetTester sink = getSink();
            if (null == sink) {
                retCode = -5536;
            } else {
                retCode = sink.testThroughput(handle, priority);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            retCode = -4516;
        }
        return retCode;
    }

    @Override
    public void start() {
        try {
            ArrayList<Short> keys = new ArrayList<Short>();
            pointsLock.lock();
            try {
                for (Map.Entry<Short, NioConnection> item : points.entrySet()) {
                    keys.add(item.getKey());
                }
            } finally {
                pointsLock.unlock();
            }
            for (Short key : keys) {
                setPort(key);
            }

            if (threadManager != null) {
                if (!TextUtils.isEmpty(doubleTaskId)) {
                    threadManager.stopTask(doubleTaskId, doubleRunner);
                }
                if (!TextUtils.isEmpty(singleTaskId)) {
                    threadManager.stopTask(singleTaskId, singleRunner);
                }
                threadManager.release();
                threadManager = null;
            }

            this.multiPackets.clear();
            setSink(null);
        } catch (Exception e1) {
            LoggerUtil.e("NetNioTcpMgr", new String[]{"Stop Exception."});
        }
    }

    @Override
    public boolean isAvailable(short handle) {
        NetChannel point = getChannel(handle);
        setPort(handle);
        return null == point ? false : true;
    }

    @Override
    public int setMode(int mode, short handle) {
        int ret = 0;
        testLock.lock();
        try {
            for (int i = 0; i < testEntries.size(); ++i) {
                NetTestStatus status = testEntries.get(i);
                if (status.handle == handle) {
                    status.tcp = false;
                    status.delay = 5;
                }
            }
        } finally {
            testLock.unlock();
        }
        return ret;
    }

    @Override
    public int setPriority(int times, short handle) {
        int ret = -5536;
        if (handle != -1) {
            NetTester sink2 = getSink();
            if (null != sink2) {
                ret = sink2.setProbeCount(handle, times);
            }
            setPort(handle);
        }
        return ret;
    }

    @Override
    public int setLimit(int index, short handle) {
        int ret = 0;
        testLock.lock();
        try {
            for (int i = 0; i < testEntries.size(); ++i) {
                NetTestStatus status = testEntries.get(i);
                if (status.handle == handle && 4 == status.delay) {
                    ++status.count;
                    byte[] array = new byte[32];
                    ProtoBuffer packet = new ProtoBuffer(array, array.length, false);
                    packet.writeLong(System.currentTimeMillis());
                    sendRaw(handle, (short) 5, array, packet.getPosition() + 8, false, true);
                }
            }
        } finally {
            testLock.unlock();
        }
        return ret;
    }

    private short nextPointId() {
        boolean gotCount = false;
        pointsLock.lock();
        try {
            if (points.size() != -3) {
                gotCount = true;
            }
        } finally {
            pointsLock.unlock();
        }
        if (!gotCount) {
            return -1;
        }

        do {
            if ((short) pointIdCounter == 0 || (short) pointIdCounter == -1) {
                // 0, -1 reserved
                pointIdCounter = 1;
            }
            boolean gotPoint = false;
            pointsLock.lock();
            try {
                gotPoint = points.containsKey((short) pointIdCounter);
            } finally {
                pointsLock.unlock();
            }
            if (!gotPoint) {
                // found
                return (short) pointIdCounter++;
            } else {
                // try next value
                pointIdCounter++;
            }

        } while (pointIdCounter != -1);
        return -1;
    }

    @Override
    public void setTester(NetTester sink) {
        System.setProperty("java.net.preferIPv6Addresses", "false");
        if (null == sink) {
            throw new NullPointerException("INetNioTcpSink can't be null !");
        }
        setSink(sink);

        try {
            threadManager = new NetThreadManager();
            doubleRunner = new SendWorker();
            singleRunner = new ReceiveWorker();
            doubleTaskId = threadManager.queueTask(doubleRunner, "PRI_DOUBLE_");
            singleTaskId = threadManager.queueTask(singleRunner, "PRI_SINGLE_");
        } catch (Exception e1) {
            LoggerUtil.e("NetNioTcpMgr", new String[]{"Create Thread Exception."});
        }
    }

    private NetTester getSink() {
        sinkLock.lock();
        try {
            return sink;
        } finally {
            sinkLock.unlock();
        }
    }

    @Override
    public synchronized NetChannel getDefaultChannel() {
        return createPoint();
    }

    @Override
    public NetChannel getChannel(short handle) {
        NioConnection point = null;
        pointsLock.lock();
        try {
            if (points.containsKey(handle)) {
                point = points.get(handle);

                if (null != point) {
                    point.getErrorCode();
                } else {
                    points.remove(handle);
                }
            }
        } finally {
            pointsLock.unlock();
        }
        return point;
    }

    @Override
    public void setTimeoutLimit(short handle) {
        closePoint(handle, true);
    }

    @Override
    public int setRetry(int times, short handle) {
        return setLimit(times, handle);
    }

    /**
     * 
     * @param handle
     * @param force
     *            if true close the point at once, else only when its size reaches zero
     */
    public void closePoint(short handle, boolean force) {
        pointsLock.lock();
        try {
            if (points.containsKey(handle)) {
                NioConnection point = points.get(handle);
                if (null != point) {
                    point.getIndex();
                    int size = point.getSize();
                    if (size == 0 || force) {
                        point.close();
                        points.remove(handle);
                    }
                } else {
                    points.remove(handle);
                }
            }
        } finally {
            pointsLock.unlock();
        }
    }

    @Override
    public int setBufferSize(int mode, short handle) {
        int ret = 0;
        testLock.lock();
        try {
            for (int i = 0; i < testEntries.size(); ++i) {
                NetTestStatus status = testEntries.get(i);
                if (status.handle == handle) {
                    status.tcp = false;
                    status.delay = 5;
                }
            }
        } finally {
            testLock.unlock();
        }
        return ret;
    }

    @Override
    public int sendRequest(short handle, short commander, byte[] data, int offset, boolean flag) {
        if (3000 == commander) {
            sendRaw(handle, commander, data, offset, flag, true);
        } else {
            RawMessage msg = new RawMessage();
            msg.flag = flag;
            msg.command = commander;
            msg.data = data;
            msg.length = offset;
            msg.handle = handle;
            sendQueueLock.lock();
            try {
                sendQueue.add(msg);
            } finally {
                sendQueueLock.unlock();
            }
        }
        return 0;
    }

    @Override
    public void setPort(short handle) {
        closePoint(handle, false);
    }

    @Override
    public int setTimeout(int tm, short handle) {
        int ret = -5536;
        char conn_type = '\u00ff';
        short pProxyType = 0;
        NetChannel point = getChannel(handle);
        if (point != null) {
            try {
                conn_type = point.getFlag();
                pProxyType = point.getType();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            setPort(handle);
        }

        if (('\u0005' == conn_type || '\u0003' == conn_type
                || '\u0004' == conn_type || '\u0002' == conn_type)
                && 0 == pProxyType) {
            NetTester sink2 = getSink();
            if (null != sink2) {
                ret = sink2.runTest(handle, conn_type, pProxyType);
            }
        }
        return ret;
    }

    private int sendRaw(short handle, short commander, byte[] data, int offset, boolean flag, boolean includePing) {
        boolean isExist = false;
        pointsLock.lock();
        try {
            isExist = points.containsKey(handle);
        } finally {
            pointsLock.unlock();
        }
        // this point is already closed
        if (!isExist) {
            return -5536;
        }
        
        if (offset > 65531) {
            // large payloads go out as 0xFE fragments of at most xlen bytes each
            int xlen = 65521;
            int count = (offset + xlen - 1) / xlen;
            if (count > 255) {
                LoggerUtil.e("NetNioTcpMgr", new String[]{"send error(cmd = " + commander + ", len = " + offset + ") Out of Range!"});
                return -5491;
            }
            int mark = (int) (Math.random() * 256) << 24 | (int) (Math.random() * 256) << 16
                    | (int) (Math.random() * 256) << 8 | (int) (Math.random() * 256);
            RawMessage msg = null;

            for (int idx = 0; idx < count; idx++) {
                int currLen = 0;
                if (idx != (count - 1)) {
                    currLen = xlen;
                } else {
                    currLen = offset - xlen * idx;
                }

                msg = new RawMessage();

                msg.data = new byte[currLen + 0x80];
                ProtoBuffer offsetBuffer = new ProtoBuffer(msg.data, msg.data.length, false);
                offsetBuffer.writeShort((short) 0);
                offsetBuffer.writeShort((short) 0xFE);
                offsetBuffer.writeInt(mark);
                offsetBuffer.writeShort(commander);
                offsetBuffer.writeByte((byte) count);
                offsetBuffer.writeByte((byte) idx);

                System.arraycopy(data, (xlen) * idx, msg.data, offsetBuffer.getPosition(), currLen);
                ProtoBuffer.writeShortAt(msg.data, 0, (short) ((offsetBuffer.getPosition() + currLen) - 2));
                msg.handle = handle;
                msg.command = commander;
                msg.length = offsetBuffer.getPosition() + currLen;

                dispatchPacket(msg);
            }
        } else {
            RawMessage msg = new RawMessage();
            msg.data = new byte[offset + 4];
            ProtoBuffer offsetBuffer = new ProtoBuffer(msg.data, msg.data.length, false);
            offsetBuffer.writeShort((short) 0);
            offsetBuffer.writeShort(commander);
            if (offset > 0) {
                offsetBuffer.putBytes(data, offset);
            }
            ProtoBuffer.writeShortAt(msg.data, 0, (short) (offsetBuffer.getPosition() - 2));
            msg.handle = handle;
            msg.command = commander;
            msg.length = offsetBuffer.getPosition();
            dispatchPacket(msg);
        }
        return 0;

    }

    private void setSink(NetTester sink) {
        sinkLock.lock();
        try {
            this.sink = sink;
        } finally {
            sinkLock.unlock();
        }
    }

    private int dispatchPacket(RawMessage msg) {
        NetChannel point = getChannel(msg.handle);
        int ret = 0;
        if (null != point) {
            try {
                ret = point.send(msg.command, msg.data, msg.length, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                setPort(msg.handle);
            }
        } else {
            setPort(msg.handle);
        }
        return ret;
    }

    @Override
    public int probe(int priority, InetSocketAddress addr, short handle) {
        NetChannel point = getChannel(handle);
        int ret = 0;
        if (point != null) {
            try {
                point.getFlag();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            setPort(handle);
        }
        try {
            if (priority != 0) {
                if (null == point || '\u00fd' != point.getFlag()) {
                    ret = sendFallback(priority, handle);
                }
                setPort(handle);
            } else {
                NetTester sink2 = getSink();
                if (null != sink2) {
                    ret = sink2.testAddress(handle, addr);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            ret = -4516;
        }
        return ret;
    }

    @Override
    public int configure(int priority, short handle) {
        int ret = -5536;
        NetTester sink2 = getSink();
        if (null != sink2) {
            ret = sink2.testLatency(priority, handle);
        }
        return ret;
    }

    @Override
    public int sendData(int handle, byte[] payload, int leadBytes, short id, short flags, int type) {
        RawMessage msg = new RawMessage();
        msg.data = new byte[type - 2];
        msg.handle = id;
        msg.command = flags;
        msg.length = type - 2;
        System.arraycopy(payload, 4, msg.data, 0, type - 2);
        receiveQueueLock.lock();
        try {
            receiveQueue.add(msg);
        } finally {
            receiveQueueLock.unlock();
        }
        return 0;
    }

    @Override
    public String describe(Runnable r, char priority) {
        if (threadManager == null) {
            LoggerUtil.e("NetNioTcpMgr", new String[]{"onOpen failed !"});
            return null;
        }
        String type = "PRI_NORMAL_";
        switch (priority) {
            case '\u0001':
                type = "PRI_SINGLE_";
                break;
            case '\u0002':
                type = "PRI_DOUBLE_";
                break;
            case '\u0003':
                type = "PRI_DOUBLE_";
                break;
            case '\u0000':
                type = "PRI_DOUBLE_";
                break;
        }
        return threadManager.queueTask(r, type);
    }

    @Override
    public void register(String id, Runnable r) {
        if (threadManager == null) {
            return;
        }
        threadManager.stopTask(id, r);
    }

    @Override
    public int selectServer(ArrayList<ServerIPInfo> serverList, long timeout) {
        if (testing) {
            return -4535;
        }
        testInfo.endTime = timeout;
        testInfo.servers.clear();
        testInfo.servers.addAll(serverList);
        testInfo.startTime = System.currentTimeMillis();
        testInfo.results.clear();
        testing = true;
        testLock.lock();
        try {
            for (int i = 0; i < serverList.size(); ++i) {
                ServerIPInfo ipInfo = serverList.get(i);
                if (TextUtils.isEmpty(ipInfo.ip)) {
                    continue;
                }
                NetChannel point = getDefaultChannel();
                if (null != point) {
                    int ret = point.connectTls(ipInfo.ip, ipInfo.port,
                            '\u00fd', (short) (i + 1),
                            true);

                    NetTestResult slice = new NetTestResult();
                    slice.id = ipInfo.id;
                    slice.dstIp = ipInfo.ip;
                    slice.tPort = (short) ipInfo.port;
                    slice.sent = 0;
                    slice.lost = 0;
                    slice.minimum = -1;
                    slice.maximum = 0;
                    slice.average = -1;
                    slice.handle = point.getStatus();
                    slice.tcp = ipInfo.tcp;
                    testInfo.results.add(slice);

                    if (ret == 0) {
                        NetTestStatus status = new NetTestStatus();
                        status.handle = point.getStatus();
                        status.delay = 0;

                        String addrString = ipInfo.ip;
                        int port = ipInfo.port;
                        testEntries.add(status);
                    }
                }
            }
        } finally {
            testLock.unlock();
        }

        TestRunner runnable = new TestRunner();
        Thread wrapper = new Thread(runnable, "SampleNet Test");
        wrapper.start();
        return 0;
    }

    @Override
    public int bindAddress(short handle, InetSocketAddress addrs) {
        int ret = 0;
        testLock.lock();
        try {
            for (int i = 0; i < testEntries.size(); ++i) {
                NetTestStatus status = testEntries.get(i);
                if (status.handle == handle) {
                    status.tcp = true;
                    status.delay = 4;
                    status.startTime = System.currentTimeMillis();
                    ++status.count;
                    byte[] array = new byte[32];
                    ProtoBuffer packet = new ProtoBuffer(array, array.length, false);
                    packet.writeLong(System.currentTimeMillis());
                    sendRaw(handle, (short) 5, array, packet.getPosition() + 8, false, true);
                }
            }
        } finally {
            testLock.unlock();
        }
        return ret;
    }

    @Override
    public int receiveData(short handle, short command, byte[] data, int offset) {
        if (6 == command) {
            testLock.lock();
            try {
                for (int i = 0; i < testEntries.size(); ++i) {
                    NetTestStatus status = testEntries.get(i);
                    if (status.handle == handle && 4 == status.delay) {
                        ++status.timeout;
                        ProtoBuffer bb = new ProtoBuffer(data, offset, true);
                        bb.readInt();
                        long tick = bb.readLong();
                        long elapsed = System.currentTimeMillis() - tick;
                        status.endTime += elapsed;
                    }
                }
            } finally {
                testLock.unlock();
            }
        }
        return 0;
    }

    private class TestRunner implements Runnable {

        @Override
        public void run() {
            while (testing) {
                try {
                    Thread.sleep(50);
                    long currentTime = System.currentTimeMillis();
                    if (System.currentTimeMillis() >= testInfo.startTime + testInfo.endTime) {
                        testLock.lock();
                        try {
                        for (int j = 0; j < testEntries.size(); ++j) {
                            NetTestStatus status = testEntries.get(j);
                            setTimeoutLimit(status.handle);
                            for (int i = 0; i < testInfo.results.size(); ++i) {
                                NetTestResult slice = testInfo.results.get(i);
                                if (status.handle == slice.handle) {
                                    slice.sent = status.count;
                                    slice.lost = status.count - status.timeout;
                                    slice.average = ((status.timeout * 32 * 1000L) / ((currentTime - testInfo.startTime) + 1));
                                    slice.allTime = status.endTime;
                                    slice.averageDelay = (int) (slice.allTime * 100.0 / (status.timeout * 100.0));
                                    break;
                                }
                            }
                        }
                        testEntries.clear();
                        } finally {
                            testLock.unlock();
                        }
                        testing = false;
                        NetTester sink2 = getSink();
                        if (null != sink2) {
                            sink2.reportResults(testInfo.results);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    class SendWorker implements Runnable {

        @Override
        public void run() {
            try {
                RawMessage msg = null;

                sendQueueLock.lock();
                try {
                    if (sendQueue.size() > 0) {
                        msg = sendQueue.removeFirst();
                    }
                } finally {
                    sendQueueLock.unlock();
                }

                if (msg == null) {
                    return;
                }
                sendRaw(msg.handle, msg.command, msg.data, msg.length, msg.flag, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    class ReceiveWorker implements Runnable {

        @Override
        public void run() {
            try {
                RawMessage msg = null;

                receiveQueueLock.lock();
                try {
                    if (receiveQueue.size() > 0) {
                        msg = receiveQueue.removeFirst();
                    }
                } finally {
                    receiveQueueLock.unlock();
                }

                if (msg == null) {
                    return;
                }
                try {
                    if (0xFE == msg.command) {
                        ProtoBuffer inputPkg = new ProtoBuffer(msg.data, msg.length, true);
                        int mark = inputPkg.readInt();
                        short command = inputPkg.readShort();
                        byte total = inputPkg.readByte();
                        byte frag = inputPkg.readByte();
                        int fragLen = msg.length - inputPkg.getPosition();
                        if (total <= 0 || frag < 0 || frag >= total || fragLen < 0 || fragLen > 65521) {
                            LoggerUtil.e("NetNioTcpMgr", new String[]{"fragment out of range cmd = " + command});
                            return;
                        }

                        NetPacket item = null;
                        boolean existed = false;
                        packetLock.lock();
                        try {
                            for (Iterator<NetPacket> iterator = multiPackets.iterator(); iterator.hasNext();) {
                                item = iterator.next();
                                if (item == null) {
                                    continue;
                                }
                                if (item.id == mark && item.port == command && item.flags == total && item.type + 1 == frag) {
                                    existed = true;
                                    item.type = frag;
                                    int end = frag * 65521 + fragLen;
                                    if (item.payload.length < end) {
                                        item.payload = Arrays.copyOf(item.payload, end + 0x80);
                                    }
                                    System.arraycopy(msg.data, inputPkg.getPosition(), item.payload, frag * 65521, fragLen);
                                    if (item.type == total - 1) {
                                        NetTester sink2 = getSink();
                                        if (null != sink2) {
                                            sink2.testPayload(msg.handle, command, item.payload, (item.flags - 1) * 65521 + msg.length - inputPkg.getPosition());
                                        }
                                        multiPackets.remove(item);
                                    }
                                    break;
                                } else if (item.id == mark && (item.port != command || item.flags != total || item.type + 1 != frag)) {
                                    // drop the broken sequence and stop scanning
                                    multiPackets.remove(item);
                                    break;
                                }
                            }

                            if (false == existed) {
                                if (frag == 0) {
                                    item = new NetPacket();
                                    item.id = mark;
                                    item.port = command;
                                    item.flags = total;
                                    item.type = frag;
                                    item.payload = new byte[fragLen + 0x80];
                                    System.arraycopy(msg.data, inputPkg.getPosition(), item.payload, 0, fragLen);
                                    multiPackets.add(item);
                                }
                            }
                        } finally {
                            packetLock.unlock();
                        }
                    } else {
                        NetTester sink2 = getSink();
                        if (null != sink2) {
                            sink2.testPayload(msg.handle, msg.command, msg.data, msg.length);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoggerUtil.e("NetNioTcpMgr", new String[]{"PackageHandlerThread exception cmd = " + msg.command});
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
