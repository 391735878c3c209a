/*
 * Covers name search and name ordering. SoundSearcher.matchString must accept a query in which a
 * bare Hangul initial consonant matches any syllable starting with it, as a contiguous run.
 * CompareLanguage must order names Hangul first, then Latin letters, then everything else, and
 * must map a name's first character to its index-list section.
 */
package com.zalvovan.ema.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/** Name search and ordering of the invite and new-group screens. */
public class ChosungSearchTest {

    private final SoundSearcher searcher = new SoundSearcher();

    @Test
    public void initialConsonantsMatchSyllables() {
        // "ㄱㅊ" matches the first two syllables by their initials, and "철ㅅ" mixes one full syllable
        // with one initial.
        assertTrue(searcher.matchString("김철수", "ㄱㅊ"));
        assertTrue(searcher.matchString("김철수", "철ㅅ"));
        assertTrue(searcher.matchString("Bob", "ob"));
        // A bare initial in the name matches the same initial in the query.
        assertTrue(searcher.matchString("ㄱ", "ㄱ"));
    }

    @Test
    public void searchTextMustOccurInOrder() {
        // The matched run must be contiguous: the initials of the first and third syllables skip
        // the middle one.
        assertFalse(searcher.matchString("김철수", "ㄱㅅ"));
        assertFalse(searcher.matchString("김철수", "ㄴ"));
        // A full syllable in the query must match exactly; "기" is not accepted for "김".
        assertFalse(searcher.matchString("기", "김"));
        // Matching is case-sensitive, so "bo" does not match "Bob".
        assertFalse(searcher.matchString("Bob", "bo"));
        // A query longer than the name never matches.
        assertFalse(searcher.matchString("김", "김철"));
    }

    @Test
    public void namesSortHangulThenLettersThenOthers() {
        List<String> names = new ArrayList<>(Arrays.asList("#tag", "Bob", "나래", "alice", "ㄱ", "가람", "12"));
        // The comparator the invite screen builds.
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // The branch depends only on the language of the first argument.
                CompareLanguage.LANGUAGE language = CompareLanguage.getLanguage(a);
                if (language == CompareLanguage.LANGUAGE.ENGLISH) return CompareLanguage.comparateEnglish(a, b);
                if (language == CompareLanguage.LANGUAGE.ETC) return CompareLanguage.comparateEtc(a, b);
                return CompareLanguage.comparateHangul(a, b);
            }
        });

        // A bare initial sorts before syllables, and Latin names ignore case here (alice before
        // Bob).
        assertEquals(Arrays.asList("ㄱ", "가람", "나래", "alice", "Bob", "#tag", "12"), names);
    }

    @Test
    public void aSymbolAfterASyllableSortsAfterTheBareInitial() {
        // The emoji is a surrogate pair; after the shared first syllable it must rank after "ㄴ".
        assertTrue(CompareLanguage.comparateHangul("가\uD83D\uDE00", "가ㄴ") > 0);
    }

    @Test
    public void sectionHeaderOfAName() {
        // getChosungNumber returns an index into CHOSUNG_LIST: a syllable maps to its initial, and
        // a bare initial maps to itself.
        assertEquals('ㄴ', CompareLanguage.CHOSUNG_LIST[CompareLanguage.getChosungNumber('나')]);
        assertEquals('ㅎ', CompareLanguage.CHOSUNG_LIST[CompareLanguage.getChosungNumber('ㅎ')]);
        // An empty name falls into the ETC group.
        assertEquals(CompareLanguage.LANGUAGE.ETC, CompareLanguage.getLanguage(""));
    }
}
