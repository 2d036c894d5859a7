/*
 * Buffers log lines in memory and writes them to dated files, and separately collects a JSON
 * description of the login and device, zips the log folder and posts it to a server. Callers only
 * enqueue: enqueueLog adds to logQueue, while setHost and setLoginInfo become upload and info
 * tasks in taskQueue. scheduleProcess puts processTask on the daemon thread, which looks at the
 * head task and either uploads, writes info.txt or flushes logs. Four locks each guard one group
 * of shared fields, and takeTask and recycleTask pass one LogTask object back and forth through
 * pendingTask.
 */
package com.wh2007.base.log;

import app.core.SdkContext;
import app.storage.StoragePaths;

import android.content.Context;
import android.text.TextUtils;

import com.wh2007.base.thread.daemon.DaemonThreadManager;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.open.utils.AppUtil;
import com.wh2007.open.utils.DateUtil;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.FileUtil;
import com.wh2007.open.utils.HttpUtil;
import com.wh2007.open.utils.ListUtil;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.NetUtil;
import com.wh2007.open.utils.ZipUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

class LogUploader {
    /**
     * Spare task handed out by takeTask and refilled by recycleTask; null while it is in use.
     * Guarded by taskLock.
     */
    private LogTask pendingTask = new LogTask();
    private String uploadTokenUrl = "";
    private String uploadUrl = "";
    private String loginAccount = "";
    private String loginAddress = "";
    /**
     * Guarded by taskLock; processTask reads its head through peekTask.
     */
    private LinkedList<LogTask> taskQueue = new LinkedList<>();
    /**
     * Guarded by logLock; filled by enqueueLog from any thread and emptied in one swap by
     * flushLogs.
     */
    private LinkedList<LogEntry> logQueue = new LinkedList<>();
    /**
     * Both writer maps are keyed by the name from buildFileName and keep writers open for one
     * flushLogs batch, until closeWriters empties them.
     */
    private HashMap<String, FileWriter> fileWriters = new HashMap<>();
    private HashMap<String , BufferedWriter> bufferedWriters = new HashMap<>();
    private ReentrantLock logLock = new ReentrantLock();
    private ReentrantLock taskLock = new ReentrantLock();
    private ReentrantLock urlLock = new ReentrantLock();
    private ReentrantLock accountLock = new ReentrantLock();
    /**
     * Non-null while processTask is queued on the daemon thread; scheduleProcess uses it to avoid
     * queuing twice, and stop cancels and clears it.
     */
    private ScheduledFuture flushFuture;

    private void uploadSavedInfo(String tokenUrl, String uploadUrl)
    {
        String content = readInfoFile();
        if (TextUtils.isEmpty(content))
        {
            LoggerUtil.e("whlog", new String[]{"no desc file!"});
            return;
        }

        packAndUpload(content, tokenUrl, uploadUrl);
    }

    /**
     * Returns the zip path, or null when there is no info content, no usable log directory, no
     * files in it, or the zip fails. The archive is named after the value collectInfo stored under
     * the account key, falling back to "unknown" when that key is missing or empty; account "u1"
     * gives sdkDir + "u1_log_" + currentTimeMillis + ".zip".
     */
    private String zipLogs(String content)
    {
        if (TextUtils.isEmpty(content))
        {
            return null;
        }

        String archiveName = "";
        try
        {
            JSONObject info = new JSONObject(content);
            archiveName = info.getString("\u767b\u9646\u8d26\u53f7");
        } catch (JSONException ex)
        {
            ex.printStackTrace();
            archiveName = "unknown";
        }

        if (TextUtils.isEmpty(archiveName))
        {
            archiveName = "unknown";
        }

        String logPath = StoragePaths.getLogDir();
        // A length of 1 would leave an empty string once the last character is cut below, so it is
        // rejected.
        if (TextUtils.isEmpty(logPath) || logPath.length() <= 1)
        {
            return null;
        }

        // Drops the trailing separator so the existence check and the zip source name the
        // directory itself.
        logPath = logPath.substring(0, logPath.length() - 1);
        File file = new File(logPath);
        if (!file.exists() || !file.isDirectory())
        {
            return null;
        }

        File[] list = file.listFiles();
        if (list == null || list.length == 0)
        {
            return null;
        }

        String sdkPath = StoragePaths.getSdkDir();
        String archive = sdkPath + archiveName + "_log_" + System.currentTimeMillis() + ".zip";

        try
        {
            if (ZipUtil.zip(logPath, archive))
            {
                return archive;
            }

        } catch (IOException ex)
        {
            ex.printStackTrace();
            LoggerUtil.e("whlog", new String[]{"zip log failed!"});
        }

        return null;
    }

