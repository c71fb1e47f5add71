/*
 * Base for the app's screens: on create it drops the title bar, makes the status bar translucent
 * and stores the display's height and width in pixels in CommonDefine for other code to read.
 */
package com.dortarex.MobiShield.AntiVirus;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.dortarex.MobiShield.AntiVirus.tools.CommonDefine;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;

public class BaseActivity extends Activity{
	
	private String [] myPermission={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A window feature must be requested before any content is set, which subclasses such as
        // ActivityVirusLog do only after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFunc.setTranslucentStatus(getWindow());
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        
        CommonDefine.windowsHeight = metric.heightPixels;
        CommonDefine.windowsWight = metric.widthPixels;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

	}
}
