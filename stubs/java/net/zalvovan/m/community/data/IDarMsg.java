/*
 * Stand-in for the maker SDK's IDarMsg: base of the SDK's JSON messages (the app's GroupExtend and GroupJoinBuddy extend it).
 */
package net.zalvovan.m.community.data;

public abstract class IDarMsg {
    public IDarMsg() {
    }

    public abstract String GetMessageName();

    public abstract boolean LoadJSON(String strJsonFormat);

    /** Copies the fields of another message of the same kind; false when this kind cannot copy. */
    public boolean Copy(IDarMsg rhs) {
        return false;
    }
}
