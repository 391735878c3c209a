/*
 * Drives the SMS or e-mail invite screen for the activity it is given. open() binds the views and
 * reads the "Type" intent extra. It then loads phone or e-mail contacts and removes anyone whose
 * number matches a buddy, blocked or deleted entry. The rest are sorted once into inviteDataList.
 * The adapter is rebuilt from that list, either whole or filtered by the search field, with a
 * header row inserted before the first name under each initial. Row clicks toggle checked flags
 * and the choosenFriend counter. The send buttons collect checked rows into an SMS or e-mail
 * intent, and onResume clears the selection after returning from that intent.
 */
package com.zalvovan.ema.buddy.invite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.EmaContacts;
import com.zalvovan.ema.util.system.CompareLanguage;
import com.zalvovan.ema.util.system.ContactSet;
import com.zalvovan.ema.util.system.SoundSearcher;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.zalvovan.m.Session;

public class InviteController extends AppCompatActivity implements View.OnClickListener {

    /**
     * "SMS" or "Email", read from the intent in open(); it picks the contact source, the title and
     * the send path, and it enables the 20-recipient limit.
     */
    private String type = null;
    /**
     * These three flags record which section headers have already been added during the current
     * rebuild of the adapter. The Hangul array is indexed by CompareLanguage.getChosungNumber, the
     * alphabet array by letter (A = 0), and ETC_BOOLEAN covers every other initial.
     */
    private boolean ETC_BOOLEAN = false;
    private boolean[] CHOSUNG_LIST_BOOLEAN;
    private boolean[] ALPHABET_LIST_BOOLEAN;

    /**
     * All views, strings, intents and dialogs are reached through this activity; the views must
     * already be inflated there before open() runs.
     */
    private Activity activity;

    private ListView inviteFriendListview;
    private InviteAdapter inviteListAdapter;
    private LinearLayout chosenLayout;
    /**
     * Slots 0, 1 and 2 hold the back, search and send buttons, in that order.
     */
    private Button[] headerButtons = new Button[3];

    private TextView headerTextView;
    private TextView choosenCount;
    private Button inviteButton;
    private EditText searchEditText;
    private Button searchClearButton;
    /**
     * Full sorted contact list built once in open(); the adapter is repopulated from it on every
     * search change.
     */
    private List<InviteData> inviteDataList = new ArrayList<InviteData>();

    /**
     * Number of rows currently checked; it drives choosenCount and whether chosenLayout is shown.
     */
    private int choosenFriend = 0;
    /**
     * Set after an SMS or e-mail intent is launched, so the next onResume clears the selection.
     */
    private boolean isSendSms = false;

    public InviteController(Activity activity) { this.activity = activity; }

