/*
 * Pairs a numeric key with a one-byte kind; matches is true only when both equal the given values.
 */
package com.wh2007.include.data;

public class SessionKey {

    public long key = 0;
    public byte kind = 0;

    public SessionKey(long _key, byte _kind) {
        this.key = _key;
        this.kind = _kind;
    }

    public boolean matches(long _key, byte _kind) {
        return key == _key && kind == _kind;
    }
}
