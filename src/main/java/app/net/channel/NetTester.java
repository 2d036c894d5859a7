/*
 * Declares a network test contract: latency, throughput, address and payload tests keyed by a
 * short id or int index, a probe count setter, and reporting a list of NetTestResult values.
 */
package app.net.channel;

import com.wh2007.network.model.NetTestResult;

import java.net.InetSocketAddress;
import java.util.ArrayList;

public interface NetTester {
    
    int reportResults(ArrayList<NetTestResult> results);

    int testLatency(int index, short timeout);

    int runTest(short id, char protocol, short timeout);

    int setProbeCount(short id, int totalTest);

    int testAddress(short id, InetSocketAddress address);

    int testPayload(short id, short index, byte[] buffer, int length);

    int testThroughput(short id, int window);
}
