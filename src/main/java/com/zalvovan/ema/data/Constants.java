/*
 * Holds the app-wide string and int constants that other code compares against or uses as keys;
 * the class has no methods and no state beyond these values. Several groups come in numbered runs
 * or parallel sets that must stay aligned, such as the string and int content types and the
 * consecutive chat row types. Every field is static final with a constant initializer, so Java
 * inlines its value into the code that uses it, and changing one means recompiling those callers
 * too.
 */
package com.zalvovan.ema.data;

public class Constants {
    /**
     * Friend types are digit strings, not ints, so they must be compared with equals; their texts
     * "1" to "3" are the same as the first three content type strings below.
     */
    public static final String FRIEND_TYPE_ADD = "1";
    public static final String FRIEND_TYPE_BLOCK = "2";
    public static final String FRIEND_TYPE_HIDE = "3";
    public static final String EVENT_TYPE_GAME = "event_game";
    public static final String EVENT_TYPE_MINE = "event_mine";

    public static final String CHAT_BUDDY_BLOCK = "BUDDY_BLOCK";
    public static final String CHAT_BUDDY_HIDE = "HIDE_BLOCK";
    public static final int BLOCK_BUDDY_ON_CHATROOM = 5;

    /**
     * The camera, gallery and crop codes are 0, 1 and 2, all distinct, so one int comparison can
     * tell them apart.
     */
    public static final int AFTER_CROP = 2;
    public static final int PICK_FROM_CAMERA = 0;
    public static final int PICK_FROM_GALLERY = 1;


    public static final String LINK_TYPE_OFFICIAL = "official";
    public static final String LINK_TYPE_MOVETO = "moveTo";
    public static final String LINK_TYPE_EVENT = "event";
    public static final String LINK_TYPE_POPUP = "popUp";

    /**
     * Chat row types run without gaps from 0 to 10, eleven values in all; any code that sizes a
     * table or switch by this range depends on it staying contiguous.
     */
    public static final int CHAT_DATE = 0;
    public static final int CHAT_NOTICE = 1;
    public static final int CHAT_MINE_VIEW = 2;
    public static final int CHAT_MINE_LINK_VIEW = 3;
    public static final int CHAT_MINE_EVENT_LINK_VIEW = 4;
    public static final int CHAT_MINE_FILE = 5;
    public static final int CHAT_OTHER_VIEW = 6;
    public static final int CHAT_OTHER_LINK_VIEW = 7;
    public static final int CHAT_OTHER_EVENT_LINK_VIEW = 8;
    public static final int CHAT_OTHER_FILE = 9;
    public static final int CHAT_NULL = 10;

    /**
     * Each string content type is the decimal text of the int constant with the same suffix, e.g.
     * "2" and 2 for image, so Integer.parseInt maps one to the other; the group in and out types
     * are negative, keeping them apart from the positive kinds 1 to 6.
     */
    public static final String CONTENT_TYPE_MESSAGE = "1";
    public static final String CONTENT_TYPE_IMAGE = "2";
    public static final String CONTENT_TYPE_LINK = "3";
    public static final String CONTENT_TYPE_FILE = "4";
    public static final String CONTENT_TYPE_VIDEO = "5";
    public static final String CONTENT_TYPE_DATE = "6";
    public static final String CONTENT_TYPE_IN_CHAT_GROUP = "-1";
    public static final String CONTENT_TYPE_OUT_CHAT_GROUP = "-2";


    /**
     * Must stay in step with the string content types above, or the one-to-one match between the
     * two sets breaks.
     */
    public static final int CONTENT_INT_TYPE_MESSAGE = 1;
    public static final int CONTENT_INT_TYPE_IMAGE = 2;
    public static final int CONTENT_INT_TYPE_LINK = 3;
    public static final int CONTENT_INT_TYPE_FILE = 4;
    public static final int CONTENT_INT_TYPE_VIDEO = 5;
    public static final int CONTENT_INT_TYPE_DATE = 6;
    public static final int CONTENT_INT_TYPE_IN_CHAT_GROUP = -1;
    public static final int CONTENT_INT_TYPE_OUT_CHAT_GROUP = -2;

