/*
 * Keeps one user's whiteboard drawing items by page, plus the view state: size, page count,
 * current page, scale, loading and blank flags, and path. Each of these has its own lock. Local
 * drawings enter through addDrawing, which encodes them, stores them and reports to the
 * WhiteboardManager listener. The package-level methods addItemAndNotify, updateItems,
 * replaceItemData, removeItemAndNotify and removeItems change the store and then post an Android
 * Message to the current owner's Handler. Owners register with lockAdapter and leave with unlock,
 * and only the most recently locked owner still registered receives messages. Item edits run under
 * itemsLock, and messages are posted after that lock is released.
 */
package app.pages;

import app.draw.DrawTool;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;
import app.storage.codec.ShapeCodec;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wh2007.include.device.DeviceBase;
import com.wh2007.open.utils.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class PageCache implements DeviceBase {

    /**
     * Written as the first field of every encoded drawing and removal packet; fixed at
     * construction.
     */
    private final long userId;
    private WhiteboardManager listener;

    private int width = 0;
    private int height = 0;
    private int pageCount = 0;
    private int currentPage = 0;

    private float scale = 1.0F;
    private boolean loading = false;
    private boolean blank = false;
    private String path = null;
    /**
     * Maps each owner code to the Handler its messages go to; a null Handler can be stored, and
     * that owner then gets no messages.
     */
    private HashMap<String, Handler> handlers = new HashMap<>();
    /**
     * Owner codes with the most recent lockAdapter call first; getHandler resolves index 0. Each
     * code appears at most once because lockAdapter removes it before adding it at the front.
     */
    private ArrayList<String> lockOwners = new ArrayList<>();
    /**
     * Every state field has its own lock, so reading several fields takes several separate lock
     * holds rather than one atomic snapshot.
     */
    private ReentrantLock sizeLock = new ReentrantLock();
    private ReentrantLock scaleLock = new ReentrantLock();
    private ReentrantLock blankLock = new ReentrantLock();
    private ReentrantLock pathLock = new ReentrantLock();
    private ReentrantLock loadingLock = new ReentrantLock();
    private ReentrantLock countLock = new ReentrantLock();
    private ReentrantLock currentLock = new ReentrantLock();
    private ReentrantLock handlerLock = new ReentrantLock();
    private ReentrantLock itemsLock = new ReentrantLock();
    private ReentrantLock ownerLock = new ReentrantLock();

    /**
     * Page number to its items in insertion order. A page's list is created by the first addItem
     * for it; emptied lists stay in the map, and only getItemMap drops null lists.
     */
    private HashMap<Integer, LinkedList<PageItem>> pageItems = new HashMap<>();

    /**
     * Resolves the Handler of the front owner. Returns null when no owner is registered or that
     * owner has no Handler or a null one; every notify path treats null as "send nothing".
     */
    private Handler getHandler() {
        String code = this.getCurrentOwner();
        if (TextUtils.isEmpty(code)) {
            return null;
        } else {
            this.handlerLock.lock();

            Handler handler;
            try {
                handler = this.handlers.get(code);
            } finally {
                this.handlerLock.unlock();
            }

            return handler;
        }
    }

    /**
     * ownerLock is held only for the read, so another thread may unlock the returned owner before
     * the caller uses it.
     */
    private String getCurrentOwner() {
        this.ownerLock.lock();

        String owner;
        try {
            owner = this.lockOwners.isEmpty() ? null : this.lockOwners.get(0);
        } finally {
            this.ownerLock.unlock();
        }

        return owner;
    }

    /**
     * Appends without checking ids, so an item whose id is already on the page is kept twice, and
     * removeItem then deletes only the first. A null list stored for the page is replaced by a new
     * one.
     */
    private void addItem(int page, PageItem item) {
        this.itemsLock.lock();

        LinkedList<PageItem> items;
        try {
            if (this.pageItems.containsKey(page)) {
                items = this.pageItems.get(page);
                if (items == null) {
                    items = new LinkedList<>();
                }
            } else {
                items = new LinkedList<>();
            }

            items.add(item);
            // Needed when the list was just created; for an existing list it puts back the same
            // reference.
            this.pageItems.put(page, items);
        } finally {
            this.itemsLock.unlock();
        }

    }

    /**
     * listener may be null; addDrawing and removeDrawing then store or remove locally and skip
     * their notification.
     */
    PageCache(long iUserId, WhiteboardManager listener) {
        this.listener = listener;
        this.userId = iUserId;
    }

    /**
     * Stores the item first, then posts what=3 with the page, length and the item's byte array.
     * Returns 0 whether or not a Handler exists.
     */
    int addItemAndNotify(int page, PageItem item) {
        this.addItem(page, item);
        Handler handler = this.getHandler();
        if (handler == null) {
            return 0;
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("key_data_page", page);
            bundle.putInt("key_data_len", item.getLength());
            bundle.putByteArray("key_data_mark", item.getData());
            Message message = handler.obtainMessage();
            // Message codes posted by this class: 1 path and layout, 2 load failure, 3 item added,
            // 4 item changed, 5 item removed.
            message.what = 3;
            message.setData(bundle);
            handler.sendMessage(message);
            return 0;
        }
    }

    public String getPath() {
        this.pathLock.lock();

        String value;
        try {
            value = this.path;
        } finally {
            this.pathLock.unlock();
        }

        return value;
    }

    void setSize(int width, int height) {
        this.sizeLock.lock();

        try {
            this.width = width;
            this.height = height;
        } finally {
            this.sizeLock.unlock();
        }

    }

    public void setCurrentPage(int currentPage) {
        this.currentLock.lock();

        try {
            this.currentPage = currentPage;
        } finally {
            this.currentLock.unlock();
        }

    }

    /**
     * Patches items on one page in place. itemIds and keys are parallel lists read at indexes
     * 0..count-1, so each must hold at least count entries. Returns -5536 when the page is
     * unknown, its list is null or empty, or count <= 0; otherwise it returns 0, even if no id
     * matched.
     */
    int updateItems(int page, int count, ArrayList<Integer> itemIds, ArrayList<Long> keys, int valueAt20, int valueAt24, int valueAt28, int valueAt32) {
        // Filled under itemsLock so that the messages can be posted after the lock is released.
        LinkedList<PageItem> changed = new LinkedList<>();
        this.itemsLock.lock();

        try {
            if (!this.pageItems.containsKey(page)) {
                return -5536;
            }

            LinkedList<PageItem> items = this.pageItems.get(page);
            if (items == null || items.isEmpty()) {
                return -5536;
            }

            if (count <= 0) {
                return -5536;
            }

            // Each id scans the whole list and patches every item that matches, not just the
            // first. An id listed twice puts the same item into changed twice and produces two
            // messages.
            for(int i = 0; i < count; ++i) {
                int itemId = itemIds.get(i);
                Iterator<PageItem> iterator = items.iterator();

                while(iterator.hasNext()) {
                    PageItem item = iterator.next();
                    if (item != null && itemId == item.getItemId()) {
                        long key = keys.get(i);
                        int low = KeyPacker.lowInt(key);
                        int high = KeyPacker.getHighInt(key);
                        // -2 means leave the int at that offset as it is. For example, valueAt20 =
                        // 7 with the other three at -2 rewrites only the int at offset 20.
                        if (-2 != valueAt20) {
                            ProtoBuffer.writeIntAt(item.getData(), 20, valueAt20);
                        }

                        if (-2 != valueAt24) {
                            ProtoBuffer.writeIntAt(item.getData(), 24, valueAt24);
                        }

                        if (-2 != valueAt28) {
                            ProtoBuffer.writeIntAt(item.getData(), 28, valueAt28);
                        }

                        if (-2 != valueAt32) {
                            ProtoBuffer.writeIntAt(item.getData(), 32, valueAt32);
                        }

                        // The key's low half goes into the item's trailing 8 bytes at length-8 and
                        // the high half at length-4; for length 60 these are offsets 52 and 56.
                        ProtoBuffer.writeIntAt(item.getData(), item.getLength() - 8, low);
                        ProtoBuffer.writeIntAt(item.getData(), item.getLength() - 4, high);
                        changed.add(item);
                    }
                }
            }
        } finally {
            this.itemsLock.unlock();
        }

        // Posts one what=4 message for each entry in changed, after itemsLock has been released.
        Handler handler = this.getHandler();
        if (handler == null) {
            return 0;
        } else {
            Iterator<PageItem> iterator = changed.iterator();

            while(iterator.hasNext()) {
                PageItem item = iterator.next();
                Bundle bundle = new Bundle();
                bundle.putInt("key_data_page", page);
                bundle.putInt("key_data_len", item.getLength());
                bundle.putByteArray("key_data_mark", item.getData());
                Message message = handler.obtainMessage();
                message.what = 4;
                message.setData(bundle);
                handler.sendMessage(message);
            }

            return 0;
        }
    }

    void setPageCount(int pageCount) {
        this.countLock.lock();

        try {
            this.pageCount = pageCount;
        } finally {
            this.countLock.unlock();
        }

    }

    public int getCurrentPage() {
        this.currentLock.lock();

        int value;
        try {
            value = this.currentPage;
        } finally {
            this.currentLock.unlock();
        }

        return value;
    }

    /**
     * Replaces part of a matched item's bytes. Offset 36 overwrites 16 bytes in place, and only
     * when sourceLength is exactly 16. Offset 52 rebuilds the array. Any other offset returns 0 at
     * once without a message, and finally still releases the lock. Returns -5536 for an unknown
     * page or a null or empty list.
     */
    int replaceItemData(int page, int itemId, short type, int offset, byte[] source, int sourceLength) {
        this.itemsLock.lock();

        PageItem changedItem;
        try {
            if (!this.pageItems.containsKey(page)) {
                return -5536;
            }

            LinkedList<PageItem> items = this.pageItems.get(page);
            if (items != null && !items.isEmpty()) {
                changedItem = null;
                Iterator<PageItem> iterator = items.iterator();

                while(iterator.hasNext()) {
                    PageItem item = iterator.next();
                    // The loop does not stop at a match, so when ids repeat, every matching item
                    // is changed but only the last one is reported.
                    if (item != null && itemId == item.getItemId()) {
                        ProtoBuffer.readIntAt(item.getData(), item.getLength() - 8);
                        ProtoBuffer.readIntAt(item.getData(), item.getLength() - 4);
                        int length = item.getLength();
                        byte[] data = item.getData();
                        int newLength;
                        byte[] newData;
                        // With offset 36 and sourceLength other than 16, nothing is copied, yet
                        // the item still counts as changed and a what=4 message follows.
                        if (36 == offset) {
                            if (16 == sourceLength) {
                                System.arraycopy(source, 0, data, offset, sourceLength);
                            }
                        } else {
                            if (52 != offset) {
                                return 0;
                            }

                            // Keep the trailing 8 bytes after the new payload.
                            newLength = offset + sourceLength + 8;
                            // Worked example: sourceLength 100 gives newLength 160. Bytes 0..51
                            // are kept, the source fills 52..151, and the old last 8 bytes land at
                            // 152..159. Whatever lay between offset 52 and the old tail is
                            // dropped.
                            newData = new byte[newLength];
                            System.arraycopy(data, 0, newData, 0, offset);
                            System.arraycopy(source, 0, newData, offset, sourceLength);
                            System.arraycopy(data, length - 8, newData, newLength - 8, 8);
                            length = newLength;
                            data = newData;
                        }

                        // For offset 36 these store the same length and array back, since that
                        // copy was made in place.
                        item.setLength(length);
                        item.setData(data);
                        changedItem = item;
                    }
                }
            } else {
                return -5536;
            }
        } finally {
            this.itemsLock.unlock();
        }

        // Posted after the lock is released, and only when some item matched.
        Handler handler = this.getHandler();
        if (handler != null && changedItem != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_data_page", page);
            bundle.putInt("key_data_len", changedItem.getLength());
            bundle.putByteArray("key_data_mark", changedItem.getData());
            Message message = handler.obtainMessage();
            message.what = 4;
            message.setData(bundle);
            handler.sendMessage(message);
        }


        return 0;
    }

    /**
     * Encodes the move with ShapeCodec using this cache's userId, stores a trimmed copy of the
     * encoded bytes on the page, then passes event 45612 to the listener with the encoder's own
     * buffer and its position as the length. A null encoding skips both storing and notifying.
     */
    public void addDrawing(int iPage, DrawTool pMove, float fRate) {
        ProtoBuffer pBuffer = ShapeCodec.encode(this.userId, iPage, pMove, fRate);
        if (pBuffer != null) {
            // Only the first getPosition() bytes of the encoder buffer are taken, so the stored
            // data and length match exactly.
            byte[] pBuf = new byte[pBuffer.getPosition()];
            System.arraycopy(pBuffer.getBuffer(), 0, pBuf, 0, pBuffer.getPosition());
            PageItem pItem = new PageItem();
            pItem.setItemId(pMove.getMoveID());
            pItem.setToolType(pMove.getDrawingToolType());
            pItem.setData(pBuf);
            pItem.setLength(pBuffer.getPosition());
            this.addItem(iPage, pItem);
            // Read once into a local so that the null check and the call use the same reference.
            WhiteboardManager listener = this.listener;
            if (listener == null) {
                return;
            }

            listener.onNotification(45612, pBuffer.getBuffer(), pBuffer.getPosition());
        }

    }

    /**
     * Builds a map from item id to tool type over all pages, and prunes null lists and null items
     * through the iterators as it goes. If an id appears on several pages, the value put last
     * wins, which depends on HashMap iteration order.
     */
    HashMap<Integer, Integer> getItemMap() {
        HashMap<Integer, Integer> map = new HashMap<>();
        this.itemsLock.lock();

        try {
            Iterator<Map.Entry<Integer, LinkedList<PageItem>>> entryIterator = this.pageItems.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Map.Entry<Integer, LinkedList<PageItem>> entry = entryIterator.next();
                if (entry == null) {
                    entryIterator.remove();
                } else {
                    LinkedList<PageItem> items = entry.getValue();
                    if (items == null) {
                        entryIterator.remove();
                    } else {
                        Iterator<PageItem> itemIterator = items.iterator();

                        while(itemIterator.hasNext()) {
                            PageItem item = itemIterator.next();
                            if (item == null) {
                                itemIterator.remove();
                            } else {
                                map.put(item.getItemId(), item.getToolType());
                            }
                        }
                    }
                }
            }
        } finally {
            this.itemsLock.unlock();
        }

        return map;
    }

    public int getPageCount() {
        this.countLock.lock();

        int value;
        try {
            value = this.pageCount;
        } finally {
            this.countLock.unlock();
        }

        return value;
    }

    public float getScale() {
        this.scaleLock.lock();

        float value;
        try {
            value = this.scale;
        } finally {
            this.scaleLock.unlock();
        }

        return value;
    }

    public int getWidth() {
        this.sizeLock.lock();

        int value;
        try {
            value = this.width;
        } finally {
            this.sizeLock.unlock();
        }

        return value;
    }

    public boolean isBlank() {
        this.blankLock.lock();

        boolean value;
        try {
            value = this.blank;
        } finally {
            this.blankLock.unlock();
        }

        return value;
    }

    public boolean isLoading() {
        this.loadingLock.lock();

        boolean value;
        try {
            value = this.loading;
        } finally {
            this.loadingLock.unlock();
        }

        return value;
    }

    /**
     * Drops the owner from both the owner list and the handler map; the next owner in lockOwners,
     * if any, then receives messages. Null or empty codes are ignored, and unknown codes change
     * nothing.
     */
    public void unlock(String owner) {
        if (!TextUtils.isEmpty(owner)) {
            this.ownerLock.lock();

            try {
                this.lockOwners.remove(owner);
            } finally {
                this.ownerLock.unlock();
            }

            this.handlerLock.lock();

            try {
                this.handlers.remove(owner);
            } finally {
                this.handlerLock.unlock();
            }

        }
    }

    void setLoading(boolean loading) {
        this.loadingLock.lock();

        try {
            this.loading = loading;
        } finally {
            this.loadingLock.unlock();
        }

    }

    /**
     * Decodes each stored item of the page at the given rate while holding itemsLock, skipping
     * items the codec returns null for. An unknown or empty page yields an empty list, and each
     * call returns a new list.
     */
    public List<DrawTool> getMoves(int iPage, float fRate) {
        ArrayList<DrawTool> pMoves = new ArrayList<>();
        this.itemsLock.lock();

        try {
            LinkedList<PageItem> pPage = this.pageItems.get(iPage);
            if (pPage != null && !pPage.isEmpty()) {
                Iterator<PageItem> itemIt = pPage.iterator();

                while (itemIt.hasNext()) {
                    PageItem pItem = itemIt.next();
                    DrawTool pMove = ShapeCodec.decode(pItem.getData(), pItem.getLength(), fRate);
                    if (pMove == null) {
                        continue;
                    }

                    pMoves.add(pMove);
                }
            }
        } finally {
            this.itemsLock.unlock();
        }

        return pMoves;
    }

    /**
     * Clears the loading flag first, so it is cleared even with no Handler, then posts what=2 with
     * the reason.
     */
    void notifyLoadFailed(int reason) {
        this.setLoading(false);
        Handler handler = this.getHandler();
        if (handler == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("key_data_reason", reason);
        Message message = handler.obtainMessage();
        message.what = 2;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    void setBlank(boolean blank) {
        this.blankLock.lock();

        try {
            this.blank = blank;
        } finally {
            this.blankLock.unlock();
        }

    }

    /**
     * Stores the path, then posts what=1 with the path and the current layout values. Each value
     * is read through its own getter and lock, so the other setters must be called before this one
     * for the message to carry their values.
     */
    void setPath(String path) {
        this.pathLock.lock();

        try {
            this.path = path;
        } finally {
            this.pathLock.unlock();
        }

        Handler handler = this.getHandler();
        if (handler == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("key_data_path", path);
        bundle.putInt("key_data_count", this.getPageCount());
        bundle.putInt("key_data_current", this.getCurrentPage());
        bundle.putInt("key_data_width", this.getWidth());
        bundle.putInt("key_data_height", this.getHeight());
        bundle.putFloat("key_data_scale", this.getScale());
        bundle.putBoolean("key_data_blank", this.isBlank());
        Message message = handler.obtainMessage();
        message.what = 1;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public int getHeight() {
        this.sizeLock.lock();

        int value;
        try {
            value = this.height;
        } finally {
            this.sizeLock.unlock();
        }

        return value;
    }

    /**
     * Removes the move locally before building the packet, so the store changes even when no
     * listener is set. A null drawTool does nothing.
     */
    public void removeDrawing(int iPage, DrawTool drawTool) {
        if (drawTool == null) {
            return;
        }

        this.removeItem(iPage, drawTool.getMoveID());

        // Sized for a long and three ints, 8 + 4 + 4 + 4 = 20 bytes: userId, page, a count of 1
        // and the move id.
        byte[] pBuf = new byte[20];
        ProtoBuffer pBuffer = new ProtoBuffer(pBuf, 20, false);
        pBuffer.writeLong(this.userId);
        pBuffer.writeInt(iPage);
        pBuffer.writeInt(1);
        pBuffer.writeInt(drawTool.getMoveID());

        WhiteboardManager listener = this.listener;
        if (listener == null) {
            return;
        }

        listener.onNotification(45616, pBuffer.getBuffer(), pBuffer.getPosition());
    }

    /**
     * Removes the first item with this id, then posts what=5 with the page and id even if nothing
     * was removed. Always returns 0.
     */
    int removeItemAndNotify(int page, int itemId) {
        this.removeItem(page, itemId);
        Handler handler = this.getHandler();
        if (handler == null) {
            return 0;
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("key_data_page", page);
            bundle.putInt("key_data_item_id", itemId);
            Message message = handler.obtainMessage();
            message.what = 5;
            message.setData(bundle);
            handler.sendMessage(message);
            return 0;
        }
    }

    /**
     * Stops at the first match, so duplicate ids need repeated calls; null entries passed on the
     * way are removed too. The return inside try still releases itemsLock through finally.
     */
    private void removeItem(int page, int itemId) {
        this.itemsLock.lock();

        try {
            if (!this.pageItems.containsKey(page)) {
                return;
            }

            LinkedList<PageItem> items = this.pageItems.get(page);
            if (items != null && !items.isEmpty()) {
                Iterator<PageItem> iterator = items.iterator();

                while(iterator.hasNext()) {
                    PageItem item = iterator.next();
                    if (item == null) {
                        iterator.remove();
                    } else if (itemId == item.getItemId()) {
                        iterator.remove();
                        return;
                    }
                }
            }
        } finally {
            this.itemsLock.unlock();
        }
    }

    /**
     * For each id, removes the first matching item on the page and skips ids that are not found.
     * Always returns 0. A null or empty id list, an unknown page, or a null or empty page list
     * returns before any message.
     */
    int removeItems(int page, ArrayList<Integer> itemIds) {
        this.itemsLock.lock();

        try {
            if (itemIds != null && !itemIds.isEmpty()) {
                if (!this.pageItems.containsKey(page)) {
                    return 0;
                }

                LinkedList<PageItem> items = this.pageItems.get(page);
                if (items != null && !items.isEmpty()) {
                    for(int i = 0; i < itemIds.size(); ++i) {
                        Iterator<PageItem> iterator = items.iterator();

                        while(iterator.hasNext()) {
                            PageItem item = iterator.next();
                            if (item == null) {
                                iterator.remove();
                            } else if (itemIds.get(i) == item.getItemId()) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } finally {
            this.itemsLock.unlock();
        }

        // Posts one what=5 message per requested id, including ids that matched nothing.
        Handler handler = this.getHandler();
        if (handler == null) {
            return 0;
        } else {
            for(int i = 0; i < itemIds.size(); ++i) {
                int itemId = itemIds.get(i);
                Bundle bundle = new Bundle();
                bundle.putInt("key_data_page", page);
                bundle.putInt("key_data_item_id", itemId);
                Message message = handler.obtainMessage();
                message.what = 5;
                message.setData(bundle);
                handler.sendMessage(message);
            }

            return 0;
        }
    }

    /**
     * Clamps to [1, 5]: 0.5 becomes 1 and 7.2 becomes 5. NaN fails both comparisons and is stored
     * as it is.
     */
    public void setScale(float scale) {
        if (scale < 1.0F) {
            scale = 1.0F;
        }

        if (scale > 5.0F) {
            scale = 5.0F;
        }

        this.scaleLock.lock();

        try {
            this.scale = scale;
        } finally {
            this.scaleLock.unlock();
        }
    }

    /**
     * Moves owner to the front of lockOwners, adding it if it is new, and replaces its Handler, so
     * later messages go to this handler. A null or empty owner is ignored.
     */
    public void lockAdapter(String owner, Handler handler) {
        if (!TextUtils.isEmpty(owner)) {
            this.ownerLock.lock();

            try {
                this.lockOwners.remove(owner);
                this.lockOwners.add(0, owner);
                LoggerUtil.e("WA", new String[]{"adapter lock by: " + owner});
            } finally {
                this.ownerLock.unlock();
            }

            this.handlerLock.lock();

            try {
                this.handlers.remove(owner);
                this.handlers.put(owner, handler);
            } finally {
                this.handlerLock.unlock();
            }

        }
    }
}
