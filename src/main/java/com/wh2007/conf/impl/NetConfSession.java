/*
 * Tracks one conference session's login state, and the network handles it opens through a NIO TCP
 * transport: a server connection (type 0, index 0) plus extra connections keyed by type and index.
 * It implements NetTester so the transport calls back into it on connection events. When a channel
 * reaches testAddress it is sent an encrypted login, rejoin or relay request, chosen by channel
 * flag and session state. testPayload parses the reply, storing or checking the token, then hands
 * the channel to the sink. The handle list is guarded by lock, while the scalar session fields are
 * volatile and read without it.
 */
package com.wh2007.conf.impl;

import app.net.channel.NetChannel;
import app.net.channel.NetTester;
import app.net.channel.ServerSelector;
import app.net.nio.NetNioTcpMgr;
import app.net.util.CryptoUtil;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;
import app.net.util.TextCodec;

import android.text.TextUtils;

import com.wh2007.conf.inter.NetStreamCallback;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.network.model.NetTestResult;
import com.wh2007.network.model.ServerIPInfo;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 本地端 session管理器
 * 一个session可能连接多个端口
 */
public class NetConfSession implements NetTester
{
    // 连接的句柄信息
    static class HandleEntry
    {
        /**
         * The transport's handle for the channel, taken from cn.getStatus() when the entry is
         * created.
         */
        short	handle;	    // 通道的句柄
        /**
         * 0xFF marks an entry not yet filled; closeHandle uses the same value to mean all handles.
         */
        char	type;		// 连接类型，服务器为 0
        short	index;		// 连接的索引值
        HandleEntry()
        {
            this.handle = -1;
            this.type = 0xFF;
            this.index = 0;
        }
    }

    // 连接会话管理器，支持多个连接
    private ArrayList<HandleEntry> handles;
    private ServerSelector transport; // 接收 来自服务器/P2P的数据
    private NetStreamCallback sink; // 接收者

    /**
     * Returned by getRoomId only while state is 270; otherwise callers see 0.
     */
    private volatile int 		roomId;		// 会议室id
    private volatile int 		confId;		// 会议id
    private volatile int 		addressCode;// 本地地址编码
    /**
     * Set from the server's login reply in testPayload. It is then sent with rejoin and relay
     * requests and used to check replies on non-server channels.
     */
    private volatile long   	token;		// 当前会话的令牌
    private volatile short 		state;      // 262: 未登录; 270: 已进入会议
    private volatile String 	userName;	// 登录时：用于回显 名称
    private volatile String 	confName;	// 用于显示 会议名称
    private volatile String 	password;	// 登录时：用于重连使用 密码

    private ReentrantLock lock;

    public NetConfSession()
    {
        this.roomId = 0;
        this.confId = -1;
        this.addressCode = 0;
        this.token = 0;
        this.state = 262;
        this.userName ="";
        this.confName = "";
        this.password ="";
        this.handles = new ArrayList<>();
        this.transport = null;
        this.lock = new ReentrantLock();
    }

    /**
     * The transport is created here and given this object as its tester, so its callbacks arrive
     * through the NetTester methods below.
     */
    int init(NetStreamCallback cb)
    {
        this.sink = cb;
        if(cb == null)
        {
            throw new NullPointerException("INetEventSink can't be null !");

        }
        this.transport = new NetNioTcpMgr();
        this.transport.setTester(this);
        return 0;
    }

    short getState(){return state;}

    int getRoomId(){return (state == 270 ? roomId : 0);}

    int getConfId(){return (state == 270 ? confId : -1);}

    String getConfName(){return confName;}

    ////////////////  接收业务层的操作  /////////////////

    /**
     * 获取本地地址的编码
     */
    int getAddrCode() {return addressCode;}

    /**
     * 获取token
     */
    long getToken(){return  token;}

    String getUserName(){return userName;}

    String getPassword(){return password;}

    /**
     * Releases every handle first, while the transport still exists, then calls start() on the
     * transport and drops it along with the sink.
     */
    int close()
    {
        closeHandle((char)0xFF, (short)0);
        if(this.transport != null)
        {
            this.transport.start();
            this.transport = null;
        }
        this.sink = null;
        return 0;
    }

