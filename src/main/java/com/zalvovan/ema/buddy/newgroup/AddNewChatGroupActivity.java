/*
 * Lets the user pick buddies and either creates a new chat group with them or invites them into an
 * existing or fixed group. onCreate reads the intent extras, drops buddies already in
 * EmaDataManager's join list and official accounts, and fills the adapter. Row clicks and the
 * select-all box flip each BuddyData's checked flag and keep the choosenFriend counter in step.
 * The invite button gathers the checked rows, builds comma-joined cn and name strings, and calls
 * Manager.addGroup or Manager.inviteGroup. Their callbacks use runOnUiThread to open ChatActivity
 * or show an error dialog.
 */
package com.zalvovan.ema.buddy.newgroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.data.model.GroupJoinBuddy;
import com.zalvovan.ema.data.model.GroupMember;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnInviteGroupCallback;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

/**
 * @brief 그룹챗 초대 페이지
 *
 */
public class AddNewChatGroupActivity extends AppCompatActivity implements View.OnClickListener {

    ListView addFriendsListView;
    private CheckBox selectAll;
    /**
     * Number of checked rows shown in choosenCount. The add, delete and select-all methods adjust
     * it instead of recounting the adapter, and the invite button needs it to be at least 1.
     */
    private int choosenFriend;
    private TextView choosenCount;
    private LinearLayout choosenLayout;
    private String groupName;
    /**
     * Set once a name has been built from the selected buddies' names. While it is true, each
     * later invite press rebuilds the name from the current selection rather than keeping the
     * earlier one.
     */
    private boolean isNameGenerated=false;
     /**
      * Group id. It comes from the "groupSeq" extra (0 if absent) or from the addGroup callback,
      * and is the target of inviteGroup and the value handed to ChatActivity.
      */
     private long groupSeq=0;

    /**
     * Holds "Y" or "N". onCreate turns a null or empty extra into "N", and addNewGroup overwrites
     * it depending on whether the user supplied a name.
     */
    private String fixedGroup="N";     // 고정 그룹인지를 나타낸다.

    /**
     * True when opened for an existing group. An invite press then always goes through
     * inviteGroup, and a successful invite returns through onBackPressed.
     */
    private boolean isInGroup=false;

    /**
     * Size of the filtered buddy list at creation, used as the chosen count when select-all is
     * checked.
     */
    private int addressCount;
    private ArrayList<BuddyData> addFriendsDataList;
    private AddBuddyListAdapter addFriendsListAdapter;
    private List<BuddyData> selected;
    private Button inviteButton;
    /**
     * Cn list handed to inviteGroup; it is cleared and refilled on every invite press.
     */
    private List<String> buddyCnList=new ArrayList<>();
    private String members;
    private Toolbar toolbar;

    private boolean isFromChatRoom=false;
    /**
     * Set only when opened from a chat room. A nonzero value makes onBackPressed log a tap move
     * back to that view.
     */
    private int lastViewType=0;


    /*
     * callback of addGroup Method
     */
    private OnAddGroupCallback addgroupCallback= new OnAddGroupCallback(){
        @Override
        public void onReceive(int error, long groupsec, String arg2) {
            // Error 0 means the group was created. The returned id is stored before
            // showChatActivity so the ChatActivity intent carries it.
            if(error==0){
                groupSeq=groupsec;
                showChatActivity();
            }else{
                showErrorDialog(AddNewChatGroupActivity.this.getString(R.string.NOT_USE_SERVICE));
            }
        }
    };

