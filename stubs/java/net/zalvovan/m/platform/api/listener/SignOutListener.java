/*
 * Stand-in for the maker SDK's SignOutListener: result of MobilePlatform.signOut. Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SignOutListener {
    void onSignOut(Result result);
}
