/*
 * Stand-in for the maker SDK's SignUpListener: result of MobilePlatform.signUp. Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SignUpListener {
    void onSignUp(Result result, String message);
}
