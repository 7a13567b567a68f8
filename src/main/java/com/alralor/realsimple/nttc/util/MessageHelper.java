/*
 * Shows toasts and alert dialogs for a Context. The toast helpers resolve strings and end in
 * showToast, which styles the text and positions the toast. The dialog overloads resolve strings,
 * add an OK listener that only dismisses, and end in the seven-argument show, which closes the
 * previous dialog first. The static sDialog is shared by show, showAccountDialog and closeDialog.
 */
package com.alralor.realsimple.nttc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alralor.realsimple.nttc.R;
import com.alralor.sdk.util.AppConfiguration;

public class MessageHelper {
	
	private final static String TAG = MessageHelper.class.getCanonicalName();
	/**
	 * Most recently created dialog; show dismisses it through closeDialog before replacing it.
	 */
	protected static AlertDialog sDialog = null;
	
	/**
	 * Dismisses the held dialog only while it is showing, ignores any exception from dismiss, and
	 * clears the field either way so later calls start fresh.
	 */
	public static void closeDialog(){
		if (sDialog != null){
			if (sDialog.isShowing()){
				try {
					sDialog.dismiss();
				}catch (Exception e){
					// ignore failures while dismissing
				}
			}
			sDialog = null;
		}
	}
	
	public static void showOfflineError(Context context){
		// Resolves both string resources and shows them as a dialog with a single OK button.
		MessageHelper.show(context, R.string.offline_error_content_title, R.string.offline_store_purchase_error, -1000);		
	}
	
	/**
	 * Uses CENTER_HORIZONTAL with a y offset of a third of the display height, e.g. 640 px for a
	 * display 1920 px tall.
	 */
	public static void showToast(Context context, String message, int duration) {
		Toast toast = Toast.makeText(context, message, duration);
		// Set the text appearance to enable the custom font of the app
		View toastView = toast.getView();
		// Applies the app's text style to the toast's own message view, where the toast has one.
		if (toastView != null) {
			TextView toastText = (TextView) toastView.findViewById(android.R.id.message);
			toastText.setTextAppearance(context,R.style.toast_text);
		}
		
		Rect displayDim = AppConfiguration.getDisplayDimension(context);
		CustomLog.d(TAG,"showToast() message:"+message);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, displayDim.height() / 3);
		toast.show();
	}
	
	public static void showToastLong(Context context,int resourceId) {
		// getString throws Resources.NotFoundException for an unknown id, before any toast is
		// made.
		String toastMsg =context.getResources().getString(resourceId); 
		showToast(context, toastMsg, Toast.LENGTH_LONG);
		
	}

	public static void showToastShort(Context context,int resourceId) {
		String toastMsg =context.getResources().getString(resourceId); 
		showToast(context, toastMsg, Toast.LENGTH_SHORT);		
	}
	
	public static void showToastShort(Context context,String toastMsg) {
		showToast(context, toastMsg, Toast.LENGTH_SHORT);		
	}
	
	public static void showNetworkRequiredShortMessage(Context context) {
		showToastShort(context, R.string.data_network_required);
	}

	/**
	 * Error code 0 routes through the four-argument string show, which supplies an OK button that
	 * only dismisses.
	 */
	public static void show(Context context, String title, String message){
		show(context, title, message, 0);
	}

	public static void show(Context resourceContext, int title, int message, int errorCode) {
		final Resources res = resourceContext.getResources();
		show(resourceContext, res.getString(title),res.getString(message), errorCode);
	}

	public static void show(Context context, String titleString, int message) {
		Resources res = context.getResources();
		show(context, titleString, res.getString(message));
	}
	
	public static void show(Context resourceContext, int title, int message) {
		final Resources res = resourceContext.getResources();
		show(resourceContext, res.getString(title), res.getString(message));
	}



	/**
	 * With the neutral and negative listeners null, the dialog gets one OK button whose listener
	 * only dismisses it.
	 */
	public static void show(Context context, String titleString, String messageString, int errorCode) {
		final DialogInterface.OnClickListener posClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		MessageHelper.show(context, titleString, messageString, errorCode, posClickListener, null, null);
	}

	/**
	 * A neutral listener takes the Cancel button and, through the else-if, shuts out any negative
	 * listener; OK appears only when a positive listener is given.
	 */
	public static void show(Context context, String title, String messageString, int errorCode, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener neutralClickListener, DialogInterface.OnClickListener negativeClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// Formatting with %s turns a null message into the visible text null.
		builder.setMessage(String.format("%s", messageString));

		if(neutralClickListener != null){
			builder.setNeutralButton(android.R.string.cancel, neutralClickListener);
		}
		// TODO: support both buttons
		else if(negativeClickListener != null){
			builder.setNegativeButton(android.R.string.cancel, negativeClickListener);
		}
		if(positiveClickListener != null){
			builder.setPositiveButton(android.R.string.ok, positiveClickListener);
		}
		
		//Don't show more than one dialog at a time
		MessageHelper.closeDialog();
		
		// If the context's window token is not valid, show throws BadTokenException, which is
		// logged as a warning; sDialog then still holds the unshown dialog, which closeDialog only
		// clears.
		try {
			sDialog = builder.create();
			CustomLog.d(TAG,"show(): message:"+messageString);
			sDialog.show();
		} catch (WindowManager.BadTokenException e) {
			CustomLog.w(TAG,"MessageHelper.show(): "+e.toString());
		}


	}

	/**
	 * Same button rules as show but with a custom view, an info icon, app string labels and a
	 * cancel listener; it sets sDialog without calling closeDialog first.
	 */
	public static AlertDialog showAccountDialog(Context context, String title, String message, View  ackView, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener neutralClickListener, DialogInterface.OnClickListener negativeClickListener, DialogInterface.OnCancelListener cancelClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);	
		builder.setView(ackView);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		 builder.setMessage(String.format("%s", message));
		
		
		builder.setOnCancelListener(cancelClickListener);

		if(positiveClickListener != null){
			builder.setPositiveButton(R.string.link_button, positiveClickListener);
		}

		if(neutralClickListener != null){
			builder.setNeutralButton(R.string.cancel_button, neutralClickListener);
		}
		// TODO: support both buttons
		else if(negativeClickListener != null){
			builder.setNegativeButton(R.string.cancel_button, negativeClickListener);
		}

		// Stays null when show fails, letting callers tell a failed dialog from a shown one.
		AlertDialog dialog = null;
		try {
			sDialog = builder.create();
			CustomLog.d(TAG,"show(): message:"+message);
			sDialog.show();
			dialog = sDialog;
		} catch (WindowManager.BadTokenException e) {
			CustomLog.w(TAG,"MessageHelper.show(): "+e.toString());
		}
		return dialog;


	}
}
