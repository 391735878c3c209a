/*
 * Stand-in for the maker SDK's Activation: a user whose app is active (can get pushes).
 */
package net.zalvovan.m.community.data.talk;

public class Activation {
    public String cn;
}
