/*
 * Stand-in for the maker SDK's UserLinkedStateListener: result of MobilePlatform.getUserLinkedState. Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.UserLinkedState;

public interface UserLinkedStateListener {
    void onCompleted(Result result, UserLinkedState userLinkedState);
}