    /**
     * Several flags share the text "Y" or "N", so equals cannot tell IN_GROUP from DEL_FLAG_NO or
     * CHAT_GROUP; the meaning comes only from the field being compared.
     */
    public static final String IS_TRUE = "Y";
    public static final String IS_FALSE = "N";
    public static final String GAMECODE = "ema";
    public static final String SERVICENAME = "ema";

    public static final String FRIEND_GROUP = "Y";
    public static final String IN_GROUP = "N";
    public static final String DEL_FLAG_NO = "N";
    public static final String CHAT_GROUP = "N";
    public static final String CURRENT_VERSION = "2.3.0";
    public static final String IS_PUSH_ENABLE = "IS_PUSH_ENABLE";
    public static final String IS_PUSH_ENABLE_SOUND = "IS_PUSH_ENABLE_SOUND";
    public static final String IS_PUSH_ENABLE_VIBE = "IS_PUSH_ENABLE_VIBE";
    public static final String IS_PUSH_ENABLE_POPUP = "IS_PUSH_ENABLE_POPUP";
    /**
     * The key text is IS_PHONE_BOOK_ASKED, with an underscore the field name lacks, so a search by
     * value must use that text.
     */
    public static final String IS_PHONEBOOK_ASKED = "IS_PHONE_BOOK_ASKED";
    public static final String IS_APP_FIRST_OPEN = "IS_APP_FIRST_OPEN";
    /**
     * NEW_STICKER_DATE begins with an underscore and NOTICE_ACCOUNTS ends with one, so each is a
     * fragment joined to another string rather than a whole key.
     */
    public static final String NEW_STICKER_DATE = "_NEW_STICKER_DATE";
    public static final String RESTART_INTENT = "restart";
    public static final String NOTICE_ACCOUNTS = "NOTICE_ACCOUNTS_";
    public static final String PUSH_NAME = "PUSH_NAME";
    public static final String USER_NICKNAME = "USER_NICKNAME";
    public static final String ORGANIZATION_INFO = "organization_organization";
    public static final String ORGANIZATION_DATE = "ORGANIZATION_DATE";
    public static final String ORGANIZATION_HASHCODE = "ORGANIZATION_HASHCODE";
    public static final String GAME_WEB_VIEW_URL = "smart_phone_game_view";
    public static final String GAME_WEB_VIEW_MY_GAME = "smart_phone_mygame_url";
    /**
     * Both cookie prefixes end in "=", so appending a value gives a name=value pair, e.g.
     * GAME_CENTER_COOKIE_GAMECODE_PREFIX + GAMECODE yields "ZalvovanApps=ema".
     */
    public static final String GAME_CENTER_COOKIE_OFFICIAL_FRIENDS_PREFIX = "AccountCode=";
    public static final String GAME_CENTER_COOKIE_GAMECODE_PREFIX = "ZalvovanApps=";
    /**
     * These two differ only in case; equals treats them as different, so matching the word null
     * needs both or equalsIgnoreCase.
     */
    public static final String NULL_TEXT = "NULL";
    public static final String NULL_TEXT_LOWER_CASE = "null";
    public static final String NETMARBLES = "netmarbles";
    public static final int NOTI_ID = 492010;


    public static final String COMMUNITY_URL = "community_url";
    public static final String EMPLOYEE_CHECK_URL = "employee_check";
    public static final String TALK_URL = "talk_url";


    public static final String BROADCAST_CHECK_TALK = "TALK_CHECK";
    public static final String BROADCAST_CHECK_GROUP = "GROUP_CHECK";
    public static final String BROADCAST_TALK_WRITE = "TALK_WRITE";
    public static final String BROADCAST_TALK_CHANGED = "TALK_CHANGED";
    public static final String BROADCAST_TALK_READ = "TALK_READ";
    /**
     * The text here is ORGANIZATION_COMPLETE, not the field name, so matching by value must use
     * that text.
     */
    public static final String BROADCAST_OPEN_ORGANIZATION = "ORGANIZATION_COMPLETE";


