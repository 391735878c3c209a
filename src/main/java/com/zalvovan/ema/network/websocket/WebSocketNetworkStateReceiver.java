/*
 * Handles connectivity broadcasts: when a network is connected or connecting and the platform
 * reports the user as signed in, it reconnects the shared WebSocketManager and then asks the
 * screen on top to refresh through NotificationCenter. The top screen is found by comparing the
 * class name of the foreground task's top activity with the main and chat activity names.
 */
package com.zalvovan.ema.network.websocket;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvovan.ema.core.NotificationCenter;

import java.util.List;

import net.zalvovan.m.platform.api.MobilePlatform;

public class WebSocketNetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Result codes of isTopActivity; the switch in onReceive matches their values 0 and 1 as
	 * literals.
	 */
	private static int TOP_CHAT = 0;
	private static int TOP_MAIN = 1;
	private static int TOP_NONE = 2;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
      
        // A null network info, or a network that is neither connected nor connecting, does
        // nothing.
        if (info != null && info.isConnectedOrConnecting() == true) {

            // CASE 1 : 인증 완료된 상태
            boolean isSignFlag = MobilePlatform.isSigned(context);
            if (true == isSignFlag) {

                // CASE 2 : 웹 소켓 세션 체크 및 재 접속
                WebSocketManager.getInstance().connectWebSocket(context);
                
                int topFlag = isTopActivity(context);
                
                switch(topFlag) {
                case 0 : // Chat 화면 최상위
                	
                	NotificationCenter.getInstance().postNotificationName(NotificationCenter.CHECK_TALK_DATA);
                	break;
                case 1 : // Main 화면 최상위
                	
                	NotificationCenter.getInstance().postNotificationName(NotificationCenter.CHECK_GROUP_DATA);
                	break;
                default : //둘다 아님
                	break;
                }
            }
        }
    }
	
	private int isTopActivity(Context context) {
		int topFlag = TOP_NONE;
		
		ActivityManager am = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
		// Only the first running task is checked; an empty list gives TOP_NONE.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo.isEmpty())
			return topFlag;
		
		// Any other top activity, including other screens of this app, leaves TOP_NONE.
		if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvovan.ema.main.MainActivity"))
			topFlag = TOP_MAIN;
		else if(taskInfo.get(0).topActivity.getClassName().equals("com.zalvovan.ema.chat.ChatActivity"))
			topFlag = TOP_CHAT;
		
		return topFlag;
	}
}
