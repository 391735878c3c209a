/*
 * Stand-in for the maker SDK's ModifyPhoneNumberListener: result of MobilePlatform.modifyPhoneNumber. Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface ModifyPhoneNumberListener {
    void onModified(Result result);
}