    /**
     * Keeps only the entry for (type, uiIndex). Every other entry is removed and gets
     * setTimeoutLimit. When no entry matched, transport.clear() is called.
     */
    void retainHandles(char type, short uiIndex) //保证一个
    {
        if(transport == null)
        {
            return;
        }
        this.lock.lock();
        try
        {
            boolean exists = false;
            Iterator<HandleEntry> iter = handles.iterator();
            while (iter.hasNext())
            {
                HandleEntry entry = iter.next();
                if(entry == null)
                {
                    iter.remove();
                    continue;
                }
                // 从句柄列表中删除
                if(entry.type == type && entry.index == uiIndex)
                {
                    exists = true;
                }
                else
                {
                    iter.remove();
                    transport.setTimeoutLimit(entry.handle);
                    // removeHandle locks again, which is allowed because the lock is reentrant and
                    // already held by this thread.
                    removeHandle(entry.type, entry.handle, entry.index);
                }
            }
            if(!exists )
            {
                transport.clear();
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }

    // 查找一个 句柄
    private short findHandle(char type, short uiIndex)
    {
        int nCount = handles.size();
        for(int ix = 0; ix < nCount; ++ix)
        {
            // 查找是否存在句柄，如果存在直接返回
            HandleEntry entry = handles.get(ix);
            if(entry.type == type && entry.index == uiIndex)
            {
                return entry.handle;
            }
        }
        return -1;
    }

    /**
     * Gives back a channel obtained from getChannel on the same sock.
     */
    void releaseSession(short sock)
    {
        if(transport != null)
        {
            transport.setPort(sock);
        }
    }

    short getHandle(char type, short uiIndex)
    {
        this.lock.lock();
        try
        {
            return findHandle(type, uiIndex);
        }
        finally
        {
            this.lock.unlock();
        }
    }

    void setLogin(String username, String password)
    {
        this.userName = username;
        this.password = password;
        this.state = 262;
        this.roomId = 0;
    }

    /**
     * userName and confName are both set to the conference name, and state 270 makes testAddress
     * send a rejoin request.
     */
    void setConference(String confname, int iRoomId)
    {
        this.userName = this.confName = confname;
        this.roomId = iRoomId;
        this.state = 270;
    }

    void setConfName(String confname){this.confName = confname;}

    /**
     * confName is cleared first, so userName also becomes an empty string.
     */
    void reset()
    {
        this.roomId = 0;
        this.confId = -1;
        this.state = 262;
        this.token = 0;
        this.confName = "";
        this.userName = this.confName;
        this.password = "";
    }

    // 落实点就是返回值，看有没有句柄（添加句柄，串行）
    short openHandle(String ip, int port, char type, short uiIndex)
    {
        // Returns an existing handle for (type, uiIndex) without reconnecting. A non-server type
        // is refused until the server handle (type 0, index 0) exists. Returns -1 on an empty ip
        // or a failed connect.
        if(TextUtils.isEmpty(ip))
        {
            return -1;
        }

        this.lock.lock();
        try
        {
            short handle = findHandle(type, uiIndex);
            if(handle != -1)
            {
                return handle;
            }

            if(type != 0 && findHandle('\0', (short)0) == -1)
            {
                return -1;
            }

            NetChannel cn = this.transport.getDefaultChannel();
            if(cn == null)
            {
                return -1;
            }

            if(0 != cn.connect(ip, port, type, uiIndex))
            {
                return -1;
            }
            // 记录句柄
            HandleEntry entry = new HandleEntry();
            // The entry is recorded only after connect returns 0, so failed connects leave the
            // list unchanged.
            entry.handle = cn.getStatus();
            entry.type = type;
            entry.index = uiIndex;

            handle = entry.handle;
            handles.add(entry);

            return handle;
        }
        finally
        {
            this.lock.unlock();
        }

    }

    /**
     * The channel of sock with its reference count raised; releaseSession(sock) gives it back.
     */
    NetChannel getChannel(short sock)
    {
        return (this.transport != null ? this.transport.getChannel(sock) : null);
    }

    boolean isReady(short sock)
    {
        return (this.transport != null ? this.transport.isAvailable(sock) : false);
    }

    /**
     * Hands the channel to the sink with the timeout as mode, drops its handle entry and gives the
     * channel back. Returns -4516 if attaching throws.
     */
    @Override
    public int testThroughput(short sock, int timeout)
    {
        if(this.transport == null)
        {
            return -5536;
        }

        NetChannel cn = transport.getChannel(sock);
        int ret = 0;
        if(cn != null)
        {
            try
            {
                ret = sink.attachStreamWithMode(cn, timeout);
                // The channel's type is passed as the index that removeHandle matches.
                removeHandle(cn.getFlag(), sock, cn.getType());
            }catch (Exception e)
            {
                e.printStackTrace();
                ret = -4516;
            }
            transport.setPort(sock);
        }
        this.transport.setTimeoutLimit(sock);
        return ret;
    }

    /**
     * The key is the encoded decimal form of the channel's elapsed time. The body depends on the
     * channel: the server channel in state 262 sends the name and encoded password (command 262),
     * in state 270 it sends room id, token and conference name (command 270). Any other channel
     * sends the server channel's retry count and the token (command 266).
     */
    @Override
    public int testAddress(final short sock, InetSocketAddress addr)
    {
        if(this.transport == null)
        {
            return -5536;
        }

        NetChannel cn = this.transport.getChannel(sock);
        if(cn == null)
        {
            return -5536;
        }

        try
        {
            byte[] buffer = new byte[8 * 1024];
            ProtoBuffer bb = new ProtoBuffer(buffer, buffer.length, false);
            String text = "";
            long timestamp = cn.getElapsedTime();
            if(timestamp >= 0)
            {
                text = java.lang.Long.toString(cn.getElapsedTime(), 10); // 发送时间戳
            }
            else
            {
                // 按无符号数转为字符串
                BigDecimal decimal = BigDecimal.valueOf( timestamp & 0x7FFFFFFFFFFFFFFFL);
                decimal = decimal.add(BigDecimal.valueOf(Long.MAX_VALUE));
                decimal = decimal.add(BigDecimal.valueOf(1));
                text = decimal.toString();
            }

            TextCodec codec = new TextCodec();
            text = codec.encode(text.getBytes(), text.length());

            byte[] key = text.getBytes();
            short server_cmd = 20000;

            if(cn.getFlag() == '\0')
            {
                // Only the server channel updates addressCode, from the address being tested.
                addressCode = KeyPacker.ipToInt(addr);
                if(this.state == 262)
                {
                    String password = codec.encode(this.password.getBytes(), this.password.getBytes().length);
                    bb.writeString(this.userName, false);
                    bb.writeString(password, false);
                    // If state is neither 262 nor 270, server_cmd stays 20000 with an empty body.
                    server_cmd = 262;
                }
                else if(this.state == 270)
                {
                    bb.writeInt(roomId);
                    bb.writeLong(token);
                    bb.writeString(this.confName, false);
                    server_cmd = 270;
                }
            }
            else
            {
                short tmpSock = getHandle('\0', (short)0);
                // trId stays -1 when there is no server channel or reading its retry count throws.
                short trId = -1;
                NetChannel channel = this.transport.getChannel(tmpSock); // 获取服务器连接
                if(channel != null)
                {
                    try {
                        trId = channel.getRetryCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.transport.setPort(tmpSock);
                }
                bb.writeShort(trId); // 传透传会话id
                bb.writeLong(token);
                server_cmd = 266;
            }
            try
            {
                // The plain body is copied out before encryption because the same buffer is then
                // rewritten with the length and the encrypted bytes.
                byte[] bytes = new byte[bb.getPosition()];
                System.arraycopy(buffer, 0, bytes, 0, bb.getPosition());
                byte[] encrypted = CryptoUtil.encrypt(key, bytes, 16);
                bb.align(0);
                bb.writeInt(encrypted.length);
                bb.putBytes(encrypted, encrypted.length);
                transport.sendRequest(cn.getStatus(), server_cmd, buffer, bb.getPosition(), true);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after an exception, so the channel taken above is always given back.
        transport.setPort(sock);
        return 0;
    }

    /**
     * Payload 263 with at least two bytes is a login reply. Status 0 with at least eight more
     * bytes is accepted. The server channel then stores the token, conference name and optional
     * conference id, while other channels must echo the stored token or get -5484. A short body
     * gives -5513.
     */
    @Override
    public int testPayload(short sock, short  payloadType, byte[] data, int dataLen)
    {
        if(-1 == sock)
        {
            return -5536;
        }
        int ret = 0;
        try
        {
            if(263 == payloadType && dataLen >= 2)
            {
                ProtoBuffer bb = new ProtoBuffer(data, dataLen, true);
                short status = bb.readShort();

                NetChannel channel = this.transport.getChannel(sock);
                if(channel == null)
                {
                    return -5536;
                }
                try
                {

                if(status == 0)
                {
                    if(bb.remaining() >= 8)
                    {
                        if(channel.getFlag() == '\0')
                        {
                            this.token = bb.readLong(); // 记录应用层的 token
                            this.confName = bb.readString(false);
                            if(bb.remaining() > 0)
                            {
                                this.confId = bb.readInt();
                            }
                        }
                        else
                        {
                            long token = bb.readLong(); // 校验应用层的 token
                            if(this.token != token)
                            {
                                status = -5484;
                            }
                        }
                        // The channel is stamped with the session token only on success.
                        if (status == 0) {
                            channel.setTimestamp(this.token);
                        }
                    }
                    else
                    {
                        status = -5513;
                    }
                }

                if(this.sink != null)
                {
                    // The status goes to the sink as unsigned: -5484 becomes 60052.
                    ret = sink.attachStreamWithMode(channel, KeyPacker.toUnsigned(status));
                }
                }
                finally
                {
                    this.transport.setPort(sock);
                }
            }
            else
            {
                // Every other payload, and a 263 payload shorter than two bytes, is passed to the
                // sink as is.
                if(this.sink != null)
                {
                    ret = sink.sendPacket(sock, payloadType, data, dataLen);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -4516;
        }
        return ret;
    }

    @Override
    public int runTest(short handle, char method, short index)
    {
        if(this.sink != null)
        {
            this.sink.sendControl(handle, method, index);
        }
        return 0;
    }

    @Override
    public int testLatency(int ms, short handle)
    {
        if(this.sink != null)
        {
            this.sink.setChannel(ms, handle);
        }
        return 0;
    }

    /**
     * Attaches the channel to the sink and gives the channel back. Its handle entry is then
     * removed and its timeout limit set. flag and type keep 0xFF and 0 if reading them throws, so
     * no entry is likely to match.
     */
    @Override
    public int setProbeCount(short sock, int nCount)
    {
        if(this.transport == null)
        {
            return 0;
        }

        NetChannel cn = transport.getChannel(sock);
        if(cn == null)
        {
            return -5536;
        }

        int ret = 0;
        char flag = 0xFF;
        short type = 0;
        try {
            flag = cn.getFlag();
            type = cn.getType();
            if(this.sink != null)
            {
                ret = sink.attachStream(cn);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -4516;
        }

        transport.setPort(sock);
        removeHandle(flag, sock, type);
        this.transport.setTimeoutLimit(sock);

        return ret;
    }

    int probeServers(ArrayList<ServerIPInfo> list, long conn_id)
    {
        return this.transport.selectServer(list, conn_id);
    }

    @Override
    public int reportResults(ArrayList<NetTestResult> results)
    {
        sink.reportNetTest(results);
        return 0;
    }


    /**
     * Scans from the end and removes at most one entry matching handle, type and index.
     */
    void removeHandle(char flag, short handle, int index)
    {
        this.lock.lock();
        try
        {
            int nCount = handles.size();
            HandleEntry entry;
            for (int ix = nCount - 1; ix >= 0; --ix)
            {
                entry = handles.get(ix);
                if(entry.handle == handle && entry.type == flag && entry.index == index)
                {
                    handles.remove(ix);
                    break;
                }
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }

    /**
     * flag 0xFF sets the timeout limit on every handle and empties the list; any other flag
     * releases the single handle for (flag, index).
     */
    void closeHandle(char flag, short index)
    {
        if(flag == 0xFF)
        {
            this.lock.lock();
            try
            {
                int nCount = handles.size();
                for(int ix = 0 ; ix < nCount; ++ix)
                {
                    HandleEntry entry = handles.get(ix);
                    transport.setTimeoutLimit(entry.handle);
                }
                handles.clear();
            }
            finally
            {
                this.lock.unlock();
            }
        }
        else
        {
            short handle = getHandle(flag, index);
            this.transport.setTimeoutLimit(handle);
            removeHandle(flag, handle, index); // 释放一个会话
        }
    }

    // 把请求投递到网络层
    int sendPacket(short sock, short packet, byte[] lpstr, int uiLen, boolean bSecurity)
    {
        if( this.transport == null || -1 == sock )
        {
            return -5536;
        }

        return this.transport.sendRequest(sock, packet, lpstr, uiLen, bSecurity);
    }

    /**
     * Resolves the handle for (flag, index) first and returns -5536 when none is recorded.
     */
    int sendPacketByHandle(char flag, short index, short packet, byte[] data, int dataLen, boolean bSecurity)
    {
        short sock = getHandle(flag, index);
        if(-1 == sock )
        {
            return -5536;
        }

        if(this.transport == null)
        {
            return -5536;
        }
        // 发送到网络层
        return this.transport.sendRequest(sock, packet, data, dataLen, bSecurity);
    }

    /**
     * Only sends when a transport exists; the StreamInfo argument is not passed on.
     */
    int sendPacketWithCallback(char flag, short index, short packet, byte[] data, int dataLen, boolean bSecurity, StreamInfo cb)
    {
        if(this.transport != null)
        {
            return sendPacketByHandle(flag, index, packet, data, dataLen, bSecurity);
        }
        else
        {
            return -5536;
        }
    }

}
