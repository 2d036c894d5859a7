/*
 * Holds a packet queue and a message queue, each behind its own lock, plus one held-back packet in
 * currentFrame. takeFrame returns the held packet before anything queued; setCurrentFrame puts an
 * enabled packet back so the next takeFrame returns it again, and releaseFrame hands a packet's
 * payload to the byte-array pool unless it is the held one. Messages are added one at a time and
 * drained all together.
 */
package com.wh2007.media.videocore;

import android.os.Message;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.device.DeviceBase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 音视频渲染基类
 */
class RenderBase implements DeviceBase {

    /**
     * Guarded by frameLock, which also guards currentFrame.
     */
    LinkedList<MediaPacket> frameQueue;
    /**
     * Guarded by dataLock.
     */
    LinkedList<Message> messageQueue;
    ReentrantLock frameLock = new ReentrantLock();

    String tag;
    ReentrantLock dataLock = new ReentrantLock();

    MediaPacket currentFrame;

    RenderBase(String tag) {
        this.tag = tag;
        messageQueue = new LinkedList<>();
        frameQueue = new LinkedList<>();
    }

    // ===============================================================================================
    // ================================== 消息 ===========================================
    // ===============================================================================================

    void addMessage(Message message) {
        dataLock.lock();
        try {
            messageQueue.add(message);
        } finally {
            dataLock.unlock();
        }
    }

    LinkedList<Message> drainMessages() {
        LinkedList<Message> temp = null;
        dataLock.lock();
        try {
            if (null == messageQueue) {
                /* 队列为空 */
                return null;
            }
            if (messageQueue.isEmpty()) {
                /* 队列为空 */
                return null;
            }

            // Copy and clear happen under one lock, so messages added meanwhile land in the next
            // drain; an empty queue gives null rather than an empty list.
            temp = new LinkedList<>();
            temp.addAll(messageQueue);
            messageQueue.clear();
        } finally {
            dataLock.unlock();
        }
        return temp;
    }

    String getTag() {
        return tag;
    }

    boolean containsMessage(int msgId) {
        dataLock.lock();
        try {
            if (null == messageQueue) {
                /* 队列为空 */
                return false;
            }

            if (messageQueue.isEmpty()) {
                /* 队列为空 */
                return false;
            }

            for (Message obj : messageQueue) {
                // Matches on Message.what only.
                if (obj.what == msgId) {
                    return true;
                }
            }
        } finally {
            dataLock.unlock();
        }
        return false;
    }


    // ===============================================================================================
    // ================================== 数据 ===========================================
    // ===============================================================================================

    void enqueueFrame(long displayId, MediaPacket packet, boolean clearQueue, boolean isFrame) {
        frameLock.lock();
        try {
            // Clearing hands every queued payload back to the pool under the h264 key for
            // displayId and drops the held packet before the new one is added.
            if (clearQueue) {
                Iterator<MediaPacket> iterator = frameQueue.iterator();
                while (iterator.hasNext()) {
                    MediaPacket temp = iterator.next();
                    if (null == temp) {
                        iterator.remove();
                        continue;
                    }
                    ByteArrayPoolManager.getInstance().release("pool_key_data_h264_" + displayId, temp.payload);
                    iterator.remove();
                }
                currentFrame = null;
            }
            frameQueue.add(packet);
        } finally {
            frameLock.unlock();
        }
    }

    MediaPacket takeFrame(boolean all) {
        MediaPacket temp = null;
        frameLock.lock();
        try {
            // A held packet takes precedence, so one given to setCurrentFrame comes back once more
            // before the queue advances.
            if (null != currentFrame) {
                temp = currentFrame;
                currentFrame = null;
            } else if ((null != frameQueue) && (!frameQueue.isEmpty())) {
                temp = frameQueue.remove();
            }
        } finally {
            frameLock.unlock();
        }
        return temp;
    }

    void setCurrentFrame(MediaPacket packet) {
        if (null == packet) {
            return;
        }
        // Disabled packets are never held back.
        if (!packet.info.enabled) {
            return;
        }

        frameLock.lock();
        try {
            currentFrame = packet;
        } finally {
            frameLock.unlock();
        }
    }

    void releaseFrame(MediaPacket packet, long displayId) {
        if (null == packet) {
            return;
        }

        frameLock.lock();
        try {
            // The held packet keeps its payload for re-delivery; for any other packet the held
            // slot is emptied and the payload goes to the pool.
            if (currentFrame == packet) {
                return;
            }
            currentFrame = null;
        } finally {
            frameLock.unlock();
        }
        ByteArrayPoolManager.getInstance().release("pool_key_data_h264_" + displayId, packet.payload);
    }

    /**
     * Unlike the clearQueue path of enqueueFrame, this hands no payloads to the pool and keeps
     * currentFrame.
     */
    void clearFrames() {
        frameLock.lock();
        try {
            if (null != frameQueue) {
                frameQueue.clear();
            }
        } finally {
            frameLock.unlock();
        }
    }
}
