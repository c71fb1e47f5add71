/*
 * Static helpers shared across screens: SharedPreferences reads and writes, dialog shortcuts, a
 * launcher for the alert activity, a signature lookup and MD5 text hashing. Every dialog helper
 * goes through createDialog, so the variants differ only in whether they pass a title, show the
 * cancel button or set a cancel listener. The preference helpers open the named file in private
 * mode on each call, and the caller supplies the keys and file names.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Window;
import android.view.WindowManager;

import com.dortarex.MobiShield.AntiVirus.ActivitySimpleAlert;
import com.dortarex.MobiShield.AntiVirus.sweetalert.SweetAlertDialog;
import com.dortarex.MobiShield.AntiVirus.sweetalert.SweetAlertDialog.OnSweetClickListener;

import java.nio.charset.StandardCharsets;

public class CommonFunc {

	public static void setTranslucentStatus(Window window) {
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	public static boolean GetBooleanPreferences(Context context, String strKey, String strPrefName, boolean bDefault) {
		return context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE).getBoolean(strKey, bDefault);
	}

	public static void SetBooleanPreferences(Context context, String strKey, String strPrefName, boolean bValue) {
		// commit() writes to disk on the calling thread before it returns, and its success result
		// is dropped.
		context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE).edit().putBoolean(strKey, bValue).commit();
	}

	public static int GetIntPreferences(Context context, String strKey, String strPrefName, int iDefault) {
		return context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE).getInt(strKey, iDefault);
	}

	public static void SetStringPreferences(Context context, String strKey, String strPrefName, String strValue) {
		context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE).edit().putString(strKey, strValue).commit();
	}

	private static SweetAlertDialog createDialog(Context context, String strTitle, String strText,
			OnSweetClickListener okListener) {
		// A null title leaves the title view hidden, and a null listener makes confirm just close
		// the dialog.
		return new SweetAlertDialog(context).setTitleText(strTitle).setContentText(strText)
				.setConfirmClickListener(okListener);
	}

	public static void showWarningDialog(Context context, String strText, OnSweetClickListener listener) {
		createDialog(context, null, strText, listener).show();
	}

	public static void showDialogWithOkButton(Context context, String strTitle, String strText,
			OnSweetClickListener listener) {
		createDialog(context, strTitle, strText, listener).show();
	}

	public static void showDialogButton(Context context, String strTitle, String strText,
			OnSweetClickListener listener) {
		showDialogWithOkButton(context, strTitle, strText, listener);
	}

	public static void showDialogWithOkAndCancelButtom(Context context, String strTitle, String strText,
			OnSweetClickListener okListener) {
		// No cancel listener is set here, so cancel only closes the dialog.
		createDialog(context, strTitle, strText, okListener).showCancelButton(true).show();
	}

	public static void showWarningDialogWithOkAndCancelButtom(Context context, String strText,
			OnSweetClickListener cancelListener, OnSweetClickListener okListener) {
		createDialog(context, null, strText, okListener).showCancelButton(true)
				.setCancelClickListener(cancelListener).show();
	}

	public static void showInfoDialog(Context context, String strText) {
		// The title and the confirm listener are both null, so this shows one message with a
		// confirm button that closes it.
		createDialog(context, null, strText, null).show();
	}

	/**
	 * Opens ActivitySimpleAlert in a new task, so any context may call it.
	 */
	public static void ShowAlert(Context context, String strTitle, String strContent, int iBtnCnt, int iOpenType) {
		Intent intent = new Intent(context, ActivitySimpleAlert.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Extra keys are case-sensitive and must match the ones ActivitySimpleAlert reads;
		// "opentype" is all lower case, unlike the others.
		intent.putExtra("Title", strTitle);
		intent.putExtra("Content", strContent);
		intent.putExtra("BtnCnt", iBtnCnt);
		intent.putExtra("opentype", iOpenType);
		context.startActivity(intent);
	}

	/**
	 * The bytes of the package's first signature, or null when it is not installed.
	 */
	public static byte[] getInstalledAPKSignature(Context context, String strPkgName) {
		try {
			// GET_SIGNATURES asks the package manager to fill the signatures array, which is not
			// filled without that flag.
			return context.getPackageManager().getPackageInfo(strPkgName,
					PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * MD5 of the UTF-8 text as lower-case hex.
	 */
	public static String encodeByMD5(String strText) {
		StringBuilder sb = new StringBuilder();
		for (byte b : MobiUtils.getMD5(strText.getBytes(StandardCharsets.UTF_8))) {
			// Each byte is masked to 0-255 and padded to two digits, so byte -1 gives "ff" and
			// byte 10 gives "0a"; the 16-byte digest always becomes 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
