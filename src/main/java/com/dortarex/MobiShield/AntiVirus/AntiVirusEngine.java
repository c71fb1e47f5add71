/*
 * Holds one shared AntiVirusFunction, made on the first CreateAntiVirusEngine call, and a static
 * virus-database flag set and read through its two accessors.
 */
package com.dortarex.MobiShield.AntiVirus;

public class AntiVirusEngine
{	
	public static AntiVirusFunction m_avFunc = null;
	
	private static boolean m_bVirusDBFlag = false;

	public static void CreateAntiVirusEngine()
	{
		if(m_avFunc == null)
		{
			m_avFunc = new AntiVirusFunction();
		}
	}
	
	public static void SetVirusDBFlag(boolean bFlag)
	{
		m_bVirusDBFlag = bFlag;
	}
	
	public static boolean GetVirusDBFlag()
	{
		return m_bVirusDBFlag;
	}
}
