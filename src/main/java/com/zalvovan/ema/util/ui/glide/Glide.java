package com.zalvovan.ema.util.ui.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * Glide Lib Wrapping class
 */
public class Glide {
	
	/**
	 * activity, load url, ImageView를 이용하여 이미지 load 및 출력
	 * @param activity
	 * @param loadUrl
	 * @param image
	 */
	public static void loadImage(Activity activity, String loadUrl, ImageView image) {
		
		// Glide.with throws IllegalArgumentException for an activity that is already destroyed.
		// The load is then skipped and only logged, and the ImageView keeps its current content.
		try {
			
			com.bumptech.glide.Glide.with(activity).load(loadUrl).into(image);
		} catch ( IllegalArgumentException e ) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * activity, resourceId, ImageView를 이용하여 이미지 load 및 출력
	 * @param activity
	 * @param resourceId
	 * @param image
	 */
	public static void loadImage(Activity activity, int resourceId, ImageView image) {
		
		// Same guard as the URL variant; a destroyed activity means no load and no error to the
		// caller.
		try {

			com.bumptech.glide.Glide.with(activity).load(resourceId).into(image);
		} catch ( IllegalArgumentException e ) {
			
			e.printStackTrace();
		}		
	}
	
	/**
	 * context, load url, ImageView를 이용하여 이미지 load 및 출력
	 * @param context
	 * @param loadUrl
	 * @param image
	 */
	public static void loadImage(Context context, String loadUrl, ImageView image) {

		try {
			
			// A Context that is a destroyed activity is rejected the same way. Any other runtime
			// exception still propagates.
			com.bumptech.glide.Glide.with(context).load(loadUrl).into(image);
		} catch ( IllegalArgumentException e ) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * context, resourceId, ImageView를 이용하여 이미지 load 및 출력
	 * @param context
	 * @param resourceId
	 * @param image
	 */
	public static void loadImage(Context context, int resourceId, ImageView image) {
		
		try {
			
			com.bumptech.glide.Glide.with(context).load(resourceId).into(image);
		} catch ( IllegalArgumentException e ) {
			
			e.printStackTrace();
		}	
	}
}
