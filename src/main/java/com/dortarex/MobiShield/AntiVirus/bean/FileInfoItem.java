/*
 * Describes one file-system entry by path, directory flag and length; a new item has an empty
 * path, is not a directory and has length 0.
 */
package com.dortarex.MobiShield.AntiVirus.bean;

public class FileInfoItem 
{
	private String m_strPath = "";
	private boolean m_bIsDir = false;
	private long m_lFileLenth = 0;

	public String GetPath() 
	{
		return m_strPath;
	}

	public boolean GetIsDir() 
	{
		return m_bIsDir;
	}

	public long GetFileLenth() 
	{
		return m_lFileLenth;
	}

	public void SetPath(String strDir) 
	{
		m_strPath = strDir;
	}

	public void SetIsDir(boolean bDir) 
	{
		m_bIsDir = bDir;
	}

	public void SetFileLenth(long lFileLen) 
	{
		m_lFileLenth = lFileLen;
	}
}
