/*
 * Builds and shows material-style alert dialogs. Each method subclasses SimpleDialog.Builder with
 * its own button callbacks, then sets the message, an optional title and the button labels. It
 * wraps the builder in a DialogFragment through newInstance and shows it on the caller's
 * FragmentManager. An IllegalStateException from show is caught and printed, so the caller keeps
 * running and no dialog appears. Caller listeners receive DIALOG_POSITIVE_INDEX or
 * DIALOG_NEGATIVE_INDEX as the which argument.
 */
package com.zalvovan.ema.util.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.ralnomex.ema.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * material dialog를 사용하기 위한 Wrapping Utility class
 * @see com.rey.material.app.Dialog
 */
public class DialogUtility {
	
	/**
	 * These are the which values handed to callers' OnClickListeners. They are not
	 * DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2), so listeners must compare
	 * against these constants, for example which == 0 for the positive button.
	 */
	public static final int DIALOG_POSITIVE_INDEX = 0;
	public static final int DIALOG_NEGATIVE_INDEX = 1;
	
	/**
	 * 알림창 표시
	 * @param fragmentManager
	 * @param title
	 * @param content
	 * @param positive
	 * @param negative
	 * @param cancelable
	 * @param clickListener
	 */
	public static void showAlertDialog(FragmentManager fragmentManager, String title, String content,
			String positive, String negative, boolean cancelable, final DialogInterface.OnClickListener clickListener) {

		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				
				// The listener is optional; when it is null, only the builder's default handling
				// runs.
				if ( clickListener != null ) {
					
					// The builder's own dialog is passed as the DialogInterface, so the listener
					// can act on the dialog that was clicked.
					clickListener.onClick(getDialog(), DIALOG_POSITIVE_INDEX);
				}
				
				super.onPositiveActionClicked(fragment);

			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {

				if ( clickListener != null ) {
					
					clickListener.onClick(getDialog(), DIALOG_NEGATIVE_INDEX);
				}

				super.onNegativeActionClicked(fragment);
			}

		};

		// TextUtils.isEmpty treats both null and "" as empty, which gives four layouts. For
		// example, title "" with negative null yields a message and one positive button. Title
		// "Notice" with negative "No" yields a titled dialog with two buttons.
		if( true == TextUtils.isEmpty(title) ) {
			
			if( true == TextUtils.isEmpty(negative)){
				
				((SimpleDialog.Builder)builder)
				.message(content)
				.positiveAction(positive);
			}else {
				
				((SimpleDialog.Builder)builder)
				.message(content)
				.positiveAction(positive)
				.negativeAction(negative);
			}
		} else {
			
			if( true == TextUtils.isEmpty(negative)){
				
				((SimpleDialog.Builder)builder)
				.message(content)
				.title(title)
				.positiveAction(positive);
			}else {
				
				((SimpleDialog.Builder)builder)
				.message(content)
				.title(title)
				.positiveAction(positive)
				.negativeAction(negative);
			}
		}

		// The fragment is created from the configured builder, so every builder setting must be
		// applied before this call.
		DialogFragment dialogFragment = DialogFragment.newInstance(builder);
		dialogFragment.setCancelable(cancelable);
		try
		{
			// A null tag means the shown fragment cannot be looked up by tag later.
			dialogFragment.show(fragmentManager, null);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Shows a titled disconnect notice with a single confirm button and no caller callback. All
	 * text comes from string resources of the given activity, and the caller decides whether back
	 * or outside taps can cancel it.
	 */
	public static void showDisconnectDialog(final Activity activity,
			FragmentManager fragmentManager, boolean cancelable) {

		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				
				// Dismisses the dialog explicitly before the builder's default positive handling.
				getDialog().dismiss();
				super.onPositiveActionClicked(fragment);

			}
		};

		((SimpleDialog.Builder) builder)
				.message(activity.getString(R.string.INTERNET_CONNECTION_REQUIRED_SERVICE_INFO))
				.title(activity.getString(R.string.DISCONNECT))
				.positiveAction(activity.getString(R.string.CONFIRM));

