/*
 * Reads device identity, SIM, storage, memory, traffic, root and message-count facts from Android
 * system services, files and content providers, and returns them as display strings or simple
 * values. The methods are static and independent, so no call order is required. getToken combines
 * getSerialNumber, getSIMInfo and the Android ID into one hashed device token. Several string
 * getters pass their result through getRealStr so that null or too-short values come back as
 * "N/A". The four storage getters share getMemoryByUnitType, which can format through
 * formatFileSize.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：手机基本信息工具类
 */
public class PhoneBasicInfoUtils
{
	private static int counter = 0;
	private static final String ATTR_PACKAGE_STATS = "PackageStats";
	public static final int MSGWHAT_GETSTATS = 0x1E;

	 /**
     * 唯一标示
     * @param Context
     * @return String  
     */    

	public static String getToken(Context context)
	{
		// Builds a 16-character token from serial, IMEI and Android ID; a null part is
		// concatenated as the text "null", so the hash input still varies with whichever parts are
		// present.
		String serial = null;
		String imei = null;
		String androidID = null;

		serial = getSerialNumber();
		imei = getSIMInfo(context, "IMEI");
		androidID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// substring(0, 16) throws if the digest string is shorter than 16 characters, so the token
		// length depends on encodeByMD5 returning at least that many.
		String tempToken = CommonFunc.encodeByMD5(serial + imei + androidID);
		return tempToken.substring(0, 16);
	}
	
	/**
     * 获取指定信息
     * 
     * @param Context
     * @return
     */
    public static String getSIMInfo(Context context , String ImeiImsiIccid ) {          
    	
    	// Picks one TelephonyManager value by the selector string, or maps the IMSI prefix to a
    	// carrier name for "SIMCarrierNetwork". An unmatched selector leaves the default "null"
    	// text, which getRealStr passes through unchanged because it is four characters long.
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
    	
        String strResult = "null";        
        // Any exception from the telephony calls, such as a missing permission, is printed and
        // leaves the last assigned value in strResult.
        try {              
            if (ImeiImsiIccid=="IMEI"){                 
            	strResult = telephonyManager.getDeviceId();
            }else if (ImeiImsiIccid=="IMSI"){                 
            	strResult = telephonyManager.getSubscriberId();
            }else if (ImeiImsiIccid=="PhoneNumber"){                 
                strResult = telephonyManager.getLine1Number();
            }else if (ImeiImsiIccid=="ICCID" ){
            	strResult = telephonyManager.getSimSerialNumber();
            }else if (ImeiImsiIccid =="SIMCarrierNetwork"){
            	//返回IMSI         
            	String IMSI = telephonyManager.getSubscriberId();        
            	// IMSI号前面3位460是国家，紧接着后面2位00 02 07是中国移动，01 06是中国联通，
            	// 03 05 11是中国电信，20是中国铁通。    
            	if (IMSI == null)  {
            		// Returns early without getRealStr, giving the same "null" text that a later
            		// unmatched prefix would.
            		return "null";   
            	}
            	if (IMSI.startsWith("46000")||
            		IMSI.startsWith("46002")||
            		IMSI.startsWith("46007")){            		
            	         strResult = "中国移动";}
            	else if(IMSI.startsWith("46001")||
            			IMSI.startsWith("46006")){
            		strResult = "中国联通";
            	}else if( IMSI.startsWith("46003") ||
            			  IMSI.startsWith("46005") ||
            			  IMSI.startsWith("46011") ){
            		strResult = "中国电信";      
            	}else if(IMSI.startsWith("46020")){
            		 strResult = "中国铁通";
            	}else{
            		// Unknown prefixes give the "null" text rather than the raw IMSI.
            		strResult = "null";
            	}
            }
        } catch (Exception e) {           
        	e.printStackTrace();        
        }       
        
        // A returned value of length 0 or 1, or a null from the telephony manager, becomes "N/A"
        // here.
        return getRealStr(strResult);    
    }
    
