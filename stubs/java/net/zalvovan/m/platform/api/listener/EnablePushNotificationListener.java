/*
 * Stand-in for the maker SDK's EnablePushNotificationListener: result of MobilePlatform.enablePushNotification. Called on the main thread.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface EnablePushNotificationListener {
    void onEnablePushNotification(Result result);
}
