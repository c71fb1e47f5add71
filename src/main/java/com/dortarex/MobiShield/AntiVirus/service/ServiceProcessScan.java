/*
 * Scans each installed non-system app once when the service is created, then stops the service.
 * onCreate starts ThreadScanProcess, whose run calls ProcScan. ProcScan walks the installed
 * packages and fast-scans each APK together with its certificate MD5. Each hit is stored as an
 * installpkg row with a scan record, and a single alert is shown if anything was found.
 */
package com.dortarex.MobiShield.AntiVirus.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.dortarex.MobiShield.AntiVirus.R;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;
import com.dortarex.MobiShield.AntiVirus.tools.InitAntivirusDB;
import com.dortarex.MobiShield.AntiVirus.tools.MobiUtils;
import com.dortarex.MobiShield.AntiVirusFunc;

import java.util.List;

public class ServiceProcessScan extends Service {

	private MobiShieldDB m_dbHelper;	
	private PackageManager m_packageManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * The scan runs on a separate thread because onCreate runs on the main thread.
	 */
	public void onCreate() {
		
		super.onCreate();
		
		m_packageManager = getPackageManager();
		
		ThreadScanProcess threadScanProcess = new ThreadScanProcess();
		
		threadScanProcess.start();
		
	}

	
        public void onDestroy() {
        	super.onDestroy();		
    }
    
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    
    private int ProcScan() {
		m_dbHelper = new MobiShieldDB(this);
		m_dbHelper.open();
	
		int iScanResult;
		
		// GET_SIGNATURES is needed so that signatures[0] below is filled in.
		final List<PackageInfo> listPackage = m_packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
		
		boolean bFindVirus = false;
		
		for (int i = 0; i < listPackage.size(); i++) {
			
			String strPkName = listPackage.get(i).applicationInfo.packageName;
			String strPkDir = listPackage.get(i).applicationInfo.sourceDir;
			String strFileName = m_packageManager.getApplicationLabel(listPackage.get(i).applicationInfo).toString();
			
			byte[] appCertHash = MobiUtils.getMD5(listPackage.get(i).signatures[0].toByteArray());

			Log.e("strPkName", strPkName+strFileName);
			try {
				// FLAG_SYSTEM is a single bit, so the masked value is 0 for user apps and positive
				// for system apps, which are skipped.
				if ((listPackage.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) 
				{
					
					iScanResult = InitAntivirusDB.m_avFunc.ScanFile(strPkDir,
							strPkName, appCertHash, AntiVirusFunc.SCAN_LEVEL_FAST);
					
					if (iScanResult == AntiVirusFunc.SHIELD_RET_VIRUS) {
						AntiVirusFunc.VirusInfo vinfo = InitAntivirusDB.m_avFunc
								.GetVirusDetails();
						String strVirusName = vinfo.name;
						String strVirusID = vinfo.type;
						long lTime = System.currentTimeMillis();
						// A new row is added for every hit without checking for an existing row
						// for that package.
						m_dbHelper.createlist(strFileName, strPkDir, lTime,
								"installpkg", MobiShieldDB.undeleted, strVirusName, strPkName, 0);				
						
						m_dbHelper.AddScanRecord(strVirusID);
						bFindVirus = true;
					} 
				}

			} catch (Exception e1) {

				// A failure on one package is printed and the loop moves on to the next package.
				e1.printStackTrace();

			}
		}
		
		// The alert is shown once after the loop, however many viruses were found.
		if (bFindVirus) {
			CommonFunc.ShowAlert(this, getString(R.string.INFORMATION),
					getString(R.string.STARTUP_TIP), 1, 1);
		}
		m_dbHelper.close();
		
		// Ends the service from the worker thread after the database is closed, so each creation
		// of the service runs one scan.
		stopSelf();
		
		return 0;
	}
    
	private class ThreadScanProcess extends Thread {
		public void run() {
			ProcScan();
		}
	}

}
