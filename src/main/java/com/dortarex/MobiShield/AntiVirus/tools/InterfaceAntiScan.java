/*
 * The listener contract through which a scan reports its start and end, each file's verdict, its
 * file counts and status text to whoever implements it.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

/**
 * Callbacks of ScanThread. They are called from the scan thread; the "Thread" variants hand the
 * work on to the UI thread.
 */
public interface InterfaceAntiScan {
	void ScanThreadBegin();

	void ScanThreadEnd();

	void UpdateScanFileThread(String strFileName, boolean bFoundVirus, boolean bFoundDanger);

	void UpdateProgressThread(int iTotalFiles, int iScannedFiles);

	void UpdateScanStatus(String strStatus);

	void UpdateScanStatusThread(String strStatus);
}
