package com.wh2007.fileshare;

import app.net.util.ProtoBuffer;

import com.wh2007.fileshare.inter.IFileShareCallback;
import com.wh2007.fileshare.inter.IFileShareStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FileShareSession {

    IFileShareCallback callback;
    FileShareManager manager;
    long shareId;
    boolean upload;
    boolean download;

    long resumeOffset;
    long receivedLength;
    long position;
    long totalSize;

    long taskId;
    File sourceFile;
    File targetFile;
    String fileName;

    byte[] buffer;

    FileInputStream inputStream = null;
    FileOutputStream outputStream = null;

    boolean active;
    boolean ready;

    int phase;
    int status;

    FileShareSession(IFileShareCallback callback, long taskId, long sessionId, String sourcePath, String targetPath,
                     long shareId, boolean upload, boolean download, boolean active,
                     long resumeOffset, long receivedLength, long totalSize, File sourceFile, File targetFile, String fileName,
                     FileShareManager manager) {
        if (callback == null) {
            throw new NullPointerException("IFileShareCallback can't be null !");
        }

        if (manager == null) {
            throw new NullPointerException("FileShareManager can't be null in session !");
        }

        this.callback = callback;
        this.taskId = taskId;
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
        this.fileName = fileName;
        this.shareId = shareId;
        this.upload = upload;
        this.resumeOffset = resumeOffset;
        this.receivedLength = receivedLength;
        this.totalSize = totalSize;
        this.download = download;
        this.manager = manager;
        this.active = active;

        this.ready = false;

        if (upload) {
            this.phase = IFileShareStatus.fsStatus_Upload_Start;
        } else {
            this.phase = IFileShareStatus.fsStatus_Upload_Finish;
        }

        if (download) {
            this.status = IFileShareStatus.fsStatus_Download_Start;
            sendDownloadRequest();
        } else {
            this.status = IFileShareStatus.fsStatus_Download_Standby;
        }

    }

    void startDownload(long receivedLength, String fileName, File targetFile) {
        this.status = IFileShareStatus.fsStatus_Download_Start;
        this.receivedLength = receivedLength;
        this.targetFile = targetFile;
        this.fileName = fileName;
        this.download = true;

        sendDownloadRequest();
    }

    int sendUploadRequest() {
        byte[] b = new byte[256];
        ProtoBuffer pb = new ProtoBuffer(b, b.length, false);
        pb.writeLong(this.shareId);
        pb.writeBool(this.upload);
        pb.writeLong(this.totalSize);
        pb.writeLong(this.receivedLength);
        pb.writeBool(false);
        if (callback == null)
            return -5494;
        else
            return callback.sendPacket('\u0004', (short) 0, (short) 9052, b, pb.getPosition(), true);
    }

    void onClose(long sessionId) {
        if (callback == null)
            return;

        if (sessionId != this.taskId && sessionId != this.callback.getSessionId())
            return;

        this.active = true;
        this.ready = false;

        try {
            if (this.inputStream != null)
                this.inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.inputStream = null;

        try {
            if (this.outputStream != null)
                this.outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void uploadNext() {
        if (upload && ready) {
            int result = readChunk();

            if (result != 0) {
                this.phase = 0;
                this.position = 0;
                this.resumeOffset = 0;

                if (manager == null)
                    return;

                manager.notifyStatusChanged(this.shareId, result);
            }
        }
    }

    void finishUpload() {
        this.phase = IFileShareStatus.fsStatus_Upload_Finish;
        this.position = this.resumeOffset = this.totalSize;
        this.upload = false;

        if (manager == null)
            return;

        manager.notifyRemoved(shareId);
    }

    void sendPendingRequests() {
        if (!active)
            return;

        this.ready = false;

        if (upload) {
            int result = sendUploadRequest();

            if (result == 0) {
                this.active = false;
            }
        }

        if (download) {
            int result = sendDownloadRequest();

            if (result == 0) {
                this.active = false;
            }
        }

    }

    void release() {
        boolean needRemoveResult = false;
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
                needRemoveResult = this.download;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (needRemoveResult) {
                if (this.targetFile != null) {
                    this.targetFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.callback = null;
        this.manager = null;

    }

    int readChunk() {
        // 如果还没准备好
        if (!ready) {
            return 0;
        }
        // 如果不是传输的状态
        if (phase != IFileShareStatus.fsStatus_Upload_Start) {
            return 0;
        }
        // 如果分享文件为空
        if (sourceFile == null || !sourceFile.exists()) {
            return -5535;
        }
        // 或者分享文件是路径，还是不能读取
        if (sourceFile.isDirectory() || !sourceFile.canRead()) {
            return -5534;
        }

        try {
            // 如果还没有输入流
            if (inputStream == null) {
                inputStream = new FileInputStream(sourceFile);
                // 没有偏移时从当前位置继续
                if (resumeOffset <= 0) {
                    resumeOffset = position;
                }
            }

            //resumeOffset > 0走这里,同一连接resumeOffset设为0
            if (resumeOffset > 0) {
                inputStream.skip(resumeOffset);
                position = resumeOffset;
                resumeOffset = 0;
            }

            // 总大小为空，或者position的偏移已经等于总大小了
            if (totalSize <= 0 || position == totalSize) {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                finishUpload();
                return 0;
            }

            //还有多少未发送
            long remaining = totalSize - position;
            //每次发送4000Byte
            int maxBytes = 4000;
            //计算当前发送大小
            int chunkSize = (int) ((remaining > maxBytes) ? maxBytes : remaining);

            if (chunkSize <= 0) {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                finishUpload();
                return 0;
            }

            // chunkSize 正常大小 + 注释头大小
            byte[] packetData = new byte[chunkSize + 128];
            // 创建新的塞包区域
            ProtoBuffer proto = new ProtoBuffer(packetData, 128, false);
            proto.writeLong(shareId);
            proto.writeLong(position);
            proto.writeInt(chunkSize);

            // 读取文件，返回读取到的大小
            int bytesRead = inputStream.read(packetData, proto.getPosition(), chunkSize);

            // 是否读取的大小等于 期望要发送的大小
            if (bytesRead != chunkSize) {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                return -5533;
            }

            if (callback != null) {
                callback.sendPacket('\u0004', (short) 0, (short) 9051, packetData, proto.getPosition() + bytesRead, true);
            }

            position += bytesRead;

        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                return -5533;
            }
            return -5533;
        }
        return 0;
    }

    // Progress as reported: never past the file's size.
    void updateProgress() {
        if (totalSize > 0) {
            position = Math.min(position, totalSize);
            receivedLength = Math.min(receivedLength, totalSize);
        }
    }

    int resumeUpload(long offset) {
        if (upload) {
            resumeOffset = offset;
            ready = true;
            uploadNext();
        }

        return 0;
    }

    int sendDownloadRequest() {
        byte[] b = new byte[256];
        ProtoBuffer pb = new ProtoBuffer(b, b.length, false);
        pb.writeLong(shareId);
        pb.writeBool(download);
        pb.writeLong(receivedLength);
        if (null == callback)
            return -5494;
        else
            return callback.sendPacket('\u0004', (short) 0, (short) 9053, b, pb.getPosition(), true);
    }

    int writeChunk(ProtoBuffer pb) {
        long offset = pb.readLong();
        int length = pb.readInt();

        if (status != IFileShareStatus.fsStatus_Download_Start)
            return 0;

        if (offset < 0L || length < 0 || length > totalSize - offset)
            return -4033;

        // 如果是已经接收过的数据，直接忽略
        if (offset > 0L && length > 0 && length + offset <= receivedLength) {
            return 0;
        }

        try {
            if (!targetFile.exists()) {
                if (!targetFile.createNewFile())
                    return -4034;
            }

            if (buffer == null || buffer.length != length) {
                buffer = new byte[length];
            }

            pb.readBytes(buffer, length);

            if (null != outputStream)
                outputStream.close();

            outputStream = new FileOutputStream(targetFile, true);
            outputStream.getChannel().truncate(offset);
            outputStream.write(buffer);
            outputStream.flush();
            outputStream.close();

            receivedLength = offset + length;
            if (receivedLength == totalSize)
                finishDownload();
        } catch (IOException e) {
            e.printStackTrace();
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            return -4033;
        }

        return 0;
    }

    int setReceivedLength(boolean startFromBeginning, long maxReceived) {
        if (startFromBeginning)
            receivedLength = maxReceived;
        return 0;
    }

    int handleReceivedData(ProtoBuffer pb) {
        int ret = writeChunk(pb);
        if (ret != 0) {
            status = IFileShareStatus.fsStatus_Download_Invalid;
            receivedLength = 0L;
            if (null != manager)
                manager.notifyStateChanged(shareId, ret);
            if (null != targetFile)
                targetFile.delete();
        }
        return 0;
    }

    void finishDownload() {
        status = IFileShareStatus.fsStatus_Download_Standby;
        receivedLength = 0L;
        download = false;

        if (manager == null)
            return;
        manager.notifyStarted(shareId);
    }

    int getStatus(int type) {
        if (type == IFileShareStatus.fsType_Upload)
            return phase;
        else
            return status;
    }

    void onSent(long sessionId) {
        if (callback == null)
            return;

        if (sessionId == taskId || sessionId == callback.getSessionId()) {
            sendPendingRequests();
        }
    }

    int setStatus(int st) {
        int ret = 0;

        switch (st) {
            case IFileShareStatus.fsStatus_Upload_Start:
                if (IFileShareStatus.fsStatus_Upload_Start == phase)
                    return 0;
                phase = st;
                if (upload) {
                    if (callback == null)
                        ret = -5494;
                    else
                        ret = callback.sendPacket('\u0004', (short) 0, (short) 2, null, 0, false);
                }
                break;
            case IFileShareStatus.fsStatus_Upload_Finish:
                break;
            case IFileShareStatus.fsStatus_Upload_Pause:
                phase = st;
                break;
            case IFileShareStatus.fsStatus_Download_Invalid:
                break;
            case IFileShareStatus.fsStatus_Download_Standby:
                receivedLength = 0L;
                download = false;
                if (status != IFileShareStatus.fsStatus_Download_Standby && null != targetFile)
                    targetFile.delete();
                status = st;
                break;
            case IFileShareStatus.fsStatus_Download_Start:
                status = st;
                sendDownloadRequest();
                break;
            case IFileShareStatus.fsStatus_Download_Pause:
                status = st;
                break;
            case IFileShareStatus.fsStatus_Download_Finish:
                break;
        }

        return ret;
    }
}
