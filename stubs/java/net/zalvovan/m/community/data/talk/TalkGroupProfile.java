/*
 * Stand-in for the maker SDK's TalkGroupProfile: one member of a talk group (the app's GroupMember extends it).
 */
package net.zalvovan.m.community.data.talk;

public class TalkGroupProfile {
    public String cn;
    public String groupPushFlag;
    public String delFlag;
    public String nickname;
    public String profileImage;
    public String profileThumbnailImage;
    public String introduceText;

    public TalkGroupProfile() {
    }
}