		DialogFragment dialogFragment = DialogFragment.newInstance(builder);
		dialogFragment.setCancelable(cancelable);
		try
		{
			dialogFragment.show(fragmentManager, null);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Unlike the other methods, the title is set without an empty check, and the dialog is always
	 * cancelable.
	 */
	public static void showNoticeAlertDialog(final Activity activity, FragmentManager fragmentManager, String title, String content) 
	{
		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) 
		{
			
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) 
			{
			    getDialog().dismiss();
				super.onPositiveActionClicked(fragment);
			}

		};
		((SimpleDialog.Builder) builder)
		.message(content)
		.title(title)
		.positiveAction(activity.getString(R.string.CONFIRM));
		
		DialogFragment dialogFragment = DialogFragment.newInstance(builder);
		dialogFragment.setCancelable(true);
		try 
		{
			dialogFragment.show(fragmentManager, null);	
		} 
		catch(IllegalStateException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Works like the other disconnect overload, but it reports the confirm press to the listener
	 * and is never cancelable. The only way out is the confirm button, which calls the listener
	 * with DIALOG_POSITIVE_INDEX and then dismisses the dialog.
	 */
	public static void showDisconnectDialog(final Activity activity,
			FragmentManager fragmentManager,
			final DialogInterface.OnClickListener clickListener) {

		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				
				if ( clickListener != null ) {
					
					clickListener.onClick(getDialog(), DIALOG_POSITIVE_INDEX);
				}

			    getDialog().dismiss();
				super.onPositiveActionClicked(fragment);

			}
		};

		((SimpleDialog.Builder) builder)
				.message(activity.getString(R.string.INTERNET_CONNECTION_REQUIRED_SERVICE_INFO))
				.title(activity.getString(R.string.DISCONNECT))
				.positiveAction(activity.getString(R.string.CONFIRM));

		DialogFragment dialogFragment = DialogFragment.newInstance(builder);
		dialogFragment.setCancelable(false);
		try
		{
			dialogFragment.show(fragmentManager, null);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Two-button dialog whose labels come from the CONFIRM and CANCEL resources. Cancelability is
	 * not set here, so the fragment's default applies.
	 */
	public static void showConfirmAlertDialog(Activity activity,
			FragmentManager fragmentManager, String title, String content,
			final DialogInterface.OnClickListener clickListener) {

		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				
				if ( clickListener != null ) {
					
					clickListener.onClick(getDialog(), DIALOG_POSITIVE_INDEX);
				}
				
				super.onPositiveActionClicked(fragment);

			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {

				if ( clickListener != null ) {
					
					clickListener.onClick(getDialog(), DIALOG_NEGATIVE_INDEX);
				}

				super.onNegativeActionClicked(fragment);
			}

		};

		String positive = activity.getString(R.string.CONFIRM);
		String negative = activity.getString(R.string.CANCEL);

		// An empty or null title leaves the title out; the buttons are the same in both branches.
		if( true == TextUtils.isEmpty(title) ) {
			
			((SimpleDialog.Builder)builder)
			.message(content)
			.positiveAction(positive)
			.negativeAction(negative);
		} else {
			
			((SimpleDialog.Builder)builder)
			.message(content).title(title)
			.positiveAction(positive)
			.negativeAction(negative);
		}

		DialogFragment dialogFragment = DialogFragment.newInstance(builder);
		try
		{
			dialogFragment.show(fragmentManager, null);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Single confirm-button dialog; the listener only ever sees DIALOG_POSITIVE_INDEX from a
	 * button press.
	 */
	public static void showOneButtonAlertDialog(Activity activity,
			FragmentManager fragmentManager, String title, String content,
			final DialogInterface.OnClickListener clickListener) {

		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				
				if ( clickListener != null ) {
					
					clickListener.onClick(getDialog(), DIALOG_POSITIVE_INDEX);
				}
				
				super.onPositiveActionClicked(fragment);

			}

		};

		String positive = activity.getString(R.string.CONFIRM);

		if( true == TextUtils.isEmpty(title) ) {
			
			((SimpleDialog.Builder)builder)
			.message(content)
			.positiveAction(positive);
		} else {
			
			((SimpleDialog.Builder)builder)
			.message(content)
			.title(title)
			.positiveAction(positive);
		}

		DialogFragment dialogFragment = DialogFragment.newInstance(builder);
		try
		{
			dialogFragment.show(fragmentManager, null);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}

	}
}
