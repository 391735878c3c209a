/*
 * Stand-in for the maker SDK's SetNicknameListener: result of MobilePlatform.setNickname. Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SetNicknameListener {
    void onCreate(Result result);
}
