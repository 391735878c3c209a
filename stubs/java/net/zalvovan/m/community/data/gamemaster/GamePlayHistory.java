/*
 * Stand-in for the maker SDK's GamePlayHistory: one game a user has played.
 */
package net.zalvovan.m.community.data.gamemaster;

public class GamePlayHistory {
    public String gameCode;
}
