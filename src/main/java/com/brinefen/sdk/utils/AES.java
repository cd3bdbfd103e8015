/*
 * Encrypts and decrypts UTF-8 strings with AES. The key is the 32-byte SHA-256 digest of a
 * passphrase, so it is always 256 bits whatever the passphrase length. Cipher text is exchanged as
 * single-line Base64.
 */
package com.brinefen.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密，密钥取给定字符串的 SHA-256；密文为 Base64 文本，空串仍为空串
 */
public class AES {

    private SecretKeySpec key;

    public AES(String key) {
        try {
            // Any passphrase, even five characters, is hashed to exactly 32 bytes, which selects
            // AES-256. A null passphrase throws at getBytes before the try can wrap it.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(hash, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String Cipher(String plain) {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        // NO_WRAP keeps the Base64 on one line, and InvCipher decodes with the same flag.
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String InvCipher(String cipherText) {
        if (cipherText == null || cipherText.length() == 0) {
            return "";
        }
        // A wrong key or altered text makes doFinal fail, which surfaces as IllegalStateException.
        // Malformed Base64 throws from decode instead.
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] input) {
        try {
            // A fresh Cipher is created for every call, so the instance holds only the key between
            // calls.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
