/*
 * Stand-in for the maker SDK's InitializeListener: result of MobilePlatform.initialize. Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface InitializeListener {
    void onInitialized(Result result);
}
