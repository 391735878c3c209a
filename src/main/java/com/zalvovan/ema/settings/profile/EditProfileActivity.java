/*
 * Lets the user edit their nickname, self-introduction and profile picture. onCreate fills the
 * fields from PreferenceManager, and text watchers cap each field by its UTF-8 byte count as the
 * user types. A picture comes from the gallery or camera through a dialog. Camera shots are
 * rotated by their EXIF orientation, then crop starts the system crop screen, and the cropped file
 * is uploaded by DataUploader, whose callback stores the new URLs. The done menu item runs
 * checkChange and checkProfile before submitProfile sends a Profile through Manager.updateProfile.
 * On success, updateProfileCallback saves the values, posts notifications, logs which fields
 * changed and closes the screen.
 */
package com.zalvovan.ema.settings.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.DataUploadResult;
import com.zalvovan.ema.data.model.ResizeBitmap;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.util.system.DataUploader;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.NetworkStateChecker;
import com.zalvovan.ema.util.system.OnFileUploadCallback;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import net.zalvovan.m.community.callback.OnUpdateProfileCallback;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "EditProfileActivity";

    // 채팅 & 프로필 수정 공통
    protected final static int TYPE_CHAT = 3;
    /**
     * crop only compares cropType against the literal 4, which is this value. This class never
     * assigns cropType, so it stays TYPE_CHAT here and the square crop runs only if a subclass
     * sets it.
     */
    protected final static int TYPE_PROFILE = 4;

    /**
     * Request codes shared by startActivityForResult and onActivityResult; they must stay distinct
     * because onActivityResult picks its branch by them alone.
     */
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_GALLERY = 1;
    private static final int AFTER_CROP = 2;

    private CircleImageView profileImage;
    private MaterialEditText nickNameEditText;
    private MaterialEditText selfIntroductionEditText;
    private LinearLayout linearLayout;

    /**
     * Camera capture target set by getCameraPhoto. The AFTER_CROP branch deletes it, together with
     * rotateFile and thumbnailFile, once cropping ends.
     */
    private File tempFile;
    /**
     * Written only by rotate when the photo needs turning; it then becomes the image that crop
     * reads.
     */
    private File rotateFile;
    /**
     * Same path that crop writes its output to through cropUri, so the cleanup after AFTER_CROP
     * removes the crop result.
     */
    private File thumbnailFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan", "thumbnail.png");

    /**
     * Starts as the stored URL and is replaced only by a successful upload. submitProfile sends it
     * either way, so an unchanged picture is resubmitted with its stored URL.
     */
    private String profileImageUrl;
    /**
     * Set only by fileUploadCallback, so a submit without a new upload sends null for the
     * thumbnail.
     */
    private String thumbnailImageUrl;

    /**
     * URI of the image the next crop will read. getCameraPhoto, onActivityResult and rotate each
     * replace it as the image moves from capture to rotated copy.
     */
    private Uri captureUri;
    private Uri cropUri;

    protected int cropType = TYPE_CHAT;
    protected Bitmap cropedBitmap;

    /**
     * Set just before submitProfile and cleared at the end of updateProfileCallback, so a second
     * tap on done while a request is pending sends nothing.
     */
    private boolean isProfileSend = false;
    /**
     * Set to true only by a successful upload and never reset here. The other two flags are
     * recomputed by every checkChange call and read by the log step in updateProfileCallback.
     */
    private boolean isChangeProfileImageUrl = false;
    private boolean isChangeNickname        = false;
    private boolean isChangeIntroduce       = false;

    /**
     * Kept in a field so updateProfileCallback saves exactly the values that were sent, not
     * whatever the fields hold when the reply arrives.
     */
    private Profile toSubmitProfile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_myprofile_editmyprofile);
        Toolbar nmToolbar = (Toolbar) findViewById(R.id.nm_my_profile_editmyprofile_toolbar);
        setSupportActionBar(nmToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.EDIT_PROFILE);
        FrameLayout editMyProfileImage = (FrameLayout) findViewById(R.id.nm_myprofile_editmyprofile_editmyprofileimage);
        TextView profileImageChange = (TextView) findViewById(R.id.nm_myprofile_editmyprofile_profileimage_textview);
        // Both the text label and the frame around the picture route to onClick, which opens the
        // same photo dialog.
        profileImageChange.setOnClickListener(this);
        editMyProfileImage.setOnClickListener(this);
        nickNameEditText = (MaterialEditText) findViewById(R.id.nm_myprofile_editmyprofile_nickname);
        selfIntroductionEditText = (MaterialEditText) findViewById(R.id.nm_myprofile_editmyprofile_selfintroduction);


        TextWatcher textWatcherNickName = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Measures the whole field in UTF-8 bytes, not characters, so a Korean
                    // syllable counts as 3 and an ASCII letter as 1.
                    byte[] bytetext = EditProfileActivity.this.nickNameEditText.getText().toString()
                            .getBytes("UTF-8");
                    int count = bytetext.length;

                    // Caps the nickname at 24 UTF-8 bytes and keeps the longest prefix that
                    // fits in 24. For example, 9 Korean syllables at 3 bytes each make 27 bytes;
                    // the 8-syllable prefix makes 24, so the text is cut to 8 and the cursor goes
                    // to its end. setText runs this watcher again on the shortened text.
                    if(count > 24) {
                        for(int i = 1; i <= EditProfileActivity.this.nickNameEditText.getText().length(); i++) {
                            String tempText = EditProfileActivity.this.nickNameEditText.getText().subSequence(0, i).toString();
                            byte[] bytetextTemp = tempText.getBytes("UTF-8");
                            if(bytetextTemp.length > 24) {
                                tempText = EditProfileActivity.this.nickNameEditText.getText().subSequence(0, i - 1).toString();
                                EditProfileActivity.this.nickNameEditText.setText(tempText);
                                EditProfileActivity.this.nickNameEditText.setSelection(i - 1);
                                break;
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // Java requires every platform to support UTF-8, so this catch exists only
                    // because getBytes(String) declares the checked exception.
                    e.printStackTrace();
                }
            }
        };

        nickNameEditText.addTextChangedListener(textWatcherNickName);
        // Returning true consumes the long press, so the field's own long-press handling does not
        // start.
        nickNameEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });


        TextWatcher textWatcherIntroduction = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    byte[] bytetext = EditProfileActivity.this.selfIntroductionEditText.getText().toString()
                            .getBytes("UTF-8");
                    int count = bytetext.length;

                    // Same prefix search as the nickname watcher, with a 48-byte cap. For example,
                    // 17 Korean syllables make 51 bytes; the 16-syllable prefix makes 48 bytes, so
                    // the text is cut to 16.
                    if(count > 48) {
                        for(int i = 1; i <= EditProfileActivity.this.selfIntroductionEditText.getText().length(); i++) {
                            String tempText = EditProfileActivity.this.selfIntroductionEditText.getText().subSequence(0, i).toString();
                            byte[] bytetextTemp = tempText.getBytes("UTF-8");
                            if(bytetextTemp.length > 48) {
                                tempText = EditProfileActivity.this.selfIntroductionEditText.getText().subSequence(0, i - 1).toString();
                                EditProfileActivity.this.selfIntroductionEditText.setText(tempText);
                                EditProfileActivity.this.selfIntroductionEditText.setSelection(i - 1);
                                break;
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };

        selfIntroductionEditText.addTextChangedListener(textWatcherIntroduction);
        selfIntroductionEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        profileImage = (CircleImageView) findViewById(R.id.nm_myprofile_editmyprofile_profileimage);

        // These setText calls fire the watchers above, so a stored value longer than its byte cap
        // is shortened as soon as the screen opens.
        profileImageUrl = PreferenceManager.loadUserProfileImage(getApplicationContext());
        nickNameEditText.setText(PreferenceManager.loadUserNickname(getApplicationContext()));
        selfIntroductionEditText.setText(PreferenceManager.loadUserIntroduce(getApplicationContext()));

        // With no stored URL, Glide is skipped and the image the layout defines stays shown.
        if (null != profileImageUrl && profileImageUrl.length() > 0) {
            com.bumptech.glide.Glide.with(this).load(profileImageUrl).into(profileImage);
        }

        linearLayout = (LinearLayout) findViewById(R.id.nm_my_profile_editmyprofile_layout);
        // Taps on the background layout reach onClick, which hides the keyboard for both fields.
        linearLayout.setOnClickListener(this);
        // Captures and crops write their files into the everyZalvovan folder on external storage,
        // so the folder is made before any picture is taken.
        Utils.checkAndMakeExternalFolder();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean nResult;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                nResult = true;
                break;
            case R.id.group_done:
                // checkChange must run first, because it sets the per-field flags that the log
                // step in updateProfileCallback reads.
                if (true == checkChange()) {
                    if (true == checkProfile()) {
                        if (false == isProfileSend && true == NetworkStateChecker.isOnline(getApplicationContext())) {
                            // The flag is raised before the request is sent, so a quick second tap
                            // falls into neither branch below.
                            isProfileSend = true;
                            submitProfile();
                        } else if (false == isProfileSend) {
                            DialogUtility.showDisconnectDialog(this, getSupportFragmentManager(), true);
                        }
                        nResult = true;
                    } else {
                        Utils.showErrorToast(this, getString(R.string.NOTICE_PROFILE_NAME));
                        nResult = true;
                    }
                } else {
                    onBackPressed();
                    nResult = true;
                }
                break;
            default:
                nResult = super.onOptionsItemSelected(item);
                break;
        }

        return nResult;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nm_group_done, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean result;
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                result = true;
                break;
            default:
                result = super.onKeyDown(keycode, e);
                break;
        }
        return result;
    }


    @Override
    public void onBackPressed() {
        // Closes without asking about unsaved edits; the done path also ends here when nothing has
        // changed.
        finish();
    }

    /**
     * Builds the dialog shown under the tag "photoDialog". Each button looks the dialog up by that
     * tag and dismisses it before starting its pick, so the dialog is gone when the picker
     * returns.
     */
    private class PhotoDialogBuilder extends SimpleDialog.Builder {
        public PhotoDialogBuilder(int style) {
            super(style);
        }

        @Override
        protected void onBuildDone(Dialog dialog) {
            super.onBuildDone(dialog);
            dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // This button starts the gallery pick; the one below starts the camera.
            Button sendPicture = (Button) dialog.findViewById(R.id.nm_chat_send_picture);
            sendPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("photoDialog");
                    if (fragment != null) {
                        DialogFragment dialogFragment = (DialogFragment) fragment;
                        dialogFragment.dismiss();
                    }
                    getGalleryPhoto();
                }
            });
            Button sendPhoto = (Button) dialog.findViewById(R.id.nm_chat_send_photo);
            sendPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("photoDialog");
                    if (fragment != null) {
                        DialogFragment dialogFragment = (DialogFragment) fragment;
                        dialogFragment.dismiss();
                    }
                    getCameraPhoto();
                }
            });
        }


        @Override
        public void onPositiveActionClicked(DialogFragment fragment) {
            super.onPositiveActionClicked(fragment);
        }

    }

    /**
     * The tag passed to show is the one PhotoDialogBuilder's buttons look up; changing one
     * requires changing the others. The parameter is not read.
     */
    private void getPictureImageAndDelete(boolean isContainsDelete) {
        PhotoDialogBuilder builder = new PhotoDialogBuilder(R.style.SimpleDialogLight);

        builder.title(getString(R.string.PICTURE_FORWARDING))
                .contentView(R.layout.nm_dialoglayout_chat_photo);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), "photoDialog");
    }

    public void getCameraPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this fixed file. Keeping it in tempFile and
        // captureUri lets onActivityResult find it when the camera returns no data.
        tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan", "capture.png");
        captureUri = Uri.fromFile(tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // 카메라 화면 진입
        // 카메라에서 사진이 찍히면 onActivityResult 발생
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nm_myprofile_editmyprofile_editmyprofileimage:
            case R.id.nm_myprofile_editmyprofile_profileimage_textview:
                getPictureImageAndDelete(true);
                break;
            case R.id.nm_my_profile_editmyprofile_layout:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Both fields are cleared by their own window token, so the keyboard hides
                // whichever one has focus.
                imm.hideSoftInputFromWindow(nickNameEditText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(selfIntroductionEditText.getWindowToken(), 0);
                break;
        }
    }

    /**
     * Compares each text field with its stored preference and sets isChangeNickname and
     * isChangeIntroduce. Both empty counts as unchanged, exactly one empty as changed, otherwise
     * plain string equality, so stored "abc" against "abc " counts as changed. The picture flag
     * comes only from the upload. Returns true if any of the three flags is set.
     */
    private boolean checkChange() {
        boolean isChange = false;

        String nickNameAtEditText = nickNameEditText.getText().toString();

        if (TextUtils.isEmpty(PreferenceManager.loadUserNickname(getApplicationContext())) && TextUtils.isEmpty(nickNameAtEditText)) {
            isChangeNickname = false;
        } else if (TextUtils.isEmpty(PreferenceManager.loadUserNickname(getApplicationContext())) && !TextUtils.isEmpty(nickNameAtEditText)) {
            isChangeNickname = true;
        } else if (!TextUtils.isEmpty(PreferenceManager.loadUserNickname(getApplicationContext())) && TextUtils.isEmpty(nickNameAtEditText)) {
            isChangeNickname = true;
        } else if (PreferenceManager.loadUserNickname(getApplicationContext()).equals(nickNameAtEditText)) {
            isChangeNickname = false;
        } else {
            isChangeNickname = true;
        }

        String introduceAtEditText = selfIntroductionEditText.getText().toString();

        if (TextUtils.isEmpty(PreferenceManager.loadUserIntroduce(getApplicationContext())) && TextUtils.isEmpty(introduceAtEditText)) {
            isChangeIntroduce = false;
        } else if (TextUtils.isEmpty(PreferenceManager.loadUserIntroduce(getApplicationContext())) && !TextUtils.isEmpty(introduceAtEditText)) {
            isChangeIntroduce = true;
        } else if (!TextUtils.isEmpty(PreferenceManager.loadUserIntroduce(getApplicationContext())) && TextUtils.isEmpty(introduceAtEditText)) {
            isChangeIntroduce = true;
        } else if (PreferenceManager.loadUserIntroduce(getApplicationContext()).equals(introduceAtEditText)) {
            isChangeIntroduce = false;
        } else {
            isChangeIntroduce = true;
        }

        if (isChangeProfileImageUrl || isChangeNickname || isChangeIntroduce) {
            isChange = true;
        }

        return isChange;
    }

    /**
     * The chosen image's URI arrives as data.getData() in the PICK_FROM_GALLERY branch.
     */
    public void getGalleryPhoto() {
        // 갤러리로 화면 이동
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_FROM_GALLERY);
    }

    /**
     * A nickname passes only when it is non-empty, has no newline and holds at least one
     * non-whitespace character. For example, "  " sets isSendNickname but not checkWhiteSpace and
     * fails, and "a\nb" fails on the newline.
     */
    private boolean checkProfile() {
        boolean isSendNickname = false;
        boolean checkWhiteSpace = false;

        String nickNameAtEditText = nickNameEditText.getText().toString();

        if (nickNameAtEditText.length() == 0) {
            isSendNickname = false;
        } else if (!nickNameAtEditText.contains("\n")) {
            isSendNickname = true;
        }

        for(int i=0; i<nickNameAtEditText.length(); i++){
            if(!Character.isWhitespace(nickNameAtEditText.charAt(i))){
                checkWhiteSpace = true;
            }
        }

        if (isSendNickname && checkWhiteSpace) {
            return true;
        } else {
            return false;
        }
    }

    private void submitProfile() {
        // A new Profile is built for each submit and kept in toSubmitProfile for the callback.
        toSubmitProfile = new Profile();

        // 계정 번호
        toSubmitProfile.cn = Manager.getCn();

        // 자기 소개
        if (selfIntroductionEditText.getText().length() == 0) {
            toSubmitProfile.introduceText = "";
        } else {
            toSubmitProfile.introduceText = selfIntroductionEditText.getText().toString();
        }

        // 닉네임
        toSubmitProfile.nickname = nickNameEditText.getText().toString();

        // 이미지
        toSubmitProfile.profileImage = profileImageUrl;
        toSubmitProfile.profileThumbnailImage = thumbnailImageUrl;

        // The outcome is handled in updateProfileCallback, which also clears isProfileSend.
        Manager.updateProfile(toSubmitProfile, updateProfileCallback);
    }

    private OnUpdateProfileCallback updateProfileCallback = new OnUpdateProfileCallback() {
        @Override
        public void onReceive(int result, boolean success, String msg) {
            // result 0 with success saves and closes. result 0 without success only resets
            // isProfileSend, with no message. Any other result shows the service error toast.
            if (result == 0) {
                if (true == success) {
                    PreferenceManager.saveUserNickname(getApplicationContext(), toSubmitProfile.nickname);
                    PreferenceManager.saveUserIntroduce(getApplicationContext(), toSubmitProfile.introduceText);
                    PreferenceManager.saveUserProfileImage(getApplicationContext(), toSubmitProfile.profileImage);

                    // Listeners registered under ids 11, 12 and 10 receive the new nickname,
                    // introduction and image URL in that order.
                    NotificationCenter.getInstance().postNotificationName(11, toSubmitProfile.nickname);
                    NotificationCenter.getInstance().postNotificationName(12, toSubmitProfile.introduceText);
                    NotificationCenter.getInstance().postNotificationName(10, toSubmitProfile.profileImage);

                    // Encodes which fields changed as 0 to 6. For example, nickname and
                    // introduction changed with the picture kept gives 5. If no flag is set, the
                    // value stays 0.
                    int logType = 0;
                    if(isChangeNickname && !isChangeProfileImageUrl && !isChangeIntroduce) { // 닉네임
                        logType = 0;
                    } else if(!isChangeNickname && isChangeProfileImageUrl && !isChangeIntroduce) { // 프로필이미지
                        logType = 1;
                    } else if(!isChangeNickname && !isChangeProfileImageUrl && isChangeIntroduce) { // 소개
                        logType = 2;
                    } else if(isChangeNickname && isChangeProfileImageUrl && !isChangeIntroduce) { // 닉네임, 프로필이미지
                        logType = 3;
                    } else if(!isChangeNickname && isChangeProfileImageUrl && isChangeIntroduce) { // 프로필이미지, 소개
                        logType = 4;
                    } else if(isChangeNickname && !isChangeProfileImageUrl && isChangeIntroduce) { // 닉네임, 소개
                        logType = 5;
                    } else if(isChangeNickname && isChangeProfileImageUrl && isChangeIntroduce) { // 닉네임, 프로필이미지, 소개
                        logType = 6;
                    }
                    MobilePlatform.sendGameLog(getApplicationContext(), EMALog.setProfile(logType));
                    // Closing is posted to the UI thread, because the thread this callback runs on
                    // is not fixed here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
                }
            } else {
                Utils.showErrorToast(EditProfileActivity.this, getString(R.string.NOT_USE_SERVICE));
            }
            // Reset after every outcome, so done can be tapped again after a failure.
            isProfileSend = false;
        }
    };

    private OnFileUploadCallback fileUploadCallback = new OnFileUploadCallback() {
        @Override
        public void onFileUpload(int result, DataUploadResult data) {
            // On success both URLs are kept for submitProfile, and the preview shows the thumbnail
            // URL, not the full image. On failure the earlier URLs and flag stay as they were.
            if (result == 0) {
                isChangeProfileImageUrl = true;
                profileImageUrl = data.getUrl();
                thumbnailImageUrl = data.getThumbnailUrl();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.loadImage(getApplicationContext(), thumbnailImageUrl, profileImage);
                    }
                });
            } else {
                Utils.showErrorToast(EditProfileActivity.this, getString(R.string.NOT_USE_SERVICE));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results go through rotate and crop, gallery results straight to crop, and
        // AFTER_CROP uploads the cropped file and deletes the working files.
        switch (requestCode) {
            case PICK_FROM_CAMERA: {
                // When the camera returns extras, its data URI is used. If that URI is null, the
                // newest MediaStore photo is tried, then the fixed capture.png path.
                if (data != null && data.getExtras() != null) {
                    cropedBitmap    = null;
                    captureUri = data.getData();
                    if(null != captureUri) {
                        // rotate repoints captureUri at rotate.png when the photo needs turning,
                        // so crop reads the upright copy.
                        rotate(captureUri.getPath(), getDegree(captureUri.getPath()));
                    } else {
                        File pictureFile = getRecentPictrue();
                        captureUri = null == pictureFile ? null : Uri.fromFile(pictureFile);
                        if (null == captureUri) {
                            pictureFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/", "capture.png");

                            captureUri = Uri.fromFile(pictureFile);
                        }
                        rotate(captureUri.getPath(), getDegree(captureUri.getPath()));
                    }
                    crop(PICK_FROM_CAMERA);
                    break;
                } else if (resultCode != RESULT_CANCELED) {
                    cropedBitmap    = null;
                    /* 해당하는 case에서 data가 null로 넘어오는경우가 있음
                     * data가 null로 넘어왔을때 저장한 마지막 주소로 crop 진행
                     */
                    if (null == captureUri) {
                        tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/", "capture.png");
                        captureUri = Uri.fromFile(tempFile);
                    }
                    if (null == captureUri) {
                        File pictureFile = getRecentPictrue();
                        captureUri = Uri.fromFile(pictureFile);
                    }
                    rotate(captureUri.getPath(), getDegree(captureUri.getPath()));
                    crop(PICK_FROM_CAMERA);
                    break;
                }
                break;
            }
            case PICK_FROM_GALLERY: {
                cropedBitmap    = null;
                // A cancelled pick returns null data, so nothing is cropped and the old picture
                // stays.
                if (null != data)
                {
                    captureUri = data.getData();
                    crop(PICK_FROM_GALLERY);
                }
                break;
            }
            case AFTER_CROP: {
                if (resultCode == RESULT_OK) {
                    Log.print(TAG, "resultCode : " + resultCode);
                    try {
                        // cropUri is rebuilt from the same fixed path when it was lost while the
                        // crop screen was open.
                        if (null == cropUri) {
                            cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan", "thumbnail.png"));
                        }
                        Log.print(TAG, "cropUri : " + cropUri);
                        cropedBitmap = BitmapFactory.decodeFile(cropUri.getPath());
                        if (null != cropedBitmap) {
                            Log.print(TAG, "cropedBitmap : not null");
                            // onActivityResult already runs on the UI thread, so runOnUiThread
                            // calls the upload at once. The upload gets the decoded bitmap before
                            // the files below are deleted.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DataUploader.fileUpload(cropedBitmap, "", fileUploadCallback);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This break leaves the switch, so the file cleanup below does not run
                        // after an exception here.
                        break;
                    }
                }
                // Runs for cancelled crops too, removing the capture, rotated and crop files in
                // either case.
                try {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                    if (rotateFile != null && rotateFile.exists()) {
                        rotateFile.delete();
                    }
                    if (null != thumbnailFile && thumbnailFile.exists()) {
                        thumbnailFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes at inSampleSize 4, a quarter of each side, so a 4000x3000 photo becomes 1000x750.
     * Only a non-zero degree writes rotate.png and moves captureUri to it. With degree 0 the
     * original stays the crop source.
     */
    private void rotate(String imagePath, int degree) {
        BitmapFactory.Options resizeOpts = new BitmapFactory.Options();
        resizeOpts.inSampleSize = 4;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, resizeOpts);
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the same instance, so the old bitmap is recycled only
                // when a new one was made.
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (Exception ex) {
                // 회전에 실패하면 원본을 그대로 사용합니다.
            }
            try {
                rotateFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/", "rotate.png");
                rotateFile.createNewFile();
                OutputStream fOut = new FileOutputStream(rotateFile);
                // PNG is lossless, so the quality value 80 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
                bitmap.recycle();
                fOut.close();
                captureUri = Uri.fromFile(rotateFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure, such as an unreadable file or missing EXIF data, yields 0, so rotate leaves the
     * image alone.
     */
    private int getDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            degree = exifOrientationToDegrees(orientation);
        } catch (Exception e) {
        }
        return degree;
    }


    /**
     * Reads the source size through ResizeBitmap and divides it by the returned scale, with 0
     * treated as 1. For example, widthScale 1000, heightScale 750 and scale 2 give a 500x375
     * output. With cropType 4 the output becomes 375x375, the smaller side.
     */
    public void crop(int fromCamera) {
        int widthScale;
        int heightScale;
        int dividNumber;

        Map<String, String> resultMap = null;
        ResizeBitmap rb;
        if (fromCamera == PICK_FROM_GALLERY) {
            if (captureUri.toString().contains("file://")) {
                Uri path = Uri.fromFile(new File(captureUri.toString().replace("file://", "")));
                rb = new ResizeBitmap(EditProfileActivity.this, path);
                resultMap = rb.getWidthAndHeightAndScaleFromUriInJustDecodeBoundsFile();
            } else {
                rb = new ResizeBitmap(EditProfileActivity.this, captureUri);
                resultMap = rb.getWidthAndHeightAndScaleFromUriInJustDecodeBounds();
            }
        }
        else if (fromCamera == PICK_FROM_CAMERA) {

            rb = new ResizeBitmap(EditProfileActivity.this, captureUri);
            resultMap = rb.getWidthAndHeightAndScaleFromUriInJustDecodeBoundsFile();
        }

        widthScale   = Integer.valueOf(resultMap.get("widthScale"));
        heightScale  = Integer.valueOf(resultMap.get("heightScale"));
        dividNumber  = Integer.valueOf(resultMap.get("scale"));
        // Guards the divisions below against a zero scale.
        dividNumber  = dividNumber == 0 ? 1 : dividNumber;

        // Starts the system crop screen through an implicit intent. Its output goes to
        // thumbnail.png via EXTRA_OUTPUT, which the AFTER_CROP branch decodes.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(captureUri, "image/*");
        intent.putExtra("outputX", (widthScale / dividNumber));
        intent.putExtra("outputY", (heightScale / dividNumber));

        if(cropType == 4) {
            // 프로필 이미지 1:1 , x,y중 작은 이미지로 크게 변경
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            if(widthScale > heightScale) {
                intent.putExtra("outputX", heightScale / dividNumber);
                intent.putExtra("outputY", heightScale / dividNumber);
            } else {
                intent.putExtra("outputX", widthScale / dividNumber);
                intent.putExtra("outputY", widthScale / dividNumber);
            }
        }

        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());


        cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan", "thumbnail.png"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);

        // return-data is added only when checkModel matches. The AFTER_CROP branch reads the
        // output file in every case.
        boolean checkModelFlag = checkModel(); // 특정 모델에서만 동작하는 부분
        if (true == checkModelFlag) {
            intent.putExtra("return-data", true);
        }
        startActivityForResult(intent, AFTER_CROP);

    }

    /**
     * Only the three plain rotation values map to degrees; every other orientation, including
     * mirrored ones, returns 0.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    private File getRecentPictrue() {
        File file = null;
        String[] proj = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.MIME_TYPE };
        // Newest photo first by DATE_TAKEN. getString(1) below reads the DATA column, the file
        // path, because of its place in proj, so the column order must stay as it is.
        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        // Returns null when the query finds no images.
        if (imageCursor.moveToFirst()) {
            String imagePathFromGourpByImages = imageCursor.getString(1);
            file = new File(imagePathFromGourpByImages);
        }
        imageCursor.close();
        return file;
    }

    @SuppressLint("DefaultLocale")
    private boolean checkModel() {
        String modelName = Build.MANUFACTURER;
        return true == modelName.toLowerCase().equals("motorola") ? true : false;
    }


}
