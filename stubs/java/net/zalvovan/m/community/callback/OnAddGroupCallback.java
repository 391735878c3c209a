/*
 * Stand-in for the maker SDK's OnAddGroupCallback: result of Manager.addGroup (the group, or the reason it failed). An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnAddGroupCallback {
    void onReceive(int errorCode, long groupSeq, String description);
}
