/*
 * Builds and shows modal AlertDialogs picked by a numeric message type. switchDialog maps each
 * code to one showDialogNN method. Each method gives the dialog the shared title from
 * Helper.getDialogTitleText, the caller's message and its own buttons. A button either reports
 * back through the caller's DialogInterface (positiveClickCallback or negativeClickCallback) or
 * starts another screen itself: login, activation, the phone dialer, or the forgot-password web
 * page through redirectToForgotPassword. No state is kept between calls; every call builds a new
 * dialog and shows it at once, so it must run on the UI thread with a context that can host a
 * window, such as an Activity.
 */
package th.ai.norlenia.ctrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ai.market_anyware.ksec.R;

import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.ksec.login2phrase.MainActivate;
import th.ai.ksec.login2phrase.MainActivateBackup;
import th.ai.ksec.login2phrase.MainLoginActivity;
import th.ai.norlenia._interface.ApplicationInterface;
import th.ai.norlenia.mainpage.share.WebViewActivity;

public class HelperKSDialog {

	// Function to switch case to dialog screen
	public static void switchDialog(int msgType,final Context context,String message,DialogInterface dialogInterface){
		// Codes 0 to 13 map in order to showDialog01 to showDialog14, and code 90 maps to
		// showDialog90. Any other value matches no case and shows nothing. For example, msgType 3
		// opens showDialog04, the forgot-password prompt.
		switch (msgType) {
			case 0:
				showDialog01(context,message,dialogInterface);
				break;
			case 1:
				showDialog02(context,message,dialogInterface);
				break;
			case 2:
				showDialog03(context,message,dialogInterface);
				break;
			case 3:
				showDialog04(context,message,dialogInterface);
				break;
			case 4:
				showDialog05(context,message,dialogInterface);
				break;
			case 5:
				showDialog06(context,message,dialogInterface);
				break;
			case 6:
				showDialog07(context,message,dialogInterface);
				break;
			case 7:
				showDialog08(context,message,dialogInterface);
				break;
			case 8:
				showDialog09(context,message,dialogInterface);
				break;
			case 9:
				showDialog10(context,message,dialogInterface);
				break;
			case 10:
				showDialog11(context,message,dialogInterface);
				break;
			case 11:
				showDialog12(context,message,dialogInterface);
				break;
			case 12:
				showDialog13(context,message,dialogInterface);
				break;
			case 13:
				showDialog14(context,message,dialogInterface);
				break;
			case 90:
				showDialog90(context,message,dialogInterface);
				break;
		}
	}
	
