/*
 * Exercises DBHelper on the Robolectric application's database. Buddies are kept by cn, fixed
 * groups by groupSeq, and messages as one row per groupSeq. setUp makes a new helper for each
 * test. The buddy and message helpers fill the fields the asserts read, so each test only sets
 * what it varies.
 */
package com.zalvovan.ema.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvovan.ema.data.db.model.GroupObj;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Message;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store the buddy, message and fixed-group lists are loaded from at start. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private DBHelper db;

    @Before
    public void setUp() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * isFriend and isBlock may be null; the update case in the first test relies on that.
     */
    private static Buddy buddy(String cn, String nickName, String isFriend, String isBlock) {
        Buddy buddy = new Buddy();
        buddy.setCn(cn);
        buddy.setNickName(nickName);
        buddy.setIsFriend(isFriend);
        buddy.setIsBlock(isBlock);
        buddy.setIsDeletion("N");
        return buddy;
    }

    @Test
    public void buddiesAreKeptByCnAndListedByFlags() {
        Buddy bob = buddy("CN2", "Bob", "Y", "N");
        bob.setIntroduce("hi");
        db.addBuddy(bob);
        // Eve is a friend but also blocked.
        db.addBuddy(buddy("CN3", "Eve", "Y", "Y"));
        // The same cn again updates the row; fields left null keep the stored values.
        db.addBuddy(buddy("CN2", "Bobby", null, null));

        List<Buddy> friends = db.getBuddyList();
        // Eve, with isBlock "Y", is left out here and is returned instead by getBlockBuddyList.
        assertEquals(1, friends.size());
        assertEquals("Bobby", friends.get(0).getNickName());
        // "hi" comes from the first add; the update passed no introduction.
        assertEquals("hi", friends.get(0).getIntroduce());
        assertEquals(4, friends.get(0).getItemKind());
        assertEquals("CN3", db.getBlockBuddyList().get(0).getCn());
        assertTrue(db.isBuddy("CN2"));
        // An unknown cn yields a Buddy with a null cn rather than null.
        assertNull(db.getBuddy("NOBODY").getCn());
    }

    @Test
    public void fixedGroupsAreKeptByGroupSeq() {
        GroupObj group = new GroupObj();
        group.setGroupSeq(7);
        group.setName("team");
        group.setJoinCount(3);
        // Adding the same groupSeq 7 twice leaves one row, holding the second name and the
        // unchanged join count.
        db.addGroup(group);
        group.setName("team A");
        db.addGroup(group);

        List<GroupObj> groups = db.getFixedGroups();
        assertEquals(1, groups.size());
        assertEquals(7, groups.get(0).getGroupSeq());
        assertEquals("team A", groups.get(0).getName());
        assertEquals(3, groups.get(0).getJoinCount());
    }

    @Test
    public void messagesKeepOneRowPerGroup() {
        Message first = message(101, 57, "hello");
        first.setBuddyProfileImage("http://h/p.png");
        db.addMessage(first);
        Message next = message(101, 58, "bye");
        next.setIsUpdatedGroupNameFlag(true);
        // The second message for group 101 replaces the first, so three adds leave two rows: 101
        // and 102.
        db.addMessage(next);
        db.addMessage(message(102, 3, "other"));

        assertEquals(2, db.getMessages().size());
        Message stored = db.getMessage(101);
        // The later talkSeq 58 and its content are stored over 57 and "hello".
        assertEquals(58, stored.getTalkSeq());
        assertEquals("bye", stored.getContent());
        // A null image on update keeps the stored one.
        assertEquals("http://h/p.png", stored.getBuddyProfileImage());
        assertTrue(stored.getIsUpdatedGroupNameFlag());
        assertEquals("CN1,CN2,", stored.getJoinCnJSonArrayToString());

        // Deletes by groupSeq, so only the 102 row remains.
        db.deleteMessage(101);
        assertEquals(1, db.getMessageCount());
    }

    private static Message message(long groupSeq, long talkSeq, String content) {
        Message message = new Message();
        message.setGroupSeq(groupSeq);
        message.setTalkSeq(talkSeq);
        message.setContent(content);
        message.setSenderCn("CN2");
        message.setCreationDate("2016-03-01T12:00:00.000Z");
        message.setGroupName("Bob");
        message.setGroupPushFlag("Y");
        message.setFixedGroupFlag("N");
        message.setJoinCount(2);
        message.setJoinCnJSonArrayToString("CN1,CN2,");
        return message;
    }
}
