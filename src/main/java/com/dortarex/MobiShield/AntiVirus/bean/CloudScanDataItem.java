/*
 * Holds one app's record for cloud scanning. It carries the app's identity (ID, version, process,
 * name, directory, size, permissions, MD5), the outcome of its last scan, and a flag for whether
 * it needs updating. Every field has a plain getter and setter with no checks, so values pass in
 * and out unchanged and may be overwritten in any order. Fields start non-null ("" or 0), so a
 * fresh item never yields null unless a setter stores one.
 */
package com.dortarex.MobiShield.AntiVirus.bean;

public class CloudScanDataItem 
{
	private String      m_strSoftID ="";		                  		//软件ID
	private String      m_strSoftVer="";		                  		//软件版本号
	private String      m_strSoftProcess="";                  		//软件进程名
	private String      m_strSoftName="";                             //软件名称
	private String      m_strSoftDir="";                        		//软件所在目录
	/**
	 * Held as a long, so sizes above int's 2147483647 limit still fit.
	 */
	private long        m_lSoftSize=0;                    			//软件大小
	private String      m_strSoftPermission="";                     //软件权限
	private String      m_strSoftMD5="";                      		//软件MD5值
	/**
	 * Starts at 0 and stays there until SetScanTime stores a value.
	 */
	private long        m_lScanTime=0;                       		//软件扫描时间
	private String      m_strLastScanResult="w";                    //上一次的扫描结果，未扫描为w
	/**
	 * -1 lies outside the 0-based index range, so a check for >= 0 tells whether an index has been
	 * stored.
	 */
	private int         m_iLastScanVirusIndex=-1;                   //上一次提示的恶意软件的索引，初始化为-1
	private int         m_iReserved1=0;
	private int         m_iReserved2=0;
	private String      m_strReserved1="";
	private String      m_strReserved2="";
	/**
	 * Starts true, so a new item reports that it needs updating until SetNeedUpdate(false) is
	 * called.
	 */
	private boolean       m_bNeedUpdate = true;
	
	public String GetSoftID() 
	{
		return m_strSoftID;
	}
	
	public String GetSoftVer() 
	{
		return m_strSoftVer;
	}
	
	public String GetSoftProcess() 
	{
		return m_strSoftProcess;
	}
	
	public String GetSoftName()
	{
		return m_strSoftName;
	}
	
	public String GetSoftDir()
	{
		return m_strSoftDir;
	}
	
	public long GetSoftSize()
	{
		return m_lSoftSize;
	}
	
	public String GetSoftPermission()
	{
		return m_strSoftPermission;
	}

	public String GetSoftMD5()
	{
		return m_strSoftMD5;
	}
	
	public long GetScanTime() 
	{
		return m_lScanTime;
	}

	public String GetLastScanResult()
	{
		return m_strLastScanResult;
	}
	
	public int GetLastScanVirusIndex()
	{
		return m_iLastScanVirusIndex;
	}
	
	public int GetReserved1()
	{
		return m_iReserved1;
	}
	
	public int GetReserved2()
	{
		return m_iReserved2;
	}
	
	public String GetReservedStr1()
	{
		return m_strReserved1;
	}
	
	public String GetReservedStr2()
	{
		return m_strReserved2;
	}
	
	public boolean GetNeedUpdate()
	{
		return m_bNeedUpdate;
	}
	
	public void SetSoftID(String strSoftID) 
	{
		m_strSoftID=strSoftID;
	}

	public void SetSoftVer(String strSoftVer) 
	{
		m_strSoftVer=strSoftVer;
	}
	
	public void SetSoftProcess(String strSoftProcess) 
	{
		m_strSoftProcess=strSoftProcess;
	}

	public void SetSoftName(String strSoftName)
	{
		m_strSoftName=strSoftName;
	}
	
	public void SetSoftDir(String strSoftDir)
	{
		m_strSoftDir=strSoftDir;
	}
	
	public void SetSoftSize(long lSoftSize)
	{
		m_lSoftSize=lSoftSize;
	}
	
	public void SetSoftPermission(String strSoftPermission)
	{
		m_strSoftPermission=strSoftPermission;
	}
	
	public void SetSoftMD5(String strSoftMD5)
	{
		m_strSoftMD5=strSoftMD5;
	}
	
	public void SetScanTime(long lScanTime) 
	{
		m_lScanTime=lScanTime;
	}

	/**
	 * Stores the argument as given; passing null makes GetLastScanResult return null instead of
	 * the "w" default.
	 */
	public void SetLastScanResult(String strLastScanResult)
	{
		m_strLastScanResult=strLastScanResult;
	}
	
	/**
	 * No range check is made, so any int, including -1 again, can be stored.
	 */
	public void SetLastScanVirusIndex(int iIndex)
	{
		m_iLastScanVirusIndex=iIndex;
	}
	
	public void SetReserved1(int iReserved1)
	{
		m_iReserved1=iReserved1;
	}
	
	public void SetReserved2(int iReserved2)
	{
		m_iReserved2=iReserved2;
	}
	
	public void SetReservedStr1(String strReserved1)
	{
		m_strReserved1=strReserved1;
	}
	
	public void SetReservedStr2(String strReserved2)
	{
		m_strReserved2=strReserved2;
	}
	
	public void SetNeedUpdate(boolean bNeedUpdate)
	{
		m_bNeedUpdate = bNeedUpdate;
	}
}
