/*
 * Declares the contract for choosing among a list of ServerIPInfo servers within a timeout,
 * sending requests by id, handing out NetChannel instances, attaching a NetTester, and start,
 * clear and availability controls.
 */
package app.net.channel;

import com.wh2007.network.model.ServerIPInfo;

import java.util.ArrayList;

public interface ServerSelector {
        int selectServer(ArrayList<ServerIPInfo> servers, long timeout);

        int sendRequest(short id, short component, byte[] data, int length, boolean retry);

        NetChannel getDefaultChannel();

        NetChannel getChannel(short id);

        void setTester(NetTester tester);

        void start();

        void setPort(short port);

        void setTimeoutLimit(short toclock);

        void clear();

        boolean isAvailable(short id);
    }
