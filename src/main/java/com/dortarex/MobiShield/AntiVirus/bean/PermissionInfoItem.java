/*
 * Pairs a permission's description text with its group name; both start as "" and pass through
 * plain accessors.
 */
package com.dortarex.MobiShield.AntiVirus.bean;

public class PermissionInfoItem 
{
	private String m_strInfo = "";
	private String m_strGroup="";
	
	public void setPermissionInfo(String strInfo)
	{
		m_strInfo=strInfo;
	}
	
	public void setPermissionGroup(String strGroup)
	{
		m_strGroup=strGroup;
	}
	
	public String getPermissionInfo()
	{
		return m_strInfo;
	}
	
	public String getPermissionGroup()
	{
		return m_strGroup;
	}
	
}
