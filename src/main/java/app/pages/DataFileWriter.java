package app.pages;

import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.open.utils.FileUtil;
import com.wh2007.whiteboard.inter.IWhiteboardSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//页面数据包文件
class DataFileWriter {

    IWhiteboardSender board;
    String fileName;
    String dirPath;
    String filePath;
    FileOutputStream outputStream;
    long sessionId;
    boolean local;
    int type;
    int code;
    boolean dirty;
    boolean writing;//写入状态
    boolean complete;//接收完成
    ArrayList<PreOpenPage> entries;
    int count;

    WhiteboardManager listener;

    int curIndex;//当前发送的页码
    int curCount; //当前页码发送的数据段尺寸

    DataFileWriter(long sessionId, boolean newFileName, String fName, int filetype, int fileCode, boolean local, String dirPath, ArrayList<PreOpenPage> listData, IWhiteboardSender wb, WhiteboardManager listener) {
        board = wb;
        this.dirPath = dirPath;
        fileName = fName;
        filePath = dirPath + fName + ".p";
        this.sessionId = sessionId;
        this.local = local;
        type = filetype;
        code = fileCode;
        this.listener = listener;

        dirty = newFileName;
        writing = false;
        complete = false;
        curIndex = -1;
        curCount = 0;

        entries = listData;
        count = entries.size();

        if (!local) {
            //删除旧文件
            FileUtil.deleteFile(new File(filePath));

        }
    }

    //打包数据并发送
    private int buildHeader() {
        ProtoBuffer pb = null;
        byte[] data = null;

        int pageCount = 0;

        if (local) {
            data = new byte[256];
            pb = new ProtoBuffer(data, data.length, false);

            PreOpenPage last = entries.get(count - 1);

            pb.writeLong(sessionId);  // 0
            pb.writeBool(local); //是否本地文件 8
            pb.writeInt(count); //总页数 12
            pb.writeInt(last == null ? 0 : last.getStatus()); //当前总页码的容积 16
            pb.writeInt(last == null ? 0 : last.getIndex()); //当前页已写入的尺寸 20
        } else if (writing) {
            //二次打包： 第一包数据写入文件开始--判断文件状态-设置写入状态
            data = new byte[256];
            pb = new ProtoBuffer(data, data.length, false);

            int total_page = -1;
            int page_current = -1;
            int page_span = -1;
            if (!FileUtil.isFileExists(dirPath)) {
                if (!FileUtil.createPath(dirPath)) {
                    fail((short) -4035);
                    return -4035;
                }
            }
            if (!FileUtil.isFileExists(filePath)) {
                if (!FileUtil.createFile(filePath)) {
                    fail((short) -4034);
                    return -4034;
                }
            }

            for (pageCount = 0; pageCount < count; pageCount++) {
                PreOpenPage one = entries.get(pageCount);
                if (null == one || -1 == one.getIndex() || -1 == one.getStatus()) {
                    total_page = pageCount;
                    page_current = 0;
                    page_span = 0;
                    break;
                }
                if (one.getIndex() < one.getStatus()) {
                    total_page = pageCount;
                    page_current = one.getStatus();
                    page_span = one.getIndex();
                    break;
                }
            }
            if (total_page == -1 && pageCount > 0) {
                total_page = pageCount;
                page_current = 0;
                page_span = 0;
            }
            if(count==0){
                total_page = 0;
                page_current = 0;
                page_span = 0;
            }

            //可以写入的页码索引
            pb.writeLong(sessionId);// 0
            pb.writeBool(local); //是否本地文件 8
            pb.writeInt(total_page);// 总页码数 12
            pb.writeInt(page_current); //未写入的页码尺寸 16
            pb.writeInt(page_span); //该页下次写入的位置 20
        }
        //发送
        if (board != null && data != null && pb.getPosition() > 0)
            return board.sendData('\u0002', (short) 0, (short) -19928, data, pb.getPosition(), true);

        return 0;
    }

    //打包数据并发送
    private int buildIndex() {
        if (!writing) return 0;

        //写缓存
        byte[] data = new byte[128 * 1024 - 10];
        ProtoBuffer pb = new ProtoBuffer(data, data.length, false);

        pb.writeLong(sessionId);// 0

        if (listener == null) return 0;

        HashMap<Integer, Integer> entries = listener.getItemCounts(sessionId);
        if (entries == null) return 0;

        //计算数量
        pb.writeVarInt(entries.size());

        Iterator<Map.Entry<Integer, Integer>> iterator = entries.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();

            if (entry == null) {
                iterator.remove();
                continue;
            }

            Integer k = entry.getKey();
            Integer v = entry.getValue();
            if (k == null || v == null) {
                iterator.remove();
                continue;
            }

            pb.writeInt(k);  // 页码序号
            pb.writeLong(v); // 数量
        }

        if (board == null) return 0;