	/**
	 * Single-button dialog: OK reports positiveClickCallback. setCancelable(false) below stops the
	 * back key and outside touches from closing it, so the only way out is the button.
	 */
	public static void showDialog01(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.ks_ok_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.positiveClickCallback();
			}
		});
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * OK reports positiveClickCallback. Cancel has a null listener, so it only closes the dialog
	 * and the callback hears nothing.
	 */
	public static void showDialog02(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		
		alert.setPositiveButton(context.getString(R.string.ks_ok_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.positiveClickCallback();
			}
		}).setNegativeButton(context.getString(R.string.ks_cancel_th), null);
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * Both buttons end in negativeClickCallback. The contact-staff button first opens the dialer
	 * with a fixed number. ACTION_DIAL only fills in the number, so the user still has to place
	 * the call.
	 */
	public static void showDialog03(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		
		alert.setPositiveButton(context.getString(R.string.contact_staff), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
     	    	intent.setData(Uri.parse("tel:020000000"));
     	    	context.startActivity(intent);
     	    	// The callback runs right after startActivity returns, without waiting for the
     	    	// dialer, so the caller is told of the choice while the dialer opens.
     	    	callback.negativeClickCallback();
			}
		}).setNegativeButton(R.string.ks_cancel_th, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.negativeClickCallback();
			}
		});
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * No callback is reached from this dialog. The positive button opens the forgot-password page,
	 * and Cancel only closes the dialog.
	 */
	public static void showDialog04(final Context context,String message,DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.ks_forgot_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				redirectToForgotPassword(context);
			}
		}).setNegativeButton(context.getString(R.string.ks_cancel_th), null);
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * The only dialog here without setCancelable(false). The back key or an outside touch can
	 * close it without any callback running.
	 */
	public static void showDialog05(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		
		alert.setPositiveButton(context.getString(R.string.ks_resend_pw_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.positiveClickCallback();
			}
		}).setNegativeButton(context.getString(R.string.ks_cancel_th), null);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * The two buttons start different screens and neither calls the callback. Login opens
	 * MainLoginActivity with the switchView extra set to false, and the other button opens the
	 * forgot-password page.
	 */
	public static void showDialog06(final Context context,String message,DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		
		alert.setPositiveButton(context.getString(R.string.ks_login_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				Intent intent =new Intent(context, MainLoginActivity.class);
		        intent.putExtra("switchView", false);
		        context.startActivity(intent);
			}
		}).setNegativeButton(context.getString(R.string.ks_forgot_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				redirectToForgotPassword(context);
			}
		});
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * The register button starts MainActivate with switchView false. Cancel only closes the
	 * dialog.
	 */
	public static void showDialog07(final Context context,String message,DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.ks_register_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				Intent intent =new Intent(context, MainActivate.class);
		        intent.putExtra("switchView", false);
		        context.startActivity(intent);
			}
		}).setNegativeButton(context.getString(R.string.ks_cancel_th), null);
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * Same shape as showDialog01: a single OK button that reports positiveClickCallback.
	 */
	public static void showDialog08(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.ks_ok_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.positiveClickCallback();
			}
		});
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * A single login button that opens MainLoginActivity without the switchView extra. Since the
	 * dialog cannot be cancelled, that button is the only way to close it.
	 */
	public static void showDialog09(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.ks_login_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				Intent intent =new Intent(context, MainLoginActivity.class);
		        context.startActivity(intent);
				
			}
		});
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * Same buttons as showDialog05, but this one cannot be cancelled, so the user must pick resend
	 * or Cancel.
	 */
	public static void showDialog10(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.ks_resend_pw_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.positiveClickCallback();
			}
		}).setNegativeButton(context.getString(R.string.ks_cancel_th), null);
		
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * The only variant that reports both choices: open-account calls positiveClickCallback and
	 * Cancel calls negativeClickCallback.
	 */
	public static void showDialog11(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.ks_open_account_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.positiveClickCallback();
			}
		}).setNegativeButton(context.getString(R.string.ks_cancel_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.negativeClickCallback();
			}
		});
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * The context must be a BaseActivity, because the click handler casts it to finish it. Any
	 * other context throws ClassCastException when the button is pressed.
	 */
	public static void showDialog12(final Context context,String message,DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.ks_register_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				Intent intent =new Intent(context, MainActivateBackup.class);
		        intent.putExtra("switchView", false);
		        // The current activity is finished after the new one starts, so the back key from
		        // MainActivateBackup does not return to the screen that showed this dialog.
		        context.startActivity(intent);
		        ((BaseActivity)context).finish();
			}
		}).setNegativeButton(context.getString(R.string.ks_cancel_th), null);
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * OK and Cancel labels come from the agree_en and cancel resources rather than the Thai ones
	 * the other dialogs use. Only OK reaches the callback.
	 */
	public static void showDialog13(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.agree_en), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.positiveClickCallback();
			}
		}).setNegativeButton(context.getString(R.string.cancel), null);
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	public static void showDialog14(final Context context,String message,final DialogInterface callback){
		// Skipping the dialog for a finishing Activity avoids trying to add a window to one that
		// is going away, which Android rejects with an exception. When it returns early, the
		// dialog is not shown and no callback ever runs.
		if(context instanceof Activity) {
			if(((Activity)context).isFinishing()){
				return;
			}
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.ks_ok_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.positiveClickCallback();
			}
		}).setNegativeButton(context.getString(R.string.ks_cancel_th), null);
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * The agree button has an empty listener, so pressing it only closes the dialog; the callback
	 * is never called.
	 */
	public static void showDialog90(final Context context,String message,final DialogInterface callback){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Helper.getDialogTitleText(context)).setMessage(message);
		alert.setPositiveButton(context.getString(R.string.agree_th), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
			}
		});
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Opens WebViewActivity with two extras: URL, taken from the ApplicationInterface singleton's
	 * forgot-password address, and TITLE, set to a fixed English title.
	 */
	public static void redirectToForgotPassword(Context context){
		 Intent intent = new Intent(context, WebViewActivity.class);
		 intent.putExtra("URL", ApplicationInterface.getInstance().getKsForgotPasswordURL());
		 intent.putExtra("TITLE", "Forgot Password");	
			context.startActivity(intent);
	}
}
