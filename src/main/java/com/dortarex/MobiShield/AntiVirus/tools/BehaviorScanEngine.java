/*
 * Collects facts about one installed package: its requested permissions, its display label,
 * whether it declares any activities and whether it has a launch intent. The constructor only
 * stores the context and package name and sets defaults, so nothing about the package is known
 * until the private loaders run. GetPkgPermissions fills the permission array and GetAppInfo fills
 * the label and both flags, which stay true unless the lookup shows otherwise.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BehaviorScanEngine 
{
	private static final int VALUE_USE_GPS = 5;
	private static final int VALUE_USE_BLUETOOTH = 5;
	private static final int VALUE_USE_CONTACTS = 5;
	private static final int VALUE_USE_CALLLOG = 5;
	private static final int VALUE_USE_SMS = 5;
	private static final int VALUE_USE_INTERNET = 5;
	private static final int VALUE_USE_MICROPHONE = 5;
	private static final int VALUE_USE_CAMERA = 5;
	private static final int VALUE_USE_SDCARD = 5;
	private static final int VALUE_ABNORMAL_TRAFFIC = 10;
	
	private static final int VALUE_AUTORUN = 10;
	
	private static final int VALUE_HAVE_NO_SHORTCUT = 60;
	private static final int VALUE_HAVE_NO_ACTIVITY = 35;
	
	private static final int VALUE_ILLEGAL_APP_NAME = 20;
	
	private Context m_context = null;
	private String m_strPkgName = null;
	private String[] m_arrPermissions = null;
	
	private long m_lUploadTraffic = 0;
	private long m_lDownloadTraffic = 0;
	
	private String m_strAppName = null;
	private boolean m_bHasActivity = true;
	private boolean m_bHasShortcut = true;
	
	/**
	 * Traffic counters start at zero and both flags start true, so a package that is never looked
	 * up counts as having activities and a shortcut.
	 */
	public BehaviorScanEngine(Context context, String strPkgName)
	{
		m_context = context;
		m_strPkgName = strPkgName;
        m_lUploadTraffic = 0;
        m_lDownloadTraffic = 0;
        m_bHasActivity = true;
        m_bHasShortcut = true;
	}
	
	/**
	 * Delegates the lookup to PackagePermissions and replaces any earlier array with its result.
	 */
	private void GetPkgPermissions()
	{
		PackagePermissions pkgPermissions = new PackagePermissions(m_context, m_strPkgName);
		m_arrPermissions = pkgPermissions.GetPermissions();
	}
	
	private void GetAppInfo()
	{
		try 
		{
			PackageManager pkgManager = m_context.getPackageManager();
			// One call requests activities, receivers, services, providers and meta-data, though
			// only the activity list and the application label are read below.
			PackageInfo pkgInfo = pkgManager.getPackageInfo(
											m_strPkgName, 
											PackageManager.GET_ACTIVITIES |
											PackageManager.GET_RECEIVERS |
											PackageManager.GET_SERVICES |
											PackageManager.GET_PROVIDERS |
											PackageManager.GET_META_DATA);
			m_strAppName = pkgInfo.applicationInfo.loadLabel(pkgManager).toString();
			ActivityInfo[] arrActivityInfo = pkgInfo.activities;
			// With GET_ACTIVITIES set, Android leaves activities null when the manifest declares
			// none.
			if (arrActivityInfo == null)
				m_bHasActivity = false;
			// A null launch intent means the package has no launcher entry point.
			if (pkgManager.getLaunchIntentForPackage(m_strPkgName) == null)
				m_bHasShortcut = false;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// If the package is not installed, the label stays null and both flags keep their true
			// defaults.
			e.printStackTrace();
		}
	}
}
