/*
 * Stand-in for the maker SDK's UserLinkedState: which credentials the signed-in account has linked.
 */
package net.zalvovan.m.platform.api.model;

public class UserLinkedState {
    private final boolean mobileNumber;
    private final boolean emailId;
    private final boolean facebookId;

    public UserLinkedState(boolean mobileNumber, boolean emailId, boolean facebookId) {
        this.mobileNumber = mobileNumber;
        this.emailId = emailId;
        this.facebookId = facebookId;
    }

    public boolean IsMobileNumber() {
        return mobileNumber;
    }

    public boolean IsEmailId() {
        return emailId;
    }

    public boolean IsFacebookId() {
        return facebookId;
    }
}
