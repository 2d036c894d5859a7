/*
 * Converts between Java primitives and little-endian byte arrays, with the least significant byte
 * at index 0, so each to-bytes method and the matching from-bytes method undo each other. Doubles
 * are written as their IEEE 754 bit pattern. There is no reverse method for doubles, but
 * longFromBytes followed by Double.longBitsToDouble reads them back.
 */
package app.net.util;

public class ByteConverter {

    public static long longFromBytes(byte[] b) {
        long result = 0;
        // Each byte is masked to 0..255 before shifting because Java bytes are signed; without the
        // mask a byte such as 0x80 would widen to all ones and overwrite the higher bytes. Only
        // indexes 0 to 7 are read, so a shorter array throws ArrayIndexOutOfBoundsException and
        // extra bytes are ignored.
        result = result | ((b[0] & 0x00000000000000FFL) >> 0);
        result = result | ((b[1] & 0x00000000000000FFL) << 8);
        result = result | ((b[2] & 0x00000000000000FFL) << 16);
        result = result | ((b[3] & 0x00000000000000FFL) << 24);
        result = result | ((b[4] & 0x00000000000000FFL) << 32);
        result = result | ((b[5] & 0x00000000000000FFL) << 40);
        result = result | ((b[6] & 0x00000000000000FFL) << 48);
        result = result | ((b[7] & 0x00000000000000FFL) << 56);
        return result;
    }

    public static short shortFromBytes(byte[] source) {
        short result = 0;
        result = (short)(result | (source[0] & 0x000000FF));
        result = (short)(result | (source[1] & 0x000000FF) << 8);
        return result;
    }

    public static byte[] toBytesFromShort(short s) {
        byte[] result = new byte[2];
        result[0] = (byte)(s & 0x00FF);
        result[1] = (byte)((s >> 8) & 0x00FF);
        return result;
    }

    public static byte[] toBytesFromInt(int n) {
        byte[] result = new byte[4];
        result[3] = (byte)((n >> 24) & 0xFF);
        result[2] = (byte)((n >> 16) & 0xFF);
        result[1] = (byte)((n >> 8) & 0xFF);
        // Example: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}, and intFromBytes turns that array
        // back into 0x12345678.
        result[0] = (byte)(n & 0xFF);
        return result;
    }

    public static byte[] toBytesFromLong(long n) {
        byte[] result = new byte[8];
        result[7] = (byte)((n >> 56) & 0xFF);
        result[6] = (byte)((n >> 48) & 0xFF);
        result[5] = (byte)((n >> 40) & 0xFF);
        result[4] = (byte)((n >> 32) & 0xFF);
        result[3] = (byte)((n >> 24) & 0xFF);
        result[2] = (byte)((n >> 16) & 0xFF);
        result[1] = (byte)((n >> 8) & 0xFF);
        result[0] = (byte)(n & 0xFF);
        return result;
    }

    public static byte[] toBytesFromDouble(double d) {
        byte[] result = new byte[8];
        //Get the bits for the double
        long dAsBits = Double.doubleToLongBits(d);
        // doubleToLongBits maps every NaN to one canonical pattern, so NaN payloads are not kept;
        // the byte cast keeps only the low eight bits, so >>> here gives the same bytes as >>.
        result[0] = (byte)(dAsBits >>> 0);
        result[1] = (byte)(dAsBits >>> 8);
        result[2] = (byte)(dAsBits >>> 16);
        result[3] = (byte)(dAsBits >>> 24);
        result[4] = (byte)(dAsBits >>> 32);
        result[5] = (byte)(dAsBits >>> 40);
        result[6] = (byte)(dAsBits >>> 48);
        result[7] = (byte)(dAsBits >>> 56);
        return result;
    }

    public static int intFromBytes(byte[] source) {
        int value;
        value = (source[0] & 0x000000FF) | ((source[1] & 0x000000FF) << 8) | ((source[2] & 0x000000FF) << 16) | ((source[3] & 0x000000FF) << 24);
        return value;
    }
}