    /**
     * Most event prefixes end in "://" so the rest of a link follows the scheme; the two game
     * prefixes instead begin with it, e.g. a scheme s plus EVENT_GAME_PREFIX_RUN gives s +
     * "://start".
     */
    public static final String EVENT_COUPON_PREFIX = "couponcopy://";
    public static final String EVENT_GAME_PREFIX_INSTALL = "://install";
    public static final String EVENT_GAME_PREFIX_RUN = "://start";
    public static final String EVENT_JOIN_PREFIX_CONFIRM = "eventconfirm://";
    public static final String EVENT_JOIN_PREFIX_REQUEST = "eventrequest://";
    public static final String EVENT_SEQ_PREFIX = "eventseq://";
    public static final String EVENT_MENU_SEQ = "13";
    public static final String EVENT_SHARE_PREFIX_EMA = "netmarblelink://";
    public static final String EVENT_SHARE_PREFIX_FACEBOOK = "facebooklink://";
    public static final String EVENT_SHARE_PREFIX_KAKAO = "kakaolink://";

    /**
     * Header codes 0 to 2 and buddy type codes 3 to 6 form one run with no overlap, so one int
     * separates headers from rows; the type values are not declared in numeric order.
     */
    public static final int BUDDY_HEADER_ADD_BUDDY = 0;
    public static final int BUDDY_HEADER_NEW_GROUP = 1;
    public static final int BUDDY_HEADER_CHOSUNG = 2;
    public static final int BUDDY_TYPE_OFFICIAL = 5;
    public static final int BUDDY_TYPE_BUDDY = 4;
    public static final int BUDDY_TYPE_MINE = 3;
    public static final int BUDDY_TYPE_FIXED_GROUP = 6;
    public static final String BUDDY_MAP_OFFICIAIL_BUDDY = "official_buddy";
    public static final String BUDDY_MAP_BUDDY = "buddy";
    /**
     * These reuse 3 and 4, the numbers of BUDDY_TYPE_MINE and BUDDY_TYPE_BUDDY, so the two sets
     * must not meet in one comparison.
     */
    public static final int TYPE_CHAT = 3;
    public static final int TYPE_PROFILE = 4;
    public static final String PROFILE_NICKNAME = "user_nickname";
    public static final String PROFILE_INTRODUCE = "user_introduce";
    public static final String PROFILE_PHONE = "user_phone";
    public static final String PROFILE_EMAIL = "user_email";
    public static final String PROFILE_THUMBNAIL = "user_thumbnail";

    /**
     * Message chat types run 0 to 5 and overlap the chat row types, e.g. 0 is both
     * MESSAGE_CHAT_TYPE_OFFICIAL_NOTICE and CHAT_DATE, so each set only means something in its own
     * context.
     */
    public static final int MESSAGE_CHAT_TYPE_OFFICIAL_NOTICE = 0;
    public static final int MESSAGE_CHAT_TYPE_MINE = 1;
    public static final int MESSAGE_CHAT_TYPE_OTHER = 2;
    public static final int MESSAGE_CHAT_TYPE_NOTICE = 3;
    public static final int MESSAGE_CHAT_TYPE_MINE_RETRY = 4;
    public static final int MESSAGE_CHAT_TYPE_DATE = 5;

    public static final int MESSAGE_HEADER = 0;
    public static final int MESSAGE_NOT_HEADER = 1;

    public static final String PREFIX_STICKER = "sticker";
    public static final String PREFIX_EMOTICON = "emoticon";

    /**
     * Game headers 0 and 1 and game kinds 2 and 3 together make one contiguous range from 0 to 3.
     */
    public static final int GAME_ZALVOVAN_HEADER = 0;
    public static final int GAME_KAKAO_HEADER = 1;

    public static final int GAME_BASIC = 2;
    public static final int GAME_EVENT = 3;

    /**
     * Each count is a separate literal with no link to the others in this class, so changing one
     * leaves the rest as they are.
     */
    public static final int PAW_STICKER_COUNT = 22;
    public static final int KK_STICKER_COUNT = 16;
    public static final int ZALVOVAN_STICKER_COUNT = 56;
    public static final int STICKER_COUNT = 85;
    public static final int EMOTICON_COUNT = 72;

}