    /**
     * Called for each newly checked row; the first check makes the selection bar visible.
     */
    public void addChoosenFriend(){
        choosenFriend++;
        choosenCount.setText(String.valueOf(choosenFriend));
        chosenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A count of 2 or more is decremented, e.g. 3 becomes 2. A count of 1 or 0 goes to 0 and hides
     * the selection bar, so the counter never goes negative.
     */
    public void deleteCoosenFriends(){
        if(1< choosenFriend) {
            choosenFriend--;
            choosenCount.setText(String.valueOf(choosenFriend));
        }else {
            choosenFriend = 0;
            choosenCount.setText(String.valueOf(choosenFriend));
            chosenLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Must run after the activity's setContentView, because every view is looked up by id in the
     * activity. It must also run before onClick, searchText or onResume, since those rely on the
     * fields set here.
     */
    public void open()
    {

        chosenLayout = (LinearLayout)activity.findViewById(R.id.nm_friends_invite_friendschhoosen_layout);

        headerButtons[0] = (Button) activity.findViewById(R.id.nm_friends_invite_0_backpressedbutton);
        headerButtons[0].setOnClickListener(this);
        headerButtons[1] = (Button) activity.findViewById(R.id.nm_friends_invite_1_searchbutton);
        headerButtons[1].setOnClickListener(this);
        headerButtons[2] = (Button) activity.findViewById(R.id.nm_friends_invite_2_sendbutton);
        headerButtons[2].setOnClickListener(this);

        choosenCount = (TextView)activity.findViewById(R.id.nm_friends_invite_friendschhoosen);
        choosenCount.setText(String.valueOf(choosenFriend));

        inviteButton = (Button) activity.findViewById(R.id.nm_friends_invite_friends_invite_button);
        inviteButton.setOnClickListener(this);

        inviteFriendListview = (ListView)activity.findViewById(R.id.nm_friends_invite_listview);

        // The search field sits in a list header row, so every ListView position after it is
        // shifted by one compared with the adapter.
        View searchView = activity.getLayoutInflater().inflate(R.layout.nm_listview_search, null);
        searchEditText = (EditText)searchView.findViewById(R.id.nm_listview_edittext);
        searchClearButton = (Button)searchView.findViewById(R.id.nm_listview_exit_button);
        searchClearButton.setVisibility(View.GONE);
        inviteFriendListview.addHeaderView(searchView);
        inviteFriendListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is used rather than position because the header-wrapping adapter reports
                // the inner ArrayAdapter's id, which for ArrayAdapter is the item's own index. For
                // example, the first item after the search header has position 1 but id 0.
                int number = (int) id;
                CheckBox checkbox = (CheckBox)view.findViewById(R.id.nm_listview_invite_checkbox);
                InviteData data = inviteListAdapter.getItem(number);
                boolean isChecked = data.getIsChecked();
                if(!isChecked){
                    // Checking a row in SMS mode is refused with a notice once 20 rows are already
                    // checked. Email mode has no limit.
                    if(type.equals("SMS")) {
                        // SMS invites are limited to 20 recipients
                        if(choosenFriend >= 20) {
                            String title = activity.getApplicationContext().getString(R.string.NOTICE);
                            String content = activity.getApplicationContext().getString(R.string.INVITE_EXCESS_NOTICE);
                            DialogInterface.OnClickListener OnPositiveButtonClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };

                            DialogUtility.showOneButtonAlertDialog(activity, ((AppCompatActivity) activity).getSupportFragmentManager(), title, content, OnPositiveButtonClickListener);
                        }else {
                            data.setIsChecked(true);
                            setCheckBox(checkbox, true);
                            addChoosenFriend();
                        }
                    }else {
                        data.setIsChecked(true);
                        setCheckBox(checkbox, true);
                        addChoosenFriend();
                    }
                }else if(true == isChecked){
                    data.setIsChecked(false);
                    setCheckBox(checkbox, false);
                    deleteCoosenFriends();
                }
            }
        });

        ArrayList<InviteData> listData = new ArrayList<InviteData>();

        // The adapter starts empty and is first filled by the setFriendListWithNoSearch call at
        // the end of this method.
        inviteListAdapter = new InviteAdapter(activity.getApplicationContext(), listData);
        inviteFriendListview.setAdapter(inviteListAdapter);

        type = activity.getIntent().getStringExtra("Type");
        ContactSet contactSet = new ContactSet();
        Set<EmaContacts> contactsSet = null;

        headerTextView = (TextView)activity.findViewById(R.id.nm_listview_invite_name);

        if(type.equals("SMS")) {
            contactsSet = contactSet.getContactSet(activity);
            headerTextView.setText(activity.getApplicationContext().getString(R.string.SMS_FRIEND_INVITE));
        }else if(type.equals("Email")) {
            contactsSet = contactSet.getEmailSet(activity);
            headerTextView.setText(activity.getApplicationContext().getString(R.string.EMAIL_FRIEND_INVITE));
        }

