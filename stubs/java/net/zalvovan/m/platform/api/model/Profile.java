/*
 * Stand-in for the maker SDK's platform Profile: the profile part of a platform buddy.
 */
package net.zalvovan.m.platform.api.model;

public class Profile {
    private final String nickname;
    private final String profileImageUrl;
    private final String profileThumbnailImageUrl;
    private final String aboutMe;

    public Profile(String nickname, String profileImageUrl, String profileThumbnailImageUrl, String aboutMe) {
        this.nickname = nickname;
        this.profileImageUrl = profileImageUrl;
        this.profileThumbnailImageUrl = profileThumbnailImageUrl;
        this.aboutMe = aboutMe;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getProfileThumbnailImageUrl() {
        return profileThumbnailImageUrl;
    }

    public String getAboutMe() {
        return aboutMe;
    }
}
