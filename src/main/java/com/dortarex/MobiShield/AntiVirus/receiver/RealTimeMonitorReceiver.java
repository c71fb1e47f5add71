/*
 * Watches package install and removal broadcasts and keeps the app's virus records in step with
 * them. For an added package, onReceive starts a ThreadScanPackage, which calls ScanPackage off
 * the main thread. ScanPackage hashes the installed APK's signing certificate and runs the fast
 * scan on the APK path. On a hit it records the threat in MobiShieldDB and opens
 * ActivityMonitorPrompt; otherwise it posts a notification saying the app is safe. For a removed
 * package, that package's virus rows are deleted at once. After each install, the receiver also
 * broadcasts ACTION_APKINSTALL to tell other components.
 */
package com.dortarex.MobiShield.AntiVirus.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.dortarex.MobiShield.AntiVirus.ActivityMonitorPrompt;
import com.dortarex.MobiShield.AntiVirus.R;
import com.dortarex.MobiShield.AntiVirus.SafeManagerActivity;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.tools.CommonDefine;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;
import com.dortarex.MobiShield.AntiVirus.tools.InitAntivirusDB;
import com.dortarex.MobiShield.AntiVirus.tools.MobiUtils;
import com.dortarex.MobiShield.AntiVirus.tools.PhoneBasicInfoUtils;
import com.dortarex.MobiShield.AntiVirus.tools.TextUtil;
import com.dortarex.MobiShield.AntiVirusFunc;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

public class RealTimeMonitorReceiver extends BroadcastReceiver {

	private MobiShieldDB m_dbHelper;

	/**
	 * onReceive compares the action against these two strings. Any other action, such as the
	 * PACKAGE_REPLACED the service also registers, matches neither branch and does nothing.
	 */
	private static final String m_strPkgAdded = "android.intent.action.PACKAGE_ADDED";
	private static final String m_strPkgRemove = "android.intent.action.PACKAGE_REMOVED";
	private String m_strFileName;
	/**
	 * Time stamp written into a new virus row; it is set at each detection inside ScanPackage.
	 */
	private long m_lTime;
	private long nowDate;
	private SharedPreferences AppVersionController;
	private String pkgVersionControllerInfo;
	private Set<String> appVersionSet;
	private boolean updateFlag;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// These fields belong to the receiver instance. The service registers a single instance,
		// so overlapping scan threads share m_lTime; each scan opens its own database helper.
		nowDate = System.currentTimeMillis();
		m_dbHelper = new MobiShieldDB(context);
		String strAction = intent.getAction();
		// For package broadcasts the data URI has the form package:<name>, so the scheme-specific
		// part is the package name: package:com.example.app gives com.example.app.
		String strPackage = intent.getData().getSchemeSpecificPart();
		if (strAction.equals(m_strPkgAdded) && strPackage != null) {			
	
			// Scanning reads the APK and calls the scan engine, so it runs on its own thread
			// rather than inside onReceive.
			ThreadScanPackage threadScan = new ThreadScanPackage(context,strPackage);			
			threadScan.start();
			
			// This is sent as soon as the scan thread starts, so listeners learn of the install
			// before any scan result exists.
			Intent apk_intent = new Intent(CommonDefine.ACTION_APKINSTALL);
			context.sendBroadcast(apk_intent);
			
		}
		
