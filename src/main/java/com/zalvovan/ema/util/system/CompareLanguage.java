package com.zalvovan.ema.util.system;

import android.text.TextUtils;

/**
 * The name ordering and grouping of ChosungListMaker for plain strings: Hangul names first, then
 * Latin names (case-insensitive), then everything else (by char code). The tables and Hangul rules
 * are ChosungListMaker's own.
 */
public class CompareLanguage {

    public enum LANGUAGE {HANGUL, ENGLISH, ETC}

    /** The 19 initial consonants ㄱ…ㅎ, indexed like getChosungNumber. */
    public static final char[] CHOSUNG_LIST = ChosungListMaker.INITIAL_SOUND;

    /** 'A'…'Z', indexed by (upper-case letter - 'A'). */
    public static final char[] ALPHABET_LIST = ChosungListMaker.ALPHABET_LIST;

    /** Hangul syllable or bare initial consonant. */
    public static boolean isHangul(char c) {
        return ChosungListMaker.isHangul(c);
    }

    /** ASCII letter. */
    public static boolean isAlpabet(char c) {
        return ChosungListMaker.isAlpabet(c);
    }

    /** Index of the initial consonant of c (0..18); c must pass isHangul. */
    public static int getChosungNumber(char c) {
        return ChosungListMaker.getChosungNumber(c);
    }

    /** The group of a name by its first character; null or empty is ETC. */
    public static LANGUAGE getLanguage(String name) {
        if (TextUtils.isEmpty(name)) {
            return LANGUAGE.ETC;
        } else if (isHangul(name.charAt(0))) {
            return LANGUAGE.HANGUL;
        } else if (isAlpabet(name.charAt(0))) {
            return LANGUAGE.ENGLISH;
        }

        return LANGUAGE.ETC;
    }

    /**
     * For a Hangul name1: before any non-Hangul name2, else ChosungListMaker's Hangul order.
     */
    public static int comparateHangul(String name1, String name2) {
        LANGUAGE lang = getLanguage(name2);

        if (lang == LANGUAGE.ENGLISH || lang == LANGUAGE.ETC) {
            return -1;
        }

        return ChosungListMaker.compareHangul(name1, name2);
    }

    /**
     * For a Latin name1: after Hangul, before ETC, else case-insensitive.
     */
    public static int comparateEnglish(String name1, String name2) {
        LANGUAGE lang = getLanguage(name2);

        if (lang == LANGUAGE.ETC) {
            return -1;
        } else if (lang == LANGUAGE.HANGUL) {
            return 1;
        }

        return name1.compareToIgnoreCase(name2);
    }

    /**
     * For any other name1: after Hangul and Latin, else by char code.
     */
    public static int comparateEtc(String name1, String name2) {
        LANGUAGE lang = getLanguage(name2);

        if (lang == LANGUAGE.ENGLISH || lang == LANGUAGE.HANGUL) {
            return 1;
        }

        return name1.compareTo(name2);
    }
}