        // Drop contacts who are already buddies, blocked or deleted
        List<Buddy> buddyObjList = DBHelper.getInstance(activity.getApplicationContext()).getBuddyList();
        for(int i = 0; i < buddyObjList.size(); i++){
            String mobileNumber = buddyObjList.get(i).getPhone();
            if(mobileNumber != null) {
                Iterator<EmaContacts> itr = contactsSet.iterator();
                while(itr.hasNext()) {
                    // PhoneNumberUtils.compare ignores formatting characters, so differently
                    // written forms of the same number still match. Removing through the iterator
                    // is what allows the set to be edited while it is being walked.
                    if(PhoneNumberUtils.compare(itr.next().getNumber(), mobileNumber)){
                        itr.remove();
                    }
                }
            }
        }

        List<Buddy> blockBuddyObjList = DBHelper.getInstance(activity.getApplicationContext()).getBlockBuddyList();
        for(int i = 0; i < blockBuddyObjList.size(); i++){
            String mobileNumber = blockBuddyObjList.get(i).getPhone();
            if(mobileNumber != null) {
                Iterator<EmaContacts> itr = contactsSet.iterator();
                while(itr.hasNext()) {
                    if(PhoneNumberUtils.compare(itr.next().getNumber(), mobileNumber)){
                        itr.remove();
                    }
                }
            }
        }

        List<Buddy> deletionBuddyObjList = DBHelper.getInstance(activity.getApplicationContext()).getDeletionBuddyList();
        for(int i = 0; i< deletionBuddyObjList.size(); i++){
            String mobileNumber = deletionBuddyObjList.get(i).getPhone();
            if(mobileNumber != null) {
                Iterator<EmaContacts> itr = contactsSet.iterator();
                while(itr.hasNext()) {
                    if(PhoneNumberUtils.compare(itr.next().getNumber(), mobileNumber)){
                        itr.remove();
                    }
                }
            }
        }


        // These flags are reset again by each list rebuild, so only the rebuilds depend on them.
        CHOSUNG_LIST_BOOLEAN = new boolean[19];
        Arrays.fill(CHOSUNG_LIST_BOOLEAN,false);
        ALPHABET_LIST_BOOLEAN = new boolean[26];
        Arrays.fill(ALPHABET_LIST_BOOLEAN,false);

        // The language is taken from the first argument's name only. For example, if arg0 is an
        // English name, both names go through comparateEnglish even when arg1 is Hangul.
        Comparator<InviteData> comarator = new Comparator<InviteData>() {
            @Override
            public int compare(InviteData arg0, InviteData arg1) {
                CompareLanguage.LANGUAGE language_1 = CompareLanguage.getLanguage(arg0.getName());

                if(language_1 == CompareLanguage.LANGUAGE.ENGLISH) {
                    return CompareLanguage.comparateEnglish(arg0.getName(), arg1.getName());
                }
                else if(language_1 == CompareLanguage.LANGUAGE.ETC) {
                    return CompareLanguage.comparateEtc(arg0.getName(), arg1.getName());
                }

                return CompareLanguage.comparateHangul(arg0.getName(), arg1.getName());
            }
        };


        // The last constructor argument is null for every contact built here.
        for(EmaContacts emaContacts: contactsSet) {
            String nickname = emaContacts.getDisplayName();
            String number = emaContacts.getNumber();
            String photoId = emaContacts.getPhotoId();
            inviteDataList.add(new InviteData(nickname,number,photoId,null));
        }

        // Sorting once here fixes the order that both the full list and search results follow,
        // which the header insertion relies on.
        Collections.sort(inviteDataList, comarator);

        searchEditText.clearFocus();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit clears all checks and the counter before rebuilding, so a selection
                // never survives a change to the search text.
                setDefalut();
                // An empty field restores the full unfiltered list; any remaining text is
                // filtered.
                if(s.length() == 0) {
                    setFriendListWithNoSearch();
                    searchClearButton.setVisibility(View.GONE);
                }
                else {
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchText();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchClearButton.setOnClickListener(this);

        setFriendListWithNoSearch();
    }

