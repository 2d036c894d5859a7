/*
 * Buffers control messages and media packets between the threads that feed a share session and the
 * single decode loop that drains them. Messages and frames have separate locks, and no method here
 * takes both. Frames leave in arrival order, but the one held key-frame slot is always handed out
 * before the list. Adding an enabled packet first discards everything buffered and returns those
 * payloads to the per-session byte pool. A frame's payload goes back to that pool through
 * releaseFrame, unless the frame is the one in the held slot.
 */
package com.wh2007.welvotia.sscore;

import android.os.Message;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.device.DeviceBase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 共享数据包队列
 */
class FrameQueue implements DeviceBase {
    
    /**
     * The held slot, guarded by frameLock, that pollFrame serves before the list; a frame put here
     * is decoded again on the next poll.
     */
    MediaPacket keyFrame;

    ReentrantLock messageLock = new ReentrantLock();
    ReentrantLock frameLock = new ReentrantLock();
    LinkedList<Message> messages = new LinkedList<>();
    LinkedList<MediaPacket> frames = new LinkedList<>();

    void addMessage(Message msg) {
        messageLock.lock();
        try {
            messages.add(msg);

        } finally {
            messageLock.unlock();
        }
    }

    /**
     * Hands over every pending message at once as a new list and empties the queue, so each
     * message is seen once; returns null rather than an empty list when nothing is pending.
     */
    LinkedList<Message> drainMessages() {
        messageLock.lock();
        try {
            if (messages == null || messages.isEmpty()) {
                return null;
            }
            LinkedList<Message> msgList = new LinkedList<>();
            msgList.addAll(messages);
            messages.clear();
            return msgList;

        } finally {
            messageLock.unlock();
        }
    }

    /**
     * The held slot wins: it is returned and cleared first, and the list is only polled when the
     * slot is empty.
     */
    MediaPacket pollFrame() {
        frameLock.lock();
        try {
            if (keyFrame != null) {
                MediaPacket frame = keyFrame;
                keyFrame = null;
                return frame;
            }
            if (frames == null || frames.isEmpty()) {
                return null;
            }
            return frames.remove();

        } finally {
            frameLock.unlock();
        }
    }

    boolean hasMessage(int what) {
        messageLock.lock();
        try {
            if (messages == null || messages.isEmpty()) {
                return false;
            }
            for (Message msg : messages) {
                if (msg.what == what) {
                    return true;
                }
            }
            return false;

        } finally {
            messageLock.unlock();
        }
    }

    /**
     * With enabled set, every buffered frame's payload is returned to the session's h264 pool and
     * the held slot is dropped, so [f1, f2] plus an enabled f3 leaves just [f3]; null entries are
     * removed without a pool release.
     */
    void addFrame(long sessionId, MediaPacket frame, boolean enabled) {
        frameLock.lock();
        try {
            // 跳过之前的视频帧
            if (enabled) {
                Iterator<MediaPacket> iterator = frames.iterator();
                MediaPacket data;
                while (iterator.hasNext()) {
                    data = iterator.next();
                    if (data == null) {
                        iterator.remove();
                        continue;
                    }
                    // 释放内存
                    ByteArrayPoolManager.getInstance().release(
                            "pool_key_data_h264_" + sessionId, data.payload);

                    iterator.remove();
                }
                keyFrame = null;
            }
            frames.add(frame);

        } finally {
            frameLock.unlock();
        }
    }

    /**
     * Only a non-null, enabled frame is kept; it replaces any earlier held frame without releasing
     * that one's payload.
     */
    void setKeyFrame(MediaPacket frame) {
        if (frame == null) {
            return;
        }

        if (!frame.info.enabled) {
            return;
        }

        frameLock.lock();
        try {
            keyFrame = frame;

        } finally {
            frameLock.unlock();
        }
    }

    /**
     * A frame that is in the held slot keeps its payload so it can be polled again. Releasing any
     * other frame also clears the slot, and its pool release runs after frameLock is unlocked.
     */
    void releaseFrame(MediaPacket frame, long sessionId) {
        if (frame == null) {
            return;
        }

        boolean canRelease;
        frameLock.lock();
        try {
            if (keyFrame == frame) {
                canRelease = false;

            } else {
                canRelease = true;
                keyFrame = null;
            }

        } finally {
            frameLock.unlock();
        }

        // 释放内存
        if (canRelease) {
            ByteArrayPoolManager.getInstance().release("pool_key_data_h264_" + sessionId, frame.payload);
        }
    }

    /**
     * Only the frame list is emptied; the held slot and pending messages stay as they are.
     */
    void clear() {
        frameLock.lock();
        try {
            if (frames != null) {
                frames.clear();
            }

        } finally {
            frameLock.unlock();
        }
    }
}
