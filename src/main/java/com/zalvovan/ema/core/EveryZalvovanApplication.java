/*
 * Sets up the process-wide application: MultiDex is installed as the base context is attached, and
 * onCreate then gives the data manager the application context, leaves a crash-report breadcrumb
 * and clears one stored log entry.
 */
package com.zalvovan.ema.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.zalvovan.ema.data.manager.EmaDataManager;

import net.zalvovan.crash.CrashReporter;

public class EveryZalvovanApplication extends MultiDexApplication {

	public static boolean IS_APP_RUNNING = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		EmaDataManager.getInstance().setContext(getApplicationContext());
		CrashReporter.leaveBreadcrumb(getApplicationContext(), "Application onCreate");
		resetLog();
	}

	private void resetLog() {
		// Removes the single saved log entry so that each process start begins without it; commit
		// writes synchronously and its result is ignored.
		final SharedPreferences preferences = getApplicationContext().getSharedPreferences("GAME_LOG_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("GAME_LOG_DATA_KEY");
		editor.commit();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate, so classes in secondary dex files can load by the time
		// onCreate runs.
		MultiDex.install(this);

	}
}
