/*
 * Runs end-to-end chat tests against the rule's local server. The app's own socket works through
 * ChatActivity, while OtherMember opens a second connection as the buddy and sends or reads
 * protobuf frames directly. Setup signs in, clears stored chats and the join list, and reloads the
 * room list. Teardown closes the second socket, waits for queued AsyncTask work, destroys every
 * chat built through open or added to chats, and drops the app's socket. Helpers find rows by text
 * in EmaDataManager's chat list, bind rows as the adapter would, and look up fixed groups by name.
 */
package com.zalvovan.ema.chat;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.duke.network.protocol.TalkProtocol;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.buddy.InfoActivity;
import com.zalvovan.ema.buddy.newgroup.AddNewChatGroupActivity;
import com.zalvovan.ema.buddy.newgroup.NewGroupActivity_0_GroupName;
import com.zalvovan.ema.buddy.newgroup.NewGroupActivity_1_AddFriends;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.network.websocket.WebSocketManager;
import com.zalvovan.ema.request.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.data.talk.FixedGroup;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.platform.manager.Manager;

import org.java_websocket.drafts.Draft_17;
import org.joda.time.DateTimeZone;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** Chatting (jobs 20-23, 25-28, 31, 44) through ChatActivity and the app's chat socket, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The second member's socket, present only if a test signed one in; teardown closes it.
     */
    private OtherMember other;
    /**
     * Every chat controller a test built, kept so teardown can run each one through pause, stop
     * and destroy.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

    /** Another member's own chat connection, signed in on the stand-in server as that user. */
    static final class OtherMember extends org.java_websocket.client.WebSocketClient {
        /**
         * Frames are added on the socket's thread and taken on the test thread, each poll waiting
         * up to ten seconds.
         */
        final BlockingQueue<TalkProtocol.CommunityResponse> received = new LinkedBlockingQueue<>();

        OtherMember(String cookie) throws Exception {
            // Connects to the session's websocket URL with the sign-in cookie as a header; a
            // connect timeout of 0 means no limit at the socket level.
            super(new URI(Session.getConstants("ema", "websocket_url")), new Draft_17(), Collections.singletonMap("Cookie", cookie), 0);
        }

        /**
         * Signs in over the platform API as the given account, then connects with the cookie from
         * the reply; the member is returned only if connectBlocking succeeds.
         */
        static OtherMember signIn(String account) throws Exception {
            JSONObject reply = Manager.request(Session.getConstants("netmarbles", "platform_url"), "signIn",
                    new JSONObject().put("account", account));
            OtherMember member = new OtherMember(reply.getString("cookie"));
            assertTrue(member.connectBlocking());
            return member;
        }

        /** The next talk pushed to this member, its content decrypted. */
        TalkProtocol.Talk nextTalk() throws Exception {
            // Frames of other kinds are polled and dropped while searching, so they are lost to
            // later calls, and each poll can wait ten seconds.
            for (TalkProtocol.CommunityResponse r; (r = received.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (r.getMessageId() == TalkProtocol.MessageId.SEND_TALK_RES) {
                    TalkProtocol.Talk talk = TalkProtocol.Talk.parseFrom(r.getPayload());
                    // Content travels encrypted with the manager's cipher option; the returned
                    // copy holds the plaintext, with every other field kept.
                    return talk.toBuilder().setContent(SimpleCrypto.decrypt(talk.getContent(), Manager.getInstance().cipherOption)).build();
                }
            }
            throw new AssertionError("no talk came");
        }

        /** The next frame of this kind pushed to this member. */
        TalkProtocol.CommunityResponse next(TalkProtocol.MessageId kind) throws Exception {
            // Like nextTalk, this drops every frame of another kind that it polls on the way.
            for (TalkProtocol.CommunityResponse r; (r = received.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (r.getMessageId() == kind) {
                    return r;
                }
            }
            throw new AssertionError("no " + kind + " came");
        }

        /**
         * Reports this member as having read the group up to talkNo, which is what brings the
         * sender's unread count down.
         */
        void read(long groupSeq, long talkNo) {
            send(TalkProtocol.CommunityRequest.newBuilder().setMessageId(TalkProtocol.MessageId.READ_TALK_REQ)
                    .setCipherType(TalkProtocol.CipherType.ENCRYPTION).setVersion("1.0")
                    .setPayload(TalkProtocol.ReadTalkRequest.newBuilder().setGroupSeq(groupSeq).setLastReadTalkNo(talkNo).build().toByteString())
                    .build().toByteArray());
        }

        void say(long groupSeq, String text) throws Exception {
            // Plain text goes out as NORMAL_TALK.
            say(groupSeq, text, TalkProtocol.ContentType.NORMAL_TALK);
        }

        void say(long groupSeq, String text, TalkProtocol.ContentType type) throws Exception {
            // Only the content is encrypted; the group sequence and content type stay readable in
            // the Talk.
            TalkProtocol.Talk talk = TalkProtocol.Talk.newBuilder().setGroupSeq(groupSeq)
                    .setContent(SimpleCrypto.encrypt(text, Manager.getInstance().cipherOption))
                    .setContentType(type).build();
            send(TalkProtocol.CommunityRequest.newBuilder().setMessageId(TalkProtocol.MessageId.SEND_TALK_REQ)
                    .setCipherType(TalkProtocol.CipherType.ENCRYPTION).setVersion("1.0").setPayload(talk.toByteString())
                    .build().toByteArray());
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            try {
                // A frame that fails to parse throws on the socket's thread instead of being
                // queued.
                received.add(TalkProtocol.CommunityResponse.parseFrom(bytes.array()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The remaining callbacks are empty: the tests read only binary frames.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    @Before
    public void signIn() throws Exception {
        Screens.signIn(app);
        // Clearing chats and the join list keeps rooms and members from earlier tests out of this
        // one.
        DBHelper.getInstance(app).deleteAllChatData();
        EmaDataManager.getInstance().setJoinBuddyList(new HashMap<>());
        // As at the app's start (NetworkService), the Messages list is loaded before any chat opens.
        EmaDataManager.getInstance().setMessageList(null);
        // Because the list was set to null just before, the wait below can detect when getGroups
        // has stored a fresh one.
        Request.getGroups(app);
        waitFor("the room list", () -> EmaDataManager.getInstance().getMessageList() != null);
    }

    @After
    public void closeAll() throws InterruptedException {
        if (other != null) {
            other.close();
        }
        // Picture bubbles load on AsyncTask's one serial thread, which outlives the test: let those loads end.
        AtomicBoolean drained = new AtomicBoolean();
        // The serial executor runs tasks one at a time in order, so this task runs only after
        // every load queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        waitFor("the bubbles' picture loads", drained::get);
        // A chat left open would go on hearing the next tests' talks (NotificationCenter outlives a test).
        for (ActivityController<ChatActivity> chat : chats) {
            chat.pause().stop().destroy();
        }
        // The app's socket is dropped last, after every chat has been destroyed.
        WebSocketManager.getInstance().disconnectWebSocket();
    }

    /**
     * setup takes the activity through create, start, resume and visible; the controller is kept
     * so teardown can end it.
     */
    private ChatActivity open(Intent intent) {
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chats.add(chat);
        return chat.get();
    }

    /** Job 20: "Send message" on a buddy's profile opens the 1:1 room with that buddy. */
    private ChatActivity chatWith(String cn) throws Exception {
        // The buddy must already be stored, since every field of the profile intent is copied from
        // it.
        Buddy b = DBHelper.getInstance(app).getBuddy(cn);
        InfoActivity profile = Robolectric.buildActivity(InfoActivity.class, IntentManager.makeBuddyInfoIntent(app, b.getNickName(),
                false, b.getProfileImageUrl(), b.getThumbnailImageUrl(), b.getCn(), b.getIsFriend(), b.getIsBlock(), b.getIntroduce()))
                .setup().get();
        profile.findViewById(R.id.nm_friends_info_sendmessage).performClick();
        // A one-slot array lets the lambda keep the intent it polled.
        Intent[] chat = new Intent[1];
        // The started intent is read from the application's shadow, and the test polls until one
        // appears.
        waitFor("the chat to open", () -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        // Robolectric only records the start, so the test builds the ChatActivity from that intent
        // itself.
        ChatActivity activity = open(chat[0]);
        // Returns only once the app's socket is up, so any talk sent next reaches it.
        waitFor("the chat socket", () -> WebSocketManager.getInstance().isWebSocketAvailable());
        return activity;
    }

    /** How many bubbles show the text. */
    private static int times(String text) {
        // Counts exact description matches, so a talk that shows twice yields 2.
        int n = 0;
        for (Chat c : EmaDataManager.getInstance().getChatList()) {
            n += text.equals(c.getDescription()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the first match in chat-list order, or null if there is none.
     */
    private static Chat shown(String text) {
        for (Chat c : EmaDataManager.getInstance().getChatList()) {
            if (text.equals(c.getDescription())) {
                return c;
            }
        }
        return null;
    }

    /** The bubble the chat list shows at a position (0 = newest), bound as the list binds it. */
    private static android.view.View bubble(ChatActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.nm_chat_recycler_view);
        // Creates and binds a fresh holder of the row's view type, so it works whether or not the
        // list has laid that row out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Fills the input and presses send, as a user would.
     */
    private static void type(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.nm_messages_chat_edittext)).setText(text);
        activity.findViewById(R.id.nm_messages_chat_send).performClick();
    }

    @Test
    public void job20_21_textSentFromABuddysProfileChatShowsAsSentAndReachesTheBuddy() throws Exception {
        ChatActivity activity = chatWith("CN1002");
        // The room's group sequence comes from the intent, and 0 means it was missing.
        long groupSeq = activity.getIntent().getLongExtra(IntentManager.CHAT_GROUP_SEQ, 0);
        assertTrue(groupSeq > 0);
        // The buddy connects after the room exists, so its queue holds only talks sent from here
        // on.
        other = OtherMember.signIn("jiwoo.lee@example.com");

        type(activity, "Lunch at noon?");

        // Waits until the row exists and is no longer marked as sending.
        waitFor("the talk to show as sent", () -> shown("Lunch at noon?") != null && !shown("Lunch at noon?").getIsSending());
        // The first talk in a fresh room gets talk sequence 1.
        assertEquals(1, shown("Lunch at noon?").getTalkSeq());
        TalkProtocol.Talk received = other.nextTalk();
        assertEquals("Lunch at noon?", received.getContent());
        assertEquals("CN1001", received.getCn());
        // The delivered talk carries the sender's code CN1001 and this room's sequence.
        assertEquals(groupSeq, received.getGroupSeq());
        // Sent, and not yet read by the buddy: no progress, an unread mark of 1; gone once the buddy reads it.
        waitFor("the unread mark", () -> shown("Lunch at noon?").getNoReadCount() == 1);
        // Position 0 is the newest row, the one just sent.
        android.view.View sent = bubble(activity, 0);
        assertEquals(android.view.View.GONE, sent.findViewById(R.id.nm_messages_chat_bubble_layout_progressbar).getVisibility());
        assertEquals("1", ((TextView) sent.findViewById(R.id.nm_messages_chat_bubble_layout_count)).getText().toString());
        // Acting as the buddy, marks talk 1 as read.
        other.read(groupSeq, 1);
        waitFor("the buddy's read mark", () -> shown("Lunch at noon?").getNoReadCount() == 0);

        // A text over 2000 characters goes out in pieces, each row holding its own piece.
        String longText = "a".repeat(2000) + "b".repeat(2000) + "c".repeat(500);
        // For example, 4500 characters split at 2000 give the pieces 0 to 2000, 2000 to 4000 and
        // 4000 to 4500; each piece uses its own letter, so each text is unique.
        type(activity, longText);
        // Lets the main looper run tasks posted up to two seconds ahead before the pieces are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shown(longText.substring(0, 2000)));
        assertNotNull(shown(longText.substring(2000, 4000)));
        assertNotNull(shown(longText.substring(4000)));
    }

    @Test
    public void job21_aTalkFromTheOtherMemberAppearsInTheOpenChat() throws Exception {
        // The default zone is global to the JVM, so it is saved here and restored in finally.
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);  // a device whose zone prints no offset
        try {
            ChatActivity activity = chatWith("CN1002");
            long groupSeq = activity.getIntent().getLongExtra(IntentManager.CHAT_GROUP_SEQ, 0);
            other = OtherMember.signIn("jiwoo.lee@example.com");

            other.say(groupSeq, "Sure, see you");

            waitFor("the buddy's talk", () -> shown("Sure, see you") != null);
            assertEquals("CN1002", shown("Sure, see you").getCn());
            // The received talk is also stored in the database under the room.
            assertEquals("Sure, see you", DBHelper.getInstance(app).getChatData(groupSeq).get(0).getDescription());
            // The date row above the talk shows the talk's own day.
            Chat[] dateRow = new Chat[1];
            // The last element of the chat list is the oldest row, which must be the date header
            // of kind 0.
            waitFor("the date row", () -> (dateRow[0] = EmaDataManager.getInstance().getChatList()
                    .get(EmaDataManager.getInstance().getChatList().size() - 1)).getItemKind() == 0);
            // The first ten characters of the talk's date are parsed as an ISO date. The header
            // must begin with year/month/day without zero padding, then a space, so month 3 prints
            // as 3, not 03.
            LocalDate day = LocalDate.parse(shown("Sure, see you").getDate().substring(0, 10));
            assertTrue(dateRow[0].getDescription(), dateRow[0].getDescription()
                    .startsWith(day.getYear() + "/" + day.getMonthValue() + "/" + day.getDayOfMonth() + " "));

            // A talk missed while the connection was down shows once, when the next one arrives.
            WebSocketManager.getInstance().disconnectWebSocket();
            // The drop is noticed asynchronously, so the talk below is sent only once the app is
            // offline.
            waitFor("the drop", () -> !WebSocketManager.getInstance().isWebSocketAvailable());
            other.say(groupSeq, "Missed this one");
            // Reconnects directly through the manager, with no screen involved.
            WebSocketManager.getInstance().connectWebSocket(app);
            waitFor("the reconnection", () -> WebSocketManager.getInstance().isWebSocketAvailable());
            other.say(groupSeq, "And this one");
            waitFor("the missed talk", () -> shown("Missed this one") != null && shown("And this one") != null);
            // Each talk must appear exactly once: the missed one is neither lost nor shown twice.
            assertEquals(1, times("Missed this one"));
            assertEquals(1, times("And this one"));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    public void job21_aReadReportBeforeTheMembersArriveCountsTheRoomsJoinList() throws Exception {
        // Uses a fixed group that already exists on the server; fixedGroup returns 0 if no group
        // has that name.
        long groupSeq = fixedGroup("Release Team");
        other = OtherMember.signIn("jiwoo.lee@example.com");
        // The activity is built without setup so that setup can run inside the lock below.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                IntentManager.makeChatIntentFromBuddy(app, groupSeq, "Release Team", "Y"));
        chats.add(chat);
        // The member-profile reply is held back (its setGroupProfile is synchronized on the chat), so the chat
        // holds the room's join list, with no stored profile, when the read report comes.
        synchronized (chat.get()) {
            // setup runs on this thread while it holds the activity's monitor, so any method
            // synchronized on the chat and called from another thread waits until the block ends.
            chat.setup();
            waitFor("the chat socket", () -> WebSocketManager.getInstance().isWebSocketAvailable());
            // The talk arrives while the member profiles are still held back by the lock.
            other.say(groupSeq, "Agenda at ten");

            // Hana (CN1003) has not read the talk; its writer and the user have.
            waitFor("the unread mark", () -> shown("Agenda at ten") != null && shown("Agenda at ten").getNoReadCount() == 1);
        }
    }

    /** Taps the first cell of the page the pager shows (a GridView page of the emoticon panel). */
    private static void tapFirstCell(ViewPager pager) {
        // Measures and lays out the pager at 1080 by 600 so its pages get their positions before
        // the search.
        pager.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        GridView grid = null;
        for (int i = 0; i < pager.getChildCount() && grid == null; i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {  // the page shown
                grid = findGrid(pager.getChildAt(i));
            }
        }
        assertNotNull("no emoticon page", grid);
        // Builds the view for cell 0 and clicks it through the grid, which fires the grid's item
        // click listener.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    /**
     * Depth-first search that returns the first GridView found, checking the view itself first; it
     * returns null if there is none.
     */
    private static GridView findGrid(android.view.View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    @Test
    public void job22_anEmoticonAndAStickerTravelAsTheirTokens() throws Exception {
        ChatActivity activity = chatWith("CN1002");
        long groupSeq = activity.getIntent().getLongExtra(IntentManager.CHAT_GROUP_SEQ, 0);
        other = OtherMember.signIn("jiwoo.lee@example.com");

        EditText text = activity.findViewById(R.id.nm_messages_chat_edittext);
        text.setText("Good ");
        // Puts the cursor at the end so the emoticon token is inserted after the typed text.
        text.setSelection(text.length());
        activity.findViewById(R.id.nm_messages_chat_emoticon).performClick();
        tapFirstCell(activity.findViewById(R.id.emoticon_view_pager));
        // Switches the panel to the default sticker set, whose pager is the frame's first child.
        activity.findViewById(R.id.nm_sticker_default).performClick();
        android.widget.FrameLayout stickers = activity.findViewById(R.id.nm_emoticon_sticker_framelayout);
        tapFirstCell((ViewPager) stickers.getChildAt(0));
        // Runs posted UI work so the sticker preview becomes visible before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.nm_messages_chat_sticker_view).isShown());
        activity.findViewById(R.id.nm_messages_chat_send).performClick();

        TalkProtocol.Talk received = other.nextTalk();
        // The sticker token comes first, ahead of the typed text, and the emoticon token follows
        // the text where the cursor was.
        assertEquals("(sticker_4_0)Good (emoticon_0_0)", received.getContent());
        waitFor("the talk to show as sent", () -> shown("(sticker_4_0)Good (emoticon_0_0)") != null
                && !shown("(sticker_4_0)Good (emoticon_0_0)").getIsSending());
        // Sending clears the sticker preview.
        assertFalse(activity.findViewById(R.id.nm_messages_chat_sticker_view).isShown());
    }

    private static long fixedGroup(String name) throws Exception {
        CompletableFuture<Long> seq = new CompletableFuture<>();
        // Scans every fixed group; if names repeat the last match wins, and 0 means no group has
        // that name.
        Manager.getFixedGroupList((rc, list) -> {
            long found = 0;
            for (FixedGroup g : list.infos) {
                if (g.groupName.equals(name)) {
                    found = g.groupSeq;
                }
            }
            seq.complete(found);
        });
        return seq.get(10, TimeUnit.SECONDS);
    }

    /** Ticks the buddy's row in a buddy picker (NewGroupActivity_1_AddFriends, AddNewChatGroupActivity). */
    private static void pick(ListView list, String name) {
        // The BuddyData check skips header rows, and only the first row whose name matches is
        // clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BuddyData && name.equals(((BuddyData) item).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private Intent nextStarted(Class<?> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Each poll takes one started intent, and intents of another class are dropped until the
        // wanted class arrives.
        waitFor(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return started[0];
    }

    @Test
    public void job27_28_aNamedGroupIsCreatedAndAnInvitedBuddysNoticeShows() throws Exception {
        NewGroupActivity_0_GroupName naming = Robolectric.buildActivity(NewGroupActivity_0_GroupName.class).setup().get();
        ((EditText) naming.findViewById(R.id.nm_friends_newgroup_groupname_edittext)).setText("Weekend Trip");
        naming.findViewById(R.id.nm_freinds_newgroup_groupname_nextpress_button).performClick();
        NewGroupActivity_1_AddFriends picking = Robolectric.buildActivity(NewGroupActivity_1_AddFriends.class,
                nextStarted(NewGroupActivity_1_AddFriends.class)).setup().get();
        // Pressing invite with nobody ticked must first show the no-one error in a dialog.
        picking.findViewById(R.id.nm_friends_newgroup_addfriend_invite_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Screens.dialogTexts(picking).contains(app.getString(R.string.GROUP_MEMBER_ADDING_ERROR_NO_ONE)));
        pick(picking.findViewById(R.id.nm_friends_newgroup_addfriend_listview), "Jiwoo Lee");
        picking.findViewById(R.id.nm_friends_newgroup_addfriend_invite_button).performClick();

        // The chat opens on the new room, whose sequence must match the fixed group the server now
        // holds under that name.
        ChatActivity chat = open(nextStarted(ChatActivity.class));
        long groupSeq = fixedGroup("Weekend Trip");
        assertEquals(groupSeq, chat.getIntent().getLongExtra(IntentManager.CHAT_GROUP_SEQ, 0));
        waitFor("the chat socket", () -> WebSocketManager.getInstance().isWebSocketAvailable());
        other = OtherMember.signIn("jiwoo.lee@example.com");

        // Waits until the room's member list includes CN1002, so the invite screen can leave that
        // member out.
        waitFor("the members", () -> EmaDataManager.getInstance().getJoinBuddyList().containsKey("CN1002"));
        chat.findViewById(R.id.nm_messages_chat_info_multi_invite).performClick();
        AddNewChatGroupActivity inviting = Robolectric.buildActivity(AddNewChatGroupActivity.class,
                nextStarted(AddNewChatGroupActivity.class)).setup().get();
        ListView invitable = inviting.findViewById(R.id.nm_friends_newgroup_addfriend_listview);
        // No row on offer may be an existing member.
        for (int i = 0; i < invitable.getAdapter().getCount(); i++) {
            Object item = invitable.getAdapter().getItem(i);
            assertFalse("a member is offered", item instanceof BuddyData && "Jiwoo Lee".equals(((BuddyData) item).getName()));
        }
        pick(invitable, "Hana Park");
        inviting.findViewById(R.id.nm_friends_newgroup_addfriend_invite_button).performClick();

        // A row of kind -1 for CN1003 is the invite notice the open chat must show.
        waitFor("the invite notice", () -> {
            for (Chat c : EmaDataManager.getInstance().getChatList()) {
                if ("-1".equals(c.getKind()) && "CN1003".equals(c.getCn())) {
                    return true;
                }
            }
            return false;
        });
        // The other member also receives the invite frame, and its first entering user is CN1003.
        assertEquals("CN1003", TalkProtocol.InviteResponse.parseFrom(other.next(TalkProtocol.MessageId.INVITE_USER_RES).getPayload())
                .getEnterUser(0).getCn());
    }

    @Test
    public void job31_leavingAGroupRemovesTheRoomAndTellsTheOthers() throws Exception {
        long groupSeq = fixedGroup("Release Team");
        other = OtherMember.signIn("jiwoo.lee@example.com");
        // The room must be stored locally before the user leaves it.
        assertEquals(groupSeq, DBHelper.getInstance(app).getMessage(groupSeq).getGroupSeq());
        ChatActivity chat = open(IntentManager.makeChatIntentFromBuddy(app, groupSeq, "Release Team", "Y"));
        waitFor("the chat socket", () -> WebSocketManager.getInstance().isWebSocketAvailable());

        chat.findViewById(R.id.nm_messages_chat_info_multi_leave).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirms the leave dialog.
        Screens.confirm(chat);

        waitFor("the chat to close", chat::isFinishing);
        // After leaving, the server lists no group by that name and the local lookup returns
        // sequence 0.
        assertEquals(0, fixedGroup("Release Team"));
        assertEquals(0, DBHelper.getInstance(app).getMessage(groupSeq).getGroupSeq());
        // The remaining member is told who left and from which room.
        TalkProtocol.ExitResponse exit = TalkProtocol.ExitResponse.parseFrom(other.next(TalkProtocol.MessageId.EXIT_USER_RES).getPayload());
        assertEquals("CN1001", exit.getCn());
        assertEquals(groupSeq, exit.getGroupSeq());
    }

    @Test
    public void job44_aDroppedConnectionReconnectsWhenTheNetworkComesBack() throws Exception {
        ChatActivity activity = chatWith("CN1002");
        long groupSeq = activity.getIntent().getLongExtra(IntentManager.CHAT_GROUP_SEQ, 0);
        other = OtherMember.signIn("jiwoo.lee@example.com");
        // Closes the underlying socket directly, without the manager's disconnect call.
        WebSocketManager.getInstance().getWebSocket().close();
        waitFor("the drop", () -> !WebSocketManager.getInstance().isWebSocketAvailable());
        other.say(groupSeq, "While you were away");

        // Reports ChatActivity as the top task, so the connectivity broadcast finds a chat on
        // screen.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, ChatActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // The test expects this broadcast alone to bring the socket back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The chat on top is told to refresh: the talk missed meanwhile shows before any other arrives.
        waitFor("the missed talk", () -> shown("While you were away") != null);
        waitFor("the reconnection", () -> WebSocketManager.getInstance().isWebSocketAvailable());
        other.say(groupSeq, "Still there?");
        waitFor("the buddy's talk", () -> shown("Still there?") != null);
        // The missed talk still shows exactly once after the next talk arrives.
        assertEquals(1, times("While you were away"));
    }

    @Test
    public void job44_theNetworkComingBackWhileNoScreenIsOpenReconnects() throws Exception {
        chatWith("CN1002");
        WebSocketManager.getInstance().getWebSocket().close();
        waitFor("the drop", () -> !WebSocketManager.getInstance().isWebSocketAvailable());

        // With an empty task list no screen is on top, yet the socket must still come back.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the reconnection", () -> WebSocketManager.getInstance().isWebSocketAvailable());
    }

    /**
     * DownloadManager.Request as an app that targets API 22 has it (legacy storage): any folder of shared storage
     * takes downloads, not only the standard ones Robolectric allows from API 29 on.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request object behind this shadow, injected by Robolectric.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Any directory type is accepted; mkdirs creates the folder if it is absent, and its
            // result is not checked.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            // The destination becomes the folder's file URI with subPath appended.
            return request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(dir), subPath));
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void job25_aSharedFileIsDownloadedAfterConfirming() throws Exception {
        // Shared storage must report mounted for the download to be queued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity activity = chatWith("CN1002");
        long groupSeq = activity.getIntent().getLongExtra(IntentManager.CHAT_GROUP_SEQ, 0);
        other = OtherMember.signIn("jiwoo.lee@example.com");
        String base = "http://127.0.0.1:" + System.getProperty("standin.port") + "/u/";
        // The file talk packs bar-separated fields inside [#[ and ]#]; the test checks that the
        // first field is shown as the name and the third is the URI queued.
        String file = "[#[notes.pdf|" + base + "notes.pdf|" + base + "files/notes.pdf|2097152]#]";

        other.say(groupSeq, file, TalkProtocol.ContentType.FILE);
        waitFor("the file card", () -> shown(file) != null);
        android.view.View card = bubble(activity, 0);
        assertEquals("notes.pdf", ((TextView) card.findViewById(R.id.nm_messages_chat_message_linkname)).getText().toString());
        // Clicking the row opens a confirmation dialog that names the file.
        card.findViewById(R.id.nm_messages_chat_bubble_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(String.join("|", Screens.dialogTexts(activity)).contains("notes.pdf"));
        Screens.confirm(activity);

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            // Exactly one download is queued, and it is for the third field's URL.
            assertEquals(1, queued.getCount());
            queued.moveToFirst();
            assertEquals(base + "files/notes.pdf", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
            id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        }

        // The download ends: the file opens in a viewer.
        ShadowDownloadManager.ShadowRequest done = Shadow.extract(shadowOf(downloads).getRequest(id));
        done.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Intent[] view = new Intent[1];
        waitFor("the viewer", () -> (view[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        // The viewer intent's MIME type matches the file's .pdf name.
        assertEquals("application/pdf", view[0].getType());
        assertTrue(view[0].getData().getPath().endsWith("/notes.pdf"));
    }

    @Test
    public void job26_anEventCardOpensTheEventPage() throws Exception {
        ChatActivity activity = chatWith("CN1002");
        long groupSeq = activity.getIntent().getLongExtra(IntentManager.CHAT_GROUP_SEQ, 0);
        other = OtherMember.signIn("jiwoo.lee@example.com");
        // The linkMessage field holds a number and a button label joined by a slash.
        String card = new JSONObject().put("gameCode", "g1").put("content", "Spring event").put("linkType", "event")
                .put("linkMessage", "348/Join now").toString();

        other.say(groupSeq, card, TalkProtocol.ContentType.LINK);
        waitFor("the event card", () -> shown(card) != null);
        android.view.View shown = bubble(activity, 0);
        TextView button = shown.findViewById(R.id.nm_messages_chat_message_link_button);
        // The button shows the part after the slash.
        assertEquals("Join now", button.getText().toString());
        button.performClick();

        Intent event = nextStarted(com.zalvovan.ema.web.EventWebViewActivity.class);
        // The part before the slash becomes eventSeq, the gameCode is passed through, and the type
        // is event_game.
        assertEquals("348", event.getStringExtra("eventSeq"));
        assertEquals("g1", event.getStringExtra("gameCode"));
        assertEquals("event_game", event.getStringExtra("type"));
    }

    private static void writePicture(File file, int width, int height) throws Exception {
        // Creates the parent folders, then writes a solid blue PNG of the given size; PNG output
        // ignores the quality argument.
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void job23_aPhotoFromTheAlbumIsCroppedUploadedAndSentAsAPictureTalk() throws Exception {
        ChatActivity activity = chatWith("CN1002");
        long groupSeq = activity.getIntent().getLongExtra(IntentManager.CHAT_GROUP_SEQ, 0);
        other = OtherMember.signIn("jiwoo.lee@example.com");
        File album = new File(app.getCacheDir(), "beach.png");
        // The album photo is a 480 by 320 file in the cache folder.
        writePicture(album, 480, 320);

        activity.findViewById(R.id.nm_messages_chat_plus).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The plus button shows its photo dialog as a fragment tagged photoDialog.
        com.rey.material.app.DialogFragment dialog =
                (com.rey.material.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("photoDialog");
        dialog.getDialog().findViewById(R.id.nm_chat_send_picture).performClick();
        // The app asks for a picture with ACTION_PICK, and the result hands back the file's URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));

        // The system crop screen's part: it writes the cut picture where it is asked to.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The app then starts the crop action, and the test writes the crop output to where
        // EXTRA_OUTPUT points.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 480, 320);
        shadowOf(activity).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent());

        waitFor("the picture to show as sent", () -> {
            for (Chat c : EmaDataManager.getInstance().getChatList()) {
                // A kind 2 row is the picture, and it must have finished sending.
                if ("2".equals(c.getKind()) && !c.getIsSending()) {
                    return true;
                }
            }
            return false;
        });
        TalkProtocol.Talk received = other.nextTalk();
        assertEquals(TalkProtocol.ContentType.PHOTO, received.getContentType());
        // Strips the markers and splits on bars into five fields; the last one, 240,160, is half
        // of the 480 by 320 source in each dimension.
        String[] parts = received.getContent().replace("[#[", "").replace("]#]", "").split("\\|");
        assertTrue(parts[0].endsWith(".png"));
        assertEquals(5, parts.length);
        assertEquals("240,160", parts[4]);
        // The newest row shows the same content string the buddy received.
        assertEquals(received.getContent(), EmaDataManager.getInstance().getChatList().get(0).getDescription());
    }
}
