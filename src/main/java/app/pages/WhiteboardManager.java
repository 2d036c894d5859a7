/*
 * Routes whiteboard notification commands, each identified by a numeric code, to handlers that
 * keep per-session state: a DataFileWriter per session id in sessions, a PageCache per id in
 * adapters, an ordered id list in sessionIds, and page lists from preOpenWhiteboard in
 * preOpenPages. Each of these, plus the running flag and the sender callback, has its own
 * ReentrantLock. initial must run first to store the sender and queue refreshSessions.
 * createSession (code 45605) then registers a writer and a fresh PageCache, after which item
 * commands either pass raw packets to the writer or parse them into the cache. unInitial tears all
 * of it down and deletes the cache directory.
 */
package app.pages;

import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;
import app.storage.StoragePaths;

import android.text.TextUtils;

import com.wh2007.base.thread.daemon.DaemonThreadManager;
import com.wh2007.open.utils.FileUtil;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.StringUtil;
import com.wh2007.whiteboard.inter.IWhiteboardEvent;
import com.wh2007.whiteboard.inter.IWhiteboardManager;
import com.wh2007.whiteboard.inter.IWhiteboardSender;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

public class WhiteboardManager
    implements IWhiteboardManager, IWhiteboardEvent {
    /**
     * Shared by all instances; an empty value means not yet resolved, so getCacheDir fills it
     * lazily from StoragePaths.
     */
    private static String cacheDir = "";
    /**
     * Set false by initial and true by unInitial; isNotInit reads it without a lock, and volatile
     * keeps the value visible across threads.
     */
    private volatile boolean notInitialized = true;
    /**
     * True between a state-2 open notification and a state-2 close notification; createSession
     * passes it to each new DataFileWriter.
     */
    private volatile boolean running = false;
    /**
     * Handle of the delayed refreshSessions task queued by initial and cancelled by unInitial.
     */
    private ScheduledFuture cleanupTask = null;
    /**
     * Registration order of sessions; iterating methods copy it under sessionIdsLock and walk the
     * copy, so a concurrent add or remove cannot break their loops.
     */
    private LinkedList<Long> sessionIds = new LinkedList();
    private HashMap<Long, DataFileWriter> sessions = new HashMap();
    private HashMap<Long, PageCache> adapters = new HashMap();
    /**
     * Pages prepared before a session exists; createSession removes the list for its id and hands
     * it to the new writer.
     */
    private HashMap<Long, ArrayList<PreOpenPage>> preOpenPages = new HashMap();

    private IWhiteboardSender callback = null;
    /**
     * One lock per shared field, so work on writers does not block work on page caches or the id
     * list.
     */
    private ReentrantLock runningLock = new ReentrantLock();
    private ReentrantLock callbackLock = new ReentrantLock();
    private ReentrantLock adapterLock = new ReentrantLock();
    private ReentrantLock sessionLock = new ReentrantLock();
    private ReentrantLock preOpenLock = new ReentrantLock();
    private ReentrantLock sessionIdsLock = new ReentrantLock();

    public boolean isRunning() {
        boolean result;
        try {
            this.runningLock.lock();
            result = this.running;
        } finally {
            this.runningLock.unlock();
        }

        return result;
    }

    public void setRunning(boolean running) {
        try {
            this.runningLock.lock();
            this.running = running;
        } finally {
            this.runningLock.unlock();
        }

    }

    /**
     * Only state 2 acts: it clears the running flag and calls resetEntries on each registered
     * writer; any other state returns 0 with no change.
     */
    private int handleSessionClose(long sessionId, short state) {
        if (2 != state) {
            return 0;
        } else {
            this.setRunning(false);

            LinkedList ids;
            try {
                this.sessionIdsLock.lock();
                ids = new LinkedList(this.sessionIds);
            } finally {
                this.sessionIdsLock.unlock();
            }

            // The id list was copied and its lock released before sessionLock is taken per id; a
            // writer removed between the copy and the lookup is simply skipped.
            Iterator iterator = ids.iterator();

            while (iterator.hasNext()) {
                Long id = (Long) iterator.next();

                try {
                    this.sessionLock.lock();
                    DataFileWriter writer;
                    if ((writer = this.sessions.get(id)) != null) {
                        writer.resetEntries();
                    }
                } finally {
                    this.sessionLock.unlock();
                }
            }

            return 0;
        }
    }

    /**
     * Skips an int and a long before the session id and a trailing short after it; only the id is
     * used.
     */
    private int removeSession(byte[] data, int length) {
        ProtoBuffer buffer = new ProtoBuffer(data, length, true);
        buffer.readInt();
        buffer.readLong();
        long sessionId = buffer.readLong();
        buffer.readShort();
        try {
            this.sessionLock.lock();
            DataFileWriter writer;
            if ((writer =
                    this.sessions.remove(Long.valueOf(sessionId))) != null) {
                writer.release();
            }
        } finally {
            this.sessionLock.unlock();
        }

        try {
            this.sessionIdsLock.lock();
            this.sessionIds.remove(Long.valueOf(sessionId));
        } finally {
            this.sessionIdsLock.unlock();
        }

        IWhiteboardSender sender;
        // The original packet is passed on unchanged with code 45603; the result is 0 when no
        // sender is set.
        return null == (sender = this.getCallback()) ? 0 : sender.sendMark(45603, length, data);
    }

    /**
     * With forward set, the whole packet goes to the session's writer via sendEnd, or 0 if none
     * exists. Otherwise the body is read as page, item id, item type, extend value and extend
     * length, followed by that many bytes.
     */
    private int modifyExtendItem(byte[] data, int length, boolean forward) {
        ProtoBuffer buffer = new ProtoBuffer(data, length, true);
        long sessionId = buffer.readLong();
        if (forward) {
            try {
                this.sessionLock.lock();
                DataFileWriter writer = this.sessions.get(sessionId);
                return null == writer ? 0 : writer.sendEnd(data, length);
            } finally {
                this.sessionLock.unlock();
            }
        } else {
            int page = buffer.readInt();
            int itemId = buffer.readInt();
            short itemType = buffer.readShort();
            int extendValue = buffer.readInt();
            int extendLength = buffer.readInt();
            LoggerUtil.e("WBM", "modifyExtendItem sessionID: " + sessionId + " page: " + page + " itemID: " + itemId + " itemType: " + itemType);
            // A declared length larger than the whole packet returns -5536 before allocating; for
            // example length 40 with extendLength 100 stops here.
            if (extendLength > length) {
                return -5536;
            }
            byte[] extendData = null;
            // A zero or negative length leaves extendData null, and replaceItemData still receives
            // that length.
            if (extendLength > 0) {
                extendData = new byte[extendLength];
                buffer.readBytes(extendData, extendLength);
            }

            try {
                this.adapterLock.lock();
                PageCache adapter;
                return null == (adapter = this.adapters.get(sessionId)) ? 0 : adapter.replaceItemData(page, itemId, itemType, extendValue, extendData, extendLength);
            } finally {
                this.adapterLock.unlock();
            }
        }
    }

    /**
     * Asks each registered writer to flush if dirty; does nothing while no sender is set, which
     * covers the time before initial and after unInitial.
     */
    private void refreshSessions() {
        if (null == this.getCallback()) {
            return;
        }

        LinkedList ids;
        try {
            this.sessionIdsLock.lock();
            ids = new LinkedList(this.sessionIds);
        } finally {
            this.sessionIdsLock.unlock();
        }

        if (ids.size() > 0) {
            Iterator iterator = ids.iterator();

            while (iterator.hasNext()) {
                Long id = (Long) iterator.next();

                try {
                    this.sessionLock.lock();
                    DataFileWriter writer;
                    if (null != (writer = this.sessions.get(id))) {
                        writer.flushIfDirty();
                    }
                } finally {
                    this.sessionLock.unlock();
                }
            }

        }
    }

    private void setCallback(IWhiteboardSender sender) {
        try {
            this.callbackLock.lock();
            this.callback = sender;
        } finally {
            this.callbackLock.unlock();
        }

    }

    @Override
    public PageCache getWhiteboardAdapter(long sessionId) {
        // Calling preloadWhiteboard first means asking for the cache also starts writing on that
        // session's writer; its result is ignored, and the cache returned is null when
        // createSession never registered the id.
        this.preloadWhiteboard(sessionId);

        PageCache adapter;
        try {
            this.adapterLock.lock();
            adapter = this.adapters.get(sessionId);
        } finally {
            this.adapterLock.unlock();
        }

        return adapter;
    }

    /**
     * A null sender throws before any state changes; otherwise the manager is marked initialized,
     * the sender stored, and refreshSessions queued on the daemon thread manager with a 1000 ms
     * delay.
     */
    @Override
    public int initial(IWhiteboardSender sender) {
        if (null == sender) {
            throw new NullPointerException("IWhiteboardCallback can't be null !");
        } else {
            this.notInitialized = false;
            this.setCallback(sender);
            this.cleanupTask = DaemonThreadManager.queueEvent(new Runnable() {
                @Override
                public void run() {
                    WhiteboardManager.this.refreshSessions();
                }
            }, 1000L);
            return 0;
        }
    }

    @Override
    public boolean isNotInit() {
        return this.notInitialized;
    }

    /**
     * Several codes share a handler and differ only in the forward flag: within each item group
     * the first code passes the raw packet to the session's writer, the others parse it and apply
     * it to the page cache. Unknown codes are logged and return 0.
     */
    @Override
    public int onNotification(int cmd, byte[] data, int length) {
        switch (cmd) {
            case 45000:
            case 45003:
                // Both 45000 and 45003 carry a session id and a state; the handlers act only when
                // the state is 2.
                ProtoBuffer buffer = new ProtoBuffer(data, length, true);
                long sessionId = buffer.readLong();
                short state = buffer.readShort();
                return 45000 == cmd ? this.handleSessionOpen(sessionId, state) : this.handleSessionClose(sessionId, state);
            case 45608:
                return this.updateSession(data, length);
            case 45620:
                return this.deleteItemEx(data, length);
            case 45603:
                return this.removeSession(data, length);
            case 45604:
                return this.dispatchToSession(data, length);
            case 45605:
                return this.createSession(data, length);
            case 45612:
                return this.addItem(data, length, true);
            case 45613:
            case 45622:
                return this.addItem(data, length, false);
            case 45614:
                return this.modifyItem(data, length, true);
            case 45615:
            case 45623:
                return this.modifyItem(data, length, false);
            case 45616:
                return this.deleteItem(data, length, true);
            case 45617:
            case 45624:
                return this.deleteItem(data, length, false);
            case 45626:
                return this.modifyExtendItem(data, length, true);
            case 45627:
            case 45628:
                return this.modifyExtendItem(data, length, false);
            default:
                LoggerUtil.e("WBM", "onNotification cmd: " + cmd);
        }

        return 0;
    }

    /**
     * Calls send on each registered writer in registration order and returns the value from the
     * last writer found; earlier results are overwritten, and with no sessions the result is 0.
     */
    @Override
    public int onSend(short type) {
        LinkedList ids;
        try {
            this.sessionIdsLock.lock();
            ids = new LinkedList(this.sessionIds);
        } finally {
            this.sessionIdsLock.unlock();
        }

        int result = 0;

        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            Long id = (Long) iterator.next();

            try {
                this.sessionLock.lock();
                DataFileWriter writer;
                if (null != (writer = this.sessions.get(id))) {
                    result = writer.send();
                }
            } finally {
                this.sessionLock.unlock();
            }
        }

        return result;
    }

    /**
     * Builds count fresh pages, each with index 1 and status 1, and replaces any list already
     * stored for the id; a count of 0 or less stores an empty list.
     */
    @Override
    public void preOpenWhiteboard(long sessionId, int count) {
        ArrayList<PreOpenPage> pages = new ArrayList();

        for (int i = 0; i < count; ++i) {
            PreOpenPage page = new PreOpenPage();
            page.setIndex(1);
            page.setStatus(1);
            page.setLocked(false);
            pages.add(page);
        }

        try {
            this.preOpenLock.lock();
            this.preOpenPages.put(sessionId, pages);
        } finally {
            this.preOpenLock.unlock();
        }

    }

    /**
     * Returns -5494 when no writer is registered for the id, otherwise whatever startWriting
     * returns.
     */
    @Override
    public int preloadWhiteboard(long sessionId) {
        try {
            this.sessionLock.lock();
            DataFileWriter writer;
            return null == (writer = this.sessions.get(sessionId)) ? -5494 : writer.startWriting();
        } finally {
            this.sessionLock.unlock();
        }
    }

    /**
     * The list is taken out of the map, so a second call for the same id gets an empty list; the
     * result is never null.
     */
    @Override
    public ArrayList<PreOpenPage> removePreOpenWhiteboard(long sessionId) {
        ArrayList<PreOpenPage> pages;
        try {
            this.preOpenLock.lock();
            pages = this.preOpenPages.remove(Long.valueOf(sessionId));
        } finally {
            this.preOpenLock.unlock();
        }

        return null == pages ? new ArrayList() : pages;
    }

    /**
     * Clears the sender first, so refreshSessions and the send paths stop reaching it, then drops
     * page caches, cancels the queued refresh without interrupting a run in progress, releases and
     * removes each writer, clears the id list and deletes the cache directory.
     */
    @Override
    public void unInitial() {
        this.notInitialized = true;
        this.setCallback(null);
        this.clearAdapters();
        if (null != this.cleanupTask) {
            this.cleanupTask.cancel(false);
            this.cleanupTask = null;
        }

        try {
            this.sessionLock.lock();
            Iterator<Map.Entry<Long, DataFileWriter>> iterator = this.sessions.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Long, DataFileWriter> entry;
                // Null entries and null writers are removed without a release; only a real writer
                // is released before removal.
                if (null == (entry = iterator.next())) {
                    iterator.remove();
                } else {
                    DataFileWriter writer;
                    if (null == (writer = entry.getValue())) {
                        iterator.remove();
                    } else {
                        writer.release();
                        iterator.remove();
                    }
                }
            }
        } finally {
            this.sessionLock.unlock();
        }

        try {
            this.sessionIdsLock.lock();
            this.sessionIds.clear();
        } finally {
            this.sessionIdsLock.unlock();
        }

        // getCacheDir resolves the default directory here if it is still empty.
        FileUtil.deleteFile(new File(getCacheDir()));
    }

    /**
     * State 2 sets the running flag and calls markDirty on each registered writer, walking a copy
     * of the id list as handleSessionClose does; any other state changes nothing.
     */
    private int handleSessionOpen(long sessionId, short state) {
        if (2 != state) {
            return 0;
        } else {
            this.setRunning(true);

            LinkedList ids;
            try {
                this.sessionIdsLock.lock();
                ids = new LinkedList(this.sessionIds);
            } finally {
                this.sessionIdsLock.unlock();
            }

            Iterator iterator = ids.iterator();

            while (iterator.hasNext()) {
                Long id = (Long) iterator.next();

                try {
                    this.sessionLock.lock();
                    DataFileWriter writer;
                    if (null != (writer = this.sessions.get(id))) {
                        writer.markDirty();
                    }
                } finally {
                    this.sessionLock.unlock();
                }
            }

            return 0;
        }
    }

    /**
     * Reads id, title, room id, a packed size, document type and state; the size's high short is
     * logged as width and its low short as height.
     */
    private int createSession(byte[] data, int length) {
        ProtoBuffer buffer = new ProtoBuffer(data, length, true);
        long sessionId = buffer.readLong();
        String title = buffer.readString(false);
        int roomId = buffer.readInt();
        int size = buffer.readInt();
        int docType = buffer.readInt();
        short state = buffer.readShort();
        LoggerUtil.e("WBM", "sessionID: " + sessionId + " strTitle: " + title + " roomID: " + roomId + " width: " + (int) KeyPacker.highShort(size) + " height: " + (int) KeyPacker.lowShort(size) + " docType: " + docType);
        IWhiteboardSender sender = this.getCallback();
        long timestamp = null != sender ? sender.getTimestamp() : 0L;
        // The pre-opened list is removed whether or not a writer is built, so only the first
        // create for an id receives it.
        ArrayList<PreOpenPage> pages = this.removePreOpenWhiteboard(sessionId);
        boolean isNew = false;

        try {
            this.sessionLock.lock();
            isNew = null == this.sessions.get(sessionId);
            // A writer is built only for an unknown id whose state is 0. Any other case releases
            // and removes an existing writer, so a repeated create for a known id leaves it
            // without one, and a new id with a nonzero state is still registered below with no
            // writer.
            if (isNew && 0 == state) {
                // The boolean passed to the writer is false when there are no pre-opened pages,
                // otherwise whether the sender's timestamp equals the key rebuilt from the session
                // id.
                DataFileWriter writer = new DataFileWriter(sessionId, this.isRunning(), title, size, docType, pages.isEmpty() ? false : timestamp == KeyPacker.rebuildKey(sessionId), getCacheDir(), pages, this.getCallback(), this);
                this.sessions.put(sessionId, writer);
            } else {
                DataFileWriter previous;
                if (null != (previous = this.sessions.remove(Long.valueOf(sessionId)))) {
                    previous.release();
                }
            }
        } finally {
            this.sessionLock.unlock();
        }

        // Only a session that was not known before is registered and announced
        if (!isNew) {
            return 0;
        } else {
            try {
                this.sessionIdsLock.lock();
                // Removing before adding keeps one entry per id and moves it to the end of the
                // order.
                this.sessionIds.remove(Long.valueOf(sessionId));
                this.sessionIds.add(Long.valueOf(sessionId));
            } finally {
                this.sessionIdsLock.unlock();
            }

            // A new empty PageCache replaces any earlier one, then every writer gets a flush pass
            // before the original packet is forwarded with code 45605.
            this.resetAdapter(sessionId);
            this.refreshSessions();
            return null == sender ? 0 : sender.sendMark(45605, length, data);
        }
    }

    /**
     * Passes the flag and three ints to the session's writer via resumeAt; an unknown id is
     * ignored, and the result is always 0.
     */
    private int updateSession(byte[] data, int length) {
        ProtoBuffer buffer = new ProtoBuffer(data, length, true);
        long sessionId = buffer.readLong();
        boolean flag = buffer.readBool();
        int firstValue = buffer.readInt();
        int secondValue = buffer.readInt();
        int thirdValue = buffer.readInt();

        try {
            this.sessionLock.lock();
            DataFileWriter writer;
            if (null != (writer = this.sessions.get(sessionId))) {
                writer.resumeAt(flag, firstValue, secondValue, thirdValue);
            }
        } finally {
            this.sessionLock.unlock();
        }

        return 0;
    }

    /**
     * Hands the whole packet to the writer's receiveBlock, or returns -5494 when no writer is
     * registered.
     */
    private int dispatchToSession(byte[] data, int length) {
        ProtoBuffer buffer = new ProtoBuffer(data, length, true);
        long sessionId = buffer.readLong();

        try {
            this.sessionLock.lock();
            DataFileWriter writer;
            return null == (writer = this.sessions.get(sessionId)) ? -5494 : writer.receiveBlock(data, length);
        } finally {
            this.sessionLock.unlock();
        }
    }

    /**
     * With forward set, the packet goes to the writer via sendRecord. Otherwise the body holds a
     * page, a count, then count pairs of int item id and long key, then four ints.
     */
    private int modifyItem(byte[] data, int length, boolean forward) {
        ProtoBuffer buffer = new ProtoBuffer(data, length, true);
        long sessionId = buffer.readLong();
        if (forward) {
            try {
                this.sessionLock.lock();
                DataFileWriter writer = this.sessions.get(sessionId);
                return null == writer ? 0 : writer.sendRecord(data, length);
            } finally {
                this.sessionLock.unlock();
            }
        } else {
            int page = buffer.readInt();
            int count = buffer.readInt();
            // A count of 0 or below, or above the packet length, returns -5536 before the loop;
            // for example count 5 with length 3 is rejected.
            if (count <= 0 || count > length) {
                return -5536;
            } else {
                ArrayList<Integer> itemIds = new ArrayList();
                ArrayList<Long> itemKeys = new ArrayList();

                for (int i = 0; i < count; ++i) {
                    itemIds.add(Integer.valueOf(buffer.readInt()));
                    itemKeys.add(Long.valueOf(buffer.readLong()));
                }

                int firstValue = buffer.readInt();
                int secondValue = buffer.readInt();
                int thirdValue = buffer.readInt();
                int fourthValue = buffer.readInt();
                LoggerUtil.e("WBM", "modifyItem sessionID: " + sessionId + " page: " + page + " count: " + count);

                try {
                    this.adapterLock.lock();
                    PageCache adapter;
                    return null == (adapter = this.adapters.get(sessionId)) ? 0 : adapter.updateItems(page, count, itemIds, itemKeys, firstValue, secondValue, thirdValue, fourthValue);
                } finally {
                    this.adapterLock.unlock();
                }
            }
        }
    }

    /**
     * Looking up the cache through getWhiteboardAdapter also calls preloadWhiteboard. With no
     * cache, nothing is reported or sent; with a cache but no sender, the failure reaches only the
     * cache.
     */
    void sendSessionTitle(short errorCode, long sessionId, String title) {
        PageCache adapter;
        if (null == (adapter = this.getWhiteboardAdapter(sessionId))) {
            return;
        }
        adapter.notifyLoadFailed(errorCode);
        IWhiteboardSender sender;
        if (null == (sender = this.getCallback())) {
            return;
        }
        // Allocates 32 bytes beyond the title's UTF-8 length; only the getPosition bytes actually
        // written are sent.
        byte[] packet = new byte[32 + StringUtil.getUtf8Length(title)];
        ProtoBuffer buffer = new ProtoBuffer(packet, packet.length, false);
        buffer.writeShort(errorCode);
        buffer.writeLong(sessionId);
        buffer.writeString(title, false);
        sender.sendMark(47015, buffer.getPosition(), packet);
    }

    /**
     * Reads a var-int count of page numbers, then a var-int count of item ids, and pairs them by
     * position; for pages [2,3,4] and items [10,11] it removes (2,10) and (3,11) and ignores page
     * 4.
     */
    private int deleteItemEx(byte[] data, int length) {
        ProtoBuffer buffer = new ProtoBuffer(data, length, true);
        long sessionId = buffer.readLong();
        int pageCount = buffer.readVarInt();
        ArrayList<Integer> pages = new ArrayList();

        for (int i = 0; i < pageCount; ++i) {
            pages.add(Integer.valueOf(buffer.readInt()));
        }

        int itemCount = buffer.readVarInt();
        ArrayList<Integer> itemIds = new ArrayList();

        for (int i = 0; i < itemCount; ++i) {
            itemIds.add(Integer.valueOf(buffer.readInt()));
        }

        LoggerUtil.e("WBM", "deleteItemEx sessionID: " + sessionId);

        try {
            this.adapterLock.lock();
            PageCache adapter;
            // Without a cache for the id this returns -5536; otherwise the result of the last
            // removal, or 0 when there are no pairs.
            if (null == (adapter = this.adapters.get(sessionId))) {
                return -5536;
            } else {
                int result = 0;
                int pairCount = Math.min(pages.size(), itemIds.size());

                for (int i = 0; i < pairCount; ++i) {
                    result = adapter.removeItemAndNotify(pages.get(i).intValue(), itemIds.get(i).intValue());
                }

                return result;
            }
        } finally {
            this.adapterLock.unlock();
        }
    }

    /**
     * Configures the session's cache and announces it with code 47016 and a zero status. A blank
     * board takes its size from the packed value, high short first and low short second; any other
     * board gets a fixed 800 by 1200.
     */
    void sendSessionInfo(long sessionId, String title, String path, boolean blank, int pageCount, int size) {
        PageCache adapter;
        if (null == (adapter = this.getWhiteboardAdapter(sessionId))) {
            return;
        }
        if (blank) {
            adapter.setSize(KeyPacker.highShort(size), KeyPacker.lowShort(size));
        } else {
            adapter.setSize(800, 1200);
        }

        adapter.setLoading(true);
        adapter.setBlank(blank);
        adapter.setPageCount(pageCount);
        adapter.setPath(path);
        IWhiteboardSender sender;
        if (null == (sender = this.getCallback())) {
            return;
        }
        byte[] packet = new byte[32 + StringUtil.getUtf8Length(title)];
        ProtoBuffer buffer = new ProtoBuffer(packet, packet.length, false);
        buffer.writeShort((short) 0);
        buffer.writeLong(sessionId);
        buffer.writeString(title, false);
        sender.sendMark(47016, buffer.getPosition(), packet);
    }

    /**
     * Read under callbackLock so a sender stored by initial or cleared by unInitial is seen by the
     * calling thread.
     */
    private IWhiteboardSender getCallback() {
        IWhiteboardSender sender;
        try {
            this.callbackLock.lock();
            sender = this.callback;
        } finally {
            this.callbackLock.unlock();
        }

        return sender;
    }

    /**
     * Synchronized on the class together with setCacheDir; a value set there is returned as is,
     * and an empty one makes the default be fetched again.
     */
    static synchronized String getCacheDir() {
        if (!TextUtils.isEmpty(cacheDir)) {
            return cacheDir;
        } else {
            cacheDir = StoragePaths.getWbdDir();
            return cacheDir;
        }
    }

    public static synchronized void setCacheDir(String dir) {
        cacheDir = dir;
    }

    /**
     * With forward set, the packet goes to the writer via sendAck. Otherwise only page, item id
     * and type are parsed; the new item keeps the whole packet and its length, and the result is 0
     * when no cache exists.
     */
    private int addItem(byte[] data, int length, boolean forward) {
        ProtoBuffer buffer = new ProtoBuffer(data, length, true);
        long sessionId = buffer.readLong();
        if (forward) {
            try {
                this.sessionLock.lock();
                DataFileWriter writer = this.sessions.get(sessionId);
                return null == writer ? 0 : writer.sendAck(data, length);
            } finally {
                this.sessionLock.unlock();
            }
        } else {
            int page = buffer.readInt();
            int itemId = buffer.readInt();
            short itemType = buffer.readShort();
            LoggerUtil.e("WBM", "addItem sessionID: " + sessionId + " page: " + page + " itemID: " + itemId + " itemType: " + itemType);

            try {
                this.adapterLock.lock();
                PageCache adapter;
                if (null == (adapter = this.adapters.get(sessionId))) {
                    return 0;
                }
                PageItem item = new PageItem();
                item.setItemId(itemId);
                item.setToolType(itemType);
                item.setData(data);
                item.setLength(length);
                return adapter.addItemAndNotify(page, item);
            } finally {
                this.adapterLock.unlock();
            }
        }
    }

    /**
     * With forward set, the packet goes to the writer via sendPacket. Otherwise page, count and
     * count item ids are read.
     */
    private int deleteItem(byte[] data, int length, boolean forward) {
        ProtoBuffer buffer = new ProtoBuffer(data, length, true);
        long sessionId = buffer.readLong();
        if (forward) {
            try {
                this.sessionLock.lock();
                DataFileWriter writer = this.sessions.get(sessionId);
                return null == writer ? 0 : writer.sendPacket(data, length);
            } finally {
                this.sessionLock.unlock();
            }
        } else {
            int page = buffer.readInt();
            int count = buffer.readInt();
            // The same count check as in modifyItem; a positive count also guarantees that
            // itemIds.get(0) in the log exists.
            if (count <= 0 || count > length) {
                return -5536;
            } else {
                ArrayList itemIds = new ArrayList();

                for (int i = 0; i < count; ++i) {
                    itemIds.add(Integer.valueOf(buffer.readInt()));
                }

                LoggerUtil.e("WBM", "deleteItem sessionID: " + sessionId + " page: " + page + " itemID: " + itemIds.get(0));

                try {
                    this.adapterLock.lock();
                    PageCache adapter;
                    return null == (adapter = this.adapters.get(sessionId)) ? 0 : adapter.removeItems(page, itemIds);
                } finally {
                    this.adapterLock.unlock();
                }
            }
        }
    }

    /**
     * Drops any cache for the id and installs a new one bound to this manager, so earlier items
     * for the id are gone.
     */
    private void resetAdapter(long sessionId) {
        try {
            this.adapterLock.lock();
            this.adapters.remove(Long.valueOf(sessionId));
            this.adapters.put(sessionId, new PageCache(sessionId, this));
        } finally {
            this.adapterLock.unlock();
        }

    }

    /**
     * Returns the cache's item map, or null when the id has no cache.
     */
    HashMap<Integer, Integer> getItemCounts(long sessionId) {
        try {
            this.adapterLock.lock();
            PageCache adapter;
            return null == (adapter = this.adapters.get(sessionId)) ? null : adapter.getItemMap();
        } finally {
            this.adapterLock.unlock();
        }
    }

    private void clearAdapters() {
        try {
            this.adapterLock.lock();
            this.adapters.clear();
        } finally {
            this.adapterLock.unlock();
        }

    }
}
