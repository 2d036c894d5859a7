package com.wh2007.welvotia.sscore;

import android.text.TextUtils;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.welvotia.mark.MarkScale;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands the decoded frames of one shared screen to the view that holds it. The newest lock(tag)
 * wins; only that tag gets frames. The view reports its offset/zoom back through setScaleParam, so
 * marks can be mapped onto the shared frame (getScaleCopy). Frames dropped here go back to the
 * draw pool "pool_key_data_draw_" + session id, the pool the decoder takes them from.
 */
public class WelvoTiaAdapter {
    /**
     * The draw pool has three buffers: at most two wait here while the view draws the third.
     */
    private static final int MAX_FRAMES = 2;

    private final long sessionId;
    private final WelvoTiaCore core;
    private final LinkedList<MediaPacket> frames = new LinkedList<>();
    private final ArrayList<String> lockTags = new ArrayList<>();
    private final MarkScale scale = new MarkScale();

    private final ReentrantLock frameLock = new ReentrantLock();
    private final ReentrantLock tagLock = new ReentrantLock();
    private final ReentrantLock scaleLock = new ReentrantLock();

    public WelvoTiaAdapter(long sessionId, WelvoTiaCore core) {
        this.sessionId = sessionId;
        this.core = core;
    }

    /**
     * Queues a decoded frame; with clear set the frames still waiting are dropped first.
     */
    public void addFrame(long sessionId, MediaPacket packet, boolean clear) {
        if (packet == null) {
            return;
        }
        frameLock.lock();
        try {
            while (!frames.isEmpty() && (clear || frames.size() >= MAX_FRAMES)) {
                MediaPacket old = frames.removeFirst();
                if (old != null) {
                    ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionId, old.payload);
                }
            }
            frames.add(packet);
        } finally {
            frameLock.unlock();
        }
    }

    /**
     * The next frame for the view with this tag, or null when there is none or another view holds
     * the adapter.
     */
    public MediaPacket getData(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        String owner = currentTag();
        if (owner != null && !owner.equals(tag)) {
            return null;
        }
        frameLock.lock();
        try {
            return frames.isEmpty() ? null : frames.removeFirst();
        } finally {
            frameLock.unlock();
        }
    }

    public long getSessionID() {
        return sessionId;
    }

    public void lock(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        tagLock.lock();
        try {
            lockTags.remove(tag);
            lockTags.add(0, tag);
        } finally {
            tagLock.unlock();
        }
    }

    public void unlock(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        tagLock.lock();
        try {
            lockTags.remove(tag);
        } finally {
            tagLock.unlock();
        }
    }

    public void setScaleParam(int offsetX, int offsetY, float zoom, float fitScale) {
        scaleLock.lock();
        try {
            scale.setScaleParam(offsetX, offsetY, zoom, fitScale);
        } finally {
            scaleLock.unlock();
        }
    }

    public MarkScale getScaleCopy() {
        scaleLock.lock();
        try {
            return scale.getCopy();
        } finally {
            scaleLock.unlock();
        }
    }

    private String currentTag() {
        tagLock.lock();
        try {
            return lockTags.isEmpty() ? null : lockTags.get(0);
        } finally {
            tagLock.unlock();
        }
    }
}