    /**
     * Rebuilds the adapter with only the names SoundSearcher matches against the search text,
     * keeping the sorted order. Each time a new initial first appears, a header row is inserted
     * before its first matching name.
     */
    private void searchText()
    {
        SoundSearcher soundSearcher = new SoundSearcher();

        String searchText = searchEditText.getText().toString();

        // The adapter is emptied first, so the previous rows, headers included, are dropped before
        // the new ones are added.
        inviteListAdapter.clear();

        if(searchText.length() > 0 ) {
            // Header flags are reset per search, so each search result gets its own headers.
            CHOSUNG_LIST_BOOLEAN = new boolean[19];
            Arrays.fill(CHOSUNG_LIST_BOOLEAN,false);

            ALPHABET_LIST_BOOLEAN = new boolean[26];
            Arrays.fill(ALPHABET_LIST_BOOLEAN,false);

            ETC_BOOLEAN = false;

            for(InviteData inviteData: inviteDataList) {
                String str = inviteData.getName();
                // The objects added here are the entries of inviteDataList itself, so checking a
                // search result sets the flag on the stored entry.
                if(soundSearcher.matchString(str, searchText)) {

                    // An empty name leaves indexChar as 0, and CompareLanguage decides which
                    // section that falls into.
                    char indexChar = 0;
                    if(str.length() > 0) {
                        indexChar = str.toUpperCase(Locale.ROOT).charAt(0);
                    }
                    boolean isHangulBoolean = CompareLanguage.isHangul(indexChar);
                    boolean isAlphabet = CompareLanguage.isAlpabet(indexChar);

                    // Insert a section header the first time each initial appears
                    if(true == isHangulBoolean) {
                        int chosungNumber = CompareLanguage.getChosungNumber(indexChar);
                        boolean chosungBoolean = CHOSUNG_LIST_BOOLEAN[chosungNumber];
                        if(!chosungBoolean) {
                            CHOSUNG_LIST_BOOLEAN[chosungNumber] = true;
                            char chosungChar = CompareLanguage.CHOSUNG_LIST[chosungNumber];
                            inviteListAdapter.add(new InviteData(0, chosungChar + ""));
                        }
                    }else if(!isHangulBoolean) {
                        if(true == isAlphabet) {
                            // 65 is 'A', so an initial 'C' gives index 2 in both the flag array
                            // and ALPHABET_LIST.
                            int intChar = indexChar - 65;
                            boolean alphabetBoolean = ALPHABET_LIST_BOOLEAN[intChar];
                            if(!alphabetBoolean) {
                                ALPHABET_LIST_BOOLEAN[intChar] = true;
                                char chosungChar = CompareLanguage.ALPHABET_LIST[intChar];
                                inviteListAdapter.add(new InviteData(0, chosungChar + ""));
                            }
                        }
                        else
                        {
                            if(!isAlphabet && !ETC_BOOLEAN){
                                ETC_BOOLEAN = true;
                                inviteListAdapter.add(new InviteData(0, "etc."));
                            }
                        }
                    }
                    // The contact row is added after its header, if one was needed, so the header
                    // appears directly above it.
                    inviteListAdapter.add(inviteData);
                }
            }
        }
        else {
            // An empty search falls back to the full list.
            setFriendListWithNoSearch();
        }
    }

    /**
     * Clears every stored entry's check and resets the counter to 0, hiding the selection bar.
     */
    private void setDefalut() {
        choosenFriend = 0;
        choosenCount.setText(String.valueOf(choosenFriend));
        chosenLayout.setVisibility(View.GONE);
        for(InviteData inviteData : inviteDataList) {
            inviteData.setIsChecked(false);
        }
    }

