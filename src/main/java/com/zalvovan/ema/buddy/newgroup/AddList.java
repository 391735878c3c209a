/*
 * Groups buddies under section headers and feeds them, headers interleaved, into an
 * AddBuddyListAdapter. The constructor copies the input list and sorts the copy with the
 * comparator: names starting with Hangul come first, then Latin letters, then everything else.
 * open() walks the sorted copy once. Before the first buddy of each initial-consonant, letter or
 * "etc." group it adds a header entry of view type 2, then it adds the buddy itself. The boolean
 * arrays record which headers have already been added.
 */
package com.zalvovan.ema.buddy.newgroup;

import android.annotation.SuppressLint;

import com.zalvovan.ema.data.model.BuddyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AddList {

    private static enum LANGUAGE
    {HANGUL, ENGLISH, ETC};

    /**
     * Syllables per initial consonant in the Unicode Hangul block (21 vowels times 28 finals), so
     * (c - 가) / 588 indexes INITIAL_SOUND; for 나 (45208) that is 1176 / 588 = 2, giving ㄴ.
     */
    private static final int CHOSUNG = 588;
    private static final char HANGUL_BEGIN_UNICODE = 44032; // 가
    private static final char HANGUL_LAST_UNICODE  = 55203; // 힣

    private static final char[] ALPHABET_LIST = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
    private static final char[] INITIAL_SOUND = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ',
            'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ',  'ㅌ', 'ㅍ', 'ㅎ' };

    /**
     * One flag for the etc. group and one per entry of INITIAL_SOUND and ALPHABET_LIST, indexed
     * the same way; none is ever reset, so each header is added at most once per instance.
     */
    private boolean ETC_BOOLEAN = false;
    private boolean[] CHOSUNG_LIST_BOOLEAN;
    private boolean[] ALPHABET_LIST_BOOLEAN;

    private AddBuddyListAdapter addFriendsListAdapter;
    private List<BuddyData> buddyList;

    public AddList(AddBuddyListAdapter addFriendsListAdapter, List<BuddyData> buddyList) {
        this.addFriendsListAdapter = addFriendsListAdapter;
        this.CHOSUNG_LIST_BOOLEAN = new boolean[INITIAL_SOUND.length];
        Arrays.fill(CHOSUNG_LIST_BOOLEAN, false);
        this.ALPHABET_LIST_BOOLEAN= new boolean[ALPHABET_LIST.length];
        Arrays.fill(ALPHABET_LIST_BOOLEAN, false);
        this.buddyList = new ArrayList<BuddyData>();
        // Sorting a copy leaves the caller's list untouched; comparator is already set here
        // because field initializers run before the constructor body.
        this.buddyList.addAll(buddyList);

        Collections.sort(this.buddyList, comparator);

    }

    // 초성별로 처음으로 만나는수를 알려줌
    private int getChosungNumber(char ch) {
        int i;

        // A bare consonant maps to its own position; any other char is treated as a composed
        // syllable and indexed arithmetically, so callers pass only characters isHangul accepts.
        for (i = 0; i < INITIAL_SOUND.length; i++) {
            if ((ch + "").equals((INITIAL_SOUND[i] + "")))
                return i;
        }
        int inputChosung = (ch - HANGUL_BEGIN_UNICODE) / CHOSUNG;
        return inputChosung;
    }

    private static boolean isInitialSound(char searchar) {
        for (char c : INITIAL_SOUND) {
            if (c == searchar)
                return true;
        }
        return false;
    }

    private static boolean isHangul(char searchar) {
        return (HANGUL_BEGIN_UNICODE <= searchar && searchar <= HANGUL_LAST_UNICODE)
                || isInitialSound(searchar);
    }

    private boolean isAlpabet(char c) {
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
    }

    /**
     * An empty name counts as ETC; otherwise only the first character decides, with Hangul checked
     * before Latin letters.
     */
    private LANGUAGE getLanguage(BuddyData arg) {
        return arg.getName().equals("") ? LANGUAGE.ETC : isHangul(arg.getName().charAt(0)) ? LANGUAGE.HANGUL :
                isAlpabet(arg.getName().charAt(0)) ? LANGUAGE.ENGLISH :
                        LANGUAGE.ETC;
    }

    /**
     * With comparateEnglish and comparateEtc this gives the group order Hangul, English, ETC
     * whenever arg1 is in another group; within a group names go to compareHangul, a
     * case-insensitive compare, or plain String order.
     */
    private int comparateHangul(BuddyData arg0, BuddyData arg1) {
        return getLanguage(arg1) == LANGUAGE.ENGLISH ? -1 :
                getLanguage(arg1) == LANGUAGE.ETC ? -1
                        : compareHangul(arg0.getName(), arg1.getName());
    }

    private int comparateEnglish(BuddyData arg0, BuddyData arg1) {
        return getLanguage(arg1) == LANGUAGE.ETC ? -1 :
                getLanguage(arg1) == LANGUAGE.HANGUL ? 1 : arg0.getName().compareToIgnoreCase(arg1.getName());
    }

    private int comparateEtc(BuddyData arg0, BuddyData arg1) {
        return getLanguage(arg1) == LANGUAGE.ENGLISH ? 1 :
                getLanguage(arg1) == LANGUAGE.HANGUL ? 1 : arg0.getName().compareTo(arg1.getName());
    }

    private static char getInitialSound(char c) {
        // Characters outside the syllable block, bare consonants included, come back unchanged.
        if (c < HANGUL_BEGIN_UNICODE || c > HANGUL_LAST_UNICODE) return c;
        int hanBegin = (c - HANGUL_BEGIN_UNICODE);
        int index = hanBegin / CHOSUNG;
        return INITIAL_SOUND[index];
    }

    /**
     * Compares position by position up to the shorter length. When exactly one side holds a bare
     * consonant, that consonant is compared with the other side's initial consonant, and on a tie
     * the bare one sorts first, so ㄴ precedes 나. If the prefixes are equal, the shorter string
     * sorts first.
     */
    private int compareHangul(String a, String b) {

        int len = a.length() < b.length() ? a.length() : b.length();

        for (int i = 0; i < len; i++) {

            if (!(isInitialSound(a.charAt(i)) || isInitialSound(b.charAt(i)))) {
                int value =  a.charAt(i) - b.charAt(i);
                if (value == 0) {
                    continue;
                } else {
                    return value;
                }
            } else if (isInitialSound(a.charAt(i)) && isInitialSound(b.charAt(i))) {
                int value =  a.charAt(i) - b.charAt(i);
                if (value == 0) {
                    continue;
                } else {
                    return value;
                }
            } else {
                if (isInitialSound(a.charAt(i))) {
                    char chosung = getInitialSound(b.charAt(i));
                    int value =  a.charAt(i) - chosung;
                    return value == 0 ? -1 : value;
                } else if (isInitialSound(b.charAt(i))) {
                    char chosung = getInitialSound(a.charAt(i));
                    int value =  chosung - b.charAt(i);
                    return value == 0 ? 1 : value;
                }
            }
        }
        return a.length() > b.length() ? 1 :
                a.length() == b.length() ? 0 : -1;

    }

    @SuppressLint("DefaultLocale")
    public void open() {
        for (BuddyData buddyData : this.buddyList) {
            String nickname = buddyData.getName();
            // Upper-casing with Locale.ROOT puts lower-case Latin names in the same letter group;
            // an empty name yields char 0, which lands in the etc. group.
            char firstLetter = nickname.length() > 0 ? nickname.toUpperCase(Locale.ROOT).charAt(0) : 0;

            boolean isHangulBoolean = isHangul(firstLetter);
            boolean isAlphabet = isAlpabet(firstLetter);

            if (true == isHangulBoolean) {
                int chosungNumber = getChosungNumber(firstLetter);

                boolean chosungBoolean = CHOSUNG_LIST_BOOLEAN[chosungNumber];
                if (!chosungBoolean) {
                    CHOSUNG_LIST_BOOLEAN[chosungNumber] = true;
                    char chosungChar = INITIAL_SOUND[chosungNumber];

                    // The header entry carries view type 2, which the adapter draws with its
                    // header layout.
                    addFriendsListAdapter.add(new BuddyData(2, String.valueOf(chosungChar)));
                }
            } else if (!isHangulBoolean) {
                if (true == isAlphabet) {
                    // Subtracting 'A' (65) maps the upper-cased letter to 0..25, e.g. 'K' (75)
                    // gives 10, and ALPHABET_LIST[10] is 'K'.
                    int intChar = firstLetter - 65;
                    boolean alphabetBoolean = ALPHABET_LIST_BOOLEAN[intChar];

                    if (!alphabetBoolean) {
                        ALPHABET_LIST_BOOLEAN[intChar] = true;
                        char chosungChar = ALPHABET_LIST[intChar];

                        addFriendsListAdapter.add(new BuddyData(2, String.valueOf(chosungChar)));
                    }
                } else if (!isAlphabet && !ETC_BOOLEAN) {
                    ETC_BOOLEAN = true;
                    addFriendsListAdapter.add(new BuddyData(2, "etc."));
                }
            }

            // Adding the buddy right after the check relies on the sorted order, so a group's
            // header lands just before its first buddy.
            addFriendsListAdapter.add(buddyData);
        }
    }

    /**
     * Dispatches on arg0's group; the helper then returns a fixed sign when arg1 belongs to a
     * different group.
     */
    final Comparator<BuddyData> comparator = new Comparator<BuddyData>() {

        @Override
        public int compare(BuddyData arg0, BuddyData arg1) {
            // 한글(0)  영어(1) 기타(2)
            LANGUAGE language = getLanguage(arg0);

            return language == LANGUAGE.ENGLISH ? comparateEnglish(arg0,arg1) :
                    language == LANGUAGE.ETC ? comparateEtc(arg0,arg1) :
                            comparateHangul(arg0,arg1);
        }
    };

}
