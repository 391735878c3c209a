package com.zalvovan.ema.util.system;

/**
 * Korean initial-sound (초성) search: a bare initial consonant in the search text matches any
 * Hangul syllable that starts with it, every other character matches only itself. For example
 * "ㄱㅊ" and "길ㅊ" find "홍길철", "길" does not find "기".
 */
public class SoundSearcher {

    /**
     * True when search occurs somewhere in value under the rule above.
     */
    public boolean matchString(String value, String search) {
        int last = value.length() - search.length();

        for (int i = 0; i <= last; i++) {
            int t = 0;
            while (t < search.length() && matchChar(value.charAt(i + t), search.charAt(t))) {
                t++;
            }
            if (t == search.length()) {
                return true;
            }
        }

        return false;
    }

    private static boolean matchChar(char valueChar, char searchChar) {
        if (ChosungListMaker.isInitialSound(searchChar)
                && ChosungListMaker.isHangul(valueChar) && !ChosungListMaker.isInitialSound(valueChar)) {
            return ChosungListMaker.getInitialSound(valueChar) == searchChar;
        }

        return valueChar == searchChar;
    }
}
