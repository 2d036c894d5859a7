/*
 * Declares a network channel contract: connecting with or without a TLS flag, sending a payload by
 * short id, closing, and reading status, error code, retry count, timing, size, index and flag
 * values.
 */
package app.net.channel;

public interface NetChannel {

    int connect(String address, int port, char protocol, short timeout);

    int connectTls(String ip, int port, char protocol, short timeout, boolean tls);

    int send(short id, byte[] data, int length, boolean fragment);

    long getTimestamp();

    void setTimestamp(long timestamp);

    short getStatus();

    int getErrorCode();

    short getRetryCount();

    void close();

    short getType();

    long getElapsedTime();

    int getSize();

    int getIndex();

    char getFlag();
}