		else if (strAction.equals(m_strPkgRemove)) 
		{
																
			// Rows for the package are deleted whether or not a scan flagged it, and nothing
			// changes if none exist.
			MobiShieldDB mobiShieldDB = new MobiShieldDB(context); 
			mobiShieldDB.open();
			
			mobiShieldDB.delVirtusBypackageName(strPackage);
			mobiShieldDB.close();
		}

	}

	/**
	 * Always returns 0; the outcome is reported through the database, the prompt activity or a
	 * notification instead. If the package is gone by the time the thread runs,
	 * NameNotFoundException is printed and the method returns without any notice.
	 */
	private int ScanPackage(Context context, String strPkgName) {
		
		MobiShieldDB dbHelper = new MobiShieldDB(context);
		
		String strAppName = "";		
		String strTitle = "";		
		String strContent = "";		
		NotificationManager notificationManager = null;		
		Notification.Builder notificationBuilder = null;
		
		PackageManager pkgManager = context.getPackageManager();

		try {
			PackageInfo pkgInfo = pkgManager.getPackageInfo(strPkgName, 0);			
			String strPkDir = pkgInfo.applicationInfo.sourceDir; 
			String strFileName = pkgManager.getApplicationLabel(pkgInfo.applicationInfo).toString();
			
			// The MD5 of the signature bytes is passed to ScanFile together with the path and
			// package name.
			byte[] appCertHash = MobiUtils.getMD5(CommonFunc.getInstalledAPKSignature(context,strPkgName));

			int iScanResult = 0;
			boolean badware = false;
			// Only the fast level is used. Any result other than SHIELD_RET_VIRUS is treated as
			// clean and leads to the safe notification.
			iScanResult = InitAntivirusDB.m_avFunc.ScanFile(strPkDir, strPkgName, appCertHash, AntiVirusFunc.SCAN_LEVEL_FAST);
		

			if (iScanResult == AntiVirusFunc.SHIELD_RET_VIRUS) 
			{
				dbHelper.open();
				// Called right after ScanFile to read the name and type of the detected threat.
				AntiVirusFunc.VirusInfo vinfo = InitAntivirusDB.m_avFunc.GetVirusDetails();
				
				String strVirusName = vinfo.name;
				String strVirusID = vinfo.type;
				
				m_lTime = System.currentTimeMillis();
				
				long lRowID = -1;
				
				// A non-null result means this package already has an installpkg row, for example
				// from an earlier install or from the startup scan.
				String strpah = dbHelper.queryPath(strPkgName, "installpkg");
				if (strpah != null) {
					// Cuts the path at its last hyphen before comparing it with the stored path,
					// so /data/app/com.foo-2.apk becomes /data/app/com.foo. A path with no hyphen
					// makes substring throw; the finally block still closes the database, and
					// ThreadScanPackage.run catches the exception.
					strPkDir = strPkDir.substring(0, strPkDir.lastIndexOf("-"));
				}
				
				// An existing row is marked undeleted again rather than adding a new one. The
				// trimmed path is used when it matches the stored path, otherwise the stored path
				// is used; in both cases lRowID stays -1.
				if (strpah != null) {
					if (strPkDir.equals(strpah)) {
						dbHelper.updateDel(strPkDir, MobiShieldDB.undeleted);

					} else {
						dbHelper.updateDel(strpah, MobiShieldDB.undeleted);
					}
				} else {
					lRowID = dbHelper.createlist(strFileName, strPkDir,
							m_lTime, "installpkg", MobiShieldDB.undeleted, strVirusName, strPkgName,
							0);
				}
				
				// The detection is counted by virus type whether the row was new or reused.
				dbHelper.AddScanRecord(strVirusID);
				
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(context, ActivityMonitorPrompt.class);
				// Required because the context here is not an Activity; starting an activity from
				// such a context needs NEW_TASK.
				intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				// Carries -1 when an existing row was reused rather than created.
				bundle.putLong("Mobi_VirusRowID", lRowID);
				bundle.putString("Mobi_pakgname", strPkgName);
				bundle.putString("Mobi_filename", strFileName);
				bundle.putString("Mobi_filepath", strPkDir);
				bundle.putString("Mobi_virusname", strVirusName);
				intent.putExtras(bundle);
				context.startActivity(intent);		
				
			} 
			else 
			{					
				dbHelper.open();
				
				strAppName = pkgInfo.applicationInfo.loadLabel(pkgManager)
						.toString();
				
				strTitle = context.getString(R.string.MobiShield);
				
				strContent = String.format(
						context.getString(R.string.APP_IS_SAFE), strAppName);
				if (badware)
					strContent = String.format(
							context.getString(R.string.APP_IS_DANGER),
							strAppName);
	
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationBuilder = new Notification.Builder(context);
				if (Build.VERSION.SDK_INT >= 21) {
					notificationBuilder.setSmallIcon(R.drawable.mobishield2);
				} else {
					notificationBuilder.setSmallIcon(R.drawable.mobishield);
				}
				
				notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.mobishield));
				notificationBuilder.setContentTitle(strTitle);
				notificationBuilder.setContentText(strContent);
				notificationBuilder.setAutoCancel(true);
				notificationBuilder.setWhen(System.currentTimeMillis());
				Intent i = new Intent(context, SafeManagerActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
				// Opens SafeManagerActivity with VIRUSPAGE set to 1; SINGLE_TOP reuses an instance
				// already on top instead of stacking a new one.
				i.putExtra(CommonDefine.VIRUSPAGE, 1);
				
				// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
				// PendingIntent, whose extras are replaced each time.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, i, PendingIntent.FLAG_UPDATE_CURRENT);	
				
				notificationBuilder.setContentIntent(pendingIntent);
				// The fixed id 20000 makes each new safe-install notice replace the previous one
				// instead of adding another.
				notificationManager.notify(20000, notificationBuilder.build());		
	
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after an exception, so the helper opened in either
			// branch is closed.
			dbHelper.close();
		}
		
		return 0;
	}

	private class ThreadScanPackage extends Thread {

		private Context m_context;
		private String m_strPackage;
		
		public ThreadScanPackage(Context context, String strPkg)
		{
			m_context = context;
			m_strPackage = strPkg;
		}
		
		public void run()
		{
			try {
				// Catches runtime failures from the scan, so they are printed rather than left
				// uncaught on this thread.
				ScanPackage(m_context, m_strPackage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ThreadScanWhitelist extends Thread {

		private Context m_context;
		private String m_strPackage;


		public ThreadScanWhitelist(Context context, String strPkg)
		{
			m_strPackage = strPkg;
			m_context = context;
			
		}
		
		public void run()
		{
			if (m_strPackage!=null) {
				FileInputStream whiteLists = null;
				try {
					whiteLists = m_context.openFileInput("WBlist");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				String whitelistString = TextUtil.inputStream2String(whiteLists);
				whitelistString = whitelistString.replace("[", "").replace("]","");
				ArrayList<String> whitelist =TextUtil.parseWBlist(m_context,whitelistString,"W");
				boolean bInWhiteList = false;
					if (whitelist!=null&&!whitelist.isEmpty()) {
						for(String strWhitePkg : whitelist){
							if (strWhitePkg.equals(m_strPackage)) {
								bInWhiteList = true;
								break;
							}
						}
						if (!bInWhiteList) {	
							String udid = PhoneBasicInfoUtils.getToken(m_context);
							try {
								URLEncoder.encode(udid, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			}
		}

	private class ThreadScanBlacklist extends Thread {

		private Context m_context;
		private String m_strPackage;

	

		public ThreadScanBlacklist(Context context, String strPkg)
		{
			m_strPackage = strPkg;
			m_context = context;
		}
		
		public void run()
		{
			if (m_strPackage!=null) {
				FileInputStream whiteLists = null;
				try {
					whiteLists = m_context.openFileInput("WBlist");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				String whitelistString = TextUtil.inputStream2String(whiteLists);
				whitelistString = whitelistString.replace("[", "").replace("]","");
				ArrayList<String> blacklist =TextUtil.parseWBlist(m_context,whitelistString,"B");
					if (blacklist!=null&&!blacklist.isEmpty()) {
						for(String strBlackPkg : blacklist){
							if (strBlackPkg.equals(m_strPackage)) {
								String udid = PhoneBasicInfoUtils.getToken(m_context);
								try {
									URLEncoder.encode(udid, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								break;
							}
						}
						
					}
				}
				}

			}
		}
