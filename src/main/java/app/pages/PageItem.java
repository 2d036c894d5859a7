/*
 * Holds one stored drawing item: its id, its encoded bytes, and how many of those bytes are valid.
 * Every getter and setter takes itemLock for that single field. PageCache creates these in
 * addDrawing and edits them under its own itemsLock. getData returns the stored array itself, so
 * writes into it change the item in place, as updateItems does.
 */
package app.pages;

import android.graphics.Point;

import java.util.concurrent.locks.ReentrantLock;

public class PageItem {
    private byte[] data;
    private int itemId;
    private int length;
    private Point point;
    private int toolType;
    /**
     * Covers one field access at a time; a getData followed by getLength takes two separate holds.
     */
    private ReentrantLock itemLock = new ReentrantLock();

    /**
     * Starts with id -1, no data and length 0; PageCache sets the id, data and length before
     * storing the item.
     */
    PageItem() {
        this.itemId = -1;
        this.toolType = 0;
        this.point = new Point();
        this.point.x = 0;
        this.point.y = 0;
        this.data = null;
        this.length = 0;
    }

    public int getToolType() {
        this.itemLock.lock();

        int value;
        try {
            value = this.toolType;
        } finally {
            this.itemLock.unlock();
        }

        return value;
    }

    public void setItemId(int itemId) {
        this.itemLock.lock();

        try {
            this.itemId = itemId;
        } finally {
            this.itemLock.unlock();
        }

    }

    public void setToolType(int toolType) {
        // The tool type is not stored.
        this.itemLock.lock();

        try {
        } finally {
            this.itemLock.unlock();
        }

    }

    public int getItemId() {
        this.itemLock.lock();

        int value;
        try {
            value = this.itemId;
        } finally {
            this.itemLock.unlock();
        }

        return value;
    }

    public void setData(byte[] data) {
        this.itemLock.lock();

        try {
            this.data = data;
        } finally {
            this.itemLock.unlock();
        }

    }

    public byte[] getData() {
        this.itemLock.lock();

        byte[] value;
        try {
            value = this.data;
        } finally {
            this.itemLock.unlock();
        }

        return value;
    }

    public int getLength() {
        this.itemLock.lock();

        int value;
        try {
            value = this.length;
        } finally {
            this.itemLock.unlock();
        }

        return value;
    }

    /**
     * Kept apart from data.length; PageCache reads and writes trailing ints relative to this
     * value, not the array size.
     */
    public void setLength(int length) {
        this.itemLock.lock();

        try {
            this.length = length;
        } finally {
            this.itemLock.unlock();
        }

    }
}
