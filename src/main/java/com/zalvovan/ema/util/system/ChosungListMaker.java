/*
 * Sorts a buddy list in place by nickname and builds a copy with header entries. The constructor
 * sorts the caller's list so names starting with Hangul come first, then Latin letters, then the
 * rest. getChosungBuddyList walks that order and inserts a header buddy of item kind 2 before the
 * first name of each INITIAL_SOUND group, each letter and one "ETC" group. The flags for emitted
 * headers live in the instance and are never reset, so a second call adds no headers for groups
 * already seen.
 */
package com.zalvovan.ema.util.system;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zalvovan.ema.data.model.Buddy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChosungListMaker
{
    /**
     * Sort groups, ranked by the comparator as HANGUL, then ENGLISH, then ETC.
     */
    private enum LANGUAGE {HANGUL, ENGLISH, ETC}

    final static char[] ALPHABET_LIST =
            {
                    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
                    'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
            };

    private boolean[] ALPHABET_LIST_BOOLEAN;

    /**
     * Position i here is both the header text and the value getChosungNumber returns for that
     * group.
     */
    final static char[] INITIAL_SOUND =
            {
                    0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141,
                    0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e
            };

    private final static char HANGUL_BEGIN_UNICODE = 0xac00; // "가"
    private final static char HANGUL_LAST_UNICODE = 0xd7a3; // "힣"

    /**
     * Dividing a syllable's offset from HANGUL_BEGIN_UNICODE by this gives its index into
     * INITIAL_SOUND.
     */
    private final static int CHOSUNG = 588;

    private boolean ETC_BOOLEAN = false;

    private List<Buddy> buddyList = null;
    private boolean[] CHOSUNG_LIST_BOOLEAN;

    /**
     * The group comes from object1; each comparate method then places object2 against that group,
     * and only equal groups reach a within-group comparison.
     */
    final Comparator<Buddy> comparator = new Comparator<Buddy>() {
        public int compare(Buddy object1, Buddy object2) {
            LANGUAGE lang = getLanguage(object1);

            if(lang == LANGUAGE.ENGLISH) {
                return comparateEnglish(object1, object2);
            } else if(lang == LANGUAGE.ETC) {
                return comparateEtc(object1, object2);
            } else {
                return comparateHangul(object1, object2);
            }
        }
    };

    public ChosungListMaker(List<Buddy> source) {
        buddyList = source;

        CHOSUNG_LIST_BOOLEAN = new boolean[INITIAL_SOUND.length];
        Arrays.fill(CHOSUNG_LIST_BOOLEAN, false);

        ALPHABET_LIST_BOOLEAN = new boolean[ALPHABET_LIST.length];
        Arrays.fill(ALPHABET_LIST_BOOLEAN, false);

        Collections.sort(source, comparator);
    }

    /**
     * A character listed in INITIAL_SOUND maps to its own position; a syllable maps
     * arithmetically, e.g. 0xAC00 gives 0, and a syllable 1176 code points above it gives 1176 /
     * 588 = 2.
     */
    static int getChosungNumber(char c) {
        for(int i=0; i < INITIAL_SOUND.length; i++) {
            if((c+"").equals(INITIAL_SOUND[i]+"")) {
                return i;
            }
        }

        return (c - 0xAC00) / CHOSUNG;
    }

    static boolean isInitialSound(char searchar) {
    	for (char c : INITIAL_SOUND) {
    		if(c == searchar) {
    			return true;
    		}
    	}

    	return false;
    }

    /**
     * Covers syllables 0xAC00 to 0xD7A3 plus the characters in INITIAL_SOUND.
     */
    static boolean isHangul(char c) {
    	if(HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE) {
    		return true;
    	}

    	return isInitialSound(c);
    }

    static boolean isAlpabet(char c) {
        if(('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')) {
            return true;
        }

        return false;
    }

    /**
     * Null buddies, and names that are null, empty or start with neither Hangul nor an ASCII
     * letter, fall into ETC.
     */
    private LANGUAGE getLanguage(Buddy object) {
        if(object == null) {
            return LANGUAGE.ETC;
        } else if(!TextUtils.isEmpty(object.getNickName()) && object.getNickName().equals("")) {
            return LANGUAGE.ETC;
        } else if(!TextUtils.isEmpty(object.getNickName()) && isHangul(object.getNickName().charAt(0))) {
            return LANGUAGE.HANGUL;
        } else if(!TextUtils.isEmpty(object.getNickName()) && isAlpabet(object.getNickName().charAt(0))) {
            return LANGUAGE.ENGLISH;
        }

        return LANGUAGE.ETC;
    }

    private int comparateHangul(Buddy object1, Buddy object2) {
        LANGUAGE lang = getLanguage(object2);

        if(lang == LANGUAGE.ENGLISH || lang == LANGUAGE.ETC) {
            return -1;
        } else {
            return compareHangul(object1.getNickName(), object2.getNickName());
        }
    }

    private int comparateEnglish(Buddy object1, Buddy object2) {
        LANGUAGE lang = getLanguage(object2);

        if(lang == LANGUAGE.ETC) {
            return -1;
        } else if(lang == LANGUAGE.HANGUL) {
            return 1;
        } else {
            // Latin names compare ignoring case, while ETC names below use case-sensitive
            // compareTo.
            return object1.getNickName().compareToIgnoreCase(object2.getNickName());
        }
    }

    private int comparateEtc(Buddy object1, Buddy object2) {
        LANGUAGE lang = getLanguage(object2);

        if(lang == LANGUAGE.ENGLISH || lang == LANGUAGE.HANGUL) {
            return 1;
        } else {
            return object1.getNickName().compareTo(object2.getNickName());
        }
    }

    /**
     * Characters below 0xAC00 give the first entry; those whose index reaches the table length
     * come back as themselves.
     */
    static char getInitialSound(char c) {
    	int hanBegin = (c - HANGUL_BEGIN_UNICODE);
    	int index = hanBegin / CHOSUNG;

    	if(index < 0) {
    		return INITIAL_SOUND[0];
    	}

    	if(index >= INITIAL_SOUND.length) {
    		return c;
    	}

    	return INITIAL_SOUND[index];
    }

	/**
	 * Compares character by character up to the shorter length. When one side holds an
	 * INITIAL_SOUND character and the other a syllable, the syllable is reduced to its initial,
	 * and a tie puts the bare initial first, e.g. 0x3131 against 0xAC00 gives 0x3131 - 0x3131 = 0,
	 * returned as -1. If the compared prefix matches, the shorter string sorts first.
	 */
	static int compareHangul(String s1, String s2) {
		int compareLength = s1.length();

		if(s2.length() < compareLength) {
		    compareLength = s2.length();
		}

		int result;

		for(int i=0; i < compareLength; i++) {
		    if(!isInitialSound(s1.charAt(i)) && !isInitialSound(s2.charAt(i))) {
		        result = s1.charAt(i) - s2.charAt(i);
		        if(result != 0) {
		            return result;
		        }
		    } else if(isInitialSound(s1.charAt(i)) && isInitialSound(s2.charAt(i))) {
		        result = s1.charAt(i) - s2.charAt(i);
		        if(result != 0) {
		            return result;
		        }
		    } else {
		        if(isInitialSound(s1.charAt(i))) {
		            char sChosung = ChosungListMaker.getInitialSound(s2.charAt(i));
		            result = s1.charAt(i) - sChosung;

		            if(result == 0) {
		                result = -1;
		            }

		            return result;
		        } else if(isInitialSound(s2.charAt(i))) {
		            char sChosung = ChosungListMaker.getInitialSound(s1.charAt(i));
		            result = sChosung - s2.charAt(i);

		            if(result == 0) {
		                result = 1;
		            }

		            return result;
		        }
		    }
		}

		if(s1.length() > s2.length()) {
		    result = 1;
		} else if(s1.length() == s2.length()) {
		    result = 0;
		} else {
		   result = -1;
		}

		return result;
	}

	@SuppressLint("DefaultLocale")
	public List<Buddy> getChosungBuddyList() {
	    // Built by walking buddyList in the order the constructor sorted it, so each header lands
	    // just before the first buddy of its group.
	    List<Buddy> Chosung_Buddy_List = new ArrayList<Buddy>();
	    String userName = "";

        //적용
        for (Buddy item : buddyList) {
            userName = item.getNickName();
            char c = 0;

            // An empty nickname leaves c as 0, which is neither Hangul nor a letter and so falls
            // under ETC; uppercasing lets 'b' and 'B' share header B.
            if(userName.length() > 0) {
                c = userName.toUpperCase(Locale.ROOT).charAt(0);
            }

            boolean isHangulBoolean = isHangul(c);
            boolean isAlphabet = isAlpabet(c);

            if(true == isHangulBoolean) {
                int listIndex = getChosungNumber(c);
                boolean chosungBoolean = CHOSUNG_LIST_BOOLEAN[listIndex];

                if (!chosungBoolean) {
                    CHOSUNG_LIST_BOOLEAN[listIndex] = true;

                    char chosung_Header = INITIAL_SOUND[listIndex];

                    Buddy Chosung_Header_Buddy = new Buddy();
                    Chosung_Header_Buddy.setNickName(String.valueOf(chosung_Header));
                    Chosung_Header_Buddy.setItemKind(2);

                    Chosung_Buddy_List.add(Chosung_Header_Buddy);
                }
            } else if(!isHangulBoolean) {
                if(true == isAlphabet) {
                    // After uppercasing 'A' is 0x41, so 'C' gives index 2.
                    int listIndex = c - 0x0041;
                    boolean alphabetBoolean = ALPHABET_LIST_BOOLEAN[listIndex];

                    if(!alphabetBoolean) {
                        ALPHABET_LIST_BOOLEAN[listIndex] = true;

                        char alphabet_Header = ALPHABET_LIST[listIndex];

                        Buddy Alphabet_Header_Buddy = new Buddy();
                        Alphabet_Header_Buddy.setNickName(String.valueOf(alphabet_Header));
                        Alphabet_Header_Buddy.setItemKind(2);

                        Chosung_Buddy_List.add(Alphabet_Header_Buddy);
                    }
                } else if(!isAlphabet && ETC_BOOLEAN == false) {
                    ETC_BOOLEAN = true;

                    Buddy Etc_Header_Buddy = new Buddy();
                    Etc_Header_Buddy.setNickName(String.valueOf("ETC"));
                    Etc_Header_Buddy.setItemKind(2);

                    Chosung_Buddy_List.add(Etc_Header_Buddy);
                }
    		}

            // Every buddy is kept; headers are only added in front of them.
            Chosung_Buddy_List.add(item);
        }

        return Chosung_Buddy_List;
		}
	}
