/*
 * Runs the settings screen. It fills its labels from saved preferences and server constants, then
 * sends each button click to a dialog, another screen or a web page. The alarm and sound dialogs
 * write the user's choices back through PreferenceManager. Friend sync is a chain of asynchronous
 * callbacks: deletion list, then an optional contact lookup and buddy add, then the buddy list,
 * block list and fixed group list. Each of these steps writes rows through DBHelper and starts the
 * next, and the chain ends in a toast; its callbacks share this activity's list and set fields.
 * Signing out clears in-memory data, database tables and stored profile values, then relaunches
 * the app.
 */
package com.zalvovan.ema.settings;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.EveryZalvovanApplication;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.GroupObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.EmaContacts;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.settings.block.BlockBuddyActivity;
import com.zalvovan.ema.settings.hide.HideBuddyActivity;
import com.zalvovan.ema.settings.withdrawal.WithDrawalActivity;
import com.zalvovan.ema.util.system.ContactSet;
import com.zalvovan.ema.util.system.Log;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.community.callback.OnGetBlockBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetDeletionBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetFixedGroupListCallback;
import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.community.data.talk.FixedGroup;
import net.zalvovan.m.community.data.talk.FixedGroupList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.api.model.Buddy;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.manager.Manager;

/**
 * The activity is the click listener for every button bound in setUIComponent, so all their clicks
 * arrive in one onClick and are told apart by view id.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = SettingActivity.class.getSimpleName();
    private Button alarmSettingButton;
    private TextView alarmSetttingText;
    private Button alarmSoundSettingButton;
    private TextView alarmSoundSettingTextView;
    private Button syncronizedBuddyButton;
    private Button blockBuddyButton;
    private Button hideBuddyButton;

    private Button appUpdateButton;
    private Button appForceUpdateButton;
    private TextView appVersionInfo;
    private TextView appLastestVersionInfo;
    private Button appHelpButton;
    private Button appStipulationButton;
    private Button accountManageButton;

    /**
     * Set to true by completeSynchronizeFriendsList whenever a sync chain reaches its last step,
     * whether that step was reached by success or by an early failure.
     */
    private boolean isSyncFriendsList;

    /**
     * The lists and sets below are filled during a sync and kept for the life of this activity.
     * Only contactNumberList is cleared before each lookup, so for the others a later sync in the
     * same instance adds to what an earlier one left.
     */
    private List<String> addFriendsCnList = new ArrayList<String>();
    /**
     * Holds the non-null numbers from contactNumberSet in the set's iteration order, and is sent
     * as the whole query of a single profile lookup request.
     */
    private List<String> contactNumberList = new ArrayList<String>();
    /**
     * Device contacts read on the phone-number path. addAddBuddyList searches it to attach a
     * contact's display name to each profile the lookup matched.
     */
    private Set<EmaContacts> emaContactSet = new HashSet<EmaContacts>();
    /**
     * Deduplicates contact numbers, so a number shared by several contacts is sent to the profile
     * lookup once.
     */
    private Set<String> contactNumberSet = new HashSet<String>();
    /**
     * Size of contactNumberList after its last refill. Zero here means every number collected from
     * the contacts was null.
     */
    private int contactNumberListSize;
    /**
     * Gathers every profile returned by lookups in this activity. The whole collection, not just
     * the latest response, is passed to addAddBuddyList.
     */
    private List<Profile> profileListMain = new ArrayList<Profile>();
    /**
     * View type that EMALog held when this screen opened. onBackPressed sends it back in a tap log
     * to mark the return to that screen.
     */
    private int lastViewType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.nm_setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.SETTINGS);

        // Must follow setContentView, because setUIComponent finds every control by id in the
        // inflated layout and would get null views otherwise.
        setUIComponent();

        // Read here, before this screen's own tap log is sent, so that onBackPressed can later
        // report a return to whatever screen was shown before.
        lastViewType = EMALog.lastViewType;
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(5));
    }

    private void setUIComponent() {
        // Each button registers this activity as its listener. Labels are filled from stored
        // preferences, the server's current version constant and the installed package's
        // versionName.
        alarmSettingButton = (Button) findViewById(R.id.nm_setting_alarm_button);
        alarmSettingButton.setOnClickListener(this);
        alarmSetttingText = (TextView) findViewById(R.id.nm_setting_alarm_button_is_enabled);
        boolean isEnabled = PreferenceManager.loadIsPushAllow(getApplicationContext());
        // Only the off state is written here. When push is allowed, the label keeps whatever text
        // the layout gives it.
        if (!isEnabled) {
            alarmSetttingText.setText(getString(R.string.ALWAYS_OFF));
        }

        alarmSoundSettingButton = (Button) findViewById(R.id.nm_setting_alarm_sound_button);
        alarmSoundSettingButton.setOnClickListener(this);
        alarmSoundSettingTextView = (TextView) findViewById(R.id.nm_setting_alarm_sound_button_text);
        String soundSetting = PreferenceManager.loadPushSound(getApplicationContext());
        // The saved key is matched by suffix against the same keys that showPushSoundSettingDialog
        // saves. A key that matches none of the branches leaves the layout's default label in
        // place.
        if (soundSetting.endsWith("zalvovan")) {
            alarmSoundSettingTextView.setText(getString(R.string.ZALVOVAN));
        } else if (soundSetting.endsWith("kitty")) {
            alarmSoundSettingTextView.setText(getString(R.string.KITTY));
        } else if (soundSetting.endsWith("guitar")) {
            alarmSoundSettingTextView.setText(getString(R.string.GUITAR));
        } else if (soundSetting.endsWith("turnoff")) {
            alarmSoundSettingTextView.setText(getString(R.string.TURN_OFF));
        } else if (soundSetting.endsWith("ringringring")) {
            alarmSoundSettingTextView.setText(getString(R.string.RING_RING_RING));
        } else if (soundSetting.endsWith("dice")) {
            alarmSoundSettingTextView.setText(getString(R.string.DICE));
        } else if (soundSetting.endsWith("waterdrop")) {
            alarmSoundSettingTextView.setText(getString(R.string.WATER_DROP));
        } else if (soundSetting.endsWith("bells")) {
            alarmSoundSettingTextView.setText(getString(R.string.BELLS));
        } else if (soundSetting.endsWith("xylophone")) {
            alarmSoundSettingTextView.setText(getString(R.string.XYLOPHONE));
        } else if (soundSetting.endsWith("sheep")) {
            alarmSoundSettingTextView.setText(getString(R.string.SHEEP));
        } else if (soundSetting.endsWith("whistle")) {
            alarmSoundSettingTextView.setText(getString(R.string.WHISTLE));
        }

        syncronizedBuddyButton = (Button) findViewById(R.id.nm_setting_buddy_syncronized_button);
        syncronizedBuddyButton.setOnClickListener(this);
        blockBuddyButton = (Button) findViewById(R.id.nm_setting_buddy_block_button);
        blockBuddyButton.setOnClickListener(this);
        hideBuddyButton = (Button) findViewById(R.id.nm_setting_buddy_hide_button);
        hideBuddyButton.setOnClickListener(this);

        appUpdateButton = (Button) findViewById(R.id.nm_setting_app_update_button);
        appUpdateButton.setOnClickListener(this);
        appForceUpdateButton = (Button) findViewById(R.id.nm_setting_app_forceupdate_button);
        appForceUpdateButton.setOnClickListener(this);

        appVersionInfo = (TextView) findViewById(R.id.nm_setting_app_update_version_info);
        appLastestVersionInfo = (TextView) findViewById(R.id.nm_setting_app_update_lastest_version);

        // Server constant expected in major.minor.patch form, since isLatestVersion reads exactly
        // three dot-separated parts from it.
        String latestVersion = Session.getConstants("ema", "current_version");
        int checkFlag = isLatestVersion(latestVersion);
        // Only 0 (up to date) shows the latest-version label. Both 1 and 2 are treated alike here:
        // they hide that label and show the update button instead.
        if (checkFlag == 0) {
            appLastestVersionInfo.setVisibility(View.VISIBLE);
            appForceUpdateButton.setVisibility(View.GONE);
        } else {
            appLastestVersionInfo.setVisibility(View.GONE);
            appForceUpdateButton.setVisibility(View.VISIBLE);
        }

        try {
            // versionName of the installed package. If the package lookup fails, a fixed version
            // string is shown instead.
            String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersionInfo.setText(getString(R.string.VERSION) + " " + currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersionInfo.setText(getString(R.string.VERSION) + " 2.3.0");
        }

        appHelpButton = (Button) findViewById(R.id.nm_setting_app_help);
        appHelpButton.setOnClickListener(this);
        appStipulationButton = (Button) findViewById(R.id.nm_setting_app_stipulation_button);
        appStipulationButton.setOnClickListener(this);
        accountManageButton = (Button) findViewById(R.id.nm_setting_account_manage_button);
        accountManageButton.setOnClickListener(this);
    }

    /**
     * 서버의 최신 버전과 현재 앱 버전을 비교한다.
     * @return
     *      0 : 최신 버전 입니다.
     *      1 : 메이저 업데이트
     *      2 : 마이너 업데이트
     */
    private int isLatestVersion(String latestVersion) {
        // Both version strings need at least three dot-separated numeric parts. Fewer parts make
        // the array index throw, and a non-numeric part makes parseInt throw; only
        // NameNotFoundException is caught below.
        String firstLatestVersion = latestVersion.split("\\.")[0];
        String secondLatestVersion = latestVersion.split("\\.")[1];
        String thirdLatestVersion = latestVersion.split("\\.")[2];

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String[] currentVersionSplit = packageInfo.versionName.split("\\.");
            String firstCurrentVersion = currentVersionSplit[0];
            String secondCurrentVersion = currentVersionSplit[1];
            String thirdCurrentVersion = currentVersionSplit[2];

            // Major and minor are folded into one number as major*10+minor. Example: latest 2.5.0
            // against installed 2.4.9 gives 25 > 24, so the method returns 1 without looking at
            // the patch part.
            int latestVersionIntFirst = (Integer.parseInt(firstLatestVersion) * 10) + Integer.parseInt(secondLatestVersion);
            int currentVersionIntFirst = (Integer.parseInt(firstCurrentVersion) * 10) + Integer.parseInt(secondCurrentVersion);
            if (latestVersionIntFirst > currentVersionIntFirst) {
                return 1;
            }

            // Minor and patch are folded the same way, and they only matter when the first pair is
            // equal. Example: latest 2.4.3 against installed 2.4.1 gives 24 == 24 and 43 > 41, so
            // 2. Installed 2.5.0 against latest 2.4.3 matches neither test and falls through to 0.
            int latestVersionIntSecond = (Integer.parseInt(secondLatestVersion) * 10) + Integer.parseInt(thirdLatestVersion);
            int currentVersionIntSecond = (Integer.parseInt(secondCurrentVersion) * 10) + Integer.parseInt(thirdCurrentVersion);

            if (latestVersionIntFirst == currentVersionIntFirst && latestVersionIntSecond > currentVersionIntSecond) {
                return 2;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();

        switch (id) {
            // The toolbar Up arrow closes the screen. Unlike onBackPressed, it sends no return
            // log.
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Sent after super.onBackPressed has started finishing the activity. It reports the view
        // type captured in onCreate.
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(lastViewType));
    }

    @Override
    public void onClick(View view) {
        // Server constants for the patch and FAQ addresses are read from Session at click time,
        // not when the screen is built.
        switch (view.getId()) {
            case R.id.nm_setting_alarm_button:
                showPushSettingDialog();
                break;
            case R.id.nm_setting_alarm_sound_button:
                showPushSoundSettingDialog();
                break;
            case R.id.nm_setting_buddy_syncronized_button:
                synchronizeFriendsList();
                break;
            case R.id.nm_setting_buddy_block_button:
                Intent blockBuddyIntent = new Intent(this, BlockBuddyActivity.class);
                startActivity(blockBuddyIntent);
                break;
            case R.id.nm_setting_buddy_hide_button:
                Intent hideBuddyIntent = new Intent(this, HideBuddyActivity.class);
                startActivity(hideBuddyIntent);
                break;
            case R.id.nm_setting_app_forceupdate_button:
                // The server-provided patch address is opened with a plain ACTION_VIEW intent, so
                // the system picks which app handles it.
                String patchUrl = Session.getConstants("ema", "patch_url");
                Intent patchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(patchUrl));
                startActivity(patchIntent);
                break;
            case R.id.nm_setting_app_stipulation_button:
                showStipulationDialog();
                break;
            case R.id.nm_setting_app_help:
                String faqUrl = Session.getConstants("ema", "marbleone_faq_url");
                // IntentManager builds the intent from the service key, the localized title and
                // the FAQ address. Which screen it opens is decided there.
                Intent faqIntent = IntentManager.makeCustomerServiceIntent(getApplicationContext(), "ema", getString(R.string.EVERYNETMARBLE_CUSTOMER_SERVICE), faqUrl);
                startActivity(faqIntent);
                break;
            case R.id.nm_setting_account_manage_button:
                showManageAccountDialog();
                break;
        }
    }

    // 친구 동기화
    private void synchronizeFriendsList() {
        // First step of the sync chain. It fetches the buddies the server marks as deleted, then
        // picks the next step from the user's linked state.
        Manager.getDeletionBuddyList(new OnGetDeletionBuddyListCallback() {
            @Override
            public void onReceive(int responseCode, net.zalvovan.m.community.data.buddy.BuddyList buddyList) {
                // On a non-zero code the deletion rows are not written, but the chain still
                // continues with the linked-state check below.
                if (responseCode == 0) {
                    int deleteBuddySize = buddyList.infos.size();
                    if (deleteBuddySize != 0) {
                        for (net.zalvovan.m.community.data.buddy.Buddy deletionBuddy : buddyList.infos) {
                            com.zalvovan.ema.data.model.Buddy buddy = new com.zalvovan.ema.data.model.Buddy();
                            buddy.setCn(deletionBuddy.profile.cn);
                            buddy.setNickName(deletionBuddy.profile.nickname);
                            buddy.setProfileImageUrl(deletionBuddy.profile.profileImage);
                            // Stored as deleted and not blocked. addAddBuddyList reads these rows
                            // back to keep such cns out of the add request.
                            buddy.setIsDeletion("Y");
                            buddy.setIsBlock("N");

                            DBHelper.getInstance(getApplicationContext()).addBuddy(buddy);
                        }
                    }
                }

                // With no linked state the sync ends here and only the fixed completion toast
                // appears. A mobile-number link goes through the contact lookup. Any other link
                // skips contacts and goes straight to adding queued cns or fetching the buddy
                // list.
                if (EmaDataManager.getInstance().getUserLinkedState() == null) {
                    Log.print(TAG, "getUserLinkedState is null");
                    completeSynchronizeFriendsList();
                } else if (EmaDataManager.getInstance().getUserLinkedState().IsMobileNumber()) {
                    Log.print(TAG, "userLinkedState is MobileNumber true");
                    getBuddyListByMobileNumbers();
                } else {
                    Log.print(TAG, "userLinkedState is MobileNumber false");
                    addBuddyFromAddFriendsCnList();
                }
            }
        });
    }

    private void addAddBuddyList(List<Profile> profileList) {
        Log.print(TAG, "addAddBuddyList : profileList Size > " + profileList.size());
        // Both lists are read once from the database before the loop, so rows written inside the
        // loop do not change which cns count as deleted or blocked.
        List<com.zalvovan.ema.data.model.Buddy> deleteBuddyList = DBHelper.getInstance(getApplicationContext()).getDeletionBuddyList();
        List<com.zalvovan.ema.data.model.Buddy> blockBuddyList = DBHelper.getInstance(getApplicationContext()).getBlockBuddyList();

        String myCn = Manager.getCn();
        for (Profile profileData : profileList) {
            String cn = profileData.cn;
            // The signed-in user's own profile can come back from a number lookup, and it is
            // dropped before anything is stored or queued.
            if (myCn.equals(cn)) {
                continue;
            }
            com.zalvovan.ema.data.model.Buddy buddy = new com.zalvovan.ema.data.model.Buddy();
            buddy.setCn(cn);
            buddy.setPhone(profileData.mobileNumber);

            Log.print(TAG, "mobile phone number > " + profileData.mobileNumber);
            // The first contact whose number PhoneNumberUtils.compare treats as equal supplies the
            // phone name. With no match the phone name stays unset.
            for (EmaContacts hakanContacts : emaContactSet) {
                if (PhoneNumberUtils.compare(profileData.mobileNumber, hakanContacts.getNumber())) {
                    buddy.setPhoneName(hakanContacts.getDisplayName());
                    break;
                }
            }

            // Every non-self profile is written here, including those the checks below find in the
            // deletion or block list. Only the add queue filters them out.
            DBHelper.getInstance(getApplicationContext()).addBuddy(buddy);

            int i;
            // Stays true only when the cn appears in neither the deletion list nor the block list.
            boolean DeletedBuddy = true;
            for (i = 0; i < deleteBuddyList.size(); i++) {
                if (deleteBuddyList.get(i).getCn().equals(profileData.cn)) {
                    DeletedBuddy = false;
                    break;
                }
            }

            // The block list is searched only when the deletion list had no match, since one match
            // is enough to exclude the cn.
            if (DeletedBuddy) {
                for (i = 0; i < blockBuddyList.size(); i++) {
                    if (blockBuddyList.get(i).getCn().equals(profileData.cn)) {
                        DeletedBuddy = false;
                        break;
                    }
                }
            }

            // A cn is queued at most once, only when it has a non-empty nickname, and only if
            // neither list matched. Example: a cn found in the block list is stored above but
            // never queued.
            if (!addFriendsCnList.contains(cn) && !TextUtils.isEmpty(profileData.nickname)) {
                if (true == DeletedBuddy) {
                    addFriendsCnList.add(cn);
                }
            }
        }
    }

    private void addBuddyFromAddFriendsCnList() {
        // All queued cns go in one add request. The response code is not checked, and the buddy
        // list is fetched either way, so a failed add still lets the chain reach its end.
        if (addFriendsCnList.size() > 0) {
            Manager.addBuddy(addFriendsCnList, new OnAddBuddyCallback() {
                @Override
                public void onReceive(int responseCode, long buddySeq) {
                    MobilePlatform.getBuddyList(SettingActivity.this, buddyListCallback);
                }
            });
        } else {
            MobilePlatform.getBuddyList(this, buddyListCallback);
        }
    }

    private void getBuddyListByMobileNumbers() {
        // Contacts are read only when phone book sync is enabled for the current cn. Every
        // fallback branch below goes on to add queued cns or fetch the buddy list, so the chain
        // keeps moving.
        if (PreferenceManager.loadIsPhoneBookSync(getApplicationContext(), Manager.getCn())) {
            ContactSet contactSet = new ContactSet();
            // Replaces the previous contact set rather than merging into it.
            emaContactSet = contactSet.getContactSet(this);
            Log.print(TAG, "contactSet Size : " + emaContactSet.size());

            for (EmaContacts emaContacts : emaContactSet) {
                if (contactNumberSet != null) {
                    contactNumberSet.add(emaContacts.getNumber());
                    Log.print(TAG, "contactSet number : " + emaContacts.getNumber());
                }
            }

            // Example: three contacts sharing one number leave a single entry in contactNumberSet
            // and a single number in the request.
            if (contactNumberSet.size() > 0) {
                contactNumberList.clear();
                for (String contactNumber : contactNumberSet) {
                    if (contactNumber != null) {
                        contactNumberList.add(contactNumber);
                    }
                }
                contactNumberListSize = contactNumberList.size();
                // Reached when the set held only null numbers, so there is nothing to query and
                // the chain skips the lookup.
                if (contactNumberListSize == 0) {
                    Log.print(TAG, "contactNumberListSize : " + contactNumberListSize);
                    if (addFriendsCnList.size() > 0) {
                        addBuddyFromAddFriendsCnList();
                    } else {
                        MobilePlatform.getBuddyList(this, buddyListCallback);
                    }
                } else {
                    Log.print(TAG, "contactNumberListSize2222 : " + contactNumberListSize);
                    // The chain continues in onGetProfileListCallback once the server answers.
                    Manager.getProfileListByMobileNumbers(contactNumberList, onGetProfileListCallback);
                }
            } else {
                if (addFriendsCnList.size() > 0) {
                    addBuddyFromAddFriendsCnList();
                } else {
                    MobilePlatform.getBuddyList(this, buddyListCallback);
                }
            }
        } else {
            if (addFriendsCnList.size() > 0) {
                addBuddyFromAddFriendsCnList();
            } else {
                MobilePlatform.getBuddyList(this, buddyListCallback);
            }
        }
    }

    private void completeSynchronizeFriendsList() {
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.syncBuddyList());
        isSyncFriendsList = true;
        // Posted with runOnUiThread so that the toast is shown on the main thread, whichever
        // thread called this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.FRIENDS_LIST_SYNC_HAS_BEEN_COMPLETE);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Buddy list step. It stores every played and unplayed buddy as a current friend, then moves
     * on to the block list whether or not the request succeeded.
     */
    private BuddyListListener buddyListCallback = new BuddyListListener() {
        @Override
        public void onReceiveBuddyList(Result result, BuddyList buddyList) {
            if (result.isSuccess()) {
                Log.print(TAG, "BuddyListListener buddyListCallback");
                // Played and unplayed buddies are written with identical fields and flags; they
                // differ only in the list they come from.
                int buddySize = buddyList.getPlayedList().size() + buddyList.getUnplayedList().size();

                if (buddySize != 0) {
                    for (Buddy playedBuddy : buddyList.getPlayedList()) {
                        com.zalvovan.ema.data.model.Buddy buddy = new com.zalvovan.ema.data.model.Buddy();
                        buddy.setCn(playedBuddy.getUserKey());

                        // A buddy without a profile is still stored, but only its cn and flags are
                        // set.
                        if (playedBuddy.getProfile() != null) {
                            buddy.setNickName(playedBuddy.getProfile().getNickname());
                            buddy.setProfileImageUrl(playedBuddy.getProfile().getProfileImageUrl());
                            buddy.setThumbnailImageUrl(playedBuddy.getProfile().getProfileThumbnailImageUrl());
                            buddy.setIntroduce(playedBuddy.getProfile().getAboutMe());
                        }

                        buddy.setIsFriend("Y");
                        buddy.setIsDeletion("N");
                        buddy.setIsBlock("N");

                        DBHelper.getInstance(getApplicationContext()).addBuddy(buddy);
                    }

                    for (Buddy unPlayedBuddy : buddyList.getUnplayedList()) {
                        com.zalvovan.ema.data.model.Buddy buddy = new com.zalvovan.ema.data.model.Buddy();
                        buddy.setCn(unPlayedBuddy.getUserKey());

                        if (unPlayedBuddy.getProfile() != null) {
                            buddy.setNickName(unPlayedBuddy.getProfile().getNickname());
                            buddy.setProfileImageUrl(unPlayedBuddy.getProfile().getProfileImageUrl());
                            buddy.setThumbnailImageUrl(unPlayedBuddy.getProfile().getProfileThumbnailImageUrl());
                            buddy.setIntroduce(unPlayedBuddy.getProfile().getAboutMe());
                        }

                        buddy.setIsFriend("Y");
                        buddy.setIsDeletion("N");
                        buddy.setIsBlock("N");

                        DBHelper.getInstance(getApplicationContext()).addBuddy(buddy);
                    }
                }
                // Both branches fetch the block list, so a failed buddy list fetch still lets the
                // sync go on.
                Manager.getBlockBuddyList(getBlockBuddyListCallback);
            } else {
                Manager.getBlockBuddyList(getBlockBuddyListCallback);
            }
        }
    };

    /**
     * Block list step. Each entry is stored with the block flag set. Success moves on to fixed
     * groups, while failure ends the sync without fetching them.
     */
    private OnGetBlockBuddyListCallback getBlockBuddyListCallback = new OnGetBlockBuddyListCallback() {
        @Override
        public void onReceive(int responseCode, BlockBuddyList blockBuddyList) {
            Log.print(TAG, "getBlockBuddyListCallback");
            if (responseCode == 0) {
                for (int i = 0; i < blockBuddyList.infos.size(); i++) {
                    com.zalvovan.ema.data.model.Buddy buddy = new com.zalvovan.ema.data.model.Buddy();

                    buddy.setCn(blockBuddyList.infos.get(i).cn);
                    buddy.setNickName(blockBuddyList.infos.get(i).nickname);
                    buddy.setProfileImageUrl(blockBuddyList.infos.get(i).profileImage);
                    buddy.setIsBlock("Y");
                    buddy.setIsDeletion("N");
                    DBHelper.getInstance(getApplicationContext()).addBuddy(buddy);
                }

                Manager.getFixedGroupList(getFixedGroupListCallback);
            } else {
                completeSynchronizeFriendsList();
            }
        }
    };

    /**
     * Last network step. It stores each fixed group's sequence, name and join count, then
     * completes the sync whatever the response code.
     */
    private OnGetFixedGroupListCallback getFixedGroupListCallback = new OnGetFixedGroupListCallback() {
        @Override
        public void onReceive(int responseCode, FixedGroupList fixedGroupList) {
            if (responseCode == 0) {
                for (FixedGroup fixedGroup : fixedGroupList.infos) {
                    GroupObj groupObj = new GroupObj();
                    groupObj.setGroupSeq(fixedGroup.groupSeq);
                    groupObj.setName(fixedGroup.groupName);
                    groupObj.setJoinCount(fixedGroup.joinCount);

                    DBHelper.getInstance(getApplicationContext()).addGroup(groupObj);
                }
            }

            completeSynchronizeFriendsList();
        }
    };

    /**
     * Handles the contact-number lookup. Successful profiles are appended to profileListMain and
     * filtered into addFriendsCnList. On failure nothing new is queued, but the chain still goes
     * on to add queued cns or fetch the buddy list.
     */
    private OnGetProfileListCallback onGetProfileListCallback = new OnGetProfileListCallback() {
        @Override
        public void onReceive(int responseCode, ProfileList profileList) {
            if (responseCode == 0) {
                Log.print(TAG, "onGetProfileListCallback : SUCCESS");
                for (Profile profileData : profileList.infos) {
                    profileListMain.add(profileData);
                }

                addAddBuddyList(profileListMain);
            }

            if (addFriendsCnList.size() > 0) {
                Log.print(TAG, "addFriendsCnList size : " + addFriendsCnList.size());
                addBuddyFromAddFriendsCnList();
            } else {
                Log.print(TAG, "addFriendsCnList size : " + addFriendsCnList.size());
                MobilePlatform.getBuddyList(SettingActivity.this, buddyListCallback);
            }
        }
    };

    // 알림 스위치 팝업
    private void showPushSettingDialog() {
        // The four switches are fields of the anonymous builder, so onBuildDone can fill them and
        // onPositiveActionClicked can read them back.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            Switch alarmEnableSwitch;
            Switch alarmSoundSwitch;
            Switch alarmVibrateSwitch;
            Switch alarmPreviewSwitch;

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                alarmEnableSwitch = (Switch) dialog.findViewById(R.id.nm_alram_use_switch);
                alarmSoundSwitch = (Switch) dialog.findViewById(R.id.nm_alram_sound_switch);
                alarmVibrateSwitch = (Switch) dialog.findViewById(R.id.nm_alram_vibrate_switch);
                alarmPreviewSwitch = (Switch) dialog.findViewById(R.id.nm_alram_preview_switch);

                // Each switch mirrors its stored preference when the dialog is built, so reopening
                // the dialog shows the last saved state.
                if (true == PreferenceManager.loadIsPushAllow(getApplicationContext())) {
                    alarmEnableSwitch.setChecked(true);
                } else {
                    alarmEnableSwitch.setChecked(false);
                }

                if (true == PreferenceManager.loadIsEnablePushSound(getApplicationContext())) {
                    alarmSoundSwitch.setChecked(true);
                } else {
                    alarmSoundSwitch.setChecked(false);
                }
                if (true == PreferenceManager.loadIsEnablePushVibe(getApplicationContext())) {
                    alarmVibrateSwitch.setChecked(true);
                } else {
                    alarmVibrateSwitch.setChecked(false);
                }
                if (true == PreferenceManager.loadIsEnablePushPopup(getApplicationContext())) {
                    alarmPreviewSwitch.setChecked(true);
                } else {
                    alarmPreviewSwitch.setChecked(false);
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                // The log receives the negation of the enable switch, so it is true when
                // notifications were turned off.
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSetting(!alarmEnableSwitch.isChecked()));
                if (true == alarmEnableSwitch.isChecked()) {
                    alarmSetttingText.setText(getString(R.string.ALWAYS_ON));
                } else {
                    alarmSetttingText.setText(getString(R.string.ALWAYS_OFF));
                }
                // All four preferences are saved from their switches even when notifications are
                // disabled, so the sub-settings survive a later re-enable.
                PreferenceManager.saveIsPushEnable(getApplicationContext(), alarmEnableSwitch.isChecked());
                PreferenceManager.saveIsEnablePushSound(getApplicationContext(), alarmSoundSwitch.isChecked());
                PreferenceManager.saveIsEnablePushVibe(getApplicationContext(), alarmVibrateSwitch.isChecked());
                PreferenceManager.saveIsEnablePushPopup(getApplicationContext(), alarmPreviewSwitch.isChecked());
            }
        };

        builder
                .title(getString(R.string.MESSAGE_ALARM_SETTING))
                .positiveAction(getString(R.string.CONFIRM))
                .contentView(R.layout.nm_setting_alram_setting_dialog);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Not cancelable, so the dialog closes only through the confirm action, which always saves
        // the switch states.
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), null);
    }

    // 알림 소리 설정
    private void showPushSoundSettingDialog() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // getSelectedValues gives the chosen label. It is mapped back to a stored key by
                // suffix, and these are the keys setUIComponent recognises.
                CharSequence[] items = getSelectedValues();
                if (items != null) {
                    // The label is shown before any key is saved. A selection matching no branch
                    // changes the text but saves nothing.
                    alarmSoundSettingTextView.setText(items[0].toString());
                    if (items[0].toString().endsWith(getString(R.string.ZALVOVAN))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "zalvovan");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(0));
                    } else if (items[0].toString().endsWith(getString(R.string.KITTY))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "kitty");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(10));
                    } else if (items[0].toString().endsWith(getString(R.string.GUITAR))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "guitar");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(1));
                    } else if (items[0].toString().endsWith(getString(R.string.TURN_OFF))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "turnoff");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(2));
                    } else if (items[0].toString().endsWith(getString(R.string.RING_RING_RING))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "ringringring");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(3));
                    } else if (items[0].toString().endsWith(getString(R.string.DICE))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "dice");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(4));
                    } else if (items[0].toString().endsWith(getString(R.string.WATER_DROP))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "waterdrop");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(5));
                    } else if (items[0].toString().endsWith(getString(R.string.BELLS))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "bells");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(5));
                    } else if (items[0].toString().endsWith(getString(R.string.XYLOPHONE))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "xylophone");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(6));
                    } else if (items[0].toString().endsWith(getString(R.string.SHEEP))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "sheep");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(9));
                    } else if (items[0].toString().endsWith(getString(R.string.WHISTLE))) {
                        PreferenceManager.savePushSound(getApplicationContext(), "whistle");
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.alarmSoundSelect(8));
                    }
                }
                // Called last, after the selection has been read and stored.
                super.onPositiveActionClicked(fragment);
            }

            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
            }
        };


        ((SimpleDialog.Builder) builder)
                .items(new String[]{getString(R.string.ZALVOVAN), getString(R.string.GUITAR), getString(R.string.TURN_OFF), getString
                        (R.string.RING_RING_RING), getString(R.string.DICE), getString(R.string.WATER_DROP), getString(R.string
                        .BELLS), getString(R.string.XYLOPHONE), getString(R.string.WHISTLE), getString(R.string.SHEEP), getString(R.string.KITTY)
                }, 0)
                .title(getString(R.string.ALERTS_SELECT))
                .positiveAction(getString(R.string.CONFIRM));

        // The list above always opens with index 0 selected, whatever sound is currently saved.
        // Confirming without a change therefore saves that first sound.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), null);
    }

    // 이용약관
    private void showStipulationDialog() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                Button agreementButton = (Button) dialog.findViewById(R.id.nm_setting_stipulation_agreement);
                agreementButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url;
                        Intent intent;

                        // A locale string containing KR selects the Korean address. Any other
                        // locale uses a template that String.format fills with EN.
                        if (true == Locale.getDefault().toString().toUpperCase().contains("KR")) {
                            url = Session.getConstants("ema", "stipulation_url_kr");
                            intent = IntentManager.makeCustomerServiceIntent(getApplicationContext(), "ema", getString(R.string.SERVICE_AGREEMENTS), url);
                        } else {
                            url = Session.getConstants("ema", "stipulation_url");
                            url = String.format(url, "EN");
                            intent = IntentManager.makeCustomerServiceIntent(getApplicationContext(), "ema", getString(R.string.SERVICE_AGREEMENTS), url);
                        }

                        startActivity(intent);
                    }
                });

                Button policyButton = (Button) dialog.findViewById(R.id.nm_setting_stipulation_policy);
                policyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url;
                        Intent intent;

                        if (true == Locale.getDefault().toString().toUpperCase().contains("KR")) {
                            url = Session.getConstants("ema", "policy_url_kr");
                            intent = IntentManager.makeCustomerServiceIntent(getApplicationContext(), "ema", getString(R.string.PRIVACY_PROTECTION_POLICY), url);
                        } else {
                            url = Session.getConstants("ema", "policy_url");
                            url = String.format(url, "EN");
                            intent = IntentManager.makeCustomerServiceIntent(getApplicationContext(), "ema", getString(R.string.PRIVACY_PROTECTION_POLICY), url);
                        }

                        startActivity(intent);
                    }
                });

                Button opensourceButton = (Button) dialog.findViewById(R.id.nm_setting_stipulation_opensource);
                opensourceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SettingActivity.this, OpenSourceActivity.class);
                        // Started from the application context, which is not an activity, so
                        // Android requires FLAG_ACTIVITY_NEW_TASK here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                });
            }
        };

        builder
                .title(getString(R.string.TERMS_AND_CONDITONS))
                .contentView(R.layout.nm_setting_stipulation_dialog);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Unlike the alarm dialogs, this one stays cancelable, since it saves nothing.
        fragment.show(getSupportFragmentManager(), null);
    }

    // 계정 관리
    private void showManageAccountDialog() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                Button logoutButton = (Button) dialog.findViewById(R.id.nm_setting_manageaccount_logout);
                // Only a successful sign-out clears local data and restarts the app. A failure is
                // only logged.
                final SignOutListener signOutListener = new SignOutListener() {
                    @Override
                    public void onSignOut(Result result) {
                        if (true == result.isSuccess()) {
                            Log.print("onSignOut result : " + result.getMessage());
                            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.signOut());

                            // In-memory state, the notification, database tables and stored
                            // profile values are all cleared before the restart. The relaunched
                            // app therefore starts as Guest with none of the signed-out user's
                            // data.
                            EmaDataManager.getInstance().setApplicationStatus(EmaDataManager.ApplicationStatus.Guest);
                            NotificationCenter.getInstance().removeAllObserver();
                            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Cancels the notification posted under this fixed id.
                            manager.cancel(492010);

                            EmaDataManager.getInstance().setPlayGameHashMap(null);
                            EmaDataManager.getInstance().setUserLinkedState(null);
                            EmaDataManager.getInstance().setBuddyList(new ArrayList<>());
                            EmaDataManager.getInstance().setMessageList(new ArrayList<>());

                            DBHelper.getInstance(getApplicationContext()).deleteAllMessage();
                            DBHelper.getInstance(getApplicationContext()).deleteEmployee();
                            DBHelper.getInstance(getApplicationContext()).deleteOrganization();
                            DBHelper.getInstance(getApplicationContext()).deleteBuddy();
                            DBHelper.getInstance(getApplicationContext()).deleteAllGroupProfile();
                            DBHelper.getInstance(getApplicationContext()).deleteAllChatData();
                            DBHelper.getInstance(getApplicationContext()).deleteAllFixedGroups();
                            DBHelper.getInstance(getApplicationContext()).deleteAllImageChat();
                            DBHelper.getInstance(getApplicationContext()).deleteAllLastNotices();
                            DBHelper.getInstance(getApplicationContext()).deleteAllNotices();

                            PreferenceManager.saveUserNickname(getApplicationContext(), null);
                            PreferenceManager.saveUserProfileImage(getApplicationContext(), null);
                            PreferenceManager.saveUserIntroduce(getApplicationContext(), null);
                            PreferenceManager.saveUserPhoneNumber(getApplicationContext(), null);
                            PreferenceManager.saveUserEmail(getApplicationContext(), null);
                            PreferenceManager.saveOranizationDate(getApplicationContext(), null);
                            PreferenceManager.saveOrganizationHashCode(getApplicationContext(), null);

                            EveryZalvovanApplication.IS_APP_RUNNING = false;

                            // Relaunches the package's launch activity with a restart extra.
                            // CLEAR_TOP removes any activities above it if it is already in the
                            // task, and finish then closes this screen.
                            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                            intent.putExtra("restart", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SettingActivity.this.startActivity(intent);
                            finish();
                        } else {
                            Log.print("onSignOut result : " + result.getMessage());
                        }
                    }
                };

                logoutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sign-out is asynchronous, and all cleanup waits for signOutListener.
                        MobilePlatform.signOut(SettingActivity.this, signOutListener);
                    }
                });

                Button withDrawalButton = (Button) dialog.findViewById(R.id.nm_setting_manageaccount_withdrawal);
                withDrawalButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Withdrawal is handled by a separate screen. This dialog only opens it
                        // and clears nothing itself.
                        Intent withDrawalIntent = new Intent(SettingActivity.this, WithDrawalActivity.class);
                        startActivity(withDrawalIntent);
                    }
                });
            }
        };

        builder
                .title(getString(R.string.MANAGE_ACCOUNT))
                .contentView(R.layout.nm_setting_manageaccount_dialog);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }
}