    private String getLoginAddress()
    {
        accountLock.lock();
        try
        {
            return loginAddress;
        } finally
        {
            accountLock.unlock();
        }
    }

    /**
     * Current month's folder: log directory + yyyy_MM + "/", so writeEntry groups each month's
     * files together.
     */
    private String getLogDir()
    {
        String logPrefix = WHLog.formatDateSuffix(102);
        String logPath = StoragePaths.getLogDir();

        return logPath + logPrefix + "/";
    }

    private LogTask peekTask()
    {
        taskLock.lock();
        try
        {
            return (LogTask) ListUtil.getFirst(taskQueue);
        } finally
        {
            taskLock.unlock();
        }
    }

    private String getUploadTokenUrl()
    {
        urlLock.lock();
        try
        {
            return uploadTokenUrl;
        } finally
        {
            urlLock.unlock();
        }
    }

    private String getUploadUrl()
    {
        urlLock.lock();
        try
        {
            return uploadUrl;
        } finally
        {
            urlLock.unlock();
        }
    }

    private String getLoginAccount()
    {
        accountLock.lock();
        try
        {
            return loginAccount;
        } finally
        {
            accountLock.unlock();
        }
    }

    /**
     * Hands out the shared spare task and leaves null in its place, so a second caller before
     * recycleTask gets a fresh LogTask instead of the same object.
     */
    private LogTask takeTask()
    {
        LogTask task;
        taskLock.lock();
        try
        {
            task = pendingTask;
            pendingTask = null;
        } finally
        {
            taskLock.unlock();
        }

        if (task == null)
        {
            return new LogTask();
        }

        return task;
    }

    /**
     * Runs on the daemon thread. With no queued task, type stays TYPE_LOG, so an empty queue means
     * a log flush; task is dereferenced only in the upload and info branches, where it is
     * non-null. Afterwards the task goes back to pendingTask through recycleTask, which ignores
     * null.
     */
    private void processTask()
    {
        LogTask task = peekTask();
        int type = LogTask.TYPE_LOG;

        if (task != null)
        {
            type = task.type;
        }

        switch (type)
        {
            case LogTask.TYPE_UPLOAD:
                uploadSavedInfo(task.tokenUrl, task.uploadUrl);
                break;

            case LogTask.TYPE_INFO:
                collectInfo(task.account, task.address);
                break;

            case LogTask.TYPE_LOG:
                flushLogs();
                break;

            default:
                break;
        }

        recycleTask(task);
    }

    /**
     * Queues processTask on the daemon thread with a 2000 ms delay. A non-null flushFuture means
     * it is already queued; stop clears it so a later start can schedule again.
     */
    private void scheduleProcess()
    {
        if (flushFuture != null)
        {
            return;
        }

        flushFuture = DaemonThreadManager.queueEvent(new Runnable() {
            @Override
            public void run() {
                processTask();
            }
        }, 2000L);

    }

    private void flushLogs()
    {
        // Entries move to a local list under logLock and are written after the lock is released,
        // so enqueueLog callers are not held up by file I/O.
        LinkedList<LogEntry> queue = new LinkedList<>();
        logLock.lock();
        try{
            queue.addAll(logQueue);
            logQueue.clear();
        }finally {
            logLock.unlock();
        }

        if (queue.isEmpty())
        {
            return;
        }

        for (ListIterator<LogEntry> it = queue.listIterator(); it.hasNext();)
        {
            LogEntry entry = it.next();
            if (entry == null)
            {
                it.remove();
                continue;
            }

            writeEntry(entry);
        }

        // Writers opened during the batch are closed here, so the next batch reopens its files in
        // append mode.
        closeWriters();
    }

    /**
     * Acts only once setHost has stored both URLs; the empty arguments make enqueueUpload fall
     * back to them.
     */
    void triggerUpload()
    {
        if (!TextUtils.isEmpty(getUploadTokenUrl()) && !TextUtils.isEmpty(getUploadUrl()))
        {
            enqueueUpload("", "");
        }
    }

    private void packAndUpload(String content, String tokenUrl, String uploadUrl)
    {
        String zipPath = null;

        try{
            zipPath = zipLogs(content);
            if (TextUtils.isEmpty(zipPath))
            {
                return;
            }

            String token = requestToken(tokenUrl);
            if (TextUtils.isEmpty(token))
            {
                return;
            }

            uploadZip(token, zipPath, content, uploadUrl);
            LoggerUtil.e("whlog", new String[]{"packAndUpload finish!"});
        }finally {
            // Runs in finally, so the log directory and archive are deleted whatever happened:
            // after an upload, after a failed token request, and even when zipLogs returned null.
            cleanUp(zipPath);
        }
    }

