/*
 * Wraps the platform DES cipher: getCipher builds a fresh key and IV from strings on each call,
 * and the two public methods turn UTF-8 text into raw cipher bytes and back.
 */
package com.mivarex.utils.data;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding with a UTF-8 key (first 8 bytes used) and an 8-byte UTF-8 IV. Text is
 * UTF-8.
 */
public class CipherUtils {

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    private static Cipher getCipher(int mode, String key, String iv) throws Exception {
        // DESKeySpec reads the first 8 bytes and throws InvalidKeyException when the UTF-8 key is
        // shorter than 8 bytes.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // init throws unless the IV is exactly 8 bytes in UTF-8, the DES block size.
        cipher.init(mode, secretKey, new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }

    public static byte[] encryptDES(String data, String key, String iv) throws Exception {
        // PKCS5 padding adds 1 to 8 bytes, so 5 bytes of text give 8 bytes out and 8 bytes give
        // 16.
        return getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes("UTF-8"));
    }

    public static String decryptDES(byte[] data, String key, String iv) throws Exception {
        return new String(getCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data), "UTF-8");
    }
}
