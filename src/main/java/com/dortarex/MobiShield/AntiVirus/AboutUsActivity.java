package com.dortarex.MobiShield.AntiVirus;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;

import java.util.Calendar;

public class AboutUsActivity extends BaseActivity {
	private ImageView backImg, ivLogo;
	private TextView tvContactUs, tvCopyRight, tv_about_us_app_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because window features
		// cannot be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CommonFunc.setTranslucentStatus(getWindow());
		setContentView(R.layout.activity_about_us);
		tvContactUs = (TextView) findViewById(R.id.tv_contact_us);
		tvCopyRight = (TextView) findViewById(R.id.tv_copy_right);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		backImg = (ImageView) findViewById(R.id.btn_back_btn);

		tv_about_us_app_name = (TextView) findViewById(R.id.tv_about_us_app_name);
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		
		// With app name X and version name 1.2, the label reads X V1.2.
		tv_about_us_app_name.setText(getString(R.string.app_name) + " V" + getAppVersionName());
		tvCopyRight.setText(getString(R.string.about_us_copy_right_eg, year));
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
	}

	/**
	 * 获取版本号名称
	 * 
	 * @return
	 */
	public String getAppVersionName() {

		// Stays empty if the package lookup throws, so the label then ends in a bare V.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