    /*
     * callback of inviteGroup method
     */
    private OnInviteGroupCallback inviteGroupCallback= new OnInviteGroupCallback(){
        @Override
        public void onReceive(int errorCode ,boolean arg) {
            // Success requires both errorCode 0 and arg true. A zero code with arg false leaves
            // the screen as it is.
            if(errorCode==0){

                if(true==arg){
                    goToChatActivity();
                }

            } else{
                showErrorDialog("fail to invite group");
            }
        }
    };


    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_buddy_newgroup_1_addfriends);

        // Toolbar 설정
        toolbar = (Toolbar) findViewById(R.id.nm_add_friend_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ADD_NEW_MEMBERS);

        // Created before any click can reach the invite handler, which clears and refills it.
        selected=new ArrayList<BuddyData>();

        Intent intent=getIntent();


        if(intent!=null){
            //그룹 이름을 받아온다.
            groupName= intent.getStringExtra("groupName");

            // 그룹 아이디를 받아온다.
            groupSeq=intent.getLongExtra("groupSeq", 0);
            // Missing extras fall back to null name, group 0 and not-in-group, which leads to the
            // create-new-group path.
            isInGroup=intent.getBooleanExtra("isInGroup",false);

            fixedGroup=intent.getStringExtra("fixedGroup");

            isFromChatRoom=intent.getBooleanExtra("isFromChatRoom", false);


            // Saves the caller's view type so it can be logged again when leaving, then sends a
            // tap-move log for this screen.
            if(isFromChatRoom){
                // 이전 화면 타입을 저장해 둔다.
                lastViewType=EMALog.lastViewType;
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(20));
            }
        }

        // Normalised here so the later fixedGroup.equals("Y") cannot hit null.
        if(fixedGroup==null|| fixedGroup.length()==0){
            fixedGroup="N";
        }

        selectAll= (CheckBox)findViewById(R.id.nm_friends_newgroup_invite_selectall);
        // Routed through onClick to setSelectAll.
        selectAll.setOnClickListener(this);   // 전체 선택 버튼을 눌렀을 경우의 이벤트 설정.

        // 선택된 친구의 글자를 보여주는 레이어
        choosenLayout= (LinearLayout)findViewById(R.id.nm_friends_newgroup_invite_friendschhoosen_layout);
        // Hidden until at least one buddy is chosen.
        choosenLayout.setVisibility(View.GONE);
            //선택된 친구의 수를 보여주는 TextView
        choosenCount=(TextView)findViewById(R.id.nm_friends_newgroup_invite_friendschhoosen);

        inviteButton= (Button)findViewById(R.id.nm_friends_newgroup_addfriend_invite_button);
        inviteButton.setOnClickListener(this);

        addFriendsListView= (ListView)findViewById(R.id.nm_friends_newgroup_addfriend_listview);
        addFriendsDataList= new ArrayList<BuddyData>();
        addFriendsListAdapter= new AddBuddyListAdapter(AddNewChatGroupActivity.this, addFriendsDataList);
        addFriendsListView.setAdapter(addFriendsListAdapter);

        addFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row id, cast to int, is used as the adapter index rather than position.
                int p=(int)id;

                final com.rey.material.widget.CheckBox cb=(com.rey.material.widget.CheckBox)v.findViewById(R.id.nm_listview_addnewmembers_checkbox);

                BuddyData buddy=addFriendsListAdapter.getItem(p);

                boolean checked= buddy.isChecked();

                // Flips both the data flag and the row's checkbox, then moves the counter one step
                // in the matching direction.
                if(false==checked){
                    buddy.setChecked(true);
                    cb.setChecked(true);
                    addChoosenFriend();
                } else if(true==checked){
                    buddy.setChecked(false);
                    cb.setChecked(false);

                    deleteCoosenFriends();
                }

                // Any single toggle clears the select-all box so it no longer claims every row is
                // chosen.
                if(true==selectAll.isChecked()){
                    selectAll.setChecked(false);
                }
            }
        });

       // DB로 부터 각 버디의 정보를 받아온다.
        Map<String,GroupMember> joinBuddy= EmaDataManager.getInstance().getJoinBuddyList();      // 멤버 관련 정보

        List<BuddyData> buddyList=new ArrayList<BuddyData>();
        List<Buddy> buddyLists=DBHelper.getInstance(getApplicationContext()).getBuddyList();
        // Keeps only buddies whose cn is not a key of the join map and whose isOfficial flag is
        // not "Y". For example, 10 buddies with 2 already joined and 1 official leave 7 rows.
        for(Buddy obj: buddyLists){
            if(!joinBuddy.containsKey(obj.getCn())){

                String cn=obj.getCn();
                // 버디 객체
                String picture=obj.getProfileImageUrl();
                String picturepath=obj.getThumbnailImageUrl();
                boolean check=false;
                String name= obj.getNickName();
                String status=obj.getIntroduce();
                String isOfficial=obj.getIsOfficial();

                // 공식 계정은 초대 목록에서 제외한다.
                if(true!=isOfficial.equals("Y")){
                    BuddyData buddy=new BuddyData(
                            cn, 0,
                            picture, picturepath, false, name,
                            obj.getPhoneName(), status, false,
                            check,0, isOfficial);

                    buddy.setChecked(false);
                    buddyList.add(buddy);
                }

            }
        }
        new AddList(addFriendsListAdapter, buddyList).open();

        // Taken from the filtered list, so select-all counts only invitable buddies: 7 in the
        // example above.
        addressCount=buddyList.size();
    }

    /*
        Toolbar Home Button Back
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    //선택한 친구 수를 하나 늘린다.
    public void addChoosenFriend(){

        // The counter only grows here, so the branch that shows the layout is the one taken.
        choosenFriend++;
        choosenCount.setText(String.valueOf(choosenFriend));
        if(choosenFriend==0){
            choosenLayout.setVisibility(View.GONE);
        }  else{
            choosenLayout.setVisibility(View.VISIBLE);
        }
    }

    //선택된 친구 수를 하나 줄인다.
    public void deleteCoosenFriends(){
        // Decrements with a floor of 0: 3 becomes 2, while both 1 and 0 become 0. At 0 the layout
        // is hidden.
        if(1<choosenFriend){
            choosenFriend--;
            choosenCount.setText(String.valueOf(choosenFriend));
        } else{
            choosenFriend=0;
            choosenCount.setText(String.valueOf(choosenFriend));
        }
        if(choosenFriend==0){
            choosenLayout.setVisibility(View.GONE);
        }
        else{
            choosenLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets the counter to addressCount or 0 from the select-all state. It does not change
     * choosenLayout visibility.
     */
    public void allChoosenFriends(){

        if(true==selectAll.isChecked()){
            choosenFriend=addressCount;
            choosenCount.setText(String.valueOf(choosenFriend));
        } else if(!selectAll.isChecked()){
            choosenFriend=0;
            choosenCount.setText(String.valueOf(choosenFriend));
        }
    }


    /*
        채팅 화면으로 전환
     */
    private void showChatActivity () {
        // Runs on the UI thread. It sets RESULT_OK with the same intent for whichever activity
        // started this one for a result, then opens ChatActivity and closes this screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AddNewChatGroupActivity.this, ChatActivity.class);

                intent.putExtra("groupSeq",groupSeq);
                intent.putExtra("name", groupName);
                intent.putExtra("fixedGroup",fixedGroup);
                AddNewChatGroupActivity.this.setResult(RESULT_OK, intent);
                startActivity(intent);

                finish();
            }
        });
    }


    private void goToChatActivity(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For an existing group it just goes back. Otherwise it sets result code 4 and
                // opens ChatActivity with the group name, id and fixed flag.
                if(true==isInGroup){
                    onBackPressed();
                } else {
                    Intent intent = new Intent(AddNewChatGroupActivity.this, ChatActivity.class);
                    intent.putExtra("name", groupName);
                    intent.putExtra("groupSeq",groupSeq);
                    intent.putExtra("fixedGroup",fixedGroup);
                    AddNewChatGroupActivity.this.setResult(4);
                    finish();
                    startActivity(intent);
                }
            }
        });
    }

    /*
     * add group
     *
     * @param GroupJoinBuddy join buddy list
     * @param members buddy id list
     */
    private void addNewGroup(final List<GroupJoinBuddy> GroupJoinBuddy, String members,boolean param, String groupName){

        // A name supplied by the user makes the group fixed ("Y"); a generated name keeps it "N".
        if(true==param){
            fixedGroup="Y";
        } else
            fixedGroup="N"; // 디폴트 N

        // members is the comma-joined cn string. The outcome arrives in addgroupCallback.
        Manager.addGroup(members,fixedGroup,groupName,addgroupCallback);

    }


    /*
     * Invite Group
     *
     * @param GroupJoinBuddy join buddy list
     * @param targetCn the list of buddy's cn
     *
     */
    private void inviteGroup(final List<GroupJoinBuddy> GroupJoinBuddy,List<String> targetCn) {

        // Sends the cn list against the current groupSeq field. The outcome arrives in
        // inviteGroupCallback.
        Manager.inviteGroup(groupSeq, targetCn, inviteGroupCallback);
    }


    /*
         전체 선택 버튼을 눌렸을 경우 이벤트를 설정한다.
    */
    public void setSelectAll(){
        // Reads the box state after the click has already toggled it. It updates the counter
        // first, then sets every adapter item to that state.
        boolean select=selectAll.isChecked();

        allChoosenFriends();
        int id = addFriendsListAdapter.getCount();
        for (int i=0;i<id;i++){
            BuddyData data = addFriendsListAdapter.getItem(i);
            data.setChecked(select);
        }
        // Redraws the rows so their checkboxes match the changed flags.
        addFriendsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        int id=v.getId();
        switch(id){

            // 전체 선택 버튼을 눌렀을 경우 이벤트를 설정한다.
            case R.id.nm_friends_newgroup_invite_selectall:
                setSelectAll();
                break;

            //다음
            case R.id.nm_friends_newgroup_addfriend_invite_button:

                // 1. 선택된 버디들을 보여준다
                if(1<=choosenFriend){

                    // Both lists are cleared so repeated presses do not pile up earlier
                    // selections.
                    selected.clear();
                    buddyCnList.clear();
                    for (int i=0;i<addFriendsListAdapter.getCount();i++){
                        // 실제 리스트 뷰를 얻어온다.
                        final BuddyData data = addFriendsListAdapter.getItem(i);
                        // 실제 데이터가 체크를 했는지 안했는지를 검사한다.
                        boolean select=data.isChecked();

                        // 최초에는 선택해제 되어 있을 것이다.
                        if(true==select&& data.getCn()!=null){
                            // Only checked rows with a non-null cn are sent.
                            selected.add(data);
                        }
                    }

                    // Joins cn values into sb and names into newName with commas. Selecting cn
                    // "a","b" named "A","B" gives members "a,b" and a generated name "A,B".
                    StringBuffer sb=new StringBuffer();
                    StringBuffer newName= new StringBuffer();
                    boolean isFirstComing=true;
                    List<GroupJoinBuddy> buddy=new ArrayList<GroupJoinBuddy>();

                    for(BuddyData obj: selected){
                        if(true==isFirstComing){
                            isFirstComing=false;
                        } else{
                            sb.append(",");
                            newName.append(",");
                        }
                        sb.append(obj.getCn());
                        newName.append(obj.getName());
                        buddyCnList.add(obj.getCn()); // list 형태로 추가

                        // DB에 저장하기 위하여 객체를 만든다.
                        GroupJoinBuddy buddyObj=new GroupJoinBuddy();
                        buddyObj.cn=obj.getCn();
                        buddyObj.delFlag="N";
                        buddyObj.nickName=obj.getName();
                        buddyObj.profileImage=obj.getProfileImage();
                        buddy.add(buddyObj);
                    }

                    //Invite
                    //전달할 데이터
                    members=sb.toString();

                    // 채팅방 생성인 경우
                    if(!isInGroup){

                        // 고정 그릅인 경우 Invite
                        if(fixedGroup.equals("Y")){
                            // 고정 그룹 이름일 경우는 초대이다.
                            inviteGroup(buddy, buddyCnList);
                            }
                            // 일반 그룹인 경우에서 이름이 없는 경우
                        else{
                            // With no name, or one generated earlier, the group name becomes the
                            // joined buddy names and the group is created as non-fixed.
                            if (groupName == null || groupName.length() == 0 || isNameGenerated) {
                                groupName = newName.toString();
                                isNameGenerated = true;
                                addNewGroup(buddy,members,false, groupName);
                            }
                            // 이름이 있는 경우
                            else {
                                // A user-given name creates a fixed group.
                                addNewGroup(buddy,members,true, groupName);
                            }
                        }
                    }
                    else{    // 기존 그룹 정보 업데이트
                        // For an existing group, the selected buddies are invited into groupSeq.
                        inviteGroup(buddy, buddyCnList);
                    }
                }
                else{
                    // Nothing is chosen, so the user is told to pick someone.
                    showSelectErrorDialog();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shows a notice whose title and body both come from string resources, posted to the UI
     * thread.
     */
    private void showErrorDialog(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = getApplicationContext().getString(R.string.GROUP_MEMBER_ADDING_ERROR);
                String content = getApplicationContext().getString(R.string.FAIL_GROUP_MEMBER_ADDING);
                DialogUtility.showNoticeAlertDialog(AddNewChatGroupActivity.this,
                        getSupportFragmentManager(), title, content);
            }
        });
    }


    /**
     * Notice shown when the invite button is pressed with no buddy chosen.
     */
    private void showSelectErrorDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = getApplicationContext().getString(R.string.GROUP_MEMBER_ADDING_ERROR);
                String content = getApplicationContext().getString(R.string.GROUP_MEMBER_ADDING_ERROR_NO_ONE);
                DialogUtility.showNoticeAlertDialog(AddNewChatGroupActivity.this,
                        getSupportFragmentManager(), title, content);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // After the normal back handling, logs a tap move to the saved view type if one was
        // captured.
        super.onBackPressed();
        if(lastViewType!=0){
            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(lastViewType));
        }
    }

}