    @Override
    public void onClick(View View) {

        int id = View.getId();

        switch (id)
        {
            // With text present it only clears the field. With the field already empty it hides
            // the soft keyboard instead.
            case R.id.nm_exit_button:
                if(searchEditText.getText().length() > 0) {
                    searchEditText.setText(null);
                    break;
                }

                if(searchEditText.getText().length() > 0 && searchEditText.getText() != null) {


                }else {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
                break;
            case R.id.nm_listview_exit_button:
                searchEditText.setText(null);
                break;
            case R.id.nm_friends_invite_0_backpressedbutton:
                activity.finish();
                break;
            // Both the bottom invite button and the header send button share this path.
            case R.id.nm_friends_invite_friends_invite_button:
            case R.id.nm_friends_invite_2_sendbutton:
                // At least one checked row is required; with none, an error dialog is shown
                // instead.
                if(1<=choosenFriend) {
                    if(type.equals("SMS")){
                        sendMessage();
                    }
                    else if(type.equals("Email")) {
                        sendEmail();
                    }
                }else{
                    ErrorAddFriendsDialog();
                }
                break;
        }
    }

    /**
     * Builds one ACTION_SEND intent addressed to every checked row currently in the adapter, with
     * a fixed subject and a body that starts with the user's saved nickname.
     */
    private void sendEmail()
    {
        String text;
        String content = "";
        String subject = "Try having fun playing mini games in Game Plaza!";

        content += PreferenceManager.loadUserNickname(activity.getApplicationContext()) + " has invited you to play a splendid game at Game Plaza!\n\n";
        content += "Take care of your cute cat, and there are many fun mini games to play with casual updates!\n\n";
        content += "Hurry up and download the game, so we all can play together!\n\n";
        content += "http://www.gameplaza.example/event/guide";

        text = content;

        List<String> emails = new ArrayList<String>();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // For e-mail invites the phone number field holds the address
        for(int j = 0; j<inviteListAdapter.getCount(); j++) {
            InviteData data = inviteListAdapter.getItem(j);
            if(true == data.getIsChecked()) {
                String phone = data.getPhoneNumber();

                if(phone != null && phone.length() > 0) {
                    emails.add(phone);
                }
            }

        }
        emailIntent.putExtra(Intent.EXTRA_EMAIL,emails.toArray(new String[emails.size()]));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT,text);
        // The "message/rfc822" type asks the system for apps that handle e-mail.
        emailIntent.setType("message/rfc822");

        activity.startActivity(emailIntent);

        // The flag is set for e-mail as well, so returning from the mail app also clears the
        // selection.
        isSendSms = true;
    }

