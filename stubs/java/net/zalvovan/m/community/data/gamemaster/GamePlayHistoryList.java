/*
 * Stand-in for the maker SDK's GamePlayHistoryList: the games a user has played.
 */
package net.zalvovan.m.community.data.gamemaster;

import java.util.ArrayList;
import java.util.List;

public class GamePlayHistoryList {
    public List<GamePlayHistory> infos = new ArrayList<GamePlayHistory>();
}
