package app.net.util;

import java.util.Base64;

/**
 * Text form of binary login fields: the first len bytes as Base64 (the password on the wire and
 * the decimal server time that becomes the login cipher key).
 */
public class TextCodec {

    public String encode(byte[] data, int len) {
        if (data == null) return "";
        int n = Math.max(0, Math.min(len, data.length));
        byte[] part = new byte[n];
        System.arraycopy(data, 0, part, 0, n);
        return Base64.getEncoder().encodeToString(part);
    }

    public byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
