/*
 * Stand-in for the maker SDK's FixedGroup: a named (fixed) talk group of the signed-in user.
 */
package net.zalvovan.m.community.data.talk;

public class FixedGroup {
    public long groupSeq;
    public String groupName;
    public int joinCount;
}