        //发送
        return board.sendData('\u0002', (short) 0, (short) -19926, data, pb.getPosition(), true);
    }

    private void closeStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean matchesCode() {
        return code == KeyPacker.packShorts(65534, 65534);
    }

    //发送下一段数据
    private int sendNextBlock() {
        //只在文件读取模式自动发送
        if (!matchesCode()) return 0;

        //当前页码
        int pageIndex = this.curIndex;
        if (pageIndex < 0 || pageIndex >= this.count) return 0;
        PreOpenPage item = this.entries.get(pageIndex);
        if (item == null) return 0;

        //写缓存
        byte[] data = new byte[128];
        ProtoBuffer pb = new ProtoBuffer(data, data.length, false);

        pb.writeLong(sessionId);// 0-8
        pb.writeInt(this.count); //总共页码数 8-12
        pb.writeInt(this.curIndex); // 页码索引 12-16
        pb.writeInt(item.getStatus()); //当前总页码的尺寸 16-20
        pb.writeInt(this.curCount); //当前页码的发送尺寸 20-24

        //文件读取 24-28
        int size = 1;
        pb.writeInt(size);

        pb.readBytes(data, 100, 1);

        if (board == null) return 0;

        //发送
        board.sendData('\u0002', (short) 0, (short) -19932, data, pb.getPosition(), true);

        //设置当前状态
        this.curCount += size;
        if (this.curCount == item.getStatus()) {
            this.curIndex += 1;
            this.curCount = 0;
        }

        //检查处理
        if (this.curIndex == this.count && listener != null) {
            listener.sendSessionInfo(sessionId, fileName, filePath, true, count, type);

        }
        return 0;
    }


    //发送文件数据
    int send() {
        if (!local) return 0;

        return sendNextBlock();
    }

    void flushIfDirty() {
        if (dirty) {
            buildHeader();
            buildIndex();
            dirty = false;
        }
    }

    int markDirty() {
        dirty = true;

        return 0;
    }

    int resetEntries() {
        closeStream();

        dirty = false;

        final int len = count;
        for (int i = 0; i < len; i++) {
            PreOpenPage item = entries.get(i);
            if (item == null) continue;
            item.setHidden(true);
        }

        return 0;
    }

    int release() {
        closeStream();

        board = null;
        listener = null;

        if (!local) {

            //删除旧文件
            FileUtil.deleteFile(new File(filePath));
        }
        return 0;
    }

    int startWriting() {
        if (!complete && !writing) {
            writing = true;
            dirty = true;
        }
        return 0;
    }

    int sendPacket(byte[] packet, int len) {
        int ret;
        if (board == null) {
            ret = -5536;
        } else {
            ret = board.sendData('\u0002', (short) 0, (short) -19919, packet, len, true);
        }
        return ret;
    }

    void resumeAt(boolean exists, int status, int start, int len) {
        //设置状态，并开始发送
        if (exists) {
            this.curIndex = status;
            this.curCount = len;

            sendNextBlock();

        }
    }

    int sendAck(byte[] packet, int len) {
        int ret;
        if (board == null) {
            ret = -5536;
        } else {
            ret = board.sendData('\u0002', (short) 0, (short) -19923, packet, len, true);
        }
        return ret;
    }

    int receiveBlock(byte[] packet, int len) {
        ProtoBuffer pb = new ProtoBuffer(packet, len, true);

        long sessionId = pb.readLong();

        int total = pb.readInt();
        int cur = pb.readInt();
        PreOpenPage page = null;

        int status = pb.readInt();//总页码尺寸
        int page_index = pb.readInt();//当前包在页内的位置
        int page_count = pb.readInt();//当前包页码内的数据量

        if (total < 0 || cur < 0) {
            fail((short) -5489);
            return -5489;
        }

        if (page_count < 0 || page_count > len - pb.getPosition()
                || pb.getPosition() + page_count > packet.length) {
            fail((short) -5484);
            return -5484;
        }

        if (cur == 0 && count == 0) {
            count = total;
            for (int i = 0; i < total; i++) {
                page = new PreOpenPage();
                entries.add(page);
            }
        } else if (total != count) {
            fail((short) -5484);
            return -5484;
        }

        if (cur >= count) {
            fail((short) -5489);
            return -5489;
        }
        page = entries.get(cur);
        if (-1 == page.getStatus()) {
            page.setStatus(status);
        } else if (page.getStatus() != status) {
            fail((short) -5484);
            return -5484;
        }

        if (page.getIndex() + page_count > page.getStatus()) {
            fail((short) -5484);
            return -5484;
        }

        try {

            //写入文件
            if (outputStream == null) {
                outputStream = new FileOutputStream(filePath, true);
            }

            outputStream.write(packet, pb.getPosition(), page_count);
            outputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            fail((short) -4033);
            return -4033;
        }

        page.setIndex(page_index + page_count);

        //最后一页接收完成
        if (cur == count - 1) {
            if (page.getStatus() == page.getIndex()) {
                closeStream();
                complete = true;
                writing = false;
                if (!local && listener != null) {
                    listener.sendSessionInfo(sessionId, fileName, filePath, matchesCode(), count, type);

                }

            }
        }


        return 0;
    }

    int sendRecord(byte[] packet, int len) {
        int ret;
        if (board == null) {
            ret = -5536;
        } else {
            ret = board.sendData('\u0002', (short) 0, (short) -19921, packet, len, true);
        }
        return ret;
    }

    int sendEnd(byte[] packet, int len) {
        int ret;
        if (board == null) {
            ret = -5536;
        } else {
            ret = board.sendData('\u0002', (short) 0, (short) -19909, packet, len, true);
        }
        return ret;
    }

    private void fail(short code) {
        writing = false;
        closeStream();

        if (listener != null) {
            listener.sendSessionTitle(code, this.sessionId, this.fileName);
        }
    }

}
