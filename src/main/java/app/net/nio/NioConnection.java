/*
 * Runs a non-blocking TCP client connection one step at a time: each PollLoop.run call looks at
 * state and either connects, services the selector, or sleeps. connectTls only records the target,
 * sets state 1 and hands the loop to the listener through describe. connect4 then connects in
 * blocking mode, switches to a selector and sends a 258 handshake. A 259 reply moves state to 3,
 * which allows queued packets to be written. sendQueue is shared between callers of send and the
 * loop thread and is guarded by lock, while failures reach the listener as negative codes through
 * setMode or setPriority, depending on proxyMode.
 */
package app.net.nio;

import app.net.channel.NetChannel;
import app.net.channel.NetConnector;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.base.log.WHLog;
import com.wh2007.network.model.SimplePacket;
import com.wh2007.open.utils.LoggerUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class NioConnection implements NetChannel {
  static {
    // Set in a static initializer so it is in place before this class opens any socket; host
    // lookups then favour IPv4 addresses over IPv6 ones.
    System.setProperty("java.net.preferIPv6Addresses", "false");
  }
  
  /**
   * Packet taken off the queue by writeChannel; it is cleared on a full or requeued write, and
   * processSelect's error path reports its length field if it is still set.
   */
  private SimplePacket pendingPacket;
  
  private short channelId = -1;
  
  private short sessionId = -1;
  
  private long serverTime = 0L;
  
  /**
   * Stays 255 until connectTls; a value of 5 selects the 8192-byte read buffer and, with connIndex
   * 0, the send counting in writeChannel.
   */
  private volatile char connType = '\u00ff';
  
  private volatile short connIndex = 0;
  
  private volatile String host = "";
  
  private volatile int port = 0;
  
  private volatile boolean proxyMode = false;
  
  private long timestamp = 0L;
  
  private volatile String token;
  
  private Selector selector = null;
  
  private SocketChannel socketChannel = null;
  
  /**
   * 0 means closed or failed, 1 means connect requested, 2 means handshake sent and 3 means
   * handshake reply received; PollLoop dispatches on it and enqueuePacket queues only in state 3.
   */
  private byte state = 0;
  
  /**
   * The first processSelect call after connecting only sets this, so selecting starts on the
   * following run.
   */
  private boolean selecting = false;
  
  private volatile boolean running = true;
  
  /**
   * Updated when connectTls starts and after each read that parses without error; checkHeartbeat
   * measures silence from it.
   */
  private long lastActivity = System.currentTimeMillis();
  
  private int cameraSendCount = -1;
  
  /**
   * Starting at -2 means the first counted frame only moves this to -1, so the "first piece" log
   * appears on the second counted frame; after that a log appears every 201 frames.
   */
  private int recvCount = -2;
  
  /**
   * Holds an incomplete frame tail between reads; recvBufferLength counts its valid bytes.
   */
  private byte[] recvBuffer = new byte[262124];
  
  private int recvBufferLength = 0;
  
  private boolean writeDone = false;
  
  private boolean readDone = false;
  
  private int sequence = 0;
  
  private PollLoop loopTask = null;
  
  private ByteBuffer readBuffer = null;
  
  private ByteBuffer writeBuffer = ByteBuffer.allocate(262124);
  
  private LinkedList<SimplePacket> sendQueue = new LinkedList<SimplePacket>();
  
  /**
   * Guards sendQueue, which send runs on caller threads while writeChannel, requeueRemainder and
   * reset run on the loop thread.
   */
  private ReentrantLock lock = new ReentrantLock();
  
  private long lastPing = System.currentTimeMillis();
  
  private NetConnector listener;
  
  NioConnection(NetConnector listener) {
    this.listener = listener;
    assert (this.listener != null);
  }
  
  /**
   * Sets state to 0, closes the socket and selector, and drops the receive tail; reset calls it
   * under lock.
   */
  private void closeSocket() {
    try {
      this.state = 0;
      if (this.socketChannel != null) {
        LoggerUtil.e("NP", new String[] { "connType: " + (int) (short) this.connType + " connIndex: " + this.connIndex + " close socket in " + toString() });
        this.socketChannel.socket().close();
        this.socketChannel.close();
        this.socketChannel = null;
      } 
      if (this.selector != null) {
        this.selector.close();
        this.selector = null;
      } 
      this.recvBuffer = null;
      this.recvBufferLength = 0;
    } catch (IOException ioException) {
      ioException.printStackTrace();
      this.recvBufferLength = 0;
      this.recvBuffer = null;
    } 
  }
  
  /**
   * Runs on the loop thread in state 1. An empty host or a zero port reports -5510. A channel that
   * is not connected, or any exception, reports -4533, or -4522 for a non-proxy exception; each
   * such case leaves state at 0.
   */
  private void connect4() {
    if (this.host == null || this.host.isEmpty() || this.port == 0) {
      this.state = 0;
      LoggerUtil.e("NP", new String[] { "connType: " + (int) (short) this.connType + " connIndex: " + this.connIndex + " connect failed cause ip error" });
      if (this.listener != null)
        if (this.proxyMode) {
          this.listener.setMode(KeyPacker.toUnsigned((short)-5510), this.channelId);
        } else {
          this.listener.setPriority(KeyPacker.toUnsigned((short)-5510), this.channelId);
        }  
      return;
    } 
    InetSocketAddress inetSocketAddress = new InetSocketAddress(this.host, this.port);
    try {
      this.socketChannel = SocketChannel.open();
      // false leaves Nagle's algorithm on, so small writes may be coalesced.
      this.socketChannel.socket().setTcpNoDelay(false);
      this.socketChannel.socket().setKeepAlive(true);
      // This blocking connect with a 5000 ms limit must come before configureBlocking(false); a
      // non-blocking channel would return before the connection exists.
      this.socketChannel.socket().connect(inetSocketAddress, 5000);
      if ('\001' == this.connType) {
        checkConnection(0);
      } else if (this.connType == '\000') {
        checkConnection(512);
      } else {
        checkConnection(8192);
      } 
      this.socketChannel.socket().setSoTimeout(5000);
      this.socketChannel.configureBlocking(false);
      this.selector = Selector.open();
      // OP_READ | OP_WRITE
      this.socketChannel.register(this.selector, 5);
      if (this.socketChannel.isConnected()) {
        // State 2 lets PollLoop call processSelect, so the handshake reply can be read, while
        // writeChannel still holds back queued data until state 3.
        this.state = 2;
        // handshake request: length, 258, channel id, connection type, connection index
        byte[] initBuffer = new byte[64];
        ProtoBuffer protoBuffer = new ProtoBuffer(initBuffer, initBuffer.length, false);
        // A zero is written as a placeholder for the length; it is patched afterwards with the
        // byte count minus the two-byte prefix, the same rule parseReceived uses when it treats a
        // frame as 2 + m bytes.
        protoBuffer.writeShort((short)0);
        protoBuffer.writeShort((short)258);
        protoBuffer.writeShort(this.channelId);
        protoBuffer.writeByte((byte)this.connType);
        protoBuffer.writeShort(this.connIndex);
        int i = protoBuffer.getPosition();
        ProtoBuffer.writeShortAt(initBuffer, 0, (short)(i - 2));
        ByteBuffer byteBuffer = ByteBuffer.wrap(initBuffer, 0, i);
        // The channel is already non-blocking, so a short write can happen here; it is treated as
        // a failed connect and handled by the catch block.
        if (byteBuffer.remaining() != this.socketChannel.write(byteBuffer)) {
          LoggerUtil.e("NP", new String[] { "connType: " + (int) (short) this.connType + " connIndex: " + this.connIndex + " connect failed cause initBuf write failed" });
          throw new Exception("NetNioPoint connect  sChannel.write error");
        } 
        LoggerUtil.e("NP", new String[] { "connType: " + (int) (short) this.connType + " connIndex: " + this.connIndex + " connect success in " + toString() });
      } else {
        this.state = 0;
        if (this.listener != null)
          if (this.proxyMode) {
            this.listener.setBufferSize(KeyPacker.toUnsigned((short)-4533), this.channelId);
          } else {
            this.listener.probe(KeyPacker.toUnsigned((short)-4533), inetSocketAddress, this.channelId);
          }  
        LoggerUtil.e("NP", new String[] { "connType: " + (int) (short) this.connType + " connIndex: " + this.connIndex + " connect failed cause not connect" });
      } 
    } catch (Exception exception) {
      this.state = 0;
      if (this.listener != null)
        if (this.proxyMode) {
          this.listener.setBufferSize(KeyPacker.toUnsigned((short)-4533), this.channelId);
        } else {
          this.listener.probe(KeyPacker.toUnsigned((short)-4522), inetSocketAddress, this.channelId);
        }  
      exception.printStackTrace();
    } 
  }
  
  /**
   * The queue is cleared under the lock. The listener call is made outside it and passes the token
   * saved by connectTls.
   */
  private void reset() {
    this.lock.lock();
    try {
      this.sendQueue.clear();
      closeSocket();
    } finally {
      this.lock.unlock();
    } 
    if (this.listener != null)
      this.listener.register(this.token, this.loopTask); 
  }
  
  /**
   * Once armed, select() blocks until a key is ready. For each key, a write (only in state 3) is
   * tried before a read, and the first non-zero result ends the pass. That code is sent to the
   * listener and state drops to 0. An exception reports -4530, plus -4531 with the packet-type
   * field of any packet that was still being written.
   */
  private void processSelect() {
    if (!this.running)
      return; 
    try {
      if (this.selecting) {
        if (this.selector.select() > 0) {
          if (!this.running)
            return; 
          this.writeDone = false;
          this.readDone = false;
          Iterator<SelectionKey> iterator = this.selector.selectedKeys().iterator();
          int i = 0;
          while (iterator.hasNext() && this.running) {
            SelectionKey selectionKey = iterator.next();
            // The key is removed from the selected set so the next select does not process it
            // again.
            iterator.remove();
            if (selectionKey == null)
              continue; 
            if (selectionKey.isWritable() && this.state == 3)
              i = writeChannel(selectionKey); 
            if (i != 0)
              break; 
            if (selectionKey.isReadable())
              i = readChannel(selectionKey); 
            if (i != 0)
              break; 
          } 
          if (i != 0) {
            LoggerUtil.e("NP", new String[] { "read and write result: " + (0xFFFF & i) });
            LoggerUtil.e("NP", new String[] { "connType: " + (int) (short) this.connType + " connIndex: " + this.connIndex + " disconnect cause read or write buf failed" });
            this.state = 0;
            if (this.listener != null)
              if (this.proxyMode) {
                this.listener.setMode(KeyPacker.toUnsigned((short)i), this.channelId);
              } else {
                this.listener.setPriority(KeyPacker.toUnsigned((short)i), this.channelId);
              }  
            return;
          } 
          // Because OP_WRITE is registered, select returns whenever the socket can take more data,
          // so passes repeat quickly; this 5 ms sleep, taken when nothing was written or read,
          // slows them down.
          if (!this.writeDone && !this.readDone)
            Thread.sleep(5L); 
          // PollLoop also calls checkHeartbeat after each step, so it can run twice in one pass.
          if (!this.readDone)
            checkHeartbeat(); 
        } 
      } else {
        this.writeDone = false;
        this.readDone = false;
        this.selecting = true;
      } 
    } catch (Exception exception) {
      this.state = 0;
      exception.printStackTrace();
      if (this.listener != null) {
        if (this.proxyMode) {
          this.listener.setMode(KeyPacker.toUnsigned((short)-4530), this.channelId);
        } else {
          this.listener.setPriority(KeyPacker.toUnsigned((short)-4530), this.channelId);
        } 
        if (this.pendingPacket != null) {
          LoggerUtil.e("NP", new String[] { "connType: " + (int) (short) this.connType + " connIndex: " + this.connIndex + " onSendError" });
          if (this.proxyMode) {
            this.listener.setRetry(-4531, this.pendingPacket.length);
          } else {
            this.listener.configure(-4531, this.pendingPacket.length);
          } 
        } 
      } 
    } 
  }
  
  // Reports a timeout after 15 s without data, otherwise sends a 260 ping after 5 s of silence.
  private void checkHeartbeat() {
    // Example: with 16000 ms of silence, -4527 is reported and lastActivity is reset, so the next
    // report comes after another 15 s of silence. With 7000 ms of silence and no ping for over 5
    // s, a ping is queued.
    long l = System.currentTimeMillis() - this.lastActivity;
    if (l > 15000L) {
      if (this.listener != null)
        if (this.proxyMode) {
          this.listener.setMode(KeyPacker.toUnsigned((short)-4527), this.channelId);
        } else {
          this.listener.setPriority(KeyPacker.toUnsigned((short)-4527), this.channelId);
        }  
      this.lastActivity = System.currentTimeMillis();
    } else if (l > 5000L && System.currentTimeMillis() - this.lastPing > 5000L) {
      byte[] pingData = new byte[2];
      new ProtoBuffer(pingData, 2, false).writeShort((short)260);
      // The payload is the two bytes of 260, so the queued frame is 4 bytes: a length of 2
      // followed by type 260, which is the layout parseReceived expects. Like any enqueuePacket
      // call, it is dropped unless state is 3.
      enqueuePacket((short)260, pingData, 2, false, true);
      this.lastPing = System.currentTimeMillis();
    } 
  }
  
  @Override
  public short getStatus() {
    return this.channelId;
  }
  
  @Override
  public int getErrorCode() {
    // Increments before returning, so from a fresh connection the first call returns 1; getIndex
    // decrements the same counter and getSize reads it.
    this.sequence++;
    return this.sequence;
  }
  
  @Override
  public short getRetryCount() {
    return this.sessionId;
  }
  
  @Override
  public void close() {
    // This only raises flags; the socket is closed and the listener re-registered on the next
    // PollLoop.run, through reset.
    this.state = 0;
    this.running = false;
  }
  
  @Override
  public short getType() {
    return this.connIndex;
  }
  
  @Override
  public long getElapsedTime() {
    return this.serverTime;
  }
  
  @Override
  public int getSize() {
    return this.sequence;
  }
  
  @Override
  public int getIndex() {
    this.sequence--;
    return this.sequence;
  }
  
  @Override
  public char getFlag() {
    return this.connType;
  }
  
  /**
   * Writes at most one queued packet per call, where the id field is the byte count and the length
   * field is the packet type. A full write sets writeDone. A short write requeues the rest and
   * returns 0. When the queue is empty and connType is 2 to 5 with connIndex 0, 0 is reported
   * through setLimit or setTimeout.
   */
  private int writeChannel(SelectionKey selectionKey) throws IOException {
    this.pendingPacket = null;
    this.lock.lock();
    try {
      if (this.sendQueue.size() > 0)
        this.pendingPacket = this.sendQueue.removeFirst(); 
    } finally {
      this.lock.unlock();
    } 
    if (this.pendingPacket == null) {
      if (this.listener != null && (
        getFlag() == '\005' || getFlag() == '\003' || getFlag() == '\004' || getFlag() == '\002') && getType() == 0)
        if (this.proxyMode) {
          this.listener.setLimit(0, this.channelId);
        } else {
          this.listener.setTimeout(0, this.channelId);
        }  
      return 0;
    } 
    ((Buffer) this.writeBuffer).clear();
    if (getFlag() == '\001') {
      SocketChannel socketChannel = (SocketChannel)selectionKey.channel();
      this.writeBuffer = ByteBuffer.wrap(this.pendingPacket.data, 0, this.pendingPacket.id);
      // A partial write puts the unsent remainder back at the head of the queue.
      int k = socketChannel.write(this.writeBuffer);
      if (k == this.pendingPacket.id) {
        this.writeDone = true;
        this.pendingPacket = null;
        return 0;
      } 
      return requeueRemainder(k);
    } 
    // The first send logs and sets the counter to 0; after that it logs when the counter passes
    // 200, so once every 201 sends.
    if (getFlag() == '\005' && getType() == 0) {
      if (this.cameraSendCount == -1) {
        LoggerUtil.e("NP", new String[] { "send the first piece of data" });
        WHLog.logic("network", "send the first piece of data");
        this.cameraSendCount = 0;
      } else if (++this.cameraSendCount > 200) {
        LoggerUtil.e("NP", new String[] { "send 200 piece of camera data success" });
        WHLog.logic("network", "send 200 piece of camera data success");
        this.cameraSendCount = 0;
      } 
      SocketChannel socketChannel = (SocketChannel)selectionKey.channel();
      this.writeBuffer = ByteBuffer.wrap(this.pendingPacket.data, 0, this.pendingPacket.id);
      int k = socketChannel.write(this.writeBuffer);
      if (k == this.pendingPacket.id) {
        this.writeDone = true;
        this.pendingPacket = null;
        return 0;
      } 
      return requeueRemainder(k);
    } 
    SocketChannel channel = (SocketChannel)selectionKey.channel();
    this.writeBuffer = ByteBuffer.wrap(this.pendingPacket.data, 0, this.pendingPacket.id);
    int i = channel.write(this.writeBuffer);
    if (i == this.pendingPacket.id) {
      this.writeDone = true;
      this.pendingPacket = null;
      return 0;
    } 
    return requeueRemainder(i);
  }
  
  /**
   * Example: a 100-byte packet with 60 bytes written queues a 40-byte packet copied from offset 60
   * at the head, keeping the same type field, so it goes out before anything queued later.
   */
  private int requeueRemainder(int written) {
    if (written < 0)
      return -4531; 
    SimplePacket rest = new SimplePacket();
    rest.id = this.pendingPacket.id - written;
    rest.length = this.pendingPacket.length;
    rest.data = new byte[rest.id];
    System.arraycopy(this.pendingPacket.data, written, rest.data, 0, rest.id);
    this.lock.lock();
    try {
      this.sendQueue.addFirst(rest);
    } finally {
      this.lock.unlock();
    } 
    this.pendingPacket = null;
    return 0;
  }
  
  @Override
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
  
  @Override
  public long getTimestamp() {
    return this.timestamp;
  }
  
  private void checkConnection(int bufferSize) {
    if (this.socketChannel == null)
      return; 
    getFlag();
  }
  
  @Override
  public int connect(String host, int port, char connType, short connIndex) {
    return connectTls(host, port, connType, connIndex, false);
  }
  
  @Override
  public int connectTls(String host, int port, char connType, short connIndex, boolean proxyMode) {
    this.host = host;
    this.port = port;
    this.connType = connType;
    this.connIndex = connIndex;
    this.proxyMode = proxyMode;
    if ('\005' == getFlag()) {
      this.readBuffer = ByteBuffer.allocate(8192);
    } else {
      this.readBuffer = ByteBuffer.allocate(512);
    } 
    this.state = 1;
    this.lastActivity = System.currentTimeMillis();
    if (this.loopTask == null)
      this.loopTask = new PollLoop(); 
    this.token = this.listener.describe(this.loopTask, connType);
    return 0;
  }
  
  void setChannelId(short channelId) {
    this.channelId = channelId;
    this.listener.setTimeout(0, this.channelId);
  }
  
  @Override
  public int send(short packetType, byte[] data, int dataLength, boolean option) {
    SimplePacket simplePacket = new SimplePacket();
    simplePacket.id = dataLength;
    simplePacket.data = data;
    simplePacket.length = packetType;
    this.lock.lock();
    try {
      this.sendQueue.add(simplePacket);
    } finally {
      this.lock.unlock();
    } 
    return 0;
  }
  
  // Prefixes the payload with its length and queues it; only while the handshake is done.
  private int enqueuePacket(short packetType, byte[] payload, int payloadLength, boolean option, boolean control) {
    if (3 != this.state)
      return 0; 
    SimplePacket simplePacket = new SimplePacket();
    simplePacket.id = payloadLength + 2;
    simplePacket.length = packetType;
    // Example: a 2-byte payload gives a 4-byte array whose first two bytes hold 2, followed by the
    // payload.
    simplePacket.data = new byte[simplePacket.id];
    ProtoBuffer.writeShortAt(simplePacket.data, 0, (short)payloadLength);
    if (payload != null && payloadLength > 0)
      System.arraycopy(payload, 0, simplePacket.data, 2, payloadLength); 
    this.lock.lock();
    try {
      this.sendQueue.add(simplePacket);
    } finally {
      this.lock.unlock();
    } 
    return 0;
  }
  
  /**
   * Reads up to the read buffer's capacity. End of stream returns -4532. A zero-byte read returns
   * 0 without touching lastActivity. A non-zero parse result is passed up to processSelect.
   */
  private int readChannel(SelectionKey selectionKey) throws IOException {
    int j;
    SocketChannel socketChannel = (SocketChannel)selectionKey.channel();
    ((Buffer) this.readBuffer).clear();
    if (getFlag() == '\001') {
      j = socketChannel.read(this.readBuffer);
    } else if (getFlag() == '\005') {
      j = socketChannel.read(this.readBuffer);
    } else {
      j = socketChannel.read(this.readBuffer);
    } 
    if (j < 0)
      return -4532; 
    int i = 0;
    if (j != 0) {
      i = parseReceived(this.readBuffer.array(), j, 0);
      if (i == 0) {
        this.lastActivity = System.currentTimeMillis();
        this.readDone = true;
      } 
    } 
    ((Buffer) this.readBuffer).flip();
    return i;
  }
  
  // Splits the received bytes into length-prefixed packets; an incomplete tail is kept in recvBuffer.
  private int parseReceived(byte[] data, int dataLength, int tag) throws IOException {
    int i = 0;
    if (this.recvBufferLength > 0 && this.recvBuffer == null)
      throw new IOException("NetNioPoint mbtRecDataPool == null"); 
    int j = this.recvBufferLength + dataLength;
    // With fewer than two bytes in total the length is unknown, so the bytes are only stored; a
    // null tail buffer is allocated at exactly that size.
    if (j < 2) {
      if (this.recvBuffer == null) {
        if (this.recvBufferLength != 0)
          throw new IOException("NetNioPoint miRecDataPoolLen != 0"); 
        this.recvBuffer = new byte[j];
      } 
      if (dataLength > 0) {
        System.arraycopy(data, 0, this.recvBuffer, this.recvBufferLength, dataLength);
        this.recvBufferLength += dataLength;
      } 
      return 0;
    } 
    byte[] merged = new byte[j];
    if (this.recvBufferLength > 0)
      System.arraycopy(this.recvBuffer, 0, merged, 0, this.recvBufferLength); 
    if (dataLength > 0)
      System.arraycopy(data, 0, merged, this.recvBufferLength, dataLength); 
    int k = 0;
    // A remainder of exactly 2 bytes ends the loop and is kept; it cannot be a whole frame because
    // every valid m is at least 2.
    while (j - k > 2) {
      int m = KeyPacker.toUnsigned(ProtoBuffer.readShortAt(merged, k));
      if (m < 2)
        return -5513; 
      if (m + 2 > j - k) {
        this.recvBufferLength = j - k;
        if (this.recvBuffer.length < this.recvBufferLength)
          this.recvBuffer = new byte[this.recvBufferLength]; 
        System.arraycopy(merged, k, this.recvBuffer, 0, this.recvBufferLength);
        return i;
      } 
      short s = ProtoBuffer.readShortAt(merged, k + 2);
      if (259 == s) {
        // handshake reply: session id and server time
        byte[] packet = new byte[2 + m];
        System.arraycopy(merged, k, packet, 0, 2 + m);
        ProtoBuffer protoBuffer = new ProtoBuffer(packet, 2 + m, true);
        protoBuffer.readShort();
        protoBuffer.readShort();
        this.sessionId = protoBuffer.readShort();
        this.serverTime = protoBuffer.readLong();
        this.state = 3;
        if (this.listener != null) {
          InetSocketAddress inetSocketAddress = new InetSocketAddress(this.host, this.port);
          if (this.proxyMode) {
            i = this.listener.bindAddress(this.channelId, inetSocketAddress);
          } else {
            i = this.listener.probe(KeyPacker.toUnsigned((short)0), inetSocketAddress, this.channelId);
          } 
        } 
      } else if (260 == s) {
        // ping from the peer, answered with 261
        byte[] reply = new byte[32];
        ProtoBuffer protoBuffer = new ProtoBuffer(reply, reply.length, false);
        protoBuffer.writeShort((short)261);
        enqueuePacket((short)261, reply, protoBuffer.getPosition(), false, true);
      } else if (261 == s) {
        getFlag();
      } else if (6 == s) {
        if (this.listener != null) {
          byte[] packet = new byte[2 + m];
          System.arraycopy(merged, k, packet, 0, 2 + m);
          if (this.proxyMode) {
            i = this.listener.receiveData(this.channelId, s, packet, m);
          } else {
            i = this.listener.sendData(tag, packet, 2 + m, this.channelId, s, m);
          } 
        } 
      } else if (2 != s) {
        if (254 == s) {
          if (this.listener != null) {
            byte[] packet = new byte[2 + m];
            System.arraycopy(merged, k, packet, 0, 2 + m);
            i = this.listener.sendData(tag, packet, 2 + m, this.channelId, s, m);
          } 
        } else if (this.listener != null) {
          if (this.recvCount == -1) {
            LoggerUtil.e("NP", new String[] { "receive the first piece of data" });
            WHLog.logic("network", "receive the first piece of data");
            this.recvCount = 0;
          } else if (++this.recvCount > 200) {
            LoggerUtil.e("NP", new String[] { "receive 200 piece of data" });
            WHLog.logic("network", "receive 200 piece of data");
            this.recvCount = 0;
          } 
          byte[] packet = new byte[2 + m];
          System.arraycopy(merged, k, packet, 0, 2 + m);
          i = this.listener.sendData(tag, packet, 2 + m, this.channelId, s, m);
        } 
      } 
      // Moves to the next frame: 2 bytes of prefix plus m bytes of body.
      k += 2 + m;
      if (i != 0)
        return i; 
    } 
    this.recvBufferLength = j - k;
    if (this.recvBuffer.length < this.recvBufferLength)
      this.recvBuffer = new byte[this.recvBufferLength]; 
    System.arraycopy(merged, k, this.recvBuffer, 0, this.recvBufferLength);
    return i;
  }
  
  /**
   * One step per run: state 1 connects then sleeps 20 ms, states 2 and 3 service the selector, and
   * other states sleep 20 ms. checkHeartbeat follows each step, even in state 0. Any exception
   * sets state to 0 and reports -4522.
   */
  class PollLoop implements Runnable {
    @Override
    public void run() {
      if (NioConnection.this.running) {
        try {
          if (1 == NioConnection.this.state) {
            NioConnection.this.connect4();
            Thread.sleep(20L);
          } else if (2 == NioConnection.this.state || 3 == NioConnection.this.state) {
            NioConnection.this.processSelect();
          } else {
            Thread.sleep(20L);
          } 
          NioConnection.this.checkHeartbeat();
        } catch (Exception exception) {
          NioConnection.this.state = 0;
          exception.printStackTrace();
          LoggerUtil.e("NP", new String[] { "connType: " + (int) (short) NioConnection.this.connType + " connIndex: " + NioConnection.this.connIndex + "throw unknown exception" });
          if (NioConnection.this.listener != null)
            if (NioConnection.this.proxyMode) {
              NioConnection.this.listener.setMode(KeyPacker.toUnsigned((short)-4522), NioConnection.this.channelId);
            } else {
              NioConnection.this.listener.setPriority(KeyPacker.toUnsigned((short)-4522), NioConnection.this.channelId);
            }  
        } 
      } else {
        // Once close has cleared running, the next run tears down the socket and re-registers
        // with the listener.
        NioConnection.this.reset();
      } 
    }
  }
}
