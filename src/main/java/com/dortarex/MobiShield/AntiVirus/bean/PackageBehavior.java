/*
 * Collects behaviour results for one package. It holds the app and package names, flags for
 * shortcut, interface, name legitimacy and auto-start, one flag per sensitive permission, a
 * traffic-anomaly flag, download and upload traffic totals, and an overall value. Each flag is an
 * int coded 0 or 1 as noted per field, but the setters accept any int. The overall value is not
 * computed here; only SetValues changes it, so setting a flag afterwards leaves the total
 * unchanged.
 */
package com.dortarex.MobiShield.AntiVirus.bean;

public class PackageBehavior 
{
	private int m_iValues=0;                                   	//恶意软件检测总值,=所有恶意软件检测点的值相加
	/**
	 * Defaults to 1, the no-icon code, so a new item reports no desktop shortcut until
	 * SetHasShortcut(0) is called.
	 */
	private int m_iHasShortcut=1;				                //快捷方式：0 已在桌面创建自己的图标(存在)；1：没有在桌面创建自己的图标(不存在)
	/**
	 * Defaults to 1, the consistent-interface code, unlike the permission flags below, which start
	 * at 0.
	 */
	private int m_iHasActivity=1;				                //界面：0:存在乱七八糟的界面；1：界面和应用功能一致
	private String m_strAppName="";			                    //应用名称
	private String m_strPkgName="";		                        //软件包名称
	/**
	 * Defaults to 1; the other code has to be set explicitly with SetLegalAppName(0).
	 */
	private int m_iLegalAppName=1;				                //非法傍名：0:合法；1：非法
	private int m_iAutoRun=0;					                //自启动：0:不存在；1：存在
	private int m_iBlueTooth=0;				                	//蓝牙权限：0:不存在；1：存在
	private int m_iSDCard=0;						            //SD卡读写权限：0:不存在；1：存在
	private int m_iInternet=0;				                    //互联网访问：0:没有访问记录；1：有访问记录
	private int m_iGPS=0;					                    //GPS：0:不存在；1：存在
	private int m_iSMS=0;						                //短信权限：0:不存在；1：存在
	private int m_iContacts=0;			                        //通讯录权限：0:不存在；1：存在
	private int m_iCallLog=0;			                    	//通话记录权限：0:不存在；1：存在
	private int m_iMicroPhone=0;				                //麦克风权限：0:不存在；1：存在
	private int m_iCamera=0;						            //照相机权限：0:不存在；1：存在
	private int m_iAbnormalTraffic=0;                       	//流量异常：0:正常；1：异常
	/**
	 * Both traffic totals are longs starting at 0, so counts above int's 2147483647 limit fit.
	 */
	private long m_lDownloadTraffic=0;	        //下载流量
	private long m_lUploadTraffic=0;                         //上传流量
	
	public int GetValues()
	{
		return m_iValues;
	}
	
	public int GetHasShortcut()
	{
		return m_iHasShortcut;
	}
	
	public int GetHasActivity()
	{
		return m_iHasActivity;
	}

    public int GetLegalAppName()
	{
		return m_iLegalAppName;
	}
	
	public int GetAutoRun()
	{
		return m_iAutoRun;
	}
	
	public int GetBlueTooth()
	{
		return m_iBlueTooth;
	}
	
	public int GetSDCard()
	{
		return m_iSDCard;
	}
	
	public int GetInternet()
	{
		return m_iInternet;
	}
	
	public int GetGPS()
	{
		return m_iGPS;
	}
	
	public int GetSMS()
	{
		return m_iSMS;
	}
	
	public int GetContacts()
	{
		return m_iContacts;
	}

	public int GetCallLog()
	{
		return m_iCallLog;
	}
	
	public int GetMicroPhone()
	{
		return m_iMicroPhone;
	}
	
	public int GetCamera()
	{
		return m_iCamera;
	}

    public int GetAbnormalTraffic()
	{
		return m_iAbnormalTraffic;
	}
	
	public long GetDownloadTraffic()
	{
		return m_lDownloadTraffic;
	}
	
	public long GetUploadTraffic()
	{
		return m_lUploadTraffic;
	}
	
	public String GetAppName()
	{
		return m_strAppName;
	}
	
	public String GetPkgName()
	{
		return m_strPkgName;
	}
	
	/**
	 * Stores the given total as-is; the flag fields are not re-summed.
	 */
	public void SetValues(int iValues)
	{
		m_iValues=iValues;
	}
	
	public void SetHasShortcut(int iHasShortcut)
	{
		m_iHasShortcut=iHasShortcut;
	}
	
	public void SetHasActivity(int iHasActivity)
	{
		m_iHasActivity=iHasActivity;
	}
	
	public void SetLegalAppName(int iLegalAppName)
	{
		m_iLegalAppName=iLegalAppName;
	}
	
	public void SetAutoRun(int iAutoRun)
	{
		m_iAutoRun=iAutoRun;
	}
	
	public void SetBlueTooth(int iBlueTooth)
	{
		m_iBlueTooth=iBlueTooth;
	}

    public void SetSDCard(int iSDCard)
	{
		m_iSDCard=iSDCard;
	}
	
	public void SetInternet(int iInternet)
	{
		m_iInternet=iInternet;
	}
	
	public void SetGPS(int iGPS)
	{
		m_iGPS=iGPS;
	}
	
	public void SetSMS(int iSMS)
	{
		m_iSMS=iSMS;
	}
	
	public void SetContacts(int iContacts)
	{
		m_iContacts=iContacts;
	}
	
	public void SetCallLog(int iCallLog)
	{
		m_iCallLog=iCallLog;
	}
	
	public void SetMicroPhone(int iMicroPhone)
	{
		m_iMicroPhone=iMicroPhone;
	}
	
	public void SetCamera(int iCamera)
	{
		m_iCamera=iCamera;
	}
	
	public void SetAbnormalTraffic(int iAbnormalTraffic)
	{
		m_iAbnormalTraffic=iAbnormalTraffic;
	}
	
	public void SetDownloadTraffic(long lDownload)
	{
		m_lDownloadTraffic=lDownload;
	}
	
	public void SetUploadTraffic(long lUpload)
	{
		m_lUploadTraffic=lUpload;
	}
	
	public void SetAppName(String strAppName)
	{
		m_strAppName=strAppName;
	}
	
	public void SetPkgName(String strPkgName )
	{
		m_strPkgName=strPkgName;
	}
}
