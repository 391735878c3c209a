/*
 * Stand-in for the maker SDK's community Profile: one user's profile as the community server gives it.
 */
package net.zalvovan.m.community.data.profile;

public class Profile {
    public String cn;
    public String nickname;
    public String profileImage;
    public String profileThumbnailImage;
    public String introduceText;
    public String mobileNumber;

    public Profile() {
    }
}
