/*
 * Wraps the shared engine so callers can refer to each detected hit by a small integer. ScanFile
 * runs the engine and, on a virus result, stores the engine's latest details in a list and returns
 * their position; GetVirusDetails later reads that entry. Both methods lock this object.
 */
package com.dortarex.MobiShield.AntiVirus;

import com.dortarex.MobiShield.AntiVirusFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * Index-based access to the one engine, AntiVirusFunc: each hit is kept and identified by the
 * index that ScanFile returns.
 */
public class AntiVirusFunction
{
	private final AntiVirusFunc m_avFunc = AntiVirusFunc.getInstance();
	private final List<AntiVirusFunc.VirusInfo> m_listHits = new ArrayList<AntiVirusFunc.VirusInfo>();

	/**
	 * Scans at SCAN_LEVEL_DEEP whatever level is asked. Returns the hit's index, or -1 when the
	 * file is clean or cannot be scanned.
	 */
	public synchronized int ScanFile(String strPath, String strName, String strMD5, int iLevel)
	{
		int iRet = m_avFunc.ScanFile(strPath, strName, strMD5.getBytes(), AntiVirusFunc.SCAN_LEVEL_DEEP);
		if (iRet != AntiVirusFunc.SHIELD_RET_VIRUS)
		{
			return -1;
		}
		// Hits are only ever appended, so an index stays valid once given out: the first hit is 0,
		// the second 1.
		m_listHits.add(m_avFunc.GetVirusDetails());
		return m_listHits.size() - 1;
	}

	/**
	 * Field 0 is the hit's type and field 3 its name; other fields give null.
	 */
	public synchronized String GetVirusDetails(int iIndex, int iField)
	{
		// An index that ScanFile did not return, including -1, makes List.get throw
		// IndexOutOfBoundsException.
		AntiVirusFunc.VirusInfo vinfo = m_listHits.get(iIndex);
		if (iField == 0)
		{
			return vinfo.type;
		}
		if (iField == 3)
		{
			return vinfo.name;
		}
		return null;
	}
}
