/*
 * Loads an image from a file path or a Uri and decodes it scaled down to about the screen size.
 * Each method first decodes only the image bounds, divides them by the display's pixel size taken
 * from the Activity, and then either decodes again with a sample size or returns the measured
 * values as strings. The constructor used decides which methods work: getBitmapFromFilePath reads
 * filePath, and the others read uri, mostly resolving it through a MediaStore query in getPath.
 */
package com.zalvovan.ema.data.model;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

public class ResizeBitmap {

	/**
	 * Gives the display metrics and runs the MediaStore query; getPath tolerates null, but every
	 * public method reads the display through it first.
	 */
	private Activity activity;
	/**
	 * Set only by the path constructor, so it is null when the Uri constructor is used.
	 */
	private String filePath;
	/**
	 * Set only by the Uri constructor, so it is null when the path constructor is used.
	 */
	private Uri uri;

	public ResizeBitmap(Activity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	public ResizeBitmap(Activity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	public Bitmap getBitmapFromFilePath(){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Bounds-only decode: fills outWidth and outHeight without allocating pixels, so the ratio
		// to the screen costs little.
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		BitmapFactory.decodeFile(filePath, options);
		// Both operands are int, so the ratio is truncated before it becomes a float: a 4000x3000
		// image on a 1080x1920 screen gives 3 and 1, so scale is 3.
		float widthScale   = options.outWidth/screenWidth;
		float heightScale  = options.outHeight/screenHeight;
		scale = (int)(widthScale > heightScale ? widthScale : heightScale);
		// The larger ratio is rounded down to 8, 6, 4 or 2, so scale 3 gives inSampleSize 2,
		// halving each side; below 2 this method sets no sample size.
		if (scale >= 8){
			options.inSampleSize = 8;
		} else if(scale >= 6){
			options.inSampleSize = 6;
		} else if(scale >= 4){
			options.inSampleSize = 4;
		} else if(scale >= 2){
			options.inSampleSize = 2;
		}
		// Must be reset so the second decode returns real pixels instead of only bounds.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, options);
	}

	public Bitmap getBitmapFromUri() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		// Same two-pass decode as getBitmapFromFilePath, but the path comes from the MediaStore
		// lookup, which runs again for the final decode.
		BitmapFactory.decodeFile(getPath(uri), options);
		float widthScale   = options.outWidth/screenWidth;
		float heightScale  = options.outHeight/screenHeight;
		scale = (int)(widthScale > heightScale ? widthScale : heightScale);
		if (scale >= 8){
			options.inSampleSize = 8;
		} else if(scale >= 6){
			options.inSampleSize = 6;
		} else if(scale >= 4){
			options.inSampleSize = 4;
		} else if(scale >= 2){
			options.inSampleSize = 2;
		} else {
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(getPath(uri), options);
	}

	public Map<String, String> getWidthAndHeightAndScaleFromUriInJustDecodeBounds() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		BitmapFactory.decodeFile(getPath(uri), options);
		float widthScale   = options.outWidth/screenWidth;
		float heightScale  = options.outHeight/screenHeight;
		scale = (int)(widthScale > heightScale ? widthScale : heightScale);

		// The keys widthScale and heightScale hold the image's pixel width and height; only scale
		// is a ratio, and every value is a string.
		Map<String, String> returnValue = new HashMap<String, String>();
		returnValue.put("widthScale", String.valueOf(options.outWidth));
		returnValue.put("heightScale", String.valueOf(options.outHeight));
		returnValue.put("scale", String.valueOf(scale));

		return returnValue;
	}

	public Map<String, String> getWidthAndHeightAndScaleFromUriInJustDecodeBoundsFile() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		// Takes the path straight from the Uri instead of querying MediaStore.
		BitmapFactory.decodeFile(uri.getPath(), options);
		float widthScale   = options.outWidth/screenWidth;
		float heightScale  = options.outHeight/screenHeight;
		scale = (int)(widthScale > heightScale ? widthScale : heightScale);

		Map<String, String> returnValue = new HashMap<String, String>();
		returnValue.put("widthScale", String.valueOf(options.outWidth));
		returnValue.put("heightScale", String.valueOf(options.outHeight));
		returnValue.put("scale", String.valueOf(scale));

		return returnValue;
	}

	/**
	 * Resolves the Uri through the MediaStore DATA column, returning an empty string when the
	 * activity is null, no cursor comes back, the column is absent or there are no rows.
	 */
	private String getPath(Uri uri) {
		String result = "";
		if (activity == null) {
			result = "";
		} else {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				// The activity manages the cursor's lifecycle, so it is not closed here.
				activity.startManagingCursor(cursor);
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex >= 0 && cursor.moveToFirst()) {
					result = cursor.getString(columnIndex);
				}
			}
		}

		return result;
	}
}
