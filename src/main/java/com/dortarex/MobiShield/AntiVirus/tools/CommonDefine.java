/*
 * Shared constants and mutable static settings: app-type codes, preference key strings, an action
 * string and the pieces used to build the server address. The address methods read ServerURL and
 * HttpsPort at call time, so they reflect whatever values those fields hold then.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

public class CommonDefine 
{
    public final static String VIRUSPAGE = "VIRUSPAGE";
    public final static String UPLOAD_TOKEN = "https://www.upload-server.example/mdxz/token.php";
    
    /**
     * Integer codes for three app categories: unknown, user and system.
     */
    public static final int UNKNOW_APP = 0;
    public static final int USER_APP = 1;
    public static final int SYSTEM_APP = 2;
    public final static String APP_NAME = "MobiShield";
    
    /**
     * Name string followed by key strings for stored values such as open count, database versions
     * and scan times.
     */
    public final static String PREF_NAME = "DortaRex_MobiShield";
    public final static String PREF_KEY_OPEN_TIMES = "OpenTimes";
    public final static String PREF_KEY_DB_VERSION = "DBVersion";
    public final static String PREF_KEY_DB_VERSION_TO_CMP = "DBVersionToCmp";
    public final static String PREF_KEY_LAST_FULL_SCAN = "LastFullScanTime";
    public final static String PREF_KEY_LAST_FAST_SCAN = "LastFastScanTime";
    public final static String PREF_KEY_SETTLEMENT_DAY = "SettlementDay";
    public final static String PREF_KEY_ENABLE_MONITOR = "EnableMonitor";
    public final static String PREF_KEY_RELOAD_VIRUSDB = "ReloadVirusDB";
    public final static String PREF_KEY_FREE_REGISTERED = "IsFreeRegistered";
    public final static String PREF_KEY_LAST_POST = "LastPostTime";
    
    /**
     * Public mutable statics with no final modifier, so any code can change them at runtime.
     */
    public static String ServerURL = "";
    public static String HttpsPort = "";
    public static String is_expire = "";
    
    /**
     * Forwards to GET_HTTPSSTR, so both methods always return the same HTTPS address.
     */
    public static String GET_HTTPSTR(){   	
    	return GET_HTTPSSTR();
    }
    public static String GET_HTTPSSTR(){
    	return "https://" + ServerURL+":"+HttpsPort;
    }
    
    public static int windowsWight = 0;
    public static int windowsHeight = 0;    
    public static boolean GETFILERUN = false;
    public final static String ACTION_APKINSTALL = "action.APKINSTALL";
    public static boolean unistall = false;
}
