/*
 * Lists the employee records from the data manager's search results in a RecyclerView. Each row
 * shows a photo, a presence badge, a name, a company/department line and an email, with talk and
 * phone actions. Binding checks whether the person has a user CN. Without one, the row shows a
 * not-activated badge and no talk button. With one, the adapter asks the platform for presence
 * asynchronously and sets the badge on the UI thread when the reply arrives, dropping late replies
 * for recycled holders by comparing the row's tag. Taps open a detail screen built from the local
 * buddy table, create a talk group on the server and then open chat, or place a phone call.
 */
package com.zalvovan.ema.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnGetPushActivateCallback;
import net.zalvovan.m.community.data.talk.ActivationList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

public class OrganizationSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = "OrganizationSearchListAdapter";

    /**
     * The hosting activity, used to inflate rows, load images, post callbacks back to the UI
     * thread and start every screen this adapter opens.
     */
    private Activity activity = null;

    public OrganizationSearchListAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter; it only caches the
     * row's child views for binding.
     */
    public class OrganizationViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public CircleImageView thumbnailImage;
        public ImageView onlineImage;
        public ImageView offlineImage;
        public ImageView notActivateImage;
        public TextView employeeNameTextView;
        public TextView employeeDescriptionTextView;
        public TextView employeeEmailTextView;
        public Button talkButton;
        public Button cellPhoneButton;
        public Button officePhoneButton;

        public OrganizationViewHolder(View v) {
            super(v);
            this.view = v;

            thumbnailImage = (CircleImageView) v.findViewById(R.id.nm_employee_profileimage);
            onlineImage = (ImageView) v.findViewById(R.id.nm_employee_online);
            offlineImage = (ImageView) v.findViewById(R.id.nm_employee_offline);
            notActivateImage = (ImageView) v.findViewById(R.id.nm_employee_not_activate);
            employeeNameTextView = (TextView) v.findViewById(R.id.nm_employee_info_name_textview);
            employeeDescriptionTextView = (TextView) v.findViewById(R.id.nm_employee_info_organization_textview);
            employeeEmailTextView = (TextView) v.findViewById(R.id.nm_employee_info_email_textview);
            talkButton = (Button) v.findViewById(R.id.nm_organization_starttalk);
            cellPhoneButton = (Button) v.findViewById(R.id.nm_employee_call_cellphone_button);
            officePhoneButton = (Button) v.findViewById(R.id.nm_employee_call_office_button);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder");

        RecyclerView.ViewHolder viewHolder;

        // Inflated with no parent, so layout parameters on the row's root are not resolved against
        // the list; there is only one view type.
        View v = activity.getLayoutInflater().inflate(R.layout.nm_listview_organization_search, null);
        viewHolder = new OrganizationViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.e(TAG, "onBindViewHolder" + position);

        // 데이터 가져오기.
        final EmployeeObj employeeObj;
        try {
            // The record is read live from the shared list; if that list shrank since
            // getItemCount, the index throws and the holder keeps whatever it showed before.
            employeeObj = EmaDataManager.getInstance().getEmployeeObjListForAdapter().get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }

        final OrganizationViewHolder viewHolder = (OrganizationViewHolder) holder;

        // 사번 CN이 없다면 Zalvovan Talk 에 Activate 하지 않은 사용자
        // 즉, 등록하지 않은 회원.
        viewHolder.view.setTag(employeeObj.getUserCn());
        // The CN stored as the tag is what the presence callbacks compare against. An empty CN
        // stores an empty or null tag, and no pending callback, whose CN is non-empty, can equal
        // that.
        if (true == TextUtils.isEmpty(employeeObj.getUserCn())) {
            viewHolder.onlineImage.setVisibility(View.GONE);
            viewHolder.offlineImage.setVisibility(View.GONE);
            viewHolder.notActivateImage.setVisibility(View.VISIBLE);
            // A person without a CN cannot be messaged, so talk is hidden while both phone buttons
            // stay usable, and a fixed placeholder replaces any photo.
            viewHolder.talkButton.setVisibility(View.GONE);
            viewHolder.cellPhoneButton.setEnabled(true);
            viewHolder.officePhoneButton.setEnabled(true);

            Glide.loadImage(activity, R.drawable.nm_add_friend, viewHolder.thumbnailImage);
        } else {
            // Presence is requested for this one CN. The reply may come off the main thread and
            // after the holder has been rebound to someone else, so every branch posts through the
            // activity and checks the tag first.
            List<String> addCN = new ArrayList<String>();
            addCN.add(employeeObj.getUserCn());
            final String userCn = employeeObj.getUserCn();

            // 접속여부 체크
            Manager.getPushActivate(addCN, new OnGetPushActivateCallback() {
                @Override
                public void onReceive(int errorCode, ActivationList activationList) {
                    // A successful reply with at least one entry means online and an empty one
                    // means offline; an error reply also shows offline.
                    if (0 == errorCode) {
                        if (activationList.infos.size() > 0) {
                            // 접속중입니다.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: a holder bound to CN A is scrolled away and rebound
                                    // to CN B before A's reply arrives. The tag is now B, so A's
                                    // result is discarded.
                                    if (!userCn.equals(viewHolder.view.getTag())) return;
                                    viewHolder.onlineImage.setVisibility(View.VISIBLE);
                                    viewHolder.offlineImage.setVisibility(View.GONE);
                                    viewHolder.notActivateImage.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // 오프라인
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!userCn.equals(viewHolder.view.getTag())) return;
                                    viewHolder.onlineImage.setVisibility(View.GONE);
                                    viewHolder.offlineImage.setVisibility(View.VISIBLE);
                                    viewHolder.notActivateImage.setVisibility(View.GONE);
                                }
                            });

                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!userCn.equals(viewHolder.view.getTag())) return;
                                viewHolder.onlineImage.setVisibility(View.GONE);
                                viewHolder.offlineImage.setVisibility(View.VISIBLE);
                                viewHolder.notActivateImage.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            // For the viewer's own record, talk is hidden and both phone buttons are disabled. Any
            // other activated record turns all three back on, which also undoes this state on a
            // holder recycled from the viewer's own row.
            if (true == Manager.getCn().equals(employeeObj.getUserCn())) {
                // 본인 자신의 정보 조회시에는 대화하기 버튼 off
                viewHolder.talkButton.setVisibility(View.GONE);
                viewHolder.cellPhoneButton.setEnabled(false);
                viewHolder.officePhoneButton.setEnabled(false);
            } else {
                viewHolder.talkButton.setVisibility(View.VISIBLE);
                viewHolder.cellPhoneButton.setEnabled(true);
                viewHolder.officePhoneButton.setEnabled(true);
            }

            // 썸네일 이미지
            if (!TextUtils.isEmpty(employeeObj.getThumbnailImage())) {
                // The thumbnail is preferred, then the full profile image, then the placeholder
                // when both are empty.
                Glide.loadImage(activity, employeeObj.getThumbnailImage(), viewHolder.thumbnailImage);
            } else if (!TextUtils.isEmpty(employeeObj.getProfileImage())) {
                Glide.loadImage(activity, employeeObj.getProfileImage(), viewHolder.thumbnailImage);
            } else {
                Glide.loadImage(activity, R.drawable.nm_add_friend, viewHolder.thumbnailImage);
            }
        }

        // 사용자 클릭 시 사용자 상세 정보 화면으로 전환
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            // Listeners are set on every bind and capture this row's record, replacing those left
            // by an earlier bind of the recycled holder; the detail screen is opened with
            // isChatRoom false.
            @Override
            public void onClick(View v) {
                // 사용자 정보 화면
                showEmployeeInfo(employeeObj, false);
            }
        });

        viewHolder.employeeNameTextView.setText(employeeObj.getUserName());
        viewHolder.employeeEmailTextView.setText(employeeObj.getUserEmail());
        // makeDescription looks the viewer up in the local database each time a row is bound.
        viewHolder.employeeDescriptionTextView.setText(makeDescription(employeeObj));
        viewHolder.cellPhoneButton.setText(employeeObj.getUserCellPhone());
        viewHolder.officePhoneButton.setText(employeeObj.getUserOfficePhone());

        // 대화하기 버튼
        viewHolder.talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A platform log entry is sent before the talk request; each action button passes
                // its own number to tapMoveWithoutRemainTime (26 here, 25 and 24 for the phone
                // buttons).
                MobilePlatform.sendGameLog(activity.getApplicationContext(), EMALog.tapMoveWithoutRemainTime(26));
                // 대화 시작하기.
                makeTalkRoom(employeeObj.getUserCn(), employeeObj.getUserName());
            }
        });

        // 휴대폰 버튼
        viewHolder.cellPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 휴대폰 번호로 전화 걸기
                MobilePlatform.sendGameLog(activity.getApplicationContext(), EMALog.tapMoveWithoutRemainTime(25));
                callNumber(employeeObj.getUserCellPhone());
            }
        });

        // 전화 버튼
        viewHolder.officePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 사무실 번호로 전화 걸기
                MobilePlatform.sendGameLog(activity.getApplicationContext(), EMALog.tapMoveWithoutRemainTime(24));
                callNumber(employeeObj.getUserOfficePhone());
            }
        });
    }

    @Override
    public int getItemCount() {

        // Reads the same live list that onBindViewHolder indexes, so the count is whatever that
        // list holds when the view asks.
        int size = EmaDataManager.getInstance().getEmployeeObjListForAdapter().size();
        Log.e(TAG, "getItemCount : "+ size );
        return size;
    }

    /**
     * 사용자 상세 정보 화면 이동
     *
     * @param employeeObj 직원 정보
     * @param isChatRoom  대화방에서 호출 여부
     */
    private void showEmployeeInfo(EmployeeObj employeeObj, boolean isChatRoom) {

        // A null record opens nothing.
        if (employeeObj != null) {

            // Friend and block state come from the locally stored buddy for this CN. Each defaults
            // to N and becomes Y only when a buddy exists and its field is exactly Y, so an empty
            // or lower-case value stays N.
            Buddy buddy = DBHelper.getInstance(activity).getBuddy(employeeObj.getUserCn());

            String isFriend = "N";
            String isBlock = "N";

            if (buddy != null && !TextUtils.isEmpty(buddy.getIsFriend()) && buddy.getIsFriend().equals("Y")) {
                isFriend = "Y";
            }

            if (buddy != null && !TextUtils.isEmpty(buddy.getIsBlock()) && buddy.getIsBlock().equals("Y")) {
                isBlock = "Y";
            }

            // The introduction is null when there is no stored buddy; the other fields come
            // straight from the employee record.
            Intent intent = IntentManager.makeEmployeeInfoIntent(activity,
                    employeeObj.getUserName(),
                    false,
                    employeeObj.getProfileImage(),
                    employeeObj.getThumbnailImage(),
                    employeeObj.getUserCn(),
                    isFriend,
                    isBlock,
                    buddy != null ? buddy.getIntroduce() : null,
                    employeeObj.getUserOfficePhone(),
                    employeeObj.getUserCellPhone(),
                    employeeObj.getUserEmail(),
                    employeeObj.getCompanyName(),
                    employeeObj.getDeptName(),
                    isChatRoom);

            activity.startActivity(intent);
        }
    }

    /**
     * 대화방 생성
     */
    private void makeTalkRoom(final String cn, final String name) {
        // 서버에 대화그룹 생성 요청
        Manager.addGroup(cn, "N", name, new OnAddGroupCallback() {
            // The server callback decides between opening chat and showing a toast; both paths
            // post their UI work back through the activity.
            @Override
            public void onReceive(int errorCode, long groupSeq, String description) {
                // A zero error code means the group was created. The chat screen is then opened on
                // the UI thread with the returned group sequence, plus the same name and the same
                // N fixed-group value that were sent in the request.
                if (errorCode == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent openChatting = new Intent(activity.getApplicationContext(), ChatActivity.class);
                            openChatting.putExtra("name", name);
                            openChatting.putExtra("fixedGroup", "N");
                            openChatting.putExtra("groupSeq", groupSeq);
                            activity.startActivity(openChatting);
                        }
                    });
                } else {


                    // Only the exact TALK_GROUP_BLOCK_BUDDY description shows the blocked message;
                    // any other description, including null, shows the generic not-available
                    // message.
                    if (description != null && description.equals("TALK_GROUP_BLOCK_BUDDY")) {
                        showErrorToast(activity.getApplicationContext().getString(R.string.YOU_HAVE_BEEN_BLOCKED));
                    } else {
                        showErrorToast(activity.getApplicationContext().getString(R.string.NOT_USE_SERVICE));
                    }
                }
            }
        });
    }

    /**
     * Can be called from any thread, because the toast is always posted to the UI thread through
     * the activity.
     */
    private void showErrorToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the line shown under the name. The viewer's own record is read from the local
     * database by the current CN. When the first flag checked on that record is Y, or its company
     * name equals the other person's, the department is shown; otherwise a dash replaces it.
     * Example: a viewer at company X and a person at X in dept Sales gives "X / Sales", while a
     * person at company Y gives "Y / -".
     */
    private String makeDescription(EmployeeObj compareEmployeeObj) {
        EmployeeObj myObj = DBHelper.getInstance(activity.getApplicationContext()).getEmployeeByCn(Manager.getCn());

        StringBuilder stringBuilder = new StringBuilder();

        // 넷마블게임즈 소속이거나, 같은 회사면
        if (myObj.getZalvovanGames().equals("Y") || true == myObj.getCompanyName().equals(compareEmployeeObj.getCompanyName())) {
            // 회사, 부서명 추가
            stringBuilder.append(compareEmployeeObj.getCompanyName());
            stringBuilder.append(" / ");
            stringBuilder.append(compareEmployeeObj.getDeptName());
        } else {
            stringBuilder.append(compareEmployeeObj.getCompanyName());
            stringBuilder.append(" / ");
            stringBuilder.append("-");
        }

        return stringBuilder.toString();
    }


    /**
     * Uses the CALL action, which dials at once instead of opening the dialer and on Android
     * requires the CALL_PHONE permission. The number is appended to tel: as given, so an empty
     * number yields a bare tel: URI.
     */
    private void callNumber(String number) {
        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

}
