/*
 * Shows a prompt for one detected threat, either an installed package or a file, built from the
 * launching intent's extras, and lets the user remove it or dismiss it. For a package, the
 * uninstall button only asks AppControlUtils to uninstall it. The outcome arrives later through
 * the package-removed receiver registered at the end of onCreate, which marks database rows
 * deleted, drops the package from trusted software, logs the operation and closes the prompt. For
 * a file, the button deletes it at once, records the result and shows a dialog. The database
 * helper is opened in onCreate and closed, with the receiver unregistered, in onDestroy.
 */
package com.dortarex.MobiShield.AntiVirus;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.bean.OperateLogItem;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.tools.AppControlUtils;
import com.dortarex.MobiShield.AntiVirus.tools.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityMonitorPrompt extends BaseActivity
{

	private TextView textview;
	private Button butuninstall;
	private Button butcancel;
	private MobiShieldDB mDbHelper;
	/**
	 * Row of the detection record; it is marked deleted after a successful file deletion or when
	 * the package removal is reported.
	 */
	private long lVirusRowID = 0; 
	private String pkgname = "";
	private String filename = "";
	private String filepath = "";
	/**
	 * Set in onCreate to true when a package name was passed, which switches the uninstall button
	 * between uninstalling a package and deleting a file.
	 */
	private boolean isPKG = false; 
	private String m_strVirusName = "";
	/**
	 * filepath cut before its last "-", e.g. "/data/app/com.a-2.apk" becomes "/data/app/com.a".
	 */
	private String strRealPath = "";
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window windown = getWindow();
		windown.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.monitor_tip); 
		windown.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mobishield);
		mDbHelper = new MobiShieldDB(this);
		mDbHelper.open();
		Bundle extras = getIntent().getExtras();
		// Without extras every field keeps its empty default, so pkgname is "" and the file branch
		// below is taken.
		if(extras == null)
		{}
		else
		{ 
			lVirusRowID = extras.getLong("Mobi_VirusRowID");
			pkgname  = extras.getString("Mobi_pakgname");
			filename = extras.getString("Mobi_filename");
			filepath = extras.getString("Mobi_filepath");
			m_strVirusName = extras.getString("Mobi_virusname");
			// A path without "-" is kept whole.
			int iDash = filepath.lastIndexOf("-");
			strRealPath = iDash < 0 ? filepath : filepath.substring(0,iDash);
		}
		
		textview = (TextView)findViewById(R.id.prompt_Text);
		butuninstall = (Button)findViewById(R.id.uninstallok);
		butcancel = (Button)findViewById(R.id.ignor_cancel);
				
		final String strTip;
		// An empty package name means a file detection; for a package, the virus name "danger"
		// selects a tip that takes only the file name.
		if(pkgname.equals(""))
		{
			strTip = String.format(this.getString(R.string.MonitorFtip), filename,m_strVirusName);
			isPKG = false;
		}
		else
		{ 
			if(m_strVirusName.equals("danger"))
			{
				strTip = String.format(this.getString(R.string.APP_MONITOR_DANGER_TIP), filename);
			}
			else
			{
				strTip = String.format(this.getString(R.string.Monitortip), filename,m_strVirusName);				
			} 
			isPKG = true;
		}
		textview.setText(strTip);
		
		textview.setTextSize(16);
		butuninstall.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isPKG)
				{
					// Only the request is made here; database updates and closing the prompt wait
					// for receiverPackageRemoved to see the removal.
					AppControlUtils.uninstallPackage(ActivityMonitorPrompt.this,pkgname);
				}else
				{
					String strTips = "";
					// Both outcomes log operation type 5 with the same time format, status 1 on
					// success and 0 on failure; only success marks the detection row deleted.
					if(FileUtils.DeleteFile(filepath))
					{ 
						strTips = String.format(ActivityMonitorPrompt.this.getString(R.string.delete_success), filename);
						mDbHelper.updateisdeletebyid(lVirusRowID, MobiShieldDB.deleted);
						Date curDate =  new Date(); 
						SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm",Locale.SIMPLIFIED_CHINESE);
						String strTime = sdFormat.format(curDate);
						OperateLogItem operateLogItem = new OperateLogItem();
						operateLogItem.SetOperateTime(strTime);
						operateLogItem.SetOperateType(5);
						operateLogItem.SetFileName(filename); 
						operateLogItem.SetVirusName(m_strVirusName);
						operateLogItem.SetOperateStatus(1);
						mDbHelper.AddOperateLog(operateLogItem);
					}
					else
					{
						strTips = String.format(ActivityMonitorPrompt.this.getString(R.string.delete_fail), filename);
						Date curDate =  new Date(); 
						SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm",Locale.SIMPLIFIED_CHINESE);
						String strTime = sdFormat.format(curDate);
						OperateLogItem operateLogItem = new OperateLogItem();
						operateLogItem.SetOperateTime(strTime);
						operateLogItem.SetOperateType(5);
						operateLogItem.SetFileName(filename); 
						operateLogItem.SetVirusName(m_strVirusName);
						operateLogItem.SetOperateStatus(0);
						mDbHelper.AddOperateLog(operateLogItem);						
					}
					// The dialog's OK handler is empty, so the prompt stays open after a file
					// deletion until the user presses cancel.
					AlertDialog dlgtip = new AlertDialog.Builder(ActivityMonitorPrompt.this)
					.setTitle(getString(R.string.INFORMATION))
					.setMessage(strTips)
					.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						}).create();
					dlgtip.show();
				} 
			}
		});
		
		butcancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ 
				finish();
			}
		});
		// Package broadcasts carry a "package:" URI, so the filter needs that data scheme to match
		// them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		registerReceiver(receiverPackageRemoved, intentFilter);
	}	
	
	/**
	 * Fires for every package removal while the prompt is registered, but acts only when the
	 * removed package equals pkgname.
	 */
	private BroadcastReceiver receiverPackageRemoved = new BroadcastReceiver(){
		@Override 
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			
			// For "package:com.example" this yields "com.example".
			String strPackage = intent.getData().getSchemeSpecificPart();
			if(strAction.equals(Intent.ACTION_PACKAGE_REMOVED))
			{
				if(strPackage.equals(pkgname))
				{
					// When selectPkgCount does not return -1, the row found by package name is
					// marked deleted as well as the row passed in lVirusRowID.
					if(mDbHelper.selectPkgCount(strPackage) != -1)
					{
						int iRowID = mDbHelper.selectRowID(strPackage);
						mDbHelper.updateisdeletebyid(iRowID, MobiShieldDB.deleted);
					}
					mDbHelper.updateisdeletebyid(lVirusRowID, MobiShieldDB.deleted);//malware
					mDbHelper.RemoveTrustedSoftware(pkgname);
					Date curDate =  new Date(); 
					SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm",Locale.SIMPLIFIED_CHINESE);
					String strTime = sdFormat.format(curDate); 
					OperateLogItem operateLogItem = new OperateLogItem();
					operateLogItem.SetOperateTime(strTime);
					// "danger" entries are logged as type 6 with the virus name cleared to ""; all
					// others as type 5 with the virus name.
					if(m_strVirusName.equals("danger"))
					{
						operateLogItem.SetOperateType(6);
						m_strVirusName = "";
					}
					else
					{
						operateLogItem.SetOperateType(5);
					}
					operateLogItem.SetFileName(filename); 
					operateLogItem.SetVirusName(m_strVirusName);
					operateLogItem.SetOperateStatus(1);
					mDbHelper.AddOperateLog(operateLogItem);
					// Only the flagged package's removal closes the prompt.
					finish();
				} 
			}
		}
	};
	
	// 当销毁activity时，需要解除广播接收器
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mDbHelper.close();
		unregisterReceiver(receiverPackageRemoved);
	}
}
