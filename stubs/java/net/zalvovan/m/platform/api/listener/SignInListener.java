/*
 * Stand-in for the maker SDK's SignInListener: result of MobilePlatform.signIn / persistedSignIn, with the signed-in user key (cn). Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SignInListener {
    void onSignIn(Result result, String userKey);
}
