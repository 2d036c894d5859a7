/*
 * Wraps a single byte array, which is null until assigned.
 */
package com.wh2007.include.data;

public class RawData {

    public byte[] data = null;

}
