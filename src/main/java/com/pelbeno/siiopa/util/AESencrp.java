package com.pelbeno.siiopa.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES encryption of stored passwords and PINs, as Base64 text. The same text always encrypts to
 * the same value, so callers can match a typed PIN by encrypting it and comparing with the stored
 * value; decrypt gives the original text back.
 */
public class AESencrp {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY_VALUE = "hjySZ8R2kqu8kTl2".getBytes(UTF_8);

    public static String encrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, generateKey());
        byte[] encrypted = cipher.doFinal(data.getBytes(UTF_8));
        return new String(Base64.encodeBase64(encrypted), UTF_8);
    }

    /**
     * Throws when the text is not a value made by encrypt.
     */
    public static String decrypt(String encryptedData) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, generateKey());
        byte[] decoded = Base64.decodeBase64(encryptedData.getBytes(UTF_8));
        return new String(cipher.doFinal(decoded), UTF_8);
    }

    private static SecretKeySpec generateKey() {
        return new SecretKeySpec(KEY_VALUE, ALGORITHM);
    }
}
