/*
 * Stand-in for the maker SDK's BuddyListListener: result of MobilePlatform.getBuddyList. Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.BuddyList;

public interface BuddyListListener {
    void onReceiveBuddyList(Result result, BuddyList buddyList);
}
