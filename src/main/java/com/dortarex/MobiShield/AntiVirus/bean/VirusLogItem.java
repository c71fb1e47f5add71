/*
 * Records one detected file in the virus log. It keeps an ID, the file name and path, a scan time,
 * a file type, a delete marker, the detection name, and two reserved int/string pairs. Plain
 * getters and setters store values with no checks, and new items start at 0 or "".
 */
package com.dortarex.MobiShield.AntiVirus.bean;

public class VirusLogItem 
{
	private int m_iID = 0;
	private String m_strFileName = "";
	private String m_strFilePath = "";
	/**
	 * A long here, whereas OperateLogItem keeps its time as a string, so converting between the
	 * two logs needs an explicit conversion.
	 */
	private long m_lScanTime = 0;
	private String m_strFileType = "";
	/**
	 * Read and written through GetIsDelete and SetIsDelete; it starts at 0.
	 */
	private int m_iDelete = 0;
	private String m_strVirusName = "";
	private int m_iReservedInt1 = 0;
	private String m_strReservedStr1 = "";
	private int m_iReservedInt2 = 0;
	private String m_strReservedStr2 = "";

	public int GetID() 
	{
		return m_iID;
	}

	public String GetFileName() 
	{
		return m_strFileName;
	}

	public String GetFilePath() 
	{
		return m_strFilePath;
	}

	public long GetScanTime() 
	{
		return m_lScanTime;
	}

	public String GetFileType() 
	{
		return m_strFileType;
	}

	public int GetIsDelete()
	{
		return m_iDelete;
	}

    public String GetVirusName()
	{
		return m_strVirusName;
	}

	public int GetReservedInt1() 
	{
		return m_iReservedInt1;
	}

	public String GetReservedString1() 
	{
		return m_strReservedStr1;
	}

	public int GetReservedInt2() 
	{
		return m_iReservedInt2;
	}

	public String GetReservedString2() 
	{
		return m_strReservedStr2;
	}

	public void SetID(int iID)
	{
		m_iID = iID;
	}

	public void SetFileName(String strFileName) 
	{
		m_strFileName = strFileName;
	}

	public void SetFilePath(String strFilePath) 
	{
		m_strFilePath = strFilePath;
	}

	public void SetScanTime(long lScanTime) 
	{
		m_lScanTime = lScanTime;
	}

	public void SetFileType(String strFileType) 
	{
		m_strFileType = strFileType;
	}

	/**
	 * Any int is stored; nothing limits the marker to 0 or 1.
	 */
	public void SetIsDelete(int iDelete) 
	{
		m_iDelete = iDelete;
	}

    public void SetVirusName(String strVirusName)
	{
		m_strVirusName = strVirusName;
	}

	public void SetReservedInt1(int iReserved) 
	{
		m_iReservedInt1 = iReserved;
	}

	public void SetReservedString1(String strRederved) 
	{
		m_strReservedStr1 = strRederved;
	}

	public void SetReservedInt2(int iReserved) 
	{
		m_iReservedInt2 = iReserved;
	}

	public void SetReservedString2(String strRederved) 
	{
		m_strReservedStr2 = strRederved;
	}
}
