/*
 * Stand-in for the maker SDK's SetUserListener: result of MobilePlatform.setUser. Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SetUserListener {
    void onCompleted(Result result);
}
