package com.wh2007.conf.inter;

import app.net.channel.NetChannel;

import com.wh2007.network.model.NetTestResult;

import java.util.ArrayList;

/**
 * <p>流回调接口</p>
 */
public interface NetStreamCallback {
    /**
     * <p>发送流数据</p>
     * @param streamId 流ID
     * @param flags 标识符
     * @param data 数据内容
     * @param offset 偏移量
     * @return 返回成功，或失败
     */
    int sendPacket(short streamId, short flags, byte[] data, int offset);
    /**
     * command is a char, an unsigned 16-bit value from 0 to 65535. streamId and param are signed
     * shorts.
     */
    int sendControl(short streamId, char command, short param);
    int attachStream(NetChannel sa);
    int attachStreamWithMode(NetChannel sa, int mode);
    /**
     * <p>创建通道</p>
     * @param streamId 数据流ID
     * @param mode 模式
     * @return 返回成功，或失败
     */
    int setChannel(int streamId, short mode);

    /**
     * <p>网络测试结果回调</p>
     * @param attenders 网络测试结果
     * @return 返回成功，或失败
     */
    int reportNetTest(ArrayList<NetTestResult> attenders);
}
