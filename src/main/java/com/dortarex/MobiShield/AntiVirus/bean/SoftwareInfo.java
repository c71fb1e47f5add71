/*
 * Holds update details: a target version, a URL, and info and description texts in English and
 * Chinese variants. It also holds a must-update flag. All fields are strings with plain accessors,
 * starting as "".
 */
package com.dortarex.MobiShield.AntiVirus.bean;

public class SoftwareInfo 
{
	private String m_strVersion = ""; // 更新的版本
	private String m_strUrl = "";
	private String m_strInfoEn = "";
	private String m_strInfoZh = "";
	private String m_strDescEn = "";
	private String m_strDescZh = "";
	/**
	 * Because the flag is a string, callers compare it with the text "0" or "1"; a new item holds
	 * "", which matches neither code.
	 */
	private String m_strMustUpdate = ""; // 0:非必须更新；1： 必须更新

	public String GetVersion() 
	{
		return m_strVersion;
	}

	public String GetUrl() 
	{
		return m_strUrl;
	}

	public String GetInfoEn() 
	{
		return m_strInfoEn;
	}

	public String GetInfoZh() 
	{
		return m_strInfoZh;
	}

	public String GetDescEn()
	{
		return m_strDescEn;
	}

	public String GetDescZh()
	{
		return m_strDescZh;
	}
	
	public String GetMustUpdate()
	{
		return m_strMustUpdate;
	}
	
	public void SetVersion(String strVersion)
	{
		m_strVersion=strVersion;
	}
	
	public void SetUrl(String strUrl)
	{
		m_strUrl=strUrl;
	}
	
	public void SetInfoEn(String strInfoEn)
	{
		m_strInfoEn=strInfoEn;
	}
	
	public void SetInfoZh(String strInfoZh)
	{
		m_strInfoZh=strInfoZh;
	}
	
	public void SetDescEn(String strDescEn)
	{
		m_strDescEn=strDescEn;
	}
	
	public void SetDescZh(String strDescZh)
	{
		m_strDescZh=strDescZh;
	}
	
	/**
	 * The parameter shares the field's name, so this. is needed to assign the field instead of the
	 * parameter to itself.
	 */
	public void SetMustUpdate(String m_strMustUpdate)
	{
		this.m_strMustUpdate=m_strMustUpdate;
	}
}