    /**
     * Opens the SMS app with every checked row's number as a recipient and a body taken from
     * Session constants.
     */
    private void sendMessage() {

        String smsurl = "";
        Locale defLocale = Locale.getDefault();


        // The check runs on the locale's string form, e.g. "zh_TW" contains "TW" and selects the
        // sms_url_tw constant.
        if(true == defLocale.toString().contains("TW")) {
            smsurl = Session.getConstants("ema", "sms_url_tw");
        }
        else {
            smsurl = Session.getConstants("ema", "sms_url");
        }

        // Turn escaped "\n" sequences into real line breaks
        while(smsurl.indexOf("\\n") > -1)
            smsurl = smsurl.replace("\\n", "\n");


        StringBuffer	s	= new StringBuffer();

        for(int i = 0; i<inviteListAdapter.getCount(); i++) {
            InviteData inviteData = inviteListAdapter.getItem(i);
            if(true == inviteData.getIsChecked()) {
                String phone = inviteData.getPhoneNumber();

                if(phone != null && phone.length() > 0) {
                    // The separator goes only between numbers, e.g. two numbers give "111;222",
                    // with no leading or trailing ";".
                    if( s.length() != 0)	s.append( ";" );
                    s.append( phone );
                }
            }
        }

        // An empty selection would give plain "smsto:", but onClick only calls this when at least
        // one row is checked.
        Intent smsIntent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "smsto:" + s.toString() ) );
        // The "sms_body" extra carries the prepared text into the messaging app.
        smsIntent.putExtra( "sms_body", smsurl );

        activity.startActivity(smsIntent);

        isSendSms = true;
    }

    public void setCheckBox(CheckBox checkbox, boolean isChecked) {
        checkbox.setChecked(isChecked);
    }

    @Override
    public void onBackPressed(){
        activity.finish();
    }

    @SuppressLint("DefaultLocale")
    public void setFriendListWithNoSearch(){
        inviteListAdapter.clear();
        // Header flags are cleared so headers are generated again from scratch for the full list.
        CHOSUNG_LIST_BOOLEAN = new boolean[19];
        Arrays.fill(CHOSUNG_LIST_BOOLEAN,false);

        ALPHABET_LIST_BOOLEAN = new boolean[26];
        Arrays.fill(ALPHABET_LIST_BOOLEAN,false);

        ETC_BOOLEAN = false;

        for(InviteData inviteData : inviteDataList) {
            String nickname = inviteData.getName();

            // An empty nickname leaves indexChar as 0, as in searchText.
            char indexChar = 0;
            if(nickname.length() > 0) {
                indexChar = nickname.toUpperCase(Locale.ROOT).charAt(0);
            }

            boolean isHangulBoolean = CompareLanguage.isHangul(indexChar);
            boolean isAlphabet = CompareLanguage.isAlpabet(indexChar);

            if(true == isHangulBoolean) {
                int chosungNumber = CompareLanguage.getChosungNumber(indexChar);
                boolean choungBoolean = CHOSUNG_LIST_BOOLEAN[chosungNumber];
                if(!choungBoolean) {
                    CHOSUNG_LIST_BOOLEAN[chosungNumber] = true;
                    char chosungChar = CompareLanguage.CHOSUNG_LIST[chosungNumber];
                    inviteListAdapter.add(new InviteData(0, chosungChar + ""));
                }
            }else if(!isHangulBoolean) {
                if(true == isAlphabet) {
                    // As in searchText, subtracting 65 maps 'A' to 0, e.g. 'Z' gives 25.
                    int intChar = indexChar - 65;
                    boolean alphabetBoolean = ALPHABET_LIST_BOOLEAN[intChar];
                    if(!alphabetBoolean) {
                        ALPHABET_LIST_BOOLEAN[intChar] = true;
                        char chosungChar = CompareLanguage.ALPHABET_LIST[intChar];
                        inviteListAdapter.add(new InviteData(0, chosungChar + ""));
                    }
                }
                else
                {
                    if(!isAlphabet && !ETC_BOOLEAN){
                        ETC_BOOLEAN = true;
                        inviteListAdapter.add(new InviteData(0, "etc."));
                    }
                }
            }

            String number = inviteData.getPhoneNumber();
            String photoId = inviteData.getPhotoId();

            // These rows are new InviteData objects, so checking a row in the full list changes
            // the copy, not the matching entry in inviteDataList.
            inviteListAdapter.add(new InviteData(nickname,number,photoId,inviteData.getCn()));
        }

    }

    /**
     * Shown when a send is requested with no rows checked.
     */
    private void ErrorAddFriendsDialog() {
        String title = activity.getApplicationContext().getString(R.string.INVITE_ERROR);
        String content = activity.getApplicationContext().getString(R.string.CHOOSE_FRIENDS_TO_INVITE);
        DialogUtility.showNoticeAlertDialog(activity, ((AppCompatActivity) activity).getSupportFragmentManager(), title, content);
    }

    @Override
    public void onResume() {
        if(isSendSms) {
            isSendSms = false;
            setCheckedFalse();
        }

    }

    /**
     * Resets the counter and hides the selection bar, then unchecks every row currently in the
     * adapter. notifyDataSetChanged makes the rows redraw their checkboxes unchecked.
     */
    public void setCheckedFalse(){
        choosenFriend = 0;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                choosenCount.setText(String.valueOf(choosenFriend));
                chosenLayout.setVisibility(View.GONE);
            }
        });

        // Only adapter rows are cleared here; entries of inviteDataList not shown in the current
        // list keep their flags.
        for(int i = 0; i<inviteListAdapter.getCount(); i++) {
            InviteData data = inviteListAdapter.getItem(i);

            data.setIsChecked(false);
        }

        inviteListAdapter.notifyDataSetChanged();
    }
}
