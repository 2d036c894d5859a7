package app.net.util;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher of the login/rejoin/attach bodies: AES with a key of keySize bytes taken from
 * the given key bytes (zero-padded or cut), PKCS#5 padding.
 */
public class CryptoUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] key, byte[] plain, int keySize) throws InvalidKeyException {
        return run(Cipher.ENCRYPT_MODE, key, plain, keySize);
    }

    public static byte[] decrypt(byte[] key, byte[] cipherText, int keySize) throws InvalidKeyException {
        return run(Cipher.DECRYPT_MODE, key, cipherText, keySize);
    }

    private static byte[] run(int mode, byte[] key, byte[] data, int keySize) throws InvalidKeyException {
        if (key == null || key.length == 0) throw new InvalidKeyException("empty key");
        byte[] k = new byte[keySize];
        System.arraycopy(key, 0, k, 0, Math.min(key.length, keySize));
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            return cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e);
        }
    }
}
