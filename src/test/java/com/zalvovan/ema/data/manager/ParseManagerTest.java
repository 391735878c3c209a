/*
 * Feeds ParseManager JSON bodies built in the test and checks the resulting Game and Message
 * lists. game() builds one game whose gamePackage is a JSON object encoded inside a string, with
 * an appStore array of an Apple entry and a Google entry. The tests cover the game sort, a game
 * sent as a single object instead of an array, room members flattened into comma lists, and the
 * unread total.
 */
package com.zalvovan.ema.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.Message;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game catalogue (server.md H1) and chat room list (H3) as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class ParseManagerTest {

    /**
     * The escaping makes gamePackage the string {"googlePackage":"com.example.<code>"}, which the
     * parser must decode a second time to fill getGooglePackage.
     */
    private static String game(int seq, String code, String kakao, int dispSort, String launchDate) {
        return "{\"gameSeq\":" + seq + ",\"gameCd\":\"" + code + "\",\"gameName\":\"Game " + seq + "\",\"kakaoGameFlag\":\"" + kakao
                + "\",\"dispSort\":" + dispSort + ",\"launchDate\":\"" + launchDate + "\","
                + "\"gamePackage\":\"{\\\"googlePackage\\\":\\\"com.example." + code + "\\\"}\","
                + "\"appStore\":[{\"appStoreType\":\"appleAppStore\",\"appStoreUrl\":\"https://apple/" + code + "\"},"
                + "{\"appStoreType\":\"googlePlayMobile\",\"appStoreUrl\":\"market://details?id=com.example." + code + "\"}]}";
    }

    @Test
    public void parsesAndSortsGameList() {
        String body = "{\"list\":[{\"game\":[" + game(1, "k1", "Y", 1, "2016-01-01 00:00:00") + ","
                + game(2, "g2", "N", 2, "2016-01-01 00:00:00") + "," + game(3, "g3", "N", 1, "2015-05-01 00:00:00") + ","
                + game(4, "g4", "N", 1, "2016-02-01 00:00:00") + "]}]}";

        List<Game> games = ParseManager.parseGames(body);

        // dispSort ascending, newer launch first, then kakao games ("Y") last.
        assertEquals(4, games.size());
        // Traced: g3 and g4 share dispSort 1 and g4 launched later, so g4 leads and g3 follows.
        // g2, with dispSort 2, comes next. k1 has dispSort 1 but goes last because its kakao flag
        // is "Y".
        assertEquals("g4", games.get(0).getGameCode());
        assertEquals("g3", games.get(1).getGameCode());
        assertEquals("g2", games.get(2).getGameCode());
        assertEquals("k1", games.get(3).getGameCode());
        assertEquals("com.example.g4", games.get(0).getGooglePackage());
        // Taken from the appStore entry of type googlePlayMobile, not from the Apple one.
        assertEquals("market://details?id=com.example.g4", games.get(0).getGoogleInstallUrl());
        assertEquals(2, games.get(0).getItemKind());
    }

    @Test
    public void parsesSingleGameSentAsObject() {
        // Here "game" holds one object rather than an array, and launchDate is empty.
        List<Game> games = ParseManager.parseGames("{\"list\":[{\"game\":" + game(5, "g5", "N", 1, "") + "}]}");

        assertEquals(1, games.size());
        assertEquals("Game 5", games.get(0).getGameName());
    }

    @Test
    public void parsesAndSortsGroupList() {
        // Group 102 carries only a few fields, so parsing must cope with missing ones.
        String body = "{\"groups\":["
                + "{\"groupSeq\":101,\"senderCn\":\"CN2\",\"content\":\"hello\",\"creationDate\":\"2016-03-01T12:00:00.000Z\","
                + "\"noReadCount\":2,\"groupPushFlag\":\"Y\",\"joinCount\":2,\"groupName\":\"Bob\",\"fixedGroupFlag\":\"N\",\"talkSeq\":57,"
                + "\"buddyProfileImage\":\"http://H/p/cn2.png\",\"updatedGroupNameFlag\":false,"
                + "\"users\":[{\"cn\":\"CN1\",\"nickname\":\"Me\",\"thumbnailImage\":\"\"},{\"cn\":\"CN2\",\"nickname\":\"Bob\",\"thumbnailImage\":\"http://H/t/cn2.png\"}]},"
                + "{\"groupSeq\":102,\"content\":\"newer\",\"creationDate\":\"2016-03-02T08:00:00.000Z\",\"noReadCount\":3}]}";

        // sortMessages puts the newer creation date first: 102, dated 03-02, before 101, dated
        // 03-01.
        List<Message> messages = ParseManager.sortMessages(ParseManager.parseMessages(body));

        assertEquals(2, messages.size());
        assertEquals(102, messages.get(0).getGroupSeq());
        Message bob = messages.get(1);
        assertEquals("hello", bob.getContent());
        assertEquals(57, bob.getTalkSeq());
        assertFalse(bob.getIsUpdatedGroupNameFlag());
        // Members as aligned comma lists, "NULL" for an empty field.
        assertEquals("CN1,CN2,", bob.getJoinCnJSonArrayToString());
        assertEquals("Me,Bob,", bob.getJoinNicknamesJsonArrayToString());
        assertEquals("NULL,http://H/t/cn2.png,", bob.getJoinThumbnailsJsonArrayToString());
        // The unread counts 2 and 3 sum to 5.
        assertEquals(5, ParseManager.sumOfNoReadCount(messages));
    }
}
