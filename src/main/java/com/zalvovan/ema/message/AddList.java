package com.zalvovan.ema.message;

import android.annotation.SuppressLint;

import com.zalvovan.ema.data.model.BuddyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Sorts buddies as Hangul names first, then Latin names, then all others. open() then appends them
 * to the adapter with one header row before each initial consonant, letter, or the "etc." group.
 */
public class AddList {

    // 초성 하나당 완성형 글자 수
    private static final int CHOSUNG = 588;

    // 초성
    private static final char[] INITIAL_SOUND = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
            0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c,
            0x314d, 0x314e};

    // 한글 완성형 글자
    private static final char HANGUL_BEGIN_UNICODE = 0xAC00; // 44032

    private static final char HANGUL_LAST_UNICODE = 0xD7A3; // 55203

    // 알파벳
    private static final char[] ALPHABET_LIST = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    // 초성 체크 리스트
    private boolean[] CHOSUNG_LIST_BOOLEAN;

    // 알파벳 체크 리스트
    private boolean[] ALPHABET_LIST_BOOLEAN;

    // 기타 체크 변수
    private boolean ETC_BOOLEAN = false;

    /**
     * A sorted copy. The list passed to the constructor is not reordered.
     */
    private List<BuddyData> buddyList;

    // 글자의 첫글자가 어디에 속하는지 필요
    private enum LANGUAGE {
        HANGUL, ENGLISH, ETC
    }

    private MessageBuddyListAdapter messageFriendsListAdapter;

    /***
     * AddList 생성자
     * @param adapter (listview adapter)
     * @param arrayList (정렬되지않은 현재 adapter안의 list)
     */
    public AddList(MessageBuddyListAdapter adapter, List<BuddyData> arrayList) {
        this.messageFriendsListAdapter = adapter;

        // Sizes must match INITIAL_SOUND (19) and ALPHABET_LIST (26), since indexes into those
        // arrays are used here too.
        CHOSUNG_LIST_BOOLEAN = new boolean[19];
        Arrays.fill(CHOSUNG_LIST_BOOLEAN, false);

        ALPHABET_LIST_BOOLEAN = new boolean[26];
        Arrays.fill(ALPHABET_LIST_BOOLEAN, false);

        buddyList = new ArrayList<BuddyData>();
        buddyList.addAll(arrayList);

        // Sorted once here, so open() receives groups in contiguous order and each header is
        // inserted before its first member.
        Collections.sort(buddyList, comparator);
    }
    /**
     * Takes the first character of the last space-separated word. str must contain a non-space
     * character, or indexing throws.
     */
    public char getIndexChar(String str) {
        String[] strArray = str.split(" ");
        String name = strArray[strArray.length - 1];
        char nameChar = name.charAt(0);
        return nameChar;
    }
    /***
     * 초성의 순서를 리턴하는 함수
     *
     * @param chars
     * @return int
     */
    private int getChosungNumber(final char chars) {
        // A standalone initial consonant maps to its position in INITIAL_SOUND. Anything else is
        // treated as a syllable.
        for (int index = 0; index < INITIAL_SOUND.length; index++) {
            String cur = new String(chars+"");
            String ori = new String( INITIAL_SOUND[index]+"");
            if(cur.equals(ori)) return index;
        }

        // For example, '나' (0xB098 = 45208): 45208 - 44032 = 1176, and 1176 / 588 = 2, which is
        // INITIAL_SOUND[2], 'ㄴ'. This is only meaningful for characters that pass isHangul.
        return ((chars - HANGUL_BEGIN_UNICODE) / CHOSUNG);
    }

    /**
     * 문자열이 초성인지 확인하는 함수
     *
     * @param searchar
     * @return boolean
     */
    private static boolean isInitialSound(char searchar) {
        boolean result = false;

        for(char tchar : INITIAL_SOUND) {
            if(tchar == searchar) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 문자가 한글인지 확인
     *
     * @param c
     * @return boolean
     */
    private static boolean isHangul(char c) {

        // Covers precomposed syllables plus the 19 standalone initial consonants, but no other
        // jamo.
        return (HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE) || isInitialSound(c);
    }

    /**
     * 문자가 영어인지 확인
     *
     * @param c
     * @return boolean
     */
    private boolean isAlpabet(char c) {
        // ASCII letters only. Accented Latin letters fall into ETC.
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
    }

    /**
     * Buddy구조체를 입력받아 어떤 언어인지 찾는다
     *
     * @param arg
     * @return LANGUAGE 1.hangul 2.english 3. else
     */
    private LANGUAGE getLanguage(final BuddyData arg) {
        // 어느국가에서 왔는지 알아내기

        return (arg.getName().equals("")) ? LANGUAGE.ETC
                : isHangul(arg.getName().charAt(0)) ? LANGUAGE.HANGUL
                : isAlpabet(arg.getName().charAt(0)) ? LANGUAGE.ENGLISH : LANGUAGE.ETC;
    }

    /**
     * Order is Hangul < English < ETC. Each branch decides by the language of arg0, then checks
     * arg1.
     */
    final Comparator<BuddyData> comparator = new Comparator<BuddyData>() {

        @Override
        public int compare(final BuddyData arg0, final BuddyData arg1) {

            LANGUAGE langArg0 = getLanguage(arg0);

            return (langArg0 == LANGUAGE.ENGLISH) ? comparateEnglish(arg0, arg1) : (langArg0 == LANGUAGE.ETC) ? comparateEtc(arg0, arg1) : comparateHangul(arg0, arg1);
        }
    };

    /**
     * 한글 데이터는 영어, 기타보다 항상 앞에 온다
     *
     * @param arg0
     * @param arg1
     */
    private int comparateHangul(final BuddyData arg0, final BuddyData arg1) {
        // 한글 이 앞에 있을 경우

        LANGUAGE langArg1 = getLanguage(arg1);

        // Any Hangul name sorts before any non-Hangul name.
        return (langArg1 == LANGUAGE.ENGLISH) ? -1 : (langArg1 == LANGUAGE.ETC) ? -1 : compareHangul(arg0.getName(), arg1.getName());
    }

    /**
     * 영어 데이터는 한글 다음, 기타 앞에 온다
     *
     * @param arg0
     * @param arg1
     */
    private int comparateEnglish(final BuddyData arg0, final BuddyData arg1) {
        // 영어가 한글보다는 무조건 뒤에 있을때
        LANGUAGE langArg1 = getLanguage(arg1);

        // Latin names compare ignoring case, so "amy" and "Amy" fall in the same 'A' group.
        return langArg1 == LANGUAGE.ETC ? -1 : langArg1 == LANGUAGE.HANGUL ? 1 : arg0.getName().compareToIgnoreCase(arg1.getName());
    }

    /**
     * 기타 언어 데이터는 영어, 한글보다 항상 뒤에 온다
     *
     * @param arg0
     * @param arg1
     */
    private int comparateEtc(final BuddyData arg0, final BuddyData arg1) {
        LANGUAGE langArg1 = getLanguage(arg1);

        // Other names compare by raw char values.
        return (langArg1 == LANGUAGE.ENGLISH) ? 1 : (langArg1 == LANGUAGE.HANGUL) ? 1 : arg0.getName().compareTo(arg1.getName());
    }

    /**
     * 문자에서 초성을 변환
     *
     * @param c
     * @return char
     */
    private static char getInitialSound(final char c) {

        // c must be a syllable in 0xAC00–0xD7A3. Other characters give an index outside 0..18, and
        // the array access throws.
        int hanBegin = (c - HANGUL_BEGIN_UNICODE);
        int index = hanBegin / CHOSUNG;
        return INITIAL_SOUND[index];
    }


    /**
     * 한글 문자열 비교. 초성과 완성형 글자가 섞여 있으면 초성이 앞으로 온다
     *
     * @param arg0
     * @param arg1
     */

    private int compareHangul(final String arg0, final String arg1) {
        // Comparator에만 사용했다.
        int lenTo = arg0.length();
        int index;

        if (arg1.length() < lenTo)
            lenTo = arg1.length();

        for (index = 0; index < lenTo; index++) {

            // Plain syllables compare by code point, which also orders them by initial consonant.
            if (!isInitialSound(arg0.charAt(index)) && !isInitialSound(arg1.charAt(index))) // 둘 다 초성이 아닐 때 (일반 글씨)
            {
                int result = arg0.charAt(index) - arg1.charAt(index);
                if (result != 0)
                    return result;
            } else if (isInitialSound(arg0.charAt(index)) && isInitialSound(arg1.charAt(index))) // 둘 다 초성일 때는
                // 그냥
                // 초성의
                // 값을
                // 비교한다.
                // ex)ㄱㄴ||ㄱㅁ
            {
                int result = arg0.charAt(index) - arg1.charAt(index);
                if (result != 0)
                    return result;
            } else // 초성과 초성이 아닌 글씨가 섞여있을 경우
                // ex)ㄱ||가 , ㄱ||나
            {

                if (isInitialSound(arg0.charAt(index))) // arg0의 글자가
                    // 초성일 때
                {
                    char arg1Chosung = isHangul(arg1.charAt(index)) ? getInitialSound(arg1.charAt(index)) : arg1.charAt(index);
                    int result = arg0.charAt(index) - arg1Chosung;
                    // A bare initial sorts before syllables that start with it: "ㄱ" vs "가" gives
                    // -1.
                    return (result == 0) ? -1 : result; // 결과는 초성이
                    // 우선이되고,
                }
                else {
                    char arg0Chosung = isHangul(arg0.charAt(index)) ? getInitialSound(arg0.charAt(index)) : arg0.charAt(index);
                    int result = arg0Chosung - arg1.charAt(index);
                    return (result == 0) ? 1 : result; // 결과는 초성이 우선이된다.

                }
            }
        }

        // When the shared prefix is equal, the shorter name comes first.
        return arg0.length() > arg1.length() ? 1 : (arg0.length() == arg1.length()) ? 0 : -1;
    }

    /**
     * 리스트를 여는 함수
     * AddList의 생성자에서 정렬된 arraylist를 adapter에 헤더와 함께 추가한다
     */
    @SuppressLint("DefaultLocale")
    public void open() {
        for (final BuddyData buddy : buddyList) {
            // An empty name yields char 0, which lands in the "etc." group.
            char indexChar = buddy.getName().length() > 0 ? buddy.getName().toUpperCase(Locale.ROOT).charAt(0) : (char) 0x00;

            boolean isHangulBoolean = isHangul(indexChar);
            boolean isAlphabet = isAlpabet(indexChar);

            if (isHangulBoolean) { // 한글일경우
                // Index is within 0..18 here, because indexChar passed isHangul.
                final int number = getChosungNumber(indexChar);
                boolean chosungBoolean = CHOSUNG_LIST_BOOLEAN[number];

                if (!chosungBoolean) { // 해당 번호 초성 처리전이면
                    CHOSUNG_LIST_BOOLEAN[number] = true;
                    final char chosungChar = INITIAL_SOUND[number];
                    // Header rows use type 2 and carry the initial consonant as their name. The
                    // flags stay set on this instance, so a second open() adds no headers but adds
                    // every buddy again.
                    messageFriendsListAdapter.add(new BuddyData(2, chosungChar + ""));
                }
            } else if (!isHangulBoolean) // 영어이거나 나머지 나라언어처리
            {
                if (isAlphabet) {
                    // 0..25, because indexChar was upper-cased and passed isAlpabet.
                    int intChar = indexChar - 'A';
                    boolean alphabetBoolean = ALPHABET_LIST_BOOLEAN[intChar];
                    if (!alphabetBoolean) {
                        ALPHABET_LIST_BOOLEAN[intChar] = true;
                        final char chosungChar = ALPHABET_LIST[intChar];

                        messageFriendsListAdapter.add(new BuddyData(2, chosungChar + ""));
                    }
                } else if (!isAlphabet) {
                    if(!ETC_BOOLEAN) {
                        ETC_BOOLEAN = true;
                        messageFriendsListAdapter.add(new BuddyData(2, "etc."));
                    }
                }
            }
            messageFriendsListAdapter.add(buddy);
        }
    }
}
