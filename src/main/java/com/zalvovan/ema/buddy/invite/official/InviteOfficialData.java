/*
 * Holds one row for the official-account list: either a section header (view type plus header
 * text) or an account entry with nickname, introduce note, thumbnail URL, profile image URL and
 * account code. The adapter picks the row layout from getViewType.
 */
package com.zalvovan.ema.buddy.invite.official;

public class InviteOfficialData {

    public static final int VIEW_HEADER = 0;
    public static final int VIEW_ADDRESS = 1;

    private String nickName;
    private String introduceNote;
    private String thumbnailImageUrl;
    private String profileImageUrl;
    private String accountCode;

    private String header;
    /**
     * Account entries keep this default; header rows leave every account field null.
     */
    private int viewType = VIEW_ADDRESS;

    public InviteOfficialData(int viewType, String header) {
        this.viewType = viewType;
        this.header = header;
    }

    /**
     * The argument order puts the thumbnail URL before the profile image URL, which callers
     * follow.
     */
    public InviteOfficialData(String nickname, String introduceNote, String thumbnailImageUrl, String profileImageUrl, String accountCode) {
        this.nickName = nickname;
        this.introduceNote = introduceNote;
        this.profileImageUrl = profileImageUrl;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.accountCode = accountCode;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIntroduceNote() {
        return introduceNote;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getProfileImage() {
        return profileImageUrl;
    }

    public String getHeader() {
        return header;
    }

    public int getViewType() {
        return viewType;
    }
}
