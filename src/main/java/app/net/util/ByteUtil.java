/*
 * Returns one byte as an unsigned value from 0 to 255; for example byte -1 gives 255.
 */
package app.net.util;

public class ByteUtil {

    public static int readUnsignedByte(byte[] buff, int offset) {
        int temp = buff[offset] & 0xFF;
        return temp;
    }
}
