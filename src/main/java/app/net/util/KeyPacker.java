/*
 * Splits and joins ints and longs bit by bit and lays out a compound 64-bit key. packKey and
 * packKeyWithLong put the key's high int at bit 44, its low int at bit 28, a byte at bit 24 and a
 * value in the low bits. getTopBits, middleBits, getNibble24 and low24Bits read these fields back,
 * and rebuildKey joins the first two into the original key.
 */
package app.net.util;

import java.net.InetSocketAddress;

public class KeyPacker {

    public static short lowShort(int x) {
        return (short)x;
    }

    public static short highShort(int x) {
        return (short)(x >> 16);
    }

    public static int packShorts(int lo, int hi) {
        // lo must already be unsigned (0..65535), for example from toUnsigned; a negative int
        // would sign-fill and overwrite hi.
        return (hi << 16) | lo;
    }

    public static int toUnsigned(short s) {
        return s & 0xFFFF;
    }

    public static int identity(int i) {
        return i & 0xFFFFFFFF;
    }

    public static int trailingOnes(int mask) {
        int counter = 0;
        // Counts the consecutive set bits starting at bit 0; 1 << 31 is negative, so the result is
        // at most 31.
        for (int bit = 0; ((1 << bit) & mask) > 0; bit++) {
            counter++;
        }
        return counter;
    }

    public static int lowInt(long l) {
        return (int) l & 0xFFFFFFFF;
    }

    public static int getHighInt(long l) {
        return (int)(l >> 32);
    }

    public static long packLong(int x, int y) {
        // y is sign-extended, so getHighInt returns x only when y is non-negative.
        return (long)x << 32 | (long)y;
    }

    public static int ipToInt(InetSocketAddress address) {
        // Needs a resolved address. An IPv4 address a.b.c.d becomes d<<24 | c<<16 | b<<8 | a, and
        // for IPv6 only the first four bytes are used.
        byte[] octets = address.getAddress().getAddress();
        // first octet goes into the lowest byte
        int high = (octets[3] & 0xFF) << 24 | (octets[2] & 0xFF) << 16 | (octets[1] & 0xFF) << 8;
        return octets[0] & 0xFF | high;
    }

    public static int getTopBits(long key) {
        return (int)((key & 0xFFFFF00000000000L) >> 44);
    }

    public static long rebuildKey(long key) {
        int hiPart = getTopBits(key);
        int midPart = middleBits(key);
        // put the top and middle parts together
        return ((long) hiPart << 32) | midPart;
    }

    public static long packKeyWithLong(long key, byte b, long longValue) {
        long hi = getHighInt(key);
        long mid = lowInt(key);
        hi = hi << 44;
        mid = mid << 28;
        return (hi | mid | (long) b << 24 | longValue);
    }

    public static long packKey(long key, byte b, byte value) {
        long hi = getHighInt(key);
        long mid = lowInt(key);
        hi = hi << 44;
        mid = mid << 28;
        // Example: packKey(packLong(3, 5), 2, 7) is 3<<44 | 5<<28 | 2<<24 | 7, from which
        // rebuildKey gives packLong(3, 5), getNibble24 gives 2 and low24Bits gives 7. This holds
        // while the high part fits in 20 bits, the low part in 16, b is 0..15 and value is
        // non-negative.
        return (hi | mid | (long) b << 24 | value);
    }

    private static int middleBits(long key) {
        return (int)((key & 0x00000FFFF0000000L) >> 28);
    }

    public static byte getNibble24(long key) {
        return (byte) ((byte)((key & 0x0F000000) >> 24) & 0x0F);
    }

    public static int low24Bits(long key) {
        return (int) (key & 0x00FFFFFF);
    }
}