    /**
     * 获取Android SDK的版本
     * 
     * @return int
     */
    public static int getAndroidSDKVersion()
    {
        // Parses the legacy string SDK field; if it is not numeric, the method returns 0 instead
        // of throwing.
        int sdkVersion = 0;

        try 
        {
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

        } catch (NumberFormatException e) {

        } 
        return sdkVersion;
    }
    
    /**
     * Normalises display values: null, "" and one-character strings such as "0" become "N/A", and
     * anything of length 2 or more is returned as is.
     */
    public static String getRealStr(String str){
    	if(str==null|| str.length()<2){
    		return "N/A";
    	}
    	return str;
    }

    public static String getDeviceName()
    {
    	return getRealStr(android.os.Build.MODEL);
    }

    /**
     * Returns the brand field, not the model field.
     */
    public static String getModel() 
    {
        return getRealStr(android.os.Build.BRAND);
    }

    public static String getOSVersion()
    {
    	return getRealStr(android.os.Build.VERSION.RELEASE);
    }

    /**
     * Linear search for the first app whose processName equals name; a null name or no match gives
     * null.
     */
    private static ApplicationInfo getApplicationInfo(List<ApplicationInfo> appList, String name)
    {
        if(name!=null)
        {
            Iterator<ApplicationInfo> iterator = appList.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ApplicationInfo app = iterator.next();
                	if(name.equals(app.processName))
                {
                    return app;
                }
            } while(true);
        }
        return null;
    }

    /**
     * Size in whole kilobytes; any file under 1024 bytes, including an empty or missing one
     * (length 0), reports 1.
     */
    private static int getAppSize(String file)
    {
        int iSizeKB = 0; 

         File fileAPP = new  File(file);
         if(fileAPP!=null)
         {
         long lFileSize = fileAPP.length();
         if(lFileSize<1024)
         {
         iSizeKB = 1;
         }
         else
         {
         iSizeKB = (int) lFileSize/1024;
         }
         }
        return iSizeKB;
    }
    
    /**
     * Raw byte length from File.length, which is 0 for a file that does not exist.
     */
    public static long getAppByte(String file)
    {
        long lSize = 0; 

         File fileAPP = new  File(file);
         if(fileAPP!=null)
         {
         long lFileSize = fileAPP.length();
        
         lSize = lFileSize;
         }
        return lSize;
    }

    /**
     * Picks the largest unit the value reaches (GB at 2^30, MB at 2^20, KB at 1024) and keeps two
     * digits after the point by padding with "000" and cutting at the dot index plus 3. Example:
     * 1536 gives 1.5, dot at index 1, "1.5000" cut to "1.50", so "1.50KB"; 500 gives "500B".
     */
    public static String formatFileSize(long length)
    {
        String result = null;
        int iDot = 0;
        if(length >= 0x40000000L)
        {
            // 1.0737418E9F is 2^30 as a float, matching the threshold above.
            iDot = String.valueOf((float)length / 1.0737418E9F).indexOf(".");
            result = ((float)length / 1.0737418E9F + "000").substring(0, iDot + 3) + "GB";
        } else
        if(length >= 0x100000L)
        {
            iDot = String.valueOf((float)length / 1048576F).indexOf(".");
            result = ((float)length / 1048576F + "000").substring(0, iDot + 3) + "MB";
        } else
        if(length >= 1024L)
        {
            iDot = String.valueOf((float)length / 1024.0F).indexOf(".");
            result = ((float)length / 1024.0F + "000").substring(0, iDot + 3) + "KB";
        } else
        if(length < 1024L)
            result = Long.toString(length) + "B";
        return result;
    }
    
    public static String getLocalMacAddress(Context context) {

        // Default returned when the interface lookup throws.
        String mac = "02:00:00:00:00:00";
        try
        {
            List <NetworkInterface>all = Collections.list(
            NetworkInterface.getNetworkInterfaces());
            Iterator<NetworkInterface> iterator = all.iterator();
            NetworkInterface nif;
            do
            {
            		// Walks the interfaces until one named "wlan0" (any case); if none exists, the
            		// default address is returned.
            		if(!iterator.hasNext()) return "02:00:00:00:00:00";
            		nif = iterator.next();
            		if(nif.getName().equalsIgnoreCase("wlan0")) break;
            } while(true);
	            byte macBytes[] = nif.getHardwareAddress();
	            // An interface without a hardware address yields an empty string, not the default.
	            if(macBytes == null)
	                return "";
	            StringBuilder sbMac = new StringBuilder();
	            for(byte b : macBytes)
	            {
	                // %02X formats each byte as two uppercase hex digits, treating negative bytes
	                // as unsigned, so {0x00, 0x1A} builds "00:1A:" before the trailing colon is
	                // removed.
	                sbMac.append(String.format("%02X:", b));
	            }
	
	            if(sbMac.length() > 0)
	                sbMac.deleteCharAt(sbMac.length() - 1);
	            mac = sbMac.toString();
        }catch (Exception ex) {
        	
        }
        return mac;
    }

    private static String intToIp(int iIp)
    {
        // Reads the int as little-endian octets, lowest byte first: 0x0100A8C0 gives 192.168.0.1.
        return (iIp & 0xff) + "." + (0xff & iIp >> 8) + "." + (0xff & iIp >> 16) + "." + (0xff & iIp >> 24);
    }
    
    /**
     * 获取手机内部总的存储空间大小
     * @param Context
     * @return String  
     */  
    @SuppressWarnings("deprecation")
	public static String getTotalRomMemo(Context context,int unitType)
    {
    	// Total bytes of the data partition are block size times block count, both taken as longs
    	// so the product does not overflow int.
    	File pathFile = Environment.getDataDirectory();
    	android.os.StatFs stat = new android.os.StatFs(pathFile.getPath());
    	long blockSizeL = stat.getBlockSize();
    	long totalBlocksL = stat.getBlockCount();
    	long sizeL = totalBlocksL*blockSizeL;
    	return getRealStr(getMemoryByUnitType(sizeL,unitType));
    }
    
    /**
     * 获取手机内部可用存储空间大小
     * @param Context
     * @return String  
     */    
    @SuppressWarnings("deprecation")
	public static String getAvaiRomMemo(Context context,int unitType)
    {
    	// Same as the total, but it multiplies by available blocks, the blocks usable by apps.
    	File pathFile = Environment.getDataDirectory();
    	android.os.StatFs stat = new android.os.StatFs(pathFile.getPath());
    	long blockSizeL = stat.getBlockSize();
    	long avaBlocksL = stat.getAvailableBlocks();
    	long sizeL = avaBlocksL*blockSizeL;
    	return getRealStr(getMemoryByUnitType(sizeL,unitType));
    }
    
    /**
     * 获取手机外部总的存储空间大小
     * @return
     */
    @SuppressWarnings("deprecation")
	public static String getTotalSDCardMemo(int unitType)
    {
    	// If external storage is not mounted, the size stays 0; with unit type 0 that is "0",
    	// which getRealStr turns into "N/A", while unit type 1 gives "0B".
    	String state = Environment.getExternalStorageState();
    	long sizeL = 0;
    	if(Environment.MEDIA_MOUNTED.equals(state))
    	{
    		File sdcardDir = Environment.getExternalStorageDirectory();
    		android.os.StatFs sf = new android.os.StatFs(sdcardDir.getPath());
    		long bSizeL = sf.getBlockSize();
    		long bCountL = sf.getBlockCount();
    		sizeL = bSizeL*bCountL;
    	}
    	return getRealStr(getMemoryByUnitType(sizeL,unitType));
    }
    
    /**
     * 获取手机外部可用空间大小
     * @param unitType 单位类型
     * @return
     */
    @SuppressWarnings("deprecation")
	public static String getAvaiSDCardMemo(int unitType)
    {
    	// Mirrors getTotalSDCardMemo but uses available blocks, with the same 0 result when
    	// unmounted.
    	long sizeL = 0;
    	String state = Environment.getExternalStorageState();
    	if(Environment.MEDIA_MOUNTED.equals(state))
    	{
    		File sdcardDir = Environment.getExternalStorageDirectory();
    		android.os.StatFs sf = new android.os.StatFs(sdcardDir.getPath());
    		long bSizeL = sf.getBlockSize();
    		long availBlocksL = sf.getAvailableBlocks();
    		sizeL = bSizeL*availBlocksL;
    	}
    	return getRealStr(getMemoryByUnitType(sizeL,unitType));
    }
    
    /**
     * 获取对应单位的内存大小
     * @param size
     * @param unitType 存储器大小字节单位,0代表b 1代表自动选择单位的格式化字符串 2代表GB,默认为b
     * @return
     */
    private static String getMemoryByUnitType(long size,int unitType)
    {
    	// Any unitType other than 0, 1 or 2 falls through to this raw byte count.
    	String sizeStr = ""+size;
    	switch(unitType)
    	{
    		case 0 :
    			sizeStr = ""+size; 
    			break;
    		case 1 :
    			sizeStr = formatFileSize(size); 
    			break;
    		case 2 :
    			// Unit type 2 gives an unrounded float in GB, for example 2147483648 bytes gives
    			// "2.0".
    			sizeStr =  String.valueOf((float)size / 1.0737418E9F);
    			break;
    	}
    	return sizeStr;
    }
    
    public static String getAvailMemory(Context context) 
    {
        // Reports the available RAM the ActivityManager measures, formatted by the platform
        // Formatter with units suited to the context.
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return Formatter.formatFileSize(context, mi.availMem);
    }
    
    /**
     * 获取手机总内存
     * @param context 上下文
     * @return
     */
    public static String getTotalMemory(Context context)
    {
    	long initial_memory = 0;
        try
        {
            // Only the first line of /proc/meminfo is read, on the assumption that it is the total
            // line in kB, e.g. "MemTotal: 3891000 kB" splits into fields where index 1 is 3891000,
            // times 1024 for bytes.
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String strLine =  bufferedReader.readLine(); 
            String[] arrFields = strLine.split("\\s+");
            for (String num : arrFields) {
                    // Logs every field, using the whole line as the tag.
                    Log.i(strLine, num + "\t");
            }
            initial_memory =  Long.valueOf(arrFields[1]) * 1024;
            bufferedReader.close();
            
        } 
        catch (IOException e) 
        {
        	
        }
        // If the file can't be read, the total stays 0 and is formatted as zero bytes.
        return Formatter.formatFileSize(context, initial_memory);
    }
    
    /**
     * 获取所有短信数据总数
     * @param context 上下文
     * @return
     */
    public static int getAllSmsCounts(Context context) 
    {
    	  // Only the row count of the SMS provider is used; the projection and sort order do not
    	  // affect it, and any failure gives 0.
    	  int counts = 0;
    	  try{     
    	      
    	       ContentResolver cr = context.getContentResolver(); 
    	  
    	       String[] projection = new String[] { "_id", "address", "person", "body","date", "type"}; 
    	   
    	       Uri uri = Uri.parse("content://sms"); 
    	   
    	       Cursor cur = cr.query(uri,projection,null, null, "date desc"); 
    	       
    	       if (cur!=null){
    	    	   counts = cur.getCount();
    	    	   cur.close();
    	       }
    	       
    	  }catch(Exception e){
    		  e.printStackTrace();
    	  }
    	   
          return counts;
    	
    }
    
    /**
     * 获取所有彩信数据总数
     * @param context 上下文
     * @return
     */
    public static int getAllMmsCounts(Context context) 
    {
    	   ContentResolver cr = context.getContentResolver(); 
    	  
    	   int counts = 0;
    	   Cursor cur = null;
    	   try{          
    	       Uri uri = Uri.parse("content://mms"); 
    	   
    	       // The cursor is closed in finally, so it is released even if getCount throws.
    	       cur = cr.query(uri,null, null, null, null); 
    	       
    	       if(cur!=null){
    	    	   counts = cur.getCount();     
    	       }
    	        
    	   }catch(Exception e){
    		  e.printStackTrace();
    	  }finally{
    		  if(cur!=null){
    			  cur.close();
    		  }
    	  }
    	   
          return counts;
    	
    }
    
    /**
     * 判断是否为漫游
     * @param context 上下文
     * @return
     */
    public static boolean isRoaming(Context context) 
    {
    	// Returns false when there is no active network or it is not connected; only a connected
    	// roaming network gives true.
    	boolean bRet = false;
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo(); 
		
		if (info != null && info.isConnected()) 
		{
			if (info.isRoaming())
			{ 
				bRet = true;
			} 
			else 
			{
				bRet = false;
			}
		}

    	return bRet;
    }
    
    /**
     * 判断是否为OMS
     * @param context 上下文
     * @return
     */
    public static boolean isOMS(Context context) 
    {
    	// Treats any non-null cursor from the message_summary provider as proof of that platform;
    	// only a NullPointerException is caught, so other query exceptions reach the caller.
    	boolean bRet = false;
    	Uri uriSMS = Uri.parse("content://message_summary/"); //This phone is  oms
        String SORT_ORDER = "date DESC" + " limit 1";
        try {
        	Cursor cursor = context.getContentResolver().query(uriSMS, null, null, null, SORT_ORDER);
            if(cursor != null) {
                cursor.moveToFirst();           
                cursor.close();
                Log.i("SFW", "This phone is oms.");
                bRet = true;
            }
        } catch (NullPointerException e) {
        	e.printStackTrace();
            Log.i("SFW", "This phone is not oms.");
            bRet = false;
        }
        return bRet;
    }
    
    /**
     * 获取gprs流量
     * @param context 上下文
     * @return
     */
    public static String getGprsTraffic(Context context) 
    {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Combined mobile receive and transmit bytes are shown in MB with two decimals, e.g.
        // 5242880 bytes gives "5.00".
        DecimalFormat decimalFormat=new DecimalFormat("#0.00");
		
		double sumgprs = 0;

		// TrafficStats returns -1 when mobile stats are unsupported; then the sum stays 0 and
		// "0.00" is returned.
		if (android.net.TrafficStats.getMobileRxBytes() == -1) {
			sp.getLong("gprs", 0);
		} 

		else {
			long reGprs = android.net.TrafficStats.getMobileRxBytes();
			long txGprs = android.net.TrafficStats.getMobileTxBytes();
			long sum=reGprs+txGprs;
			sumgprs = sum / 1024.0 / 1024.0;
			// A non-zero total is saved under the "gprs" preference key with a synchronous commit.
			if(sum!=0){
			sp.edit().putLong("gprs", sum).commit();
			}else{
				sp.getLong("gprs", 0);
			}
		}
		// 保留两位小数
		return decimalFormat.format(sumgprs);
    }

    /**
     * 判断是否root
     * @return
     */
    public static boolean getAndroidPhoneRoot()
    {
    	boolean b = false;
    	 // Root is judged only by the presence of su at this one path.
    	 File file = new File("/system/bin/su");
    	 if (file.exists()) {
    		 b = true;;
    	 }
    	 return b;
    }
    
    

	public static String getSerialNumber() {
		return Build.SERIAL;
	}

	public static String maker() {
		return Build.MANUFACTURER;
	} 

	/*
	 * 通过执行getprop命令获取安卓系统属性值
	 */
	public static String getSystemProperty(String propName){  
		String line;  
		BufferedReader input = null;  
		try  
		{  
		// Runs the getprop shell command and keeps only the first output line, which is null if
		// there is no output.
		java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);  
		input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);  
		line = input.readLine();  
		input.close();  
		}  
		catch (IOException ex)  
		{  
		// On an IOException, null is returned; the finally block still runs and closes the reader
		// if it was opened.
		return null;  
		} 
		finally  
		{  
		if (input != null)  
		{  
		try  
		{  
		input.close();  
		}  
		catch (IOException e)  
		{  
		}  
		}  
		}  
		return line;  
		}
}
