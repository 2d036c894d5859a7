/*
 * Declares a lower-level connector contract keyed by an int index or short id: probing and binding
 * socket addresses, sending and receiving byte ranges, describing and registering Runnables, and
 * per-index setters for timeout, retry, buffer size, mode, priority and limit, each returning an
 * int.
 */
package app.net.channel;

import java.net.InetSocketAddress;

public interface NetConnector {

    int probe(int index, InetSocketAddress address, short timeout);

    int sendData(int sessionId, byte[] data, int offset, short port, short priority, int length);

    int configure(int index, short port);

    int bindAddress(short id, InetSocketAddress address);

    int receiveData(short sourceId, short port, byte[] buffer, int length);

    String describe(Runnable runnable, char type);

    void register(String name, Runnable runnable);

    int setTimeout(int index, short toclock);

    int setRetry(int index, short retry);

    int setBufferSize(int index, short bufferSize);

    int setMode(int index, short mode);

    int setPriority(int index, short priority);

    int setLimit(int index, short limit);
}
