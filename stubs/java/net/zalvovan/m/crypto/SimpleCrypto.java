/*
 * Stand-in for the maker SDK's SimpleCrypto: a reversible cipher keyed by cipherOption, used alike by the app side
 * and the stand-in server. AES-128-CBC whose IV is the first 16 bytes of an HMAC-SHA256 of the text (so the same
 * text gives the same ciphertext, and a wrong key or a changed ciphertext is refused); the IV and ciphertext go out as
 * URL-safe Base64 without padding, usable in a query or a path and on one line.
 */
package net.zalvovan.m.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    private static final int IV_LENGTH = 16;

    public static String encrypt(String plain, int cipherOption) throws Exception {
        byte[] text = plain.getBytes(StandardCharsets.UTF_8);
        byte[] iv = Arrays.copyOf(mac(cipherOption, text), IV_LENGTH);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, cipherOption, iv).doFinal(text);
        byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
    }

    public static String decrypt(String cipherText, int cipherOption) throws Exception {
        byte[] in = Base64.getUrlDecoder().decode(cipherText.trim());
        if (in.length < IV_LENGTH * 2) {
            throw new IllegalArgumentException("ciphertext too short");
        }
        byte[] iv = Arrays.copyOf(in, IV_LENGTH);
        byte[] text = cipher(Cipher.DECRYPT_MODE, cipherOption, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        if (!MessageDigest.isEqual(iv, Arrays.copyOf(mac(cipherOption, text), IV_LENGTH))) {
            throw new IllegalArgumentException("ciphertext does not match the key");
        }
        return new String(text, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, int cipherOption, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(keys(cipherOption), 0, 16), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] mac(int cipherOption, byte[] text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Arrays.copyOfRange(keys(cipherOption), 16, 32), "HmacSHA256"));
        return mac.doFinal(text);
    }

    /** 32 bytes from the option: the AES key, then the MAC key. */
    private static byte[] keys(int cipherOption) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(("SimpleCrypto:" + cipherOption).getBytes(StandardCharsets.UTF_8));
    }
}
