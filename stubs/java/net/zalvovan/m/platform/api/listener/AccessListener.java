/*
 * Stand-in for the maker SDK's AccessListener: result of MobilePlatform.access, with the account's nickname (empty = none set). Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface AccessListener {
    void onAccess(Result result, String nickname);
}
