/*
 * Buffers camera frames for a renderer and controls which caller may take them. addFrame appends a
 * frame under queueLock and, when the queue is long, drops the oldest frames and returns their
 * payloads to the byte-array pool. getData compares the caller's ticket with the front of the
 * owner list and then has takeFrame pop the oldest frame. lock moves a ticket to the front of that
 * list and unlock removes it, both under ownerLock. No frame is handed out until the first
 * addFrame sets started.
 */
package com.wh2007.hardware.impl;

import android.text.TextUtils;

import app.net.util.KeyPacker;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.device.RenderDevice;
import com.wh2007.open.utils.LoggerUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class CameraDataAdapter implements RenderDevice {
    private final long sessionId;
    private int cameraId;
    private int cameraType;
    /**
     * Oldest frame at the head; read and written only while queueLock is held.
     */
    private LinkedList<MediaPacket> frameQueue;
    /**
     * Most recent lock call first; lock removes a ticket before inserting it, so each ticket
     * appears at most once.
     */
    private ArrayList<String> lockOwners;
    private ReentrantLock queueLock;
    private ReentrantLock ownerLock;
    /**
     * Set only by the first enqueueFrame; until then pollFrame returns null even if frames are
     * queued.
     */
    private boolean started;
    private long firstFrameTime;
    private long lastFrameTime;

    CameraDataAdapter(int cameraId, int cameraType) {
        this.queueLock = new ReentrantLock();
        this.ownerLock = new ReentrantLock();
        // Fixed for the adapter's life and reported by getSessionID; enqueueFrame also uses it as
        // the suffix of the pool key for dropped payloads.
        this.sessionId = UsbCameraManager.buildPoolKey(cameraId, cameraType);
        this.cameraId = cameraId;
        this.cameraType = cameraType;
        this.frameQueue = new LinkedList();
        this.lockOwners = new ArrayList();
    }

    /**
     * Returns the front ticket, or null when no one holds a lock, read under ownerLock.
     */
    private String peekLockOwner() {
        String str;
        this.ownerLock.lock();
        try {
            if (this.lockOwners.isEmpty()) {
                str = null;
            } else {
                str = this.lockOwners.get(0);
            }
            return str;
        } finally {
            this.ownerLock.unlock();
        }
    }

    /**
     * Callers must hold queueLock, as takeFrame does. A null entry at the head is removed and
     * reported as null, so it costs one call. An exception is printed and whatever pa already
     * holds is returned.
     */
    private MediaPacket pollFrame() {
        MediaPacket pa = null;
        try {
            if (!started) {
                return null;
            }

            int iSize = frameQueue.size();
            if (iSize <= 0) {
                return null;
            }
            pa = frameQueue.getFirst();
            if (pa == null) {
                frameQueue.removeFirst();
                return null;
            }
            frameQueue.removeFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pa;
    }

    boolean matches(int cameraId, int cameraType) {
        return cameraId == this.cameraId && cameraType == this.cameraType;
    }

    @Override
    public MediaPacket getData(String authTicket) {
        if (TextUtils.isEmpty(authTicket)) {
            return null;
        }
        // Only the most recent lock owner may take frames
        String peek = peekLockOwner();
        // With no owners registered, any non-empty ticket gets frames. With owners [B, A], A gets
        // null and B gets the frame.
        if (!TextUtils.isEmpty(peek) && !authTicket.equals(peek)) {
            return null;
        }
        return takeFrame();
    }

    @Override
    public int getOtherMode() {
        return 0;
    }

    @Override
    public int getVolumeData(String authTicket) {
        return 0;
    }

    @Override
    public long getSessionID() {
        return this.sessionId;
    }

    @Override
    public void lock(String authTicket, int decodeMode) {
        if (TextUtils.isEmpty(authTicket)) {
            return;
        }
        ownerLock.lock();
        try {
            // Removing first keeps the list free of duplicates: [A, B] followed by lock(B) gives
            // [B, A].
            lockOwners.remove(authTicket);
            lockOwners.add(0, authTicket);

            LoggerUtil.e("PA", "adapter lock by: " + authTicket);
        } finally {
            ownerLock.unlock();
        }
    }

    @Override
    public void unlock(String authTicket) {
        if (TextUtils.isEmpty(authTicket)) {
            return;
        }
        ownerLock.lock();
        try {
            // Removing the front ticket passes access to the next one; once the list is empty, any
            // non-empty ticket may take frames.
            lockOwners.remove(authTicket);

            LoggerUtil.e("PA", "adapter unlock by: " + authTicket);
        } finally {
            ownerLock.unlock();
        }
    }

    @Override
    public boolean isRenderNull() {
        return false;
    }

    void addFrame(MediaPacket data) {
        enqueueFrame(data);
    }

    MediaPacket takeFrame() {
        queueLock.lock();
        try {
            return pollFrame();
        } finally {
            queueLock.unlock();
        }
    }

    private void enqueueFrame(MediaPacket data) {
        queueLock.lock();
        try {
            // Keep at most three queued frames, returning dropped buffers to the pool
            int iSize = frameQueue.size();
            // Trimming happens before the append: with 5 queued, the 2 oldest are removed and the
            // new frame is added, leaving 4.
            if (iSize > 3) {
                int iCount = iSize - 3;

                while(iCount > 0) {
                    iCount--;
                    MediaPacket _vframeData = frameQueue.removeFirst();

                    if (_vframeData != null) {
                        ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + this.sessionId, _vframeData.payload);
                    }
                }
            }

            frameQueue.add(data);
        } finally {
            queueLock.unlock();
        }

        long currentTime;
        // Both fields are zero only before the first frame, because the current time is stored on
        // every call; that first call is the only one that sets started.
        if (0L == firstFrameTime && 0L == lastFrameTime) {
            currentTime = System.currentTimeMillis();
            firstFrameTime = currentTime;
            lastFrameTime = KeyPacker.lowInt(data.info.bitrate);
            started = true;
        } else {
            currentTime = System.currentTimeMillis();
            firstFrameTime = currentTime;
            lastFrameTime = KeyPacker.lowInt(data.info.bitrate);
        }
    }

    @Override
    public boolean isRenderForbid() {
        return false;
    }
}
