/*
 * Keeps the app's shared screen data in one process-wide instance: the chat room list, the friend
 * list, the game lists, the messages of the open chat, emoticon sets and assorted flags. The list
 * setters wrap or rebuild their input and insert synthetic header or date rows. The row mutators
 * strip those rows, change the data, re-sort where needed, put them back, and post
 * NotificationCenter events so listening screens refresh. The context and the main activity must
 * be set before the friend, game and event lists are filled, because those paths read strings,
 * preferences and package state through them.
 */
package com.zalvovan.ema.data.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.data.model.ChatMemberProfile;
import com.zalvovan.ema.data.model.Emoticon;
import com.zalvovan.ema.data.model.EventGameData;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.GroupMember;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.data.model.PlayGame;
import com.zalvovan.ema.util.system.ChosungListMaker;
import com.zalvovan.ema.util.system.JodaDateUtil;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.community.data.gamemaster.GamePlayHistory;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.manager.Manager;

public class EmaDataManager {

    public static final String TAG = "EmaDataManager";
    /**
     * The nested holder class is initialized by the JVM only when getInstance first touches it, so
     * the single instance is built lazily and exactly once, even if several threads ask at the
     * same time.
     */
    private static class DataManagerHolder {
        static final EmaDataManager instance = new EmaDataManager();
    }

    /**
     * The status starts as Guest in the constructor and changes only through setApplicationStatus.
     */
    public enum ApplicationStatus {
        Guest, SignIn, Employee
    }

    private ApplicationStatus applicationStatus;
    private FragmentManager fragmentManager;
    /**
     * Read by setEventGameList to ask MobilePlatform whether the user is signed in, so set it
     * before event data arrives.
     */
    private Activity activity;

    /**
     * Needed by the friend header rows, the installed-package check, the preference reads and the
     * image loader setup; getContext only logs when it is null and returns null anyway.
     */
    private Context context;

    /** Action Bar **/
    private ActionBar actionBar;
    /**
     * Stays 0 until setDensity is called; nothing in this class reads it except the getter.
     */
    private int density;

    private boolean isButtonClick;

    /**
     * Nothing clamps or synchronizes this counter, so callers must pair each increase with a
     * decrease to keep it meaningful.
     */
    private int pushCount;

    private UserLinkedState userLinkedState;
    /**
     * Holds 0 until a caller sets a group sequence.
     */
    private long currentGroupSeq;

    /** Adapter 에 표시할 EmployeeObj 목록 */
    private List<EmployeeObj> employeeObjListForAdapter;

    /**
     * Keyed by cn; a cn that was never stored reads as false in getActivateEmployee.
     */
    private Map<String, Boolean> activatedEmployee;
    /** Official No Read Count **/
    private Map<String, Integer> officialNoReadCountMap;

    /** game list **/
    private List<Game> gameList;
    private List<Game> gameSearchList;

    private List<Game> installedGameList;
    private List<Game> recommendGameList;
    private List<EventGameData> eventGameDataList;
    private List<Buddy> buddyList;
    private List<Buddy> buddySearchList;
    private List<Chat> chatList;
    private List<Message> messageList;
    /**
     * Keyed by cn and filled one entry at a time by addChatMemberProfile until
     * resetChatMemberProfile empties it.
     */
    private HashMap<String, ChatMemberProfile> chatMemberProfiles;
    /**
     * Key 0 holds the emoticon list and key 1 the sticker list; the map stays empty until
     * getDefaultEmoticonData or setDefaultEmoticonData fills it.
     */
    private Map<Integer, List<Emoticon>> emoticonData;
    private List<GamePlayHistory> gamePlayHistoryList;

    /**
     * This map instance is kept for the life of the manager; setJoinBuddyList replaces only its
     * contents.
     */
    private Map<String, GroupMember> joinBuddyList;
    private Map<String, PlayGame> playGameHashMap;

