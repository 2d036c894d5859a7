/*
 * Holds at most one active conference room controller and one media-stream listener, and routes
 * packets from the network layer by packet code. Some codes are parsed here and re-encoded as
 * notifications for the listener; all other codes go to the room controller whose self user id
 * matches. roomLock guards the room field and callbackLock guards the listener. findRoom returns
 * with roomLock still held, so every caller runs unlockRoom on both the found and not-found paths.
 * When both locks are needed, roomLock is taken first, as getOrCreateRoom does, and callbackLock
 * is never held while roomLock is acquired.
 */
package com.wh2007.conf.impl;

import app.net.channel.NetChannel;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.conf.inter.MediaStreamListener;
import com.wh2007.include.info.RoomAttr;
import com.wh2007.include.info.UserInfo;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 本地端 会议室数据 处理
 */
public class ConfRoomManager
{
    /**
     * Guards room; findRoom leaves it locked for its caller, and the lock being reentrant lets the
     * same thread take it again.
     */
    private ReentrantLock roomLock;
    /**
     * Guards only the callback field; it is held just long enough to read or write the reference.
     */
    private ReentrantLock callbackLock;
    // 会议室数据的回调
    private MediaStreamListener callback;
    /**
     * The single active room, or null; it is replaced in getOrCreateRoom and reset in release and
     * closeRoom.
     */
    private ConfRoomController room;

    /**
     * Passes the raw payload to the listener unchanged under code 45199; the sock argument is not
     * used.
     */
    private int forwardBroadcast(short sock, byte[] lpstr, int uiLen)
    {
        MediaStreamListener cb = getCallback();
        if (cb == null) {
            return -5536;
        }
        return cb.handleData(45199, uiLen, lpstr);
    }

    /**
     * Returns the active room's self user id, or 0 with no room; dispatchPacket uses it as the
     * room id for codes that carry no id of their own.
     */
    private int getRoomId()
    {
        this.roomLock.lock();
        try
        {
            return (this.room != null ? this.room.getSelfUserId() : 0);
        }
        finally
        {
            this.roomLock.unlock();
        }
    }

    /**
     * The field is written before the null check, so a null argument clears the listener and then
     * throws NullPointerException.
     */
    int setCallback(MediaStreamListener cb)
    {
        this.callbackLock.lock();
        try
        {
            this.callback = cb;
        }
        finally
        {
            this.callbackLock.unlock();
        }
        if(cb == null)
        {
            throw new NullPointerException("IConfRoomCallback can't be null !");
        }
        return 0;
    }

