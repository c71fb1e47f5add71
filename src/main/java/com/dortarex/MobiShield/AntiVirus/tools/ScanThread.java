/*
 * Runs one antivirus scan on its own thread, reporting each item and the progress count to an
 * InterfaceAntiScan callback and storing each detection through the MobiShieldDB helper passed in.
 * run calls StartScan, which clears the stored list and creates the engine, then picks FastScan
 * for type 0 or FullScan for any other type. FastScan checks installed packages with a signature
 * hash, while FullScan checks installed apps, then every file under external storage, then a
 * secondary mounted SD card, numbering progress continuously across the three. Clearing m_bScanRun
 * from another thread stops the loop at its next item with an ACTION.SCANFINISH broadcast.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.dortarex.MobiShield.AntiVirus.AntiVirusEngine;
import com.dortarex.MobiShield.AntiVirus.bean.Dev_MountInfo;
import com.dortarex.MobiShield.AntiVirus.bean.FileInfoItem;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirusFunc;

import java.util.List;
import java.util.Vector;

public class ScanThread extends Thread {
	private Context m_context = null;
	// Volatile: the UI thread clears it to stop the loop running on this thread.
	public volatile boolean m_bScanRun;
	private InterfaceAntiScan m_interfaceScan;
	private PackageManager m_packageManager;
	private MobiShieldDB m_DbHelper;
	/**
	 * Scan mode: 0 runs FastScan and any other value runs FullScan; 2 also suppresses
	 * ScanThreadBegin and ScanThreadEnd.
	 */
	int m_iScanType;
	/**
	 * strPath, lTime, strFileName and strFileType describe the item being scanned and are
	 * overwritten for each item in every loop.
	 */
	private String strPath = "";
	private long lTime = 0;
	private String strFileName = "";
	private String strFileType = "";
	/**
	 * A second database object built from the context; StartScan opens it only to clear the old
	 * virus list, while findings go through m_DbHelper.
	 */
	private MobiShieldDB db;

	public ScanThread(Context appContext, InterfaceAntiScan interfaceScan,
			PackageManager packageManager, MobiShieldDB dbHelper,
			int iScanType) {
		m_context = appContext;
		m_bScanRun = false;
		m_interfaceScan = interfaceScan;
		m_packageManager = packageManager;
		m_DbHelper = dbHelper;
		m_iScanType = iScanType;
		db=new MobiShieldDB(m_context);
	}

	/**
	 * Passing false stops the running loop at its next item. That loop then broadcasts
	 * ACTION.SCANFINISH once and the scan returns, and ScanThreadEnd is not called.
	 */
	public void SetScanRunFlag(boolean bFlag) {
		m_bScanRun = bFlag;
	}

	public void run() {
		// Attaches a Looper to this worker thread, which Android objects such as Handler need if
		// they are created on it.
		Looper.prepare();
		// Set here rather than in the constructor, so a SetScanRunFlag(false) made before start()
		// is overwritten and the scan still runs.
		m_bScanRun = true;
		if (2 != m_iScanType) {
			m_interfaceScan.ScanThreadBegin();
		}
		// Exceptions from the scan are only printed, so ScanThreadEnd still fires afterwards while
		// the flag is set.
		try {
			StartScan();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A stopped scan has already broadcast ACTION.SCANFINISH from its loop, so ScanThreadEnd
		// is only sent for a run that completed or failed.
		if (m_bScanRun) {
			if (2 != m_iScanType) {
				m_interfaceScan.ScanThreadEnd();
			}
		}

	}

	private int StartScan() {
		try {
			db.open();
			// Results of the previous scan are deleted before any new detection is recorded.
			db.delAllVirtuslist();
			AntiVirusEngine.CreateAntiVirusEngine();
			if (m_iScanType == 0) {
				FastScan();
			} else {
				try {
					FullScan();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int FullScan() {
		// GETFILERUN stays true only while the storage trees are traversed and is cleared before
		// any item is scanned.
		CommonDefine.GETFILERUN = true;
		Vector<FileInfoItem> vectorFile = null;
		int iFileCount = 0;
		int iExtFileCount = 0;
		boolean bHaveSDCard = MobiUtils.isHasSDCard();
		if (bHaveSDCard) {
			FileContainer fileContainer = new FileContainer();
			fileContainer.ClearVectorData();
			String strRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (strRoot != null) {
				if (!strRoot.equals("")) {
					// TraversalDir collects the files of the whole tree, and GetAllFileCount then
					// gives their number for the progress total.
					vectorFile = fileContainer.TraversalDir(strRoot);
					iFileCount = fileContainer.GetAllFileCount();
				}
			}
		}
		// A null mount path means no secondary card, and its phase is skipped.
		Dev_MountInfo dev = Dev_MountInfo.getInstance();
		String dvSDCard = dev.getDevMountSDCard();
		Vector<FileInfoItem> vectorExtFile = null;
		if (dvSDCard != null) {
			FileContainer fileContainer = new FileContainer();
			fileContainer.ClearVectorData();
			vectorExtFile = fileContainer.TraversalDir(dvSDCard);
			iExtFileCount = fileContainer.GetAllFileCount();
		}

		List<ApplicationInfo> listPackage = this.m_packageManager
				.getInstalledApplications(0);
		int iPackageCount = listPackage.size();
		// Progress spans all three phases: with 30 apps, 200 files and 50 files on the second
		// card, iTotal is 280 and the third file on main storage reports 2 + 30 + 1 = 33.
		int iTotal = iFileCount + iPackageCount + iExtFileCount;
		CommonDefine.GETFILERUN = false;
		for (int i = 0; i < iPackageCount; i++) {

			if (m_bScanRun == false) {
				Intent intentFinish = new Intent();
				intentFinish.setAction("ACTION.SCANFINISH");
				intentFinish.putExtra("type", "SCANFINISH");
				m_context.sendBroadcast(intentFinish);
				return 0;
			}

			String strPkName = listPackage.get(i).packageName;

			String strPkDir = listPackage.get(i).publicSourceDir;
			this.strFileName = listPackage.get(i).loadLabel(m_packageManager)
					.toString();
			boolean virus = false;
			boolean dangers = false;
			// System apps are not scanned but are still reported as clean and counted in progress.
			if ((listPackage.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// 如果不是系统自带的app，那么久扫描
				boolean bInWhiteList = false;
				if (!bInWhiteList) {// 不在白名单中
					try {
						// The engine gets the APK path and the package name with an .apk suffix; a
						// non-negative return is the index of a detected entry.
						int iVirusIndex = AntiVirusEngine.m_avFunc.ScanFile(
								strPkDir, strPkName + ".apk", "", 0);
						if (iVirusIndex >= 0) {
							// Detail fields 3 and 0 of that entry are stored as the virus name and
							// type.
							String name = AntiVirusEngine.m_avFunc
									.GetVirusDetails(iVirusIndex, 3);
							String type = AntiVirusEngine.m_avFunc
									.GetVirusDetails(iVirusIndex, 0);
							lTime = System.currentTimeMillis();
							m_DbHelper.createlist(strFileName, strPkDir, lTime,
									"installpkg", MobiShieldDB.undeleted, name, strPkName, 0);
							m_DbHelper.AddScanRecord(type);
							virus = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An exception skips the item entirely, with no callback and no progress
						// tick, so the count can end below iTotal.
						continue;
					}
				}
			}

			try {
				m_interfaceScan.UpdateScanFileThread(strFileName, virus, dangers);
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_interfaceScan.UpdateProgressThread(iTotal, i + 1);
			try {
				// A 50 ms pause per item paces the scan and its UI updates.
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (bHaveSDCard == true) {
			// vectorFile is only non-null when bHaveSDCard was true, which this guard relies on.
			for (int i = 0; i < vectorFile.size(); i++) {
				if (m_bScanRun == false) {
					Intent intentFinish = new Intent();
					intentFinish.setAction("ACTION.SCANFINISH");
					intentFinish.putExtra("type", "SCANFINISH");
					m_context.sendBroadcast(intentFinish);
					return 0;
				}
				strPath = vectorFile.get(i).GetPath();
				strFileName = FileUtils.GetFileNameFromPath(strPath);
				strFileType = FileUtils.GetFileExtion(strPath);
				boolean bFindVirus = false;
				// Package name read from the file as an archive; null for anything that does not
				// parse as an APK.
				String PkName = getPackageName(m_context, strPath);
				boolean bInWhiteList = false;

				if (!bInWhiteList) {// 不在白名单中
					try {
						int iVirusIndex = AntiVirusEngine.m_avFunc.ScanFile(
								strPath, "", "", 0);
						if (iVirusIndex >= 0) {
							String name = AntiVirusEngine.m_avFunc
									.GetVirusDetails(iVirusIndex, 3);
							String type = AntiVirusEngine.m_avFunc
									.GetVirusDetails(iVirusIndex, 0);
							lTime = System.currentTimeMillis();
							m_DbHelper.createlist(strFileName, strPath, lTime,
									strFileType, MobiShieldDB.undeleted, name, PkName, 0);
							m_DbHelper.AddScanRecord(type);
							bFindVirus = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				}

				m_interfaceScan.UpdateScanFileThread(strFileName, bFindVirus,
						false);
				m_interfaceScan.UpdateProgressThread(iTotal, i + iPackageCount
						+ 1);

				try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (dvSDCard != null) {
			for (int i = 0; i < vectorExtFile.size(); i++) {
				if (m_bScanRun == false) {
					Intent intentFinish = new Intent();
					intentFinish.setAction("ACTION.SCANFINISH");
					intentFinish.putExtra("type", "SCANFINISH");
					m_context.sendBroadcast(intentFinish);
					// break rather than return, but the method then returns 0 at once, so the
					// effect matches the earlier phases.
					break;
				}
				strPath = vectorExtFile.get(i).GetPath();
				strFileName = FileUtils.GetFileNameFromPath(strPath);
				strFileType = FileUtils.GetFileExtion(strPath);
				boolean bFindVirus = false;
				String PkName = getPackageName(m_context, strPath);
				boolean bInWhiteList = false;

				if (!bInWhiteList) {// 不在白名单中
					try {
						int iVirusIndex = AntiVirusEngine.m_avFunc.ScanFile(
								strPath, "", "", 0);
						if (iVirusIndex >= 0) {
							String name = AntiVirusEngine.m_avFunc
									.GetVirusDetails(iVirusIndex, 3);
							String type = AntiVirusEngine.m_avFunc
									.GetVirusDetails(iVirusIndex, 0);
							lTime = System.currentTimeMillis();
							m_DbHelper.createlist(strFileName, strPath, lTime,
									strFileType, MobiShieldDB.undeleted, name, PkName, 0);
							m_DbHelper.AddScanRecord(type);
							bFindVirus = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				}

				m_interfaceScan.UpdateScanFileThread(strFileName, bFindVirus,
						false);
				// Offset past both earlier phases so the count continues where main storage ended.
				m_interfaceScan.UpdateProgressThread(iTotal, i + iPackageCount
						+ iFileCount + 1);

				try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	/**
	 * Scans installed packages only, with iTotal equal to the package count; unlike FullScan it
	 * passes the MD5 of each package's first signing certificate and uses the engine held by
	 * InitAntivirusDB.
	 */
	private int FastScan() {
		int iPackageCount = 0;
		List<PackageInfo> listPackage = m_packageManager
				.getInstalledPackages(PackageManager.GET_SIGNATURES);
		iPackageCount = listPackage.size();
		int iTotal = listPackage.size();
		CommonDefine.GETFILERUN = false;
		Log.e("csy", "文件总数：" + iTotal);
		for (int i = 0; i < listPackage.size(); i++) {
			if (m_bScanRun == false) {
				Intent intentFinish = new Intent();
				intentFinish.setAction("ACTION.SCANFINISH");
				intentFinish.putExtra("type", "SCANFINISH");
				m_context.sendBroadcast(intentFinish);
				Log.e("csy", "跳出");
				break;
			}

			String strPkName = listPackage.get(i).applicationInfo.packageName;
			String strPkDir = listPackage.get(i).applicationInfo.sourceDir;
			this.strFileName = m_packageManager.getApplicationLabel(
					listPackage.get(i).applicationInfo).toString();
			// The hash is computed for every package, system ones included, before the system
			// check.
			byte[] appCertHash = MobiUtils.getMD5(listPackage.get(i).signatures[0].toByteArray());
			
			boolean bFindVirus = false;
			boolean dangers = false;
			// 系统应用不扫描，但仍计入进度
			if ((listPackage.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				try {
					Log.e("scanapp","包名:"+strPkName);
					Log.e("scanapp","路径:"+strPkDir);
					Log.e("scanapp","应用名:"+strFileName);
					Log.e("scanapp","签名:"+appCertHash.toString());
					Log.e("scanapp","分割线:========================================");
					int iScanResult = InitAntivirusDB.m_avFunc.ScanFile(
							strPkDir, strPkName, appCertHash, AntiVirusFunc.SCAN_LEVEL_FAST);
					Log.i("scanapp", "m_avFunc.ScanFile:" + strPkName + ", result:" + iScanResult+"strFileName:"+strFileName);
					// Only the SHIELD_RET_VIRUS result counts as a detection; any other result
					// leaves the item clean.
					if (iScanResult == AntiVirusFunc.SHIELD_RET_VIRUS) {
						AntiVirusFunc.VirusInfo vinfo = InitAntivirusDB.m_avFunc.GetVirusDetails();
						// Without details the finding is still stored, with no name or type.
						String name = null;
						String type = null;
						if (null != vinfo) {
							Log.i("TAG", "m_avFunc.GetVirusDetails, level:" + vinfo.level
					    		+ ", type:" + vinfo.type
					    		+ ", name:" + vinfo.name
					    		+ ", desc:" + vinfo.desc);
							name = vinfo.name;
							type = vinfo.type;
						}
						lTime = System.currentTimeMillis();
						m_DbHelper.createlist(strFileName, strPkDir, lTime,
								"installpkg", MobiShieldDB.undeleted, name, strPkName, 0);
						m_DbHelper.AddScanRecord(type);
						bFindVirus = true;
					}
				} catch (Exception e) {
					// Unlike FullScan, a failing scan is logged and the item is still reported as
					// clean and counted; the inner continue runs only if logging itself throws.
					try {
						
						Log.e("csy","错误1："+e.getMessage());
						e.printStackTrace();
					} catch (Exception e1) {
						Log.e("csy","错误2："+e1.getMessage());
						e1.printStackTrace();
						continue;
					}
				}
			}
			

			m_interfaceScan.UpdateScanFileThread(strFileName, bFindVirus,
					dangers);
			m_interfaceScan.UpdateProgressThread(iTotal, i + 1);
			Log.e("csy","进度："+i+"1");
			try {
				sleep(40);
			} catch (InterruptedException e) {
				Log.e("csy","错误："+e.getMessage());
				e.printStackTrace();
			}
		}

		return 0;
	}
	
	/**
	 * Used by FullScan to tag file detections with the package name of an APK on storage.
	 */
	private String getPackageName(Context c, String apkPath) {
		PackageManager pm = c.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		String name = null;
		if (pi != null) {
			name = pi.packageName;
		}
		return name;

	}

}
