/*
 * Extends a talk-group profile with lastReadSeq. An instance is built either by copying the fields
 * of an existing TalkGroupProfile or by copying from a plain Profile. Both copy constructors start
 * lastReadSeq at 0.
 */
package com.zalvovan.ema.data.model;

import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.talk.TalkGroupProfile;

public class GroupMember extends TalkGroupProfile {
    public long lastReadSeq;

    public GroupMember() {
    }

    public GroupMember(TalkGroupProfile profile) {
        cn = profile.cn;
        groupPushFlag = profile.groupPushFlag;
        delFlag = profile.delFlag;
        nickname = profile.nickname;
        profileImage = profile.profileImage;
        profileThumbnailImage = profile.profileThumbnailImage;
        introduceText = profile.introduceText;

        lastReadSeq = 0;
    }

    public GroupMember(Profile profile) {
        cn = profile.cn;
        // A Profile supplies no push or delete flag here, so groupPushFlag is set to empty and
        // delFlag to "N".
        groupPushFlag = "";
        nickname = profile.nickname;
        profileImage = profile.profileImage;
        profileThumbnailImage = profile.profileThumbnailImage;
        introduceText = profile.introduceText;
        delFlag = "N";

        lastReadSeq = 0;
    }
}