    /**
     * The lists are wrapped with Collections.synchronizedList and the maps are plain HashMaps;
     * messageList starts empty, without the header row that setMessageList inserts.
     */
    private EmaDataManager() {
        applicationStatus = ApplicationStatus.Guest;
        gameList = Collections.synchronizedList(new ArrayList<>());
        gameSearchList = Collections.synchronizedList(new ArrayList<>());
        installedGameList = Collections.synchronizedList(new ArrayList<>());
        recommendGameList = Collections.synchronizedList(new ArrayList<>());
        activatedEmployee = new HashMap<>();

        joinBuddyList = new HashMap<>();
        playGameHashMap = new HashMap<>();

        eventGameDataList = Collections.synchronizedList(new ArrayList<>());
        messageList = Collections.synchronizedList(new ArrayList<>());
        buddyList = Collections.synchronizedList(new ArrayList<>());
        buddySearchList = Collections.synchronizedList(new ArrayList<>());
        chatList = Collections.synchronizedList(new ArrayList<>());
        chatMemberProfiles = new HashMap<>();
        emoticonData = new HashMap<>();
        gamePlayHistoryList = new ArrayList<>();
        density = 0;
        isButtonClick = false;
        pushCount = 0;

        currentGroupSeq = 0;
        employeeObjListForAdapter = new ArrayList<>();
        officialNoReadCountMap = new HashMap<>();
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setIsButtonClick(final boolean isButtonClick) {
        this.isButtonClick = isButtonClick;
    }

    public boolean getIsButtonClick() {
        return this.isButtonClick;
    }

    public FragmentManager getFragmentManager() {
        return this.fragmentManager;
    }

    public void setFragmentManager(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The counter can go below zero if decrease calls outnumber increase calls.
     */
    public void increasePushCount() { ++pushCount; }

    public void decreasePushCount() { --pushCount; }

    public int getPushCount() { return pushCount; }

    public Activity getMainActivity() {
        return this.activity;
    }

    public void setMainActivity(final Activity activity) {
        this.activity = activity;
    }

    public UserLinkedState getUserLinkedState() { return this.userLinkedState; }

    public void setUserLinkedState(UserLinkedState userLinkedState) { this.userLinkedState = userLinkedState; }

    /**
     * Returns the live list, not a copy, so changes made by the adapter are changes to this
     * manager's state.
     */
    public List<EmployeeObj> getEmployeeObjListForAdapter() { return this.employeeObjListForAdapter; }

    /**
     * Adapter 에 표시할 EmployeeObj 목록을 설정한다. null 이면 기존 목록을 비운다.
     *
     * @param employeeObjList Item 들의 정보가 있는 EmployeeObj 목록
     **/
    public void setEmployeeObjListForAdapter(List<EmployeeObj> employeeObjList) { 
        // A null argument empties the current list in place, so anyone still holding the old
        // reference sees it empty; a non-null list is stored as given without copying.
        if(employeeObjList == null) {
            this.employeeObjListForAdapter.clear();
        }
        else {
            this.employeeObjListForAdapter = employeeObjList;
        }
    }

    public long getCurrentGroupSeq() { return this.currentGroupSeq; }

    public void setCurrentGroupSeq(long currentGroupSeq) { this.currentGroupSeq = currentGroupSeq; }

    /**
     * Unknown ids read as 0; for example, after setOfficialNoReadCount("a", 3), asking for "a"
     * gives 3 and asking for "b" gives 0.
     */
    public int getOfficialNoReadCount(final String officialId) {
        int result = 0;
        if (this.officialNoReadCountMap.containsKey(officialId)) {
            result = this.officialNoReadCountMap.get(officialId);
        }

        return result;
    }

    public void setOfficialNoReadCount(final String officialId, final int noReadCount) {
        this.officialNoReadCountMap.put(officialId, noReadCount);
    }

    public ApplicationStatus getApplicationStatus() {
        return this.applicationStatus;
    }

    /**
     * Every call is logged, even when the status is unchanged; no notification is posted on a
     * change.
     */
    public void setApplicationStatus(ApplicationStatus applicationStatus) {
        Log.print("setApplicationStatus : " + applicationStatus);

        if (this.applicationStatus != applicationStatus) {
            this.applicationStatus = applicationStatus;
        }
    }

    public void setContext(final Context context) {
        Log.i(TAG, "Context was set : " + context);
        this.context = context;
    }

    public Context getContext() {
        if (null == this.context) {
            Log.e(TAG, "Context is null");
        }
        return this.context;
    }

    public ActionBar getActionBar() {
        return this.actionBar;
    }

    public void setActionBar(final ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * The unread total is summed before the header row is inserted, so the header never counts
     * toward notification 51; a null list is stored as null, and after that the add and update
     * methods only post notification 52.
     */
    public void setMessageList(final List<Message> messageList){
        List<Message> messageList2 = messageList;

        if(messageList2 != null){
            messageList2 = Collections.synchronizedList(messageList2);
            messageList2 = ParseManager.sortMessages(messageList2);
            int sumNoReadCount = ParseManager.sumOfNoReadCount(messageList2);
            NotificationCenter.getInstance().postNotificationName(51, String.valueOf(sumNoReadCount));

            // 목록 맨 앞의 헤더 항목
            Message message  = new Message();
            message.setItemKind(0);
            // The header row must sit at index 0; addMessage and the update methods remove index 0
            // on the assumption that it holds this row.
            messageList2.add(0, message);
        }
        this.messageList = messageList2;

        NotificationCenter.getInstance().postNotificationName(52);
    }

    /**
     * Assumes index 0 holds the header row: for [H, A, B] plus C, the list becomes [H, A, B, C],
     * then [A, B, C] once the header is removed, then the sorted rows with a fresh header at index
     * 0.
     */
    public void addMessage(final Message message) {
        if (this.messageList != null) {
            this.messageList.add(message);

            // Removing the header before sorting keeps it from being sorted in among the real
            // rows.
            this.messageList.remove(0);
            this.messageList = Collections.synchronizedList(this.messageList);
            this.messageList = ParseManager.sortMessages(this.messageList);
            int sumNoReadCount = ParseManager.sumOfNoReadCount(this.messageList);
            NotificationCenter.getInstance().postNotificationName(51, String.valueOf(sumNoReadCount));
            Message m = new Message();
            m.setItemKind(0);
            this.messageList.add(0, m);
        }

        NotificationCenter.getInstance().postNotificationName(52);
    }

    /**
     * Updates only the first row whose group matches the chat. Its preview text, date and talk
     * sequence follow the chat, and its unread count resets to 0 when the chat's cn equals
     * Manager.getCn().
     */
    public void updateMessage(final Chat chat) {
        if (this.messageList != null) {
            for (Message message : this.messageList) {
                if (chat.getGroupSeq() == message.getGroupSeq()) {
                    message.setContent(chat.getDescription());

                    // 본인이 보낸 톡 일 경우 안 읽은 수를 0 으로 한다
                    boolean isMine = (true == chat.getCn().equals(Manager.getCn()));
                    if (isMine) {
                        message.setNoReadCount(0);
                    } else if (message.getTalkSeq() < chat.getTalkSeq()) {
                        int noReadCount = message.getNoReadCount();
                        message.setNoReadCount(++noReadCount);
                    }

                    message.setCreationDate(chat.getDate());
                    message.setTalkSeq(chat.getTalkSeq());
                    break;
                }
            }

            // The same strip, sort, sum and re-add sequence as addMessage, so the header row stays
            // at index 0 after the row moves.
            this.messageList.remove(0);
            this.messageList = Collections.synchronizedList(this.messageList);
            this.messageList = ParseManager.sortMessages(this.messageList);
            int sumNoReadCount = ParseManager.sumOfNoReadCount(this.messageList);
            NotificationCenter.getInstance().postNotificationName(51, String.valueOf(sumNoReadCount));
            Message m = new Message();
            m.setItemKind(0);
            this.messageList.add(0, m);
        }

        NotificationCenter.getInstance().postNotificationName(52);
    }

    /**
     * Changing the push flag does not change unread counts, so only notification 52 is posted
     * here, not 51.
     */
    public void updateMessageGroupPushFlag(final long groupSeq, final String groupPushFlag) {
        if (this.messageList != null) {
            for (Message message : this.messageList) {
                if (groupSeq == message.getGroupSeq()) {
                    message.setGroupPushFlag(groupPushFlag);
                    break;
                }
            }

            this.messageList.remove(0);
            this.messageList = Collections.synchronizedList(this.messageList);
            this.messageList = ParseManager.sortMessages(this.messageList);
            Message m = new Message();
            m.setItemKind(0);
            this.messageList.add(0, m);
        }

        NotificationCenter.getInstance().postNotificationName(52);
    }

    /**
     * The row is also marked as renamed, alongside the new name, when its group matches.
     */
    public void updateMessageGroupName(final long groupSeq, final String groupName) {
        if (this.messageList != null) {
            for (Message message : this.messageList) {
                if (groupSeq == message.getGroupSeq()) {
                    message.setIsUpdatedGroupNameFlag(true);
                    message.setGroupName(groupName);
                    break;
                }
            }

            this.messageList.remove(0);
            this.messageList = Collections.synchronizedList(this.messageList);
            this.messageList = ParseManager.sortMessages(this.messageList);
            Message m = new Message();
            m.setItemKind(0);
            this.messageList.add(0, m);
        }

        NotificationCenter.getInstance().postNotificationName(52);
    }

    /**
     * The given count replaces the row's count rather than adding to it; the list total is then
     * recomputed and posted as notification 51.
     */
    public void updateMessageNoReadCount(final long groupSeq, final int noReadCount) {
        if (this.messageList != null) {
            for (Message message : this.messageList) {
                if (groupSeq == message.getGroupSeq()) {
                    message.setNoReadCount(noReadCount);
                    break;
                }
            }

            this.messageList.remove(0);
            this.messageList = Collections.synchronizedList(this.messageList);
            this.messageList = ParseManager.sortMessages(this.messageList);
            int sumNoReadCount = ParseManager.sumOfNoReadCount(this.messageList);
            NotificationCenter.getInstance().postNotificationName(51, String.valueOf(sumNoReadCount));
            Message m = new Message();
            m.setItemKind(0);
            this.messageList.add(0, m);
        }

        NotificationCenter.getInstance().postNotificationName(52);
    }

    /**
     * Rows whose group sequence is 0 are never matched. Only the first match is removed, and the
     * loop breaks at once so iteration does not continue over the changed list. The header row is
     * neither removed nor re-added here and no re-sort happens, but notifications 51 and 52 are
     * posted on every call.
     */
    public void deleteMessage(final Message message) {

        if (this.messageList != null) {

            for (Message m : this.messageList) {
                if (0 != m.getGroupSeq()) {

                    if (message.getGroupSeq() == m.getGroupSeq()) {
                        this.messageList.remove(m);
                        break;
                    }
                }
            }
        }

        int sumNoReadCount = ParseManager.sumOfNoReadCount(this.messageList);
        NotificationCenter.getInstance().postNotificationName(51, String.valueOf(sumNoReadCount));
        NotificationCenter.getInstance().postNotificationName(52);
    }

    /**
     * A groupSeq of 0 or a null list does nothing and posts no notification; otherwise this
     * behaves like the Message overload.
     */
    public void deleteMessage(long groupSeq) {
        if (0 != groupSeq && this.messageList != null) {

            for (Message m : this.messageList) {
                if (0 != m.getGroupSeq()) {

                    if (groupSeq == m.getGroupSeq()) {
                        this.messageList.remove(m);
                        break;
                    }
                }
            }

            int sumNoReadCount = ParseManager.sumOfNoReadCount(this.messageList);
            NotificationCenter.getInstance().postNotificationName(51, String.valueOf(sumNoReadCount));
            NotificationCenter.getInstance().postNotificationName(52);
            return;
        }
    }

    /**
     * Removes only the first row, among those with a non-zero group sequence, whose sender cn
     * equals the given one; an empty or null senderCn does nothing and posts nothing.
     */
    public void deleteMessage(String senderCn) {
        if(!TextUtils.isEmpty(senderCn) && this.messageList != null) {
            for (Message m : this.messageList) {
                if (0 != m.getGroupSeq()) {

                    if (m.getSenderCn().equals(senderCn)) {
                        this.messageList.remove(m);
                        break;
                    }
                }
            }

            int sumNoReadCount = ParseManager.sumOfNoReadCount(this.messageList);
            NotificationCenter.getInstance().postNotificationName(51, String.valueOf(sumNoReadCount));
            NotificationCenter.getInstance().postNotificationName(52);
        }
    }

    public List<Message> getMessageList() {
        return this.messageList;
    }

    public List<EventGameData> getEventGameList() {
        return eventGameDataList;
    }

    /**
     * A null input is treated as an empty list. A signed-in user keeps events open to everyone
     * plus those targeted at the email stored in preferences; a guest keeps only events open to
     * everyone. For events A (all users) and B (targeted at this user), a signed-in user gets [A,
     * B] and a guest gets [A].
     */
    public void setEventGameList(List<EventGameData> eventGameDataList) {
        List<EventGameData> eventGameDataList2 = eventGameDataList;

        if (eventGameDataList2 != null) {
            eventGameDataList2 = Collections.synchronizedList(eventGameDataList2);
        } else {
            eventGameDataList2 = new ArrayList<>();
        }

        List<EventGameData> signedAndTargetIsTrueEventGameList = new ArrayList<>();
        if (MobilePlatform.isSigned(activity)) {
            for (EventGameData e : eventGameDataList2) {
                if (true == e.isAllTarget()) {
                    signedAndTargetIsTrueEventGameList.add(e);
                } else {
                    if (true == e.getIsTarget(PreferenceManager.loadUserEmail(context))) {
                        signedAndTargetIsTrueEventGameList.add(e);
                    }
                }
            }
        } else {
            for (EventGameData e : eventGameDataList2) {
                if (true == e.isAllTarget()) {
                    signedAndTargetIsTrueEventGameList.add(e);
                }
            }
        }

        // The filtered result is a new, unwrapped ArrayList that replaces the field;
        // setInstalledGameList checks this field to decide whether to add the event row, so call
        // this before setGameList.
        this.eventGameDataList = signedAndTargetIsTrueEventGameList;
        Log.print("eventGameDataList : " + this.eventGameDataList.size());
        NotificationCenter.getInstance().postNotificationName(21);
    }

    /**
     * Builds a new list on each call holding only rows of item kind 2, which leaves out the header
     * and event rows; the Game objects themselves are shared with gameList.
     */
    public List<Game> getGameList() {
        List<Game> allGameList = new ArrayList<>();

        for(Game game: gameList) {
            // 게임 항목만 모은다
            if(2 == game.getItemKind()) {
                allGameList.add(game);
            }
        }
        return allGameList;
    }

    /**
     * Returns the live list, header and event rows included.
     */
    public List<Game> getGameListForFragment() {
        return this.gameList;
    }

    public List<Game> getInstalledGameList() {
        return this.installedGameList;
    }

    public List<Game> getRecommandGameList() {
        return this.recommendGameList;
    }

    /**
     * Runs only for a non-empty gameList and is called at the end of setGameList. It first clears
     * both derived lists, then flags every item-kind-2 game whose package is installed on the
     * device and collects those games into installedGameList.
     */
    private void setInstalledGameList() {
        if (gameList != null && gameList.size() > 0) {

            if (installedGameList.size() != 0) {
                installedGameList.clear();
            }

            if (recommendGameList.size() > 0) {
                recommendGameList.clear();
            }

            for (Game game : gameList) {
                if (game.getItemKind() == 2) {
                    boolean isFlag = Utils.isInstalledPackage(context, game.getGooglePackage());
                    if (isFlag) {
                        game.setIsInstalled(true);
                        installedGameList.add(game);
                    }
                }
            }

            // The four buckets set the recommendation order: recommended and not installed first,
            // then recommended and installed, then other games not installed, then other games
            // installed.
            List<Game> recommandGameListIsNotInstall = new ArrayList<>();
            List<Game> recommandGameListIsInstall = new ArrayList<>();
            List<Game> normalGameListIsNotInstall = new ArrayList<>();
            List<Game> normalGameListIsInstall = new ArrayList<>();

            for (Game game : gameList) {
                // Rows with an empty name or the literal name "null" go into no bucket; this loop
                // looks at every row, not only item kind 2.
                if (!TextUtils.isEmpty(game.getGameName()) && !(game.getGameName().equals("null"))) {
                    if (!TextUtils.isEmpty(game.getRecommendFlag()) && game.getRecommendFlag().equals("Y") && (false == game.isInstalled())) {
                        recommandGameListIsNotInstall.add(game);
                    } else if (!TextUtils.isEmpty(game.getRecommendFlag()) && game.getRecommendFlag().equals("Y") && (true == game.isInstalled())) {
                        recommandGameListIsInstall.add(game);
                    } else if(false == game.isInstalled()) {
                        normalGameListIsNotInstall.add(game);
                    } else {
                        normalGameListIsInstall.add(game);
                    }
                }
            }

            // Each bucket loop stops once three games are held, and the later loops run only while
            // fewer than three are held. For example, with one recommended uninstalled game R1 and
            // installed recommended games R2, R3, R4, the result is [R1, R2, R3].
            for (int i = 0; i < recommandGameListIsNotInstall.size(); i++) {
                recommendGameList.add(recommandGameListIsNotInstall.get(i));

                if (recommendGameList.size() == 3) {
                    break;
                }
            }

            if (recommendGameList.size() < 3) {
                for (int i = 0; i < recommandGameListIsInstall.size(); i++) {
                    recommendGameList.add(recommandGameListIsInstall.get(i));

                    if (recommendGameList.size() == 3) {
                        break;
                    }
                }
            }

            if(recommendGameList.size() < 3) {
                for(int i = 0 ; i < normalGameListIsNotInstall.size() ; i++) {
                    recommendGameList.add(normalGameListIsNotInstall.get(i));

                    if(recommendGameList.size() == 3) {
                        break;
                    }
                }
            }

            if(recommendGameList.size() < 3) {
                for(int i = 0 ; i < normalGameListIsInstall.size() ; i++) {
                    recommendGameList.add(normalGameListIsInstall.get(i));

                    if(recommendGameList.size() == 3) {
                        break;
                    }
                }
            }

            // The event row is added after the recommendations are picked, so it never lands in a
            // bucket; it goes ahead of the kind-0 header, making it the first row.
            if (eventGameDataList != null && eventGameDataList.size() > 0) {
                // 이벤트 항목
                Game game = new Game();
                game.setItemKind(3);
                gameList.add(0, game);
            }

            NotificationCenter.getInstance().postNotificationName(20);
            NotificationCenter.getInstance().postNotificationName(30);
        }
    }

    public List<Game> getGameSearchList() {
        return this.gameSearchList;
    }

    /**
     * Wraps the given list as a view without copying, so later changes to the caller's list show
     * through, and clearGameSearchList also empties the caller's list.
     */
    public void setGameSearchList(List<Game> gameList) {
        List<Game> gameSearchList = gameList;

        gameSearchList = Collections.synchronizedList(gameSearchList);
        this.gameSearchList = gameSearchList;
    }

    public void clearGameSearchList() {
        gameSearchList.clear();
    }

    public List<Buddy> getBuddyList() {
        return this.buddyList;
    }

    /**
     * The input is handed to ChosungListMaker, and the list it returns is wrapped and given the
     * four header rows at indices 0 to 3. A null input is stored as null and notification 40 is
     * still posted.
     */
    public void setBuddyList(List<Buddy> buddyList) {
        Log.print("buddyList Size : " + (buddyList != null ? buddyList.size() : 0));
        List<Buddy> buddyList2 = buddyList;

        if (buddyList2 != null) {
            ChosungListMaker buddyListMaker = new ChosungListMaker(buddyList2);
            buddyList2 = Collections.synchronizedList(buddyListMaker.getChosungBuddyList());

            addBuddyHeader(buddyList2);
        }

        this.buddyList = buddyList2;
        NotificationCenter.getInstance().postNotificationName(40);
    }

    public List<Buddy> getBuddySearchList() {
        return this.buddySearchList;
    }

    public void setBuddySearchList(List<Buddy> buddySearchList) {
        List<Buddy> buddySearchList2 = buddySearchList;
        buddySearchList2 = Collections.synchronizedList(buddySearchList2);

        this.buddySearchList = buddySearchList2;
    }

    public void clearBuddySearchList() {
        buddySearchList.clear();
    }

    /**
     * Expects the current list to start with the four header rows. It strips them, copies the
     * rest, drops any remaining row of item kind 2, appends the new buddy and rebuilds through
     * setBuddyList, which adds fresh header rows.
     */
    public void addBuddy(final Buddy buddy) {
        if (this.buddyList != null) {
            removeBuddyHeader(buddyList);
            List<Buddy> buddyList2 = new ArrayList<>();

            for (Buddy b : buddyList) {
                buddyList2.add(b);
            }

            for (Buddy b : buddyList) {
                if (b.getItemKind() == 2) {
                    buddyList2.remove(b);
                }
            }

            buddyList2.add(buddy);
            setBuddyList(buddyList2);
        }
    }

    /**
     * Strips the four header rows, removes the first row whose cn equals the given buddy's cn
     * (rows with an empty cn are skipped), then copies, filters and rebuilds as addBuddy does.
     */
    public void deleteBuddy(final Buddy buddy) {
        if (this.buddyList != null) {
            removeBuddyHeader(buddyList);
            for(Buddy b : this.buddyList){
                if(!TextUtils.isEmpty(b.getCn())){
                    if(b.getCn().equals(buddy.getCn())){
                        this.buddyList.remove(b);
                        break;
                    }
                }
            }

            List<Buddy> buddyList2 = new ArrayList<>();

            for(Buddy b : buddyList) {
                buddyList2.add(b);
            }

            for (Buddy b : buddyList) {
                if (b.getItemKind() == 2) {
                    buddyList2.remove(b);
                }
            }

            setBuddyList(buddyList2);
        }
    }

    /**
     * Same removal and rebuild as deleteBuddy, but matched against a plain cn string.
     */
    public void deleteOfficialBuddy(final String ccn) {
        if (this.buddyList != null) {
            removeBuddyHeader(buddyList);

            for(Buddy b : this.buddyList){
                if(!TextUtils.isEmpty(b.getCn())){
                    if(b.getCn().equals(ccn)){
                        this.buddyList.remove(b);
                        break;
                    }
                }
            }

            List<Buddy> buddyList2 = new ArrayList<>();

            for(Buddy b : buddyList) {
                buddyList2.add(b);
            }

            for (Buddy b : buddyList) {
                if (b.getItemKind() == 2) {
                    buddyList2.remove(b);
                }
            }

            setBuddyList(buddyList2);
        }
    }

    /**
     * Removes whatever four rows lead the list, so the list must start with exactly the header
     * rows that addBuddyHeader inserts; a list shorter than four rows makes List.remove throw
     * IndexOutOfBoundsException.
     */
    private void removeBuddyHeader(List<Buddy> buddyList) {
        buddyList.remove(0);
        buddyList.remove(0);
        buddyList.remove(0);
        buddyList.remove(0);
    }

    /**
     * Needs a non-null context for the string resources and preferences; the profile row is reread
     * from preferences on every rebuild, so profile edits appear after the next add, delete or
     * set.
     */
    private void addBuddyHeader(List<Buddy> buddyList) {
        // 친구 초대 항목
        Buddy buddy = new Buddy();
        buddy.setItemKind(0);
        buddy.setNickName(context.getString(R.string.INVITE_FRIENDS));
        buddyList.add(0, buddy);

        // 새 그룹 채팅 항목
        buddy = new Buddy();
        buddy.setItemKind(1);
        buddy.setNickName(context.getString(R.string.NEW_GROUP_CHAT));
        buddyList.add(1, buddy);

        // 내 프로필 제목 항목
        buddy = new Buddy();
        buddy.setItemKind(2);
        buddy.setNickName(context.getString(R.string.MY_PROFILE));
        buddyList.add(2, buddy);

        // 내 프로필 항목
        buddy = new Buddy();
        buddy.setItemKind(3);
        buddy.setNickName(PreferenceManager.loadUserNickname(context));
        buddy.setIntroduce(PreferenceManager.loadUserIntroduce(context));
        buddy.setProfileImageUrl(PreferenceManager.loadUserProfileImage(context));
        buddyList.add(3, buddy);
    }

    /**
     * Places a kind-1 header before the first game whose kakao flag is "Y" and a kind-0 header at
     * the top. For [A, B, K1, K2] the index is 2, giving [A, B, H1, K1, K2] and then [H0, A, B,
     * H1, K1, K2].
     */
    public void setGameList(List<Game> gameList) {
        List<Game> gameList2 = gameList;

        if (gameList2 != null) {
            gameList2 = Collections.synchronizedList(gameList2);
        }

        Game headerGame = new Game();
        headerGame.setItemKind(0);
        Game headerKakaoGame = new Game();
        headerKakaoGame.setItemKind(1);

        int index = 0;
        for (int i = 0; i < gameList2.size(); i++) {
            if (!TextUtils.isEmpty(gameList2.get(i).getKakaoGameFlag())) {
                if (gameList2.get(i).getKakaoGameFlag().equals("Y")) {
                    index = i;
                    break;
                }
            }
        }

        // An index of 0 means either that no flagged game was found or that the first game is
        // flagged; in both cases no kind-1 header is inserted.
        if (index != 0) {
            gameList2.add(index, headerKakaoGame);
        }
        gameList2.add(0, headerGame);

        this.gameList = gameList2;
        setInstalledGameList();
    }

    public List<GamePlayHistory> getGamePlayHistory() {
        return gamePlayHistoryList;
    }

    /**
     * The old list is cleared before the field is replaced, so anyone still holding the list from
     * an earlier getGamePlayHistory sees it empty; the new list is stored without copying.
     */
    public void setGamePlayHistory(List<GamePlayHistory> gamePlayHistotyList) {
        gamePlayHistoryList.clear();
        gamePlayHistoryList = gamePlayHistotyList;
    }

    public void setActivateEmployee(String cn, boolean tf) {
        activatedEmployee.put(cn, tf);
    }

    public boolean getActivateEmployee(String cn) {
        boolean isActivated = false;

        if(activatedEmployee.containsKey(cn)) {
            isActivated = activatedEmployee.get(cn);
        }

        return isActivated;
    }

    public List<Chat> getChatList() {
        return this.chatList;
    }

    /**
     * Matches the first chat still marked as sending whose description equals the incoming chat's
     * text. It copies the server-assigned fields onto that chat and clears its sending flag, so
     * the pending row turns into the confirmed one instead of being duplicated. It returns false
     * for null input or when no pending chat matches.
     */
    public boolean managePendingChat(final Chat c) {
        if (null != c) {
            boolean isContainPendingChat = false;
            for (Chat chat : chatList) {
                if (true == chat.getIsSending()) {
                    if (chat.getDescription().equals(c.getDescription())) {
                        chat.setTalkSeq(c.getTalkSeq());
                        chat.setDate(c.getDate());
                        chat.setKind(c.getKind());
                        chat.setItemKind(c.getItemKind());
                        chat.setDelFlag(c.getDelFlag());
                        chat.setDescription(c.getDescription());
                        chat.setIsSending(false);

                        isContainPendingChat = true;
                        break;
                    }
                }
            }

            return isContainPendingChat;
        }

        return false;
    }

    /**
     * Walks the list from the last index back to 0, prepending each chat to a new list. When a
     * chat falls on an earlier local day than the chat just before it, a kind-0 date row (kind
     * "6") carrying the earlier-index chat's date is placed between them. An empty list is stored
     * as-is and notification 67 is not posted.
     */
    public void setChatList(List<Chat> chatList) {
        Log.print("chatList size : " + chatList.size());

        this.chatList = chatList;

        if (this.chatList.size() != 0) {
            List<Chat> chatList2 = new ArrayList<>();
            int stack = this.chatList.size() - 1;

            for (int i = stack; i >= 0; i--) {
                Chat chat = this.chatList.get(i);

                chatList2.add(0, chat);

                int previousIndex = i - 1;
                if (previousIndex >= 0) {
                    Chat previousChat = this.chatList.get(previousIndex);

                    String date1 = JodaDateUtil.getLocalTime(chat.getDate(), "yyyyMMdd");
                    String date2 = JodaDateUtil.getLocalTime(previousChat.getDate(), "yyyyMMdd");

                    // 날짜가 바뀌는 위치에 날짜 안내 항목을 넣는다
                    if (Integer.parseInt(date1) < Integer.parseInt(date2) && previousChat.getItemKind() != 0) {
                        Chat c = new Chat();
                        c.setTalkSeq(previousChat.getTalkSeq());
                        c.setCn(previousChat.getCn());
                        c.setDate(previousChat.getDate());
                        c.setItemKind(0);
                        c.setKind("6");
                        String result = JodaDateUtil.getDateChat(previousChat.getDate(), context);
                        c.setDescription(result);
                        chatList2.add(0, c);
                    }
                } else {
                    break;
                }
            }

            // A date row for the chat at the last index is added at the end unless that row is
            // already of item kind 0, so every day's chats are followed by their date row.
            if (this.chatList.get(this.chatList.size() - 1).getItemKind() != 0) {
                Chat chat = new Chat();
                chat.setTalkSeq(this.chatList.get(this.chatList.size() - 1).getTalkSeq());
                chat.setCn(this.chatList.get(this.chatList.size() - 1).getCn());
                chat.setDate(this.chatList.get(this.chatList.size() - 1).getDate());
                chat.setItemKind(0);
                chat.setKind("6");
                String result = JodaDateUtil.getDateChat(this.chatList.get(this.chatList.size() - 1).getDate(), context);
                chat.setDescription(result);
                chatList2.add(chat);
            }

            this.chatList = chatList2;
            NotificationCenter.getInstance().postNotificationName(67);
        }
    }

    /**
     * Prepends a batch at index 0 with no date rows and no notification, so date rows are inserted
     * only by setChatList.
     */
    public void addChatList(List<Chat> chatList) {
        this.chatList.addAll(0, chatList);
    }

    public Map<String, ChatMemberProfile> getChatMemberProfileMap() {
        return this.chatMemberProfiles;
    }

    /**
     * Returns null for a cn that has not been added.
     */
    public ChatMemberProfile getChatMemberProfile(String cn) {
        return this.chatMemberProfiles.get(cn);
    }

    public void addChatMemberProfile(String cn, ChatMemberProfile chatMemberProfile) {
        this.chatMemberProfiles.put(cn, chatMemberProfile);
    }

    public void resetChatMemberProfile() {
        chatMemberProfiles.clear();
    }

    /**
     * Builds the default sets only on the first request, or again after the map has been emptied.
     */
    public Map<Integer, List<Emoticon>> getDefaultEmoticonData() {
        if (emoticonData.size() == 0) {
            setDefaultEmoticonData();
            return emoticonData;
        } else {
            return emoticonData;
        }
    }

    /**
     * Clears the map first, so calling it again rebuilds rather than duplicates. The sticker list
     * holds set 1 from index 84 down to 0 (85 entries), then sets 2, 3 and 4 in ascending order
     * with 22, 56 and 16 entries, for 179 stickers in all; each entry gets its category, a name
     * and the name wrapped in parentheses.
     */
    public void setDefaultEmoticonData() {
        emoticonData.clear();
        // 0: 이모티콘, 1: 스티커
        List<Emoticon> emoticonList = new ArrayList<>();
        Emoticon emoticon;
        for (int i = 0; i < 72; i++) {
            emoticon = new Emoticon(0, "emoticon_0_" + i, "(emoticon_0_" + i + ")");
            emoticonList.add(emoticon);
        }

        List<Emoticon> stickerList = new ArrayList<>();
        for (int i = 84; i >= 0; i--) {
            emoticon = new Emoticon(1, "sticker_1_" + i, "(sticker_1_" + i + ")");
            stickerList.add(emoticon);
        }
        for (int i = 0; i < 22; i++) {
            emoticon = new Emoticon(1, "sticker_2_" + i, "(sticker_2_" + i + ")");
            stickerList.add(emoticon);
        }

        for (int i = 0; i < 56; i++) {
            emoticon = new Emoticon(1, "sticker_3_" + i, "(sticker_3_" + i + ")");
            stickerList.add(emoticon);
        }

        for (int i = 0; i < 16; i++) {
            emoticon = new Emoticon(1, "sticker_4_" + i, "(sticker_4_" + i + ")");
            stickerList.add(emoticon);
        }

        emoticonData.put(0, emoticonList);
        emoticonData.put(1, stickerList);
    }

    /**
     * Copies the entries into the existing map, so references obtained earlier from
     * getJoinBuddyList stay current.
     */
    public void setJoinBuddyList(Map<String, GroupMember> buddyList) {
        joinBuddyList.clear();
        joinBuddyList.putAll(buddyList);
    }

    /**
     * A null map, possible after setPlayGameHashMap(null), is replaced with a new empty one on the
     * next read.
     */
    public Map<String, PlayGame> getPlayGameHashMap() {
        if (playGameHashMap == null) {
            playGameHashMap = new HashMap<>();
            return playGameHashMap;
        } else {
            return playGameHashMap;
        }
    }

    public void setPlayGameHashMap(Map<String, PlayGame> playGameHashMap) {
        this.playGameHashMap = playGameHashMap;
    }

    public Map<String, GroupMember> getJoinBuddyList() {
        return this.joinBuddyList;
    }

    /**
     * Every image is cached in memory and on disk, reset in its view before loading and scaled
     * exactly; RGB_565 uses two bytes per pixel with no alpha channel. getContext supplies the
     * context, so it must already be set.
     */
    public void setImageLoaderConfig() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Initializes the shared ImageLoader on first use, so callers need not call
     * setImageLoaderConfig themselves.
     */
    public ImageLoader getImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            setImageLoaderConfig();
        }

        return ImageLoader.getInstance();
    }

    public static EmaDataManager getInstance() {
        return DataManagerHolder.instance;
    }
}
