/*
 * Java side of the AntiVirus native library: every public method except getInstance is native,
 * covering logging setup, version and authorization queries, loading and releasing the virus
 * database, file scanning, detail lookup and database sync. getInstance hands out one shared
 * instance to call them through, and VirusInfo and DBInfo carry results back from the native side.
 */
package com.dortarex.MobiShield;

public class AntiVirusFunc
{
	// 返回值定义
	public static final int SHIELD_RET_SUCCESS = 0; // 成功
	public static final int SHIELD_RET_NORMAL = 1; // 正常
	public static final int SHIELD_RET_VIRUS = 2; // 病毒
	public static final int SHIELD_RET_PARA_ERR = -1; // 参数错误
	
	/**
	 * As bit masks, 7 equals SCAN_LEVEL_1 | SCAN_LEVEL_2 | SCAN_LEVEL_3, and 15 equals all four
	 * private levels.
	 */
	public static final int SCAN_LEVEL_FAST = 7; // 快速，
	public static final int SCAN_LEVEL_DEEP = 15; // 深入
	
	public static final String SERVER_URL = "https://www.av-server.example/mtd/api.php";
	
	// 扫描病毒的级别
	private static final int SCAN_LEVEL_1 = 1 << 0;
	private static final int SCAN_LEVEL_2 = 1 << 1;
	private static final int SCAN_LEVEL_3 = 1 << 2;
	private static final int SCAN_LEVEL_4 = 1 << 3;

	private static AntiVirusFunc single = null;

	/*
	 * 获取类的唯一实例
	 */
	public static AntiVirusFunc getInstance()
	{
		// Built on the first call and returned unchanged on every later call.
		if (single == null)
		{
			single = new AntiVirusFunc();
		}
		return single;
	}
	
	
	/**
	 * Declared as an inner class rather than a static one, so each instance is tied to an
	 * AntiVirusFunc instance.
	 */
	public class VirusInfo {
		public  int level; 
		public  String type ;
		public  String name ;
		public  String desc;
		public VirusInfo(){}
		public VirusInfo( int inlevel, String intype, String inname, String indesc)
		{
			level = inlevel;
			type = intype;
			name = inname;
			desc = indesc;
		}
	}


	public class DBInfo {
		public  String version; 
		public  String lastupdatetime ;
		public  int totalrecord;
		public  int lastupdatecnt;
		public DBInfo(){}
		public DBInfo( String inversion, String inlastupdatetime, int intotalrecord, int inlastupdatecnt)
		{
			version = inversion;
			lastupdatetime = inlastupdatetime;
			totalrecord = intotalrecord;
			lastupdatecnt = inlastupdatecnt;
		}
	}

	/*
	 * 加载so库.
	 */
	static
	{
		// Runs once, when the class is first initialized, so the native methods are bound before
		// any of them can be called.
		System.loadLibrary("AntiVirus");
	}

	/*
	 * 初始化日志组件.
	 */
	public native int LogInit(String path, int level, int mode);

	/*
	 * 获取版本号.
	 */
	public native String GetSDKVersion();

	/*
	 * 授权.
	 */
	public native int Authentication();

	/*
	 * 加载病毒库
	 */
	public native int InitVirusDB(String imei, String dbpath, int mode);

	/*
	 * 释放病毒库
	 */
	public native void ReleaseVirusDB();
	
	/*
	 * 病毒扫描文件
	 */
	public native int ScanFile(String fullpath, String packagename, byte[] filemd5, int level);

	/*
	 * 查询病毒详细信息
	 */
	public native VirusInfo GetVirusDetails();
	
	/*
	 * 获取数据库信息 
	 */
	public native DBInfo GetVirusDBInfo();
	
	/*
	 * 同步云端的数据库.
	 */
	public native int SyncDBVersion(int level);
	
	
}