    void setHost(String host)
    {
        if (TextUtils.isEmpty(host))
        {
            return;
        }

        // Setting: -Dlog.host=127.0.0.1:<port> points the upload at this machine.
        host = System.getProperty("log.host", host);
        String base = host.contains("://") ? host : "http://" + host;
        String tokenUrl = base + "/Open/Vendor/getuploadtoken";
        String uploadUrl = base + "/Open/Vendor/android_upload";

        urlLock.lock();
        try{
            uploadTokenUrl = tokenUrl;
            this.uploadUrl = uploadUrl;
        }finally {
            urlLock.unlock();
        }

        enqueueUpload(tokenUrl, uploadUrl);

    }

    /**
     * Deletes the log directory first, then the zip file, each only if it exists.
     */
    private void cleanUp(String zipPath)
    {
        String logPath = StoragePaths.getLogDir();
        if (TextUtils.isEmpty(logPath) || logPath.length() <= 1)
        {
            return;
        }

        logPath = logPath.substring(0, logPath.length() - 1);
        File file = new File(logPath);
        if (file.exists())
        {
            FileUtil.deleteFile(file);
        }

        if (TextUtils.isEmpty(zipPath))
        {
            return;
        }

        file = new File(zipPath);
        if (file.exists())
        {
            file.delete();
        }

    }

    /**
     * Returns the text of info.txt in the log directory, the file collectInfo writes, or null if
     * the directory or file is missing.
     */
    private String readInfoFile()
    {
        String logPath = StoragePaths.getLogDir();
        if (TextUtils.isEmpty(logPath))
        {
            return null;
        }

        File file = new File(logPath);
        if (!file.exists() || !file.isDirectory())
        {
            return null;
        }

        // Appends the name directly, relying on getLogDir ending with a separator, the same ending
        // the substring calls elsewhere cut off.
        String infoFile = logPath + "info.txt";
        file = new File(infoFile);
        if (!file.exists())
        {
            return null;
        }

        return FileUtil.readFile(infoFile);
    }

    /**
     * Empty arguments mean "use the stored URLs"; either one being empty replaces both, so a given
     * URL is never paired with a stored one.
     */
    private void enqueueUpload(String tokenUrl, String uploadUrl)
    {
        if (TextUtils.isEmpty(tokenUrl) || TextUtils.isEmpty(uploadUrl))
        {
            tokenUrl = getUploadTokenUrl();
            uploadUrl = getUploadUrl();
        }

        LogTask task = takeTask();

        task.type = LogTask.TYPE_UPLOAD;
        task.tokenUrl = tokenUrl;
        task.uploadUrl = uploadUrl;

        enqueueTask(task);
    }

