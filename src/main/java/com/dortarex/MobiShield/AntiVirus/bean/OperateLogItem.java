/*
 * Holds one row of an operation log: an ID, a time kept as text, operation type and status codes,
 * counts of flagged apps, names, and two reserved int/string pairs. Getters and setters copy
 * values straight through with no range checks. Codes outside the documented values are therefore
 * stored exactly as given.
 */
package com.dortarex.MobiShield.AntiVirus.bean;

public class OperateLogItem 
{
	/**
	 * Starts at 0 until SetID assigns one.
	 */
	private int m_iID = 0;
	/**
	 * Kept as a string, so its format is whatever the caller passes; it is "" until set.
	 */
	private String m_strOperateTime = "";
	/**
	 * Starts at 0, so a new item reads as the first listed type rather than -1.
	 */
	private int m_iOperateType = 0;                                    // 操作类型:-1 无操作;0：查杀危害;1：垃圾清理;2：隐私查看;3：系统加固
	private int m_iVirusCount = 0;                                     // 恶意软件总数
	private int m_iDangersCount = 0;                                   // 危害软件总数
	private String m_strVirusName = "";                                // 软件名称
	private String m_strFileName = "";                                 // 文件名称
	/**
	 * Starts at 0, which under the listed codes reads as executed until set otherwise.
	 */
	private int m_iOperateStatus = 0;                                  // 操作状态:0已执行；1未执行
	/**
	 * The reserved pairs start at 0 and "" and are reached only through the ReservedInt and
	 * ReservedString accessors.
	 */
	private int m_iReservedInt1 = 0;
	private String m_strReservedStr1 = "";
	private int m_iReservedInt2 = 0;
	private String m_strReservedStr2 = "";

	public int GetID() 
	{
		return m_iID;
	}

	public String GetOperateTime() 
	{
		return m_strOperateTime;
	}

    public int GetOperateType()
	{
		return m_iOperateType;
	}

    public int GetVirusCount()
	{
		return m_iVirusCount;
	}

	public int GetDangersCount() 
	{
		return m_iDangersCount;
	}

    public String GetVirusName()
	{
		return m_strVirusName;
	}

    public String GetFileName()
	{
		return m_strFileName;
	}

	public int GetOperateStatus() 
	{
		return m_iOperateStatus;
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

	public void SetOperateTime(String strOperateTime) 
	{
		m_strOperateTime = strOperateTime;
	}

    /**
     * The value is not checked against -1 to 3; any int is kept.
     */
    public void SetOperateType(int iOperateType)
	{
		m_iOperateType = iOperateType;
	}

    public void SetVirusCount(int iVirusCount)
	{
		m_iVirusCount = iVirusCount;
	}

	public void SetDangersCount(int iDangersCount) 
	{
		m_iDangersCount = iDangersCount;
	}

    public void SetVirusName(String strVirusName)
	{
		m_strVirusName = strVirusName;
	}

    public void SetFileName(String strFileName)
	{
		m_strFileName = strFileName;
	}

	public void SetOperateStatus(int iOperateStatus) 
	{
		m_iOperateStatus = iOperateStatus;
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
