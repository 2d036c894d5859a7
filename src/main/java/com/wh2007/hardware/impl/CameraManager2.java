/*
 * Coordinates camera discovery, opening and frame delivery, and relays camera events to one
 * registered event sink. initial registers the sink, initializes the camera info store with this
 * object as its callback, sets this object as the controller's callback and queues the dispatch
 * runnable on a worker thread. Frames arriving through onLocalData go into the runnable's single
 * slot, and its loop hands them to the sink or returns them to the pool when no sink is set.
 * Events, statuses and attach or detach notices are packed into small byte buffers and sent to the
 * sink with a message code. listLock, sinkLock and coreLock guard the store, the sink and the
 * controller respectively.
 */
package com.wh2007.hardware.impl;

import app.core.SdkContext;
import app.net.util.ProtoBuffer;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.hardware.inter.CameraCore;
import com.wh2007.hardware.inter.CameraStateCallback;
import com.wh2007.hardware.inter.IHardWareManager;
import com.wh2007.hardware.inter.ILocalEventSink;
import com.wh2007.hardware.inter.LocalDataCallback;
import com.wh2007.open.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class CameraManager2 implements IHardWareManager, LocalDataCallback, CameraStateCallback {
    /**
     * Passed to the store's init; isInitialized reads it under the class monitor.
     */
    private static boolean initialized = false;

    private CameraController cameraCore;
    private UsbCameraManager cameraInfoStore;
    private DispatchThread frameThread;
    private ILocalEventSink eventSink;
    private ReentrantLock listLock;
    private ReentrantLock sinkLock;
    /**
     * ReentrantLock: getCameraCore acquires it and releaseCameraCore releases it, so the two calls
     * must be paired on the same thread.
     */
    private ReentrantLock coreLock;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public CameraManager2() {
        this.cameraInfoStore = new UsbCameraManager();
        this.cameraCore = new CameraController();
        this.frameThread = new DispatchThread();
        this.eventSink = null;
        this.listLock = new ReentrantLock();
        this.sinkLock = new ReentrantLock();
        this.coreLock = new ReentrantLock();
    }

    public static void shutdownStatic(){
        UsbCameraManager.setInitialized();
    }


    @Override
    public void onCameraError(short data2, CameraInfo cameraInfo) {
        // The short error code is widened to int and sent like any other local event.
        onLocalEvent(data2, cameraInfo.getCameraID(), cameraInfo.getCameraType());
    }

    /*-------------------------业务接口----------------------*/
    @Override
    public CameraCore getCameraCore() {
        // Stays locked until releaseCameraCore() is called
        this.coreLock.lock();
        return cameraCore;
    }

    @Override
    public ArrayList<CameraInfo> getCameraList() {
        ArrayList<CameraInfo> cameraInfoArrayList;
        this.listLock.lock();
        try {
            // The store is null after unInitial, so callers then get an empty list rather than
            // null.
            if (this.cameraInfoStore == null) {
                cameraInfoArrayList = new ArrayList();
            } else {
                cameraInfoArrayList = this.cameraInfoStore.getCameras();
            }
            return cameraInfoArrayList;
        } finally {
            this.listLock.unlock();
        }
    }

    @Override
    public int initial(ILocalEventSink m_pEventSink) {
        int iRet;
        if (m_pEventSink == null) {
            // -5536 for a null sink and -5486 when a sink is already registered; both return
            // before the store or controller is touched.
            return -5536;
        }
        this.sinkLock.lock();
        try {
            if (this.eventSink != null) {
                return -5486;
            }
            this.eventSink = m_pEventSink;
        } finally {
            this.sinkLock.unlock();
        }
        this.listLock.lock();
        try {
            if (this.cameraInfoStore == null) {
                this.cameraInfoStore = new UsbCameraManager();
            }
            // The controller callback is set only when the store's init returned 0, so a failed
            // init returns the store's code unchanged.
            iRet = this.cameraInfoStore.init(this, initialized);
        } finally {
            this.listLock.unlock();
        }
        this.coreLock.lock();
        try {
            if (this.cameraCore == null) {
                this.cameraCore = new CameraController();
            }
            if (iRet == 0) {
                iRet = this.cameraCore.setCallback(this);
            }
        } finally {
            this.coreLock.unlock();
        }
        // A stopped runnable cannot run again, because running is set only in its constructor, so
        // a fresh one replaces it before being queued.
        if (!this.frameThread.isRunning()) {
            this.frameThread = new DispatchThread();
        }
        WorkThreadManager.queueEvent(this.frameThread);
        return iRet;
    }

    @Override
    public void releaseCameraCore() {
        // Must follow a getCameraCore call made on the same thread.
        this.coreLock.unlock();
    }

    @Override
    public int startCamera(CameraInfo pCameraInfo) {
        // Every branch unlocks coreLock itself before calling onLocalEvent or returning. Type 0 is
        // opened by the controller while the lock is held. Type 1 is rejected with -4434 when
        // SdkContext.isSyncReady() is true and otherwise connected through the store. Any other
        // type gets -4434.
        this.coreLock.lock();
        int iRet;
        if (this.cameraCore == null) {
            this.coreLock.unlock();
            onLocalEvent(-5536, pCameraInfo.getCameraID(), pCameraInfo.getCameraType());
            return -5536;
        }
        switch (pCameraInfo.getCameraType()) {
            case 0:
                iRet = this.cameraCore.openCamera(pCameraInfo);
                this.coreLock.unlock();
                return iRet;
            case 1:
                this.coreLock.unlock();
                if (SdkContext.isSyncReady()) {
                    onLocalEvent(-4434, pCameraInfo.getCameraID(), pCameraInfo.getCameraType());
                    return -4434;
                }
                this.listLock.lock();
                try {
                    if (this.cameraInfoStore != null) {
                        // The finally block still releases listLock when this return is taken.
                        return this.cameraInfoStore.connect(pCameraInfo);
                    }
                } finally {
                    this.listLock.unlock();
                }
                onLocalEvent(-5536, pCameraInfo.getCameraID(), pCameraInfo.getCameraType());
                return -5536;
            default:
                this.coreLock.unlock();
                onLocalEvent(-4434, pCameraInfo.getCameraID(), pCameraInfo.getCameraType());
                return -4434;
        }
    }

    @Override
    public int startCameraForPreview(CameraInfo pCameraInfo) {
        // Clears the flag on the caller's CameraInfo before taking the normal start path.
        pCameraInfo.setUseData2(false);
        return startCamera(pCameraInfo);
    }
    @Override
    public void unInitial() {
        // The sink is cleared first, so callbacks that arrive during teardown find no sink and are
        // dropped; the controller and store are then released and the dispatch loop is told to
        // stop.
        this.sinkLock.lock();
        try {
            this.eventSink = null;
        } finally {
            this.sinkLock.unlock();
        }
        this.coreLock.lock();
        try {
            if (this.cameraCore != null) {
                this.cameraCore.release2();
                this.cameraCore = null;
            }
        } finally {
            this.coreLock.unlock();
        }
        this.listLock.lock();
        try {
            if (this.cameraInfoStore != null) {
                this.cameraInfoStore.release();
                this.cameraInfoStore = null;
            }
        } finally {
            this.listLock.unlock();
        }
        this.frameThread.stop();
    }

    @Override
    public void onLocalEvent(int event, int cameraID, int cameraType) {
        ILocalEventSink pEventSink = getEventSink();
        if (pEventSink == null) {
            return;
        }
        byte[] object = new byte[12];
        // The length passed to the sink is the writer's position after the three ints, not the
        // array length.
        ProtoBuffer pdu = new ProtoBuffer(object, object.length, false);
        pdu.writeInt(event);
        pdu.writeInt(cameraID);
        pdu.writeInt(cameraType);
        pEventSink.onHandleLocalPdu(47004, object, pdu.getPosition());
    }

    @Override
    public void onLocalStatus(int status, int cameraID, int cameraType) {
        ILocalEventSink pEventSink = getEventSink();
        if (pEventSink == null) {
            return;
        }
        byte[] object = new byte[12];
        ProtoBuffer pdu = new ProtoBuffer(object, object.length, false);
        pdu.writeInt(status);
        pdu.writeInt(cameraID);
        pdu.writeInt(cameraType);
        // Uses the same code 47004 as onLocalEvent, so the sink receives statuses and events in
        // the same layout.
        pEventSink.onHandleLocalPdu(47004, object, pdu.getPosition());
    }

    @Override
    public void onCameraOpened(short iRet, CameraInfo pCameraInfo) {
        this.coreLock.lock();
        try {
            if (this.cameraCore != null) {
                // When unInitial has already cleared the controller, the finally block still
                // unlocks and a -5536 event is reported instead.
                this.cameraCore.openCamera(pCameraInfo);
                return;
            }
        } finally {
            this.coreLock.unlock();
        }
        onLocalEvent(-5536, pCameraInfo.getCameraID(), pCameraInfo.getCameraType());
    }

    @Override
    public void onLocalData(int cameraID, int streamType, byte[] buf, int len, int format, int decodeMode, boolean IsIFrame, int report) {
        // The buffer is not copied; the reference passes to the dispatch slot.
        this.frameThread.enqueueFrame(cameraID, streamType, buf, len, format, decodeMode, IsIFrame, report);
    }

    @Override
    public void onCameraDetached(short cameraId, CameraInfo cameraInfo) {
        ILocalEventSink sink = getEventSink();
        if (sink == null) {
            return;
        }
        byte[] response = new byte[10];
        ProtoBuffer pdu = new ProtoBuffer(response, response.length, false);
        pdu.writeShort(cameraId);
        pdu.writeInt(cameraInfo.getCameraID());
        pdu.writeInt(cameraInfo.getCameraType());
        // Sends the short id followed by the camera id and type, with code 47007 for detach and
        // 47006 for attach.
        sink.onHandleLocalPdu(47007, response, pdu.getPosition());
    }

    @Override
    public void onCameraAttached(short cameraId, CameraInfo cameraInfo) {
        ILocalEventSink sink = getEventSink();
        if (sink == null) {
            return;
        }
        byte[] response = new byte[10];
        ProtoBuffer pdu = new ProtoBuffer(response, response.length, false);
        pdu.writeShort(cameraId);
        pdu.writeInt(cameraInfo.getCameraID());
        pdu.writeInt(cameraInfo.getCameraType());

        sink.onHandleLocalPdu(47006, response, pdu.getPosition());
    }

    private ILocalEventSink getEventSink() {
        this.sinkLock.lock();
        try {
            return this.eventSink;
        } finally {
            this.sinkLock.unlock();
        }
    }

    /**
     * Holds the arguments of one frame; ready marks a frame that has not yet been delivered or
     * released.
     */
    private static class FrameSlot {
        byte[] data;
        int len;
        int report;
        int decodeMode;
        int streamType;
        int cameraID;
        boolean isIFrame;
        int format;
        boolean ready;

        FrameSlot() {
            this.ready = false;
        }

        void fill(int cameraId, int streamType, int totalSize, int report, int format, int decodeMode, boolean iFrame, byte[] buffer) {
            this.cameraID = cameraId;
            this.streamType = streamType;
            this.len = totalSize;
            this.report = report;
            this.format = format;
            this.decodeMode = decodeMode;
            this.isIFrame = iFrame;
            this.data = buffer;
            this.ready = true;
        }
    }

    /**
     * Single-slot mailbox: a new frame replaces an undelivered one, so a slow sink sees only the
     * newest frame.
     */
    private class DispatchThread implements Runnable {
        /**
         * Volatile so that stop, called from another thread, is seen by the loop at its next
         * check.
         */
        private volatile boolean running;
        private FrameSlot pending;
        private ReentrantLock pendingLock;

        private DispatchThread() {
            this.running = true;
            this.pending = null;
            this.pendingLock = new ReentrantLock();
        }

        boolean isRunning() {
            return this.running;
        }

        void stop() {
            this.running = false;
        }

        @Override
        public void run() {
            while (isRunning()) {
                boolean shouldWait = true;
                // The sink is read before pendingLock is taken, so sinkLock and pendingLock are
                // never held together.
                ILocalEventSink sink = CameraManager2.this.getEventSink();

                this.pendingLock.lock();
                try {
                    if (this.pending != null && this.pending.ready) {
                        if (sink == null) {
                            // The key is the prefix followed by cameraID and streamType as decimal
                            // strings; camera 1 with stream 2 gives the suffix "12".
                            ByteArrayPoolManager.getInstance().release("pool_key_camera_data_" + this.pending.cameraID + this.pending.streamType, this.pending.data);
                            this.pending.data = null;
                            this.pending.ready = false;
                        } else {
                            // The sink runs while pendingLock is held, so enqueueFrame blocks
                            // until it returns. After delivery the slot only drops its reference,
                            // without returning the buffer to the pool.
                            sink.onHandlerLocalData(this.pending.cameraID, this.pending.streamType, this.pending.data, this.pending.len, this.pending.format, this.pending.decodeMode, this.pending.isIFrame, this.pending.report);

                            this.pending.data = null;
                            this.pending.ready = false;
                            shouldWait = false;
                        }
                    }
                } finally {
                    this.pendingLock.unlock();
                }

                // Sleeps 5 ms only when nothing was delivered; after a delivery the loop checks
                // the slot again at once.
                if (shouldWait) {
                    ThreadUtil.delay(5);
                }
            }
        }

        void enqueueFrame(int cameraId, int streamType, byte[] videoData, int videoLen, int format, int decodeMode, boolean isIFrame, int report) {
            // Frames are taken only while the loop is running and only when the array length
            // equals videoLen exactly; otherwise nothing is stored.
            if (!isRunning()) {
                return;
            }
            if (videoData.length != videoLen) {
                return;
            }

            this.pendingLock.lock();
            try {
                if (this.pending == null) {
                    // Created on the first frame and reused for every later one.
                    this.pending = new FrameSlot();
                }

                // An undelivered frame is dropped and its buffer returned to the pool
                if (this.pending.ready) {
                    ByteArrayPoolManager.getInstance().release("pool_key_camera_data_" + this.pending.cameraID + this.pending.streamType, this.pending.data);
                }

                // fill sets ready, so the loop delivers this frame on its next pass.
                this.pending.fill(cameraId, streamType, videoLen, report, format, decodeMode, isIFrame, videoData);
            } finally {
                this.pendingLock.unlock();
            }
        }
    }
}