    /**
     * Does nothing if nothing was scheduled. Otherwise cancels the pending processTask without
     * interrupting a running one, clears the future so start can schedule again, and queues a last
     * flushLogs on the work thread so entries already queued are still written.
     */
    void stop()
    {
        ScheduledFuture future = flushFuture;
        if (future == null)
        {
            return;
        }

        future.cancel(false);
        flushFuture = null;

        final Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                flushLogs();
            }
        };

        WorkThreadManager.queueEvent(task);
    }

    /**
     * Posts the fixed form fields and returns the access_token field of the JSON reply. Returns
     * null when the response is null, the body is not JSON or lacks the field, or the request
     * throws IOException.
     */
    private String requestToken(String url)
    {
        String token = null;
        Map<String, String> params = new HashMap<>();

        params.put("application", "upload");
        params.put("username", "androidlog");
        params.put("userpwd", "YOUR_UPLOAD_PASSWORD");

        try
        {
            HttpUtil.HttpResponse response = HttpUtil.sendPost(url, params);
            if (response != null)
            {
                String content = response.getContent();

                JSONObject json = new JSONObject(content);
                token = json.getString("access_token");
            }

            if (TextUtils.isEmpty(token))
            {
                LoggerUtil.e("whlog", new String[]{"getToken failed!"});
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return token;
    }

    /**
     * Resets the finished task and keeps it as the spare for the next takeTask.
     */
    private void recycleTask(LogTask task)
    {
        if (task == null)
        {
            return;
        }

        taskLock.lock();
        try{
            pendingTask = task;
            pendingTask.reset();
        }finally {
            taskLock.unlock();
        }
    }

    /**
     * Reads the address, version and account that collectInfo stored and sends them with the token
     * as form fields whserver, version and username, attaching the zip as part "file". A missing
     * key throws JSONException, which is only logged; an empty value, or a missing or directory
     * zip path, returns without sending.
     */
    private void uploadZip(String token, String zipPath, String content, String urlString)
    {
        String extra;
        JSONObject json;

        try
        {
            json = new JSONObject(content);
            extra = json.getString("\u767b\u9646\u5730\u5740");
            String appVersion = json.getString("\u8f6f\u4ef6\u7248\u672c");
            String account = json.getString("\u767b\u9646\u8d26\u53f7");
            if (TextUtils.isEmpty(extra))
            {
                return;
            }

            if (TextUtils.isEmpty(appVersion))
            {
                return;
            }

            if (TextUtils.isEmpty(account))
            {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("whserver", extra);
            params.put("version", appVersion);
            params.put("username", account);

            File file = new File(zipPath);
            if (!file.exists() || file.isDirectory())
            {
                return;
            }

            HttpUtil.FormFile zipFile = new HttpUtil.FormFile(
                    file.getName(),
                    file,
                    "file",
                    "application/octet-stream"
            );

            try
            {
                // Upload errors are printed and swallowed; packAndUpload still runs cleanUp
                // afterwards.
                HttpUtil.uploadFile(urlString, params, zipFile);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

        } catch (JSONException ex)
        {
            ex.printStackTrace();
            LoggerUtil.e("whlog", new String[]{"read log info failed !"});
        }
    }

    /**
     * Same fallback rule as enqueueUpload, using the stored login account and address.
     */
    private void enqueueCollect(String account, String address)
    {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(address))
        {
            account = getLoginAccount();
            address = getLoginAddress();
        }

        LogTask task = takeTask();
        task.type = LogTask.TYPE_INFO;
        task.account = account;
        task.address = address;

        enqueueTask(task);

    }

    /**
     * Runs on the daemon thread. Writes info.txt in the log directory as a JSON object holding
     * account, address, current time and app version, to which NetUtil and DeviceUtil add network
     * and device fields; readInfoFile and uploadZip read it back later.
     */
    private void collectInfo(String account, String address)
    {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(address))
        {
            return;
        }

        // Skips writing until the SDK context is available, because the version name and network
        // info need a Context.
        Context context = SdkContext.isInitialized() ? SdkContext.getContext() : null;
        if (context == null)
        {
            LoggerUtil.e("whlog", new String[]{"SDK not init yet!"});
            return;
        }

        String filePath = StoragePaths.getLogDir();

        if (TextUtils.isEmpty(filePath))
        {
            return;
        }

        String infoFile = filePath + "info.txt";
        if (!FileUtil.createFilePath(filePath, "info.txt"))
        {
            return;
        }

        try
        {
            JSONObject info = new JSONObject();
            info.put("\u767b\u9646\u8d26\u53f7", account);
            info.put("\u767b\u9646\u5730\u5740", address);
            info.put("\u767b\u9646\u65f6\u95f4", DateUtil.getStringDate());
            info.put("\u8f6f\u4ef6\u7248\u672c", AppUtil.getVersionName(context));

            NetUtil.getAllActiveNetworkInfo(context, info);
            DeviceUtil.getDeviceInfo(info);

            FileUtil.writeFile(infoFile, info.toString());
            LoggerUtil.e("whlog", new String[]{"collect info finish!"});
        } catch (JSONException ex)
        {
            ex.printStackTrace();
            LoggerUtil.e("whlog", new String[]{"get system info failed !"});
        }


    }

    /**
     * An empty account is ignored; an empty ip is stored as "unknown", so triggerCollect and the
     * info file still see a non-empty address.
     */
    void setLoginInfo(String loginAccount, String ip)
    {
        if (TextUtils.isEmpty(loginAccount))
        {
            return;
        }

        if (TextUtils.isEmpty(ip))
        {
            ip = "unknown";
        }

        accountLock.lock();
        try{
            this.loginAccount = loginAccount;
            this.loginAddress = ip;
        }finally {
            accountLock.unlock();
        }

        enqueueCollect(loginAccount, ip);
    }

    void triggerCollect()
    {
        if (!TextUtils.isEmpty(getLoginAccount()) && !TextUtils.isEmpty(getLoginAddress()))
        {
            enqueueCollect("", "");
        }
    }

    /**
     * Closes and removes every writer from both maps. Each entry was already flushed in
     * writeEntry, so closing the FileWriters first loses no text. An exception ends both loops,
     * leaving the remaining writers in the maps.
     */
    private void closeWriters()
    {
        try{
            for (Iterator<Map.Entry<String, FileWriter>> it = fileWriters.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<String, FileWriter> item = it.next();
                if (item.getValue() != null)
                {
                    item.getValue().close();
                }

                it.remove();
            }

            for (Iterator<Map.Entry<String, BufferedWriter>> it = bufferedWriters.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<String, BufferedWriter> item = it.next();
                if (item.getValue() != null)
                {
                    item.getValue().close();
                }

                it.remove();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only queues; the entry reaches a file when flushLogs next runs on the daemon thread, or
     * after stop.
     */
    void enqueueLog(int level, int type, String tag, String msg)
    {
        LogEntry entry = new LogEntry();

        entry.fileType = type;
        entry.fileName = tag;
        entry.message = msg;

        logLock.lock();
        try{
            logQueue.add(entry);
        }finally {
            logLock.unlock();
        }
    }

    /**
     * Finds or opens the writers for the entry's file, then appends the message with a "yyyy-MM-dd
     * HH:mm:ss - " prefix. Tag "Net" with type 103 goes to "net_" + yyyy_MM_dd + ".txt" inside the
     * month folder from getLogDir. Returns quietly when the tag is null or the folder or file
     * cannot be created.
     */
    private void writeEntry(LogEntry entry)
    {
        try{
            String fileName = buildFileName(entry.fileName, entry.fileType);
            if (fileName == null)
            {
                return;
            }

            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;

            try{
                if (fileWriters.containsKey(fileName))
                {
                    fileWriter = fileWriters.get(fileName);
                }

                if (bufferedWriters.containsKey(fileName))
                {
                    bufferedWriter = bufferedWriters.get(fileName);
                }

                // The new FileWriter opens in append mode, and any BufferedWriter left under the
                // same name is closed and replaced so it wraps the new stream.
                if (fileWriter == null)
                {
                    String path = getLogDir();
                    if (!FileUtil.createPath(path))
                    {
                        return;
                    }

                    String filePath = path + fileName;

                    if (!FileUtil.createFile(filePath))
                    {
                        return;
                    }

                    fileWriter = new FileWriter(filePath, true);
                    fileWriters.put(fileName, fileWriter);

                    if (bufferedWriter != null)
                    {
                        bufferedWriter.close();
                    }

                    bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriters.put(fileName, bufferedWriter);
                }

            }catch (IOException ex)
            {
                ex.printStackTrace();
            }

            if (fileWriter == null || bufferedWriter == null)
            {
                return;
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String current = format.format(new Date());
            String msg = entry.message + "\r\n";

            bufferedWriter.write(current + " - " + msg);
            bufferedWriter.newLine();
            // Flushing after each entry puts the text on disk even before closeWriters runs.
            bufferedWriter.flush();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Lower-cases the tag and adds the date pattern chosen by type, so tags differing only in case
     * share one file.
     */
    private String buildFileName(String name, int type)
    {
        if (name == null)
        {
            return null;
        }

        String logPrefix = WHLog.formatDateSuffix(type);
        return name.toLowerCase() + "_" + logPrefix + ".txt";
    }

    /**
     * setHost returns early on an empty host, so start("") only schedules processing without
     * queuing an upload.
     */
    void start(String host)
    {
        setHost(host);
        scheduleProcess();
    }

    private void enqueueTask(LogTask task)
    {
        if (task == null)
        {
            return;
        }

        taskLock.lock();
        try{
            taskQueue.add(task);
        }finally {
            taskLock.unlock();
        }
    }

    /**
     * One unit of background work; which fields are read depends on type. A new or reset task
     * reads as TYPE_INFO with empty strings.
     */
    private class LogTask
    {
        static final int TYPE_UPLOAD = 0;
        static final int TYPE_INFO = 1;
        static final int TYPE_LOG = 2;

        int type = TYPE_INFO;
        String tokenUrl = "";
        String uploadUrl = "";
        String account = "";
        String address = "";

        void reset()
        {
            type = TYPE_INFO;
            tokenUrl = "";
            uploadUrl = "";
            account = "";
            address = "";
        }
    }

    /**
     * One queued log line: fileName holds the tag and fileType picks the date pattern in its file
     * name.
     */
    static class LogEntry
    {
        int fileType;
        String fileName;
        String message;
    }
}