    /**
     * ReentrantLock.unlock throws IllegalMonitorStateException when the current thread does not
     * hold the lock; here that is caught and printed instead of propagating.
     */
    void unlockRoom()
    {
        try
        {
            roomLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets and drops the room first, then clears the listener, taking each lock on its own so
     * the two are never held together here.
     */
    int release()
    {
        this.roomLock.lock();
        try
        {
            if(this.room != null)
            {
                this.room.reset();
                this.room = null;
            }
        }
        finally
        {
            roomLock.unlock();
        }
        this.callbackLock.lock();
        try
        {
            this.callback = null;
        }
        finally
        {
            this.callbackLock.unlock();
        }
        return 0;
    }

    /**
     * Reads room id, time and state from the payload and sends them to the listener under code
     * 45278, prefixed by a zero short.
     */
    private int notifyStatus(short trId, byte[] lpstr, int uiLen)
    {
        ProtoBuffer bb = new ProtoBuffer(lpstr, uiLen, true);
        int roomId = bb.readInt();
        long time = bb.readLong();
        long state = bb.readLong();
        MediaStreamListener cb = getCallback();
        if (cb == null) {
            return -5536;
        }
        // A 256-byte buffer is enough, since the message is 2 + 4 + 8 + 8 = 22 bytes.
        byte[] buffer = new byte[256];
        ProtoBuffer sendbb = new ProtoBuffer(buffer, buffer.length, false);
        sendbb.writeShort((short) 0);
        sendbb.writeInt(roomId);
        sendbb.writeLong(time);
        sendbb.writeLong(state);
        return cb.handleData(45278, sendbb.getPosition(), buffer);
    }

    /**
     * Every handler reads the listener through this method, so each one sees a consistent
     * reference even while setCallback or release runs.
     */
    private MediaStreamListener getCallback()
    {
        this.callbackLock.lock();
        try
        {
            return this.callback;
        }
        finally
        {
            this.callbackLock.unlock();
        }
    }

    /**
     * Handles a room action reply made of room id, error short, timestamp and text. A zero error
     * on the server channel applies the attached RoomAttr to the room. The result is then echoed
     * to the listener under code 45200.
     */
    private int handleRoomAction(short trId, byte[] lpstr, int uiLen)
    {
        MediaStreamListener cb = getCallback();
        if(cb == null)
        {
            return -5536;
        }

        ProtoBuffer bb = new ProtoBuffer(lpstr, uiLen, true);
        int roomId = bb.readInt();
        int err = bb.readShort();
        long time = bb.readLong(); // 会议的时间： 时间戳
        String text = bb.readString(false);

        RoomAttr attr = new RoomAttr();
        NetChannel cn = cb.getStream(trId);
        // Only the channel whose flag is '\0' carries the RoomAttr struct and gets the echo; on
        // other channels the struct is never read.
        boolean log = (cn.getFlag() == '\0');
        if(err == 0)
        {
            if(log)
            {
                // The struct follows the text in the payload, so it must be read after readString.
                bb.readStruct(attr);
                cn.setTimestamp(time);
            }

            // If findRoom finds no match it still holds roomLock, hence the unlockRoom in the else
            // branch.
            ConfRoomController ctl = findRoom(roomId);
            if(ctl != null)
            {
                try
                {
                    if(log)
                    {
                        ctl.setLocalUser(0, attr);
                    }

                    // The controller's result replaces err, so a failure here is what the echo at
                    // code 45200 reports.
                    err = ctl.sendChannelStatus(cn, time); // 会议状态 变化

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    unlockRoom();
                }
            }
            else
            {
                unlockRoom();
            }
            // The stream for trId is closed only on the success path; a nonzero err leaves it
            // open.
            cb.closeStream(trId);
        }

        // Example: err -1 on the server channel skips the room update and sends only the echo,
        // with err -1.
        if(log)
        {
            byte[] buffer = new byte[8 * 1024];
            ProtoBuffer sendbb = new ProtoBuffer(buffer, buffer.length, false);
            sendbb.writeInt(roomId);
            sendbb.writeShort((short)err);
            sendbb.writeLong(time);
            sendbb.writeString(text, false);
            cb.handleData(45200, sendbb.getPosition(), buffer);
        }
        return err;
    }

    // 找到会议室后保持加锁，由调用方 unlockRoom()
    ConfRoomController findRoom(int roomId)
    {
        // The lock is taken even for room id -1 and for a miss; callers always unlock afterwards.
        try {
            roomLock.lock();
            if(-1 == roomId)
            {
                return null;
            }

            // Rooms are matched by the controller's self user id, not by a separate room key.
            if(room != null&& room.getSelfUserId() == roomId)
            {
                return this.room;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same effect on the room as the first half of release, but the listener is kept.
     */
    void closeRoom()
    {
        try {
            roomLock.lock();
            try
            {
                if(this.room != null)
                {
                    this.room.reset();
                }
                this.room = null;
            }
            finally
            {
                roomLock.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a member list and re-encodes it for the listener under code 45505. The int after the
     * state short is skipped. RoomAttr structs are read until the buffer is empty.
     */
    private int sendMemberList(short trId, byte[] lpstr, int uiLen)
    {
        ProtoBuffer bb = new ProtoBuffer(lpstr, uiLen, true);

        short state = bb.readShort();
        bb.readInt();

        LinkedList<RoomAttr> list = new LinkedList<>();
        // An empty remainder yields an empty list, which is still sent, with a count of 0.
        while (bb.remaining() > 0)
        {
            RoomAttr attr = new RoomAttr();
            bb.readStruct(attr);
            list.add(attr);
        }

        // The payload has already been parsed before the missing-listener check returns -5536.
        MediaStreamListener cb = getCallback();
        if(cb == null)
        {
            return -5536;
        }

        // The outgoing message is the state short, a varint count, then each struct in arrival
        // order.
        byte[] buffer = new byte[655310];
        ProtoBuffer sendbb = new ProtoBuffer(buffer, buffer.length, false);
        sendbb.writeShort(state);
        sendbb.writeVarInt(list.size());
        for(RoomAttr attr : list)
        {
            sendbb.writeStruct(attr);
        }
        cb.handleData(45505, sendbb.getPosition(), buffer);
        return 0;
    }

    /**
     * Applies an attendee update to the matching room, then sends one listener message for each
     * attribute flag set on the item: 16L, 8L, 64L and 32L, in that order.
     */
    private int handleRoomNotify(short trId, short packet, byte[] lpstr, int uiLen)
    {
        ProtoBuffer bb = new ProtoBuffer(lpstr, uiLen, true);
        int confId = bb.readInt();
        UserInfo item = new UserInfo();
        bb.readStruct(item); // 读取属性列表

        try
        {
            // The room update and the notifications are independent, so a missing room still lets
            // the notifications go out.
            ConfRoomController ctl = findRoom(confId);
            if(ctl != null)
            {
                try
                {
                    ctl.updateAttender(item);
                }
                finally
                {
                    unlockRoom();
                }
            }
            else
            {
                unlockRoom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The login id packs the level and user id into a long, and it is the key in every
        // notification below.
        long loginId = KeyPacker.packLong(item.getLevel(), item.getUserId());
        // The field is read under callbackLock through getCallback.
        MediaStreamListener cb = getCallback();
        if(cb != null)
        {
            // Under code 45282 the message carries a constant 1 followed by 1 when the age is
            // positive and 0 otherwise.
            if(!item.isNull(16L))
            {
                byte[] buffer = new byte[64 * 2];
                ProtoBuffer sendbb = new ProtoBuffer(buffer, buffer.length, false);
                sendbb.writeShort((short)0);
                sendbb.writeLong(loginId);
                sendbb.writeInt(1);

                sendbb.writeInt(item.getAge() > 0 ? 1 : 0);
                cb.handleData(45282, sendbb.getPosition(), buffer);
            }

			// Sends a display string under code 45281, falling back to getPassword when the name
			// is null or empty.
			if(!item.isNull(8L))
            {
                byte[] buffer = new byte[8 * 1024];
                ProtoBuffer sendbb = new ProtoBuffer(buffer, buffer.length, false);
                String term = item.getName();
                if(term == null || term.isEmpty())
                {
                    term = item.getPassword();
                }
                else
                {
                    term = item.getName();
                }

                sendbb.writeShort((short)0);
                sendbb.writeLong(loginId);
                sendbb.writeString(term, false);
                cb.handleData(45281, sendbb.getPosition(), buffer);
            }

            // A count of 1 sends code 45508 and a count of 2 sends code 45507; any other count
            // sends nothing.
            if(!item.isNull(64L))
            {
                if(1 == item.getCount())
                {
                    byte[] buffer = new byte[64 * 2];
                    ProtoBuffer sendbb = new ProtoBuffer(buffer, buffer.length, false);
                    sendbb.writeShort((short)0);
                    sendbb.writeLong(loginId);
                    cb.handleData(45508, sendbb.getPosition(), buffer);
                }
                else if(2 == item.getCount())
                {
                    byte[] buffer = new byte[64 * 2];
                    ProtoBuffer sendbb = new ProtoBuffer(buffer, buffer.length, false);
                    sendbb.writeShort((short)0);
                    sendbb.writeLong(loginId);
                    cb.handleData(45507, sendbb.getPosition(), buffer);
                }
                else
                {
                    item.getCount();
                }
            }

            // Under code 45512 only the login id is sent, after the zero status short.
            if(!item.isNull(32L))
            {
                byte[] buffer = new byte[64 * 2];
                ProtoBuffer sendbb = new ProtoBuffer(buffer, buffer.length, false);
                sendbb.writeShort((short)0);
                sendbb.writeLong(loginId);
                cb.handleData(45512, sendbb.getPosition(), buffer);
            }
        }

        return 0;
    }

    /**
     * Keeps the current room if its self user id equals attr.getKind(); otherwise it resets and
     * replaces it. The new controller gets the listener current at creation time. Returns null
     * only if an exception is caught.
     */
    ConfRoomController getOrCreateRoom(RoomAttr attr)
    {
        try
        {
            roomLock.lock();
            try
            {
                if(room != null)
                {
                    if(room.getSelfUserId() != attr.getKind())
                    {
                        // 切换会议
                        room.reset();
                        room = null;
                    }
                }

                if(room == null)
                {
                    // getCallback takes callbackLock while roomLock is held, which sets the lock
                    // order used in this class.
                    room = new ConfRoomController(attr, getCallback());
                }
                return room;
            }
            finally
            {
                roomLock.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the handler's result, or, for unlisted codes, the room controller's result. That is
     * -4516 if the controller threw and -5489 if no room matched.
     */
    int dispatchPacket(short trId, short packet, byte[] lpstr, int uiLen)
    {
        int ret = 0;
        switch (packet)
        {
            case 304:
                ret = handleRoomAction(trId, lpstr, uiLen);
                break;
            // 广播
            case 351:
                ret = forwardBroadcast(trId, lpstr, uiLen);
                break;
            // 通知状态
            case 353:
                ret = notifyStatus(trId, lpstr, uiLen);
                break;
            case 363:
                ret = handleRoomNotify(trId, packet, lpstr, uiLen);
                break;
            case 365:
                ret = sendMemberList(trId, lpstr, uiLen);
                break;

            case 359:	// 会议中 通用消息转发
                ret = handleRoomMessage(trId, lpstr, uiLen);
                break;

            // 通用数据包：根据会议的ID 分发
            default:
            {
                    // By default the first four bytes of the payload are the room id.
                    int roomId = ProtoBuffer.readIntAt(lpstr, 0);
                    // packet is a signed short, so it is compared as unsigned: a packet of -19836
                    // gives code 45700, which falls in the 45600–45800 range.
                    int code = KeyPacker.toUnsigned(packet);
                    // Codes in these ranges are always sent to the active room, whatever their
                    // first four bytes hold.
                    if(code >= 45600 && code <= 45800)
                    {
                        roomId = getRoomId();
                    }
                    else if((packet >= 9051 && packet <= 9100) || (packet >= 4000 && packet <= 4999))
                    {
                        roomId = getRoomId();
                    }

                    // Whether or not a room is found, findRoom has locked roomLock, and both
                    // branches below release it.
                    ConfRoomController ctl = findRoom(roomId); // 根据会议的ID 处理
                    if(ctl != null)
                    {
                        try{
                            ret = ctl.dispatch(trId, packet, lpstr, uiLen);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ret = -4516;
                        }finally {
                            unlockRoom();
                        }
                    }
                    else
                    {
                        ret = -5489;
                        unlockRoom();
                    }

            }
                break;
        }

        return ret;
    }

    /**
     * Decodes room id, seat id, time and a RoomAttr, then forwards them to the listener under code
     * 45502. A seat id of 3 also applies the attributes to the local room first.
     */
    int handleRoomMessage(short trId, byte[] lpstr, int uiLen)
    {
        // 会议中 通用消息转发
        ProtoBuffer bb = new ProtoBuffer(lpstr, uiLen, true);
        int roomId = bb.readInt();
        int seatId = bb.readInt();
        long time = bb.readLong();

        RoomAttr attr = new RoomAttr();
        bb.readStruct(attr);
        // The room is updated even when no listener is set, because the listener check comes
        // afterwards.
        if(3 == seatId)
        {
            handleRoomEvent(time, attr);
        }

        MediaStreamListener cb = getCallback();
        if(cb == null)
        {
            return -5536;
        }

        byte[] buffer = new byte[10254];
        ProtoBuffer sendbb = new ProtoBuffer(buffer, buffer.length, false);

        sendbb.writeShort((short)0);
        sendbb.writeInt(roomId);
        sendbb.writeLong(time);
        sendbb.writeStruct(attr);

        return cb.handleData(45502, sendbb.getPosition(), buffer);
    }

    /**
     * Finds the room by attr.getKind() and applies the attributes with the given timestamp.
     * Returns -5494 when no room matches or when the lookup throws.
     */
    int handleRoomEvent(long timestamp, RoomAttr attr)
    {
        int roomId = attr.getKind();
        int ret = -5494;
        try {
            ConfRoomController ctl = findRoom(roomId);
            if(ctl != null)
            {
                try {
                    ret = ctl.setLocalUser(timestamp, attr);
                } finally {
                    unlockRoom();
                }
            }
            else
            {
                unlockRoom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Holds roomLock for the whole broadcast so the room cannot be reset meanwhile. Returns -5494
     * when there is no room or the call throws.
     */
    int sendRoomRequest(NetChannel cn)
    {
        roomLock.lock();
        try {
            if(this.room != null)
            {
                return room.sendBroadcastOp(
                        cn.getTimestamp(),
                        cn.getFlag(),
                        cn.getType(),
                        cn.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            roomLock.unlock();
        }
        return -5494;
    }

    /**
     * Both locks are created here, so no method may be called before construction finishes.
     */
    public ConfRoomManager()
    {
        this.room = null;
        this.callback = null;

        this.roomLock = new ReentrantLock();
        this.callbackLock = new ReentrantLock();
    }
}
