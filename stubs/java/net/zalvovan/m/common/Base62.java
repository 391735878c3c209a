/*
 * Stand-in for the maker SDK's Base62: decodes a base-62 text (digits 0-9, A-Z, a-z, most significant first) to the
 * bytes of the number it writes, read as UTF-8 text (e.g. a user key).
 */
package net.zalvovan.m.common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class Base62 {
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final BigInteger BASE = BigInteger.valueOf(62);

    public static String fromBase62String(String s) {
        BigInteger n = BigInteger.ZERO;
        for (int i = 0; i < s.length(); i++) {
            int digit = ALPHABET.indexOf(s.charAt(i));
            if (digit < 0) {
                throw new IllegalArgumentException("not base62: " + s);
            }
            n = n.multiply(BASE).add(BigInteger.valueOf(digit));
        }
        if (n.signum() == 0) {
            return "";
        }
        byte[] bytes = n.toByteArray();
        int start = (bytes[0] == 0) ? 1 : 0;
        return new String(bytes, start, bytes.length - start, StandardCharsets.UTF_8);
    }
}
