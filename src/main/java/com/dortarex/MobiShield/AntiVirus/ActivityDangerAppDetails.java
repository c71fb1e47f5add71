/*
 * Shows the stored risk profile of one flagged app and lets the user uninstall it or toggle
 * whether it is trusted. onCreate binds the views and opens the database helper. It then reads the
 * package name, delete state, row id and file name from the launching intent and loads the
 * matching record, and InitViews fills the screen from that record. BtnClickListener handles the
 * three action buttons, writing trust changes and an operation log entry through the same helper,
 * which onDestroy closes. The buttons sit in a panel that tapping the details text opens and
 * closes.
 */
package com.dortarex.MobiShield.AntiVirus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiShield.AntiVirus.bean.OperateLogItem;
import com.dortarex.MobiShield.AntiVirus.bean.PackageBehavior;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.tools.AppControlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityDangerAppDetails extends BaseActivity {
	private TextView m_textAppName;
	private TextView m_textDangerLevel;
	private TextView m_textViewDetails;
	private TextView m_textFakeSystem;
	private TextView m_textAutoRun;
	private TextView m_textRunBackground;
	private TextView m_textAbormalTraffic;
	private TextView m_textUseBluetooth;
	private TextView m_textUseSDCard;
	private TextView m_textUseInternet;
	private TextView m_textUseGPS;
	private TextView m_textReadSMS;
	private TextView m_textReadContacts;
	private TextView m_textReadCallLog;
	private TextView m_textUseCamera;
	private TextView m_textUseMicroPhone;

	private ImageView m_imgDangerLevel;

	private LinearLayout m_layoutAppActions;
	private Button m_btnDelete;
	private Button m_btnTrust;
	private Button m_btnCancel;

	/**
	 * Opened in onCreate and closed in onDestroy; every database call in this class goes through
	 * it, so it is usable only between those two callbacks.
	 */
	private MobiShieldDB m_dbHelper;

	/**
	 * Stays null when no extras or no package name arrive; InitViews then leaves every view at its
	 * layout default.
	 */
	private PackageBehavior m_pkgBehavior = null;

	/**
	 * 0 hides the action panel and 1 shows it; both the details click handler and InitViews read
	 * it.
	 */
	private int m_iViewDetailFlag;
	/**
	 * Passed in as IsDelete and compared with MobiShieldDB.deleted and MobiShieldDB.trusted to set
	 * up the buttons.
	 */
	private int m_iDelete;
	/**
	 * Passed in as RowID; each trust toggle writes the new state to this row.
	 */
	private int m_iRowID;
	/**
	 * 1 while the trust button removes trust, 0 while it adds trust; every trust click flips it.
	 */
	private int m_iTrusted;

	private String m_strPkgName;
	/**
	 * Passed in as FileName and stored in each operation log entry that the trust toggle writes.
	 */
	private String m_strFileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.log_danger_detail);
		m_textAppName 			= (TextView) this.findViewById(R.id.textDangerAppName);
		m_textDangerLevel 		= (TextView) this.findViewById(R.id.textDangerAppLevel);
		m_textViewDetails 		= (TextView) this.findViewById(R.id.textViewDetails);
		m_textFakeSystem 		= (TextView) this.findViewById(R.id.textFakeSystem);
		m_textAutoRun 			= (TextView) this.findViewById(R.id.textAutoRun);
		m_textRunBackground 	= (TextView) this.findViewById(R.id.textRunBackground);
		m_textAbormalTraffic 	= (TextView) this.findViewById(R.id.textAbnormalTraffic);
		m_textUseBluetooth 		= (TextView) this.findViewById(R.id.textUseBluetooth);
		m_textUseSDCard 		= (TextView) this.findViewById(R.id.textUseSDCard);
		m_textUseInternet 		= (TextView) this.findViewById(R.id.textUseInternet);
		m_textUseGPS 			= (TextView) this.findViewById(R.id.textUseGPS);
		m_textReadSMS 			= (TextView) this.findViewById(R.id.textReadSMS);
		m_textReadContacts 		= (TextView) this.findViewById(R.id.textReadContacts);
		m_textReadCallLog 		= (TextView) this.findViewById(R.id.textReadCalllog);
		m_textUseCamera 		= (TextView) this.findViewById(R.id.textUseCamera);
		m_textUseMicroPhone 	= (TextView) this.findViewById(R.id.textUseMicrophone);

		m_imgDangerLevel 		= (ImageView) this.findViewById(R.id.imgRiskLevel);

		m_layoutAppActions 		= (LinearLayout) this.findViewById(R.id.layoutAppAction);

		m_btnDelete = (Button) this.findViewById(R.id.btnDelete);
		m_btnTrust 	= (Button) this.findViewById(R.id.btnSafe);
		m_btnCancel = (Button) this.findViewById(R.id.btnCancel);

		// The panel starts hidden, and the app counts as untrusted until the extras say otherwise.
		m_iViewDetailFlag = 0;
		m_iTrusted 		  = 0;

		// Each tap flips the flag and swaps the label and panel visibility to match it.
		m_textViewDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (0 == m_iViewDetailFlag) {
					m_textViewDetails.setText(R.string.DANGER_APP_CLICK_TO_HIDE);
					m_layoutAppActions.setVisibility(View.VISIBLE);
					m_iViewDetailFlag = 1;
				} else {
					m_textViewDetails.setText(R.string.DANGER_APP_CLICK_TO_VIEW_DETAILS);

					m_layoutAppActions.setVisibility(View.GONE);
					m_iViewDetailFlag = 0;
				}
			}
		});

		BtnClickListener listener = new BtnClickListener();

		m_btnDelete.setOnClickListener(listener);
		m_btnTrust.setOnClickListener(listener);
		m_btnCancel.setOnClickListener(listener);

		m_dbHelper = new MobiShieldDB(this);
		m_dbHelper.open();

		Bundle extras = this.getIntent().getExtras();

		if (extras != null)
		{
			// Bundle getters return null for a missing string key and 0 for a missing int key, so
			// absent extras read as null, 0, 0 and null.
			m_strPkgName 	= extras.getString("PkgName");
			m_iDelete 		= extras.getInt("IsDelete");
			m_iRowID 		= extras.getInt("RowID");
			m_strFileName 	= extras.getString("FileName");

			// An empty or missing package name skips the lookup and leaves m_pkgBehavior null.
			if (m_strPkgName != null && m_strPkgName.equals("") == false)
			{
				m_pkgBehavior = m_dbHelper.GetDangerRecord(m_strPkgName);
			}

			// A deleted app can no longer be uninstalled or trusted, so both buttons are disabled;
			// Cancel still works.
			if (MobiShieldDB.deleted == m_iDelete)
			{
				m_btnDelete.setEnabled(false);
				m_btnTrust.setEnabled(false);
			}

			// 已经设置为可信软件, 按钮显示"取消可信软件"
			if (MobiShieldDB.trusted == m_iDelete)
			{
				m_btnTrust.setText(R.string.REMOVE_TRUST_SOFTWARE);
				// Setting the flag here makes the first trust click take the remove branch.
				m_iTrusted = 1;
			}
		}

		// Runs last so that the flag values set above decide the panel state.
		InitViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_dbHelper.close();
	}

	/**
	 * Does nothing at all when no record was loaded.
	 */
	private void InitViews() {
		if ( m_pkgBehavior != null) {
			m_textAppName.setText(m_pkgBehavior.GetAppName());
			int iDangerVal = m_pkgBehavior.GetValues();
			// The score falls into four bands: above 110 is serious, 81 to 110 high, 61 to 80
			// middle, and 60 or below low; a score of 90 shows the high text with risklevel3.
			if (iDangerVal > 110) {
				m_textDangerLevel.setText(R.string.DANGER_APP_LEVEL_SERIOUS);
				m_imgDangerLevel.setImageResource(R.drawable.risklevel4);
			} else if (iDangerVal > 80) {
				m_textDangerLevel.setText(R.string.DANGER_APP_LEVEL_HIGH);
				m_imgDangerLevel.setImageResource(R.drawable.risklevel3);
			} else if (iDangerVal > 60) {
				m_textDangerLevel.setText(R.string.DANGER_APP_LEVEL_MIDDLE);
				m_imgDangerLevel.setImageResource(R.drawable.risklevel2);
			} else {
				m_textDangerLevel.setText(R.string.DANGER_APP_LEVEL_LOW);
				m_imgDangerLevel.setImageResource(R.drawable.risklevel1);
			}

			// Re-applies the panel state from the flag so the label and the panel agree with it.
			if (0 == m_iViewDetailFlag) {
				m_textViewDetails.setText(R.string.DANGER_APP_CLICK_TO_VIEW_DETAILS);
				m_layoutAppActions.setVisibility(View.GONE);
			} else {
				m_textViewDetails.setText(R.string.DANGER_APP_CLICK_TO_HIDE);
				m_layoutAppActions.setVisibility(View.VISIBLE);
			}

			// Zero here shows the fake system line, the opposite sense from most checks below.
			if (m_pkgBehavior.GetLegalAppName() == 0) {
				m_textFakeSystem.setVisibility(View.VISIBLE);
			} else {
				m_textFakeSystem.setVisibility(View.GONE);
			}

			if (m_pkgBehavior.GetAutoRun() == 0) {
				m_textAutoRun.setVisibility(View.GONE);
			} else {
				m_textAutoRun.setVisibility(View.VISIBLE);
			}

			// Zero from GetHasShortcut shows the background line, the same inverted sense as the
			// legal name check.
			if (m_pkgBehavior.GetHasShortcut() == 0) {
				m_textRunBackground.setVisibility(View.VISIBLE);
			} else {
				m_textRunBackground.setVisibility(View.GONE);
			}

			// From here on, each line is shown only when its value is non-zero.
			if (m_pkgBehavior.GetAbnormalTraffic() == 0) {
				m_textAbormalTraffic.setVisibility(View.GONE);
			} else {
				m_textAbormalTraffic.setVisibility(View.VISIBLE);
			}

			if (m_pkgBehavior.GetBlueTooth() == 0) {
				m_textUseBluetooth.setVisibility(View.GONE);
			} else {
				m_textUseBluetooth.setVisibility(View.VISIBLE);
			}

			if (m_pkgBehavior.GetSDCard() == 0) {
				m_textUseSDCard.setVisibility(View.GONE);
			} else {
				m_textUseSDCard.setVisibility(View.VISIBLE);
			}

			if (m_pkgBehavior.GetInternet() == 0) {
				m_textUseInternet.setVisibility(View.GONE);
			} else {
				m_textUseInternet.setVisibility(View.VISIBLE);
			}

			if (m_pkgBehavior.GetGPS() == 0) {
				m_textUseGPS.setVisibility(View.GONE);
			} else {
				m_textUseGPS.setVisibility(View.VISIBLE);
			}

			if (m_pkgBehavior.GetSMS() == 0) {
				m_textReadSMS.setVisibility(View.GONE);
			} else {
				m_textReadSMS.setVisibility(View.VISIBLE);
			}

			if (m_pkgBehavior.GetContacts() == 0) {
				m_textReadContacts.setVisibility(View.GONE);
			} else {
				m_textReadContacts.setVisibility(View.VISIBLE);
			}

			if (m_pkgBehavior.GetCallLog() == 0) {
				m_textReadCallLog.setVisibility(View.GONE);
			} else {
				m_textReadCallLog.setVisibility(View.VISIBLE);
			}

			if (m_pkgBehavior.GetCamera() == 0) {
				m_textUseCamera.setVisibility(View.GONE);
			} else {
				m_textUseCamera.setVisibility(View.VISIBLE);
			}

			if (m_pkgBehavior.GetMicroPhone() == 0) {
				m_textUseMicroPhone.setVisibility(View.GONE);
			} else {
				m_textUseMicroPhone.setVisibility(View.VISIBLE);
			}

		}
	}

	private final class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches on the view id because one listener instance serves all three buttons.
			int id = v.getId();
			if (id == R.id.btnDelete) {
				// The screen closes straight after the uninstall request, without waiting for its
				// outcome.
				AppControlUtils.uninstallPackage(ActivityDangerAppDetails.this, m_strPkgName);
				ActivityDangerAppDetails.this.finish();
			} else if (id == R.id.btnSafe) {
				if (m_iTrusted == 0) {
					// Adding trust stores the package as trusted, marks the row trusted, and logs
					// operation type 7 with status 1.
					m_dbHelper.AddTrustedSoftware(m_strPkgName);
					m_dbHelper.updateisdeletebyid(m_iRowID, MobiShieldDB.trusted);
					Date curDate = new Date(); // 获取当前时间
					// H is the 24-hour hour without zero padding, so five past nine in the morning
					// is written 9:05.
					SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
					String strTime = sdFormat.format(curDate);

					OperateLogItem operateLogItem = new OperateLogItem();
					operateLogItem.SetOperateTime(strTime);
					operateLogItem.SetOperateType(7);
					operateLogItem.SetFileName(m_strFileName);
					operateLogItem.SetOperateStatus(1);
					m_dbHelper.AddOperateLog(operateLogItem);

					// Flips the button label and the flag so the next click takes the remove
					// branch.
					m_btnTrust.setText(R.string.REMOVE_TRUST_SOFTWARE);
					m_iTrusted = 1;
					Toast.makeText(ActivityDangerAppDetails.this, R.string.ADD_TRUST_SOFTWARE_SUCCESS, Toast.LENGTH_SHORT).show();
				} else {
					// Removing trust reverses both database changes, setting the row back to
					// undeleted, and logs the same type 7 with status 0.
					m_dbHelper.RemoveTrustedSoftware(m_strPkgName);
					m_dbHelper.updateisdeletebyid(m_iRowID, MobiShieldDB.undeleted);

					Date curDate = new Date(); // 获取当前时间
					SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
					String strTime = sdFormat.format(curDate);

					OperateLogItem operateLogItem = new OperateLogItem();
					operateLogItem.SetOperateTime(strTime);
					operateLogItem.SetOperateType(7);
					operateLogItem.SetFileName(m_strFileName);
					operateLogItem.SetOperateStatus(0);
					m_dbHelper.AddOperateLog(operateLogItem);

					m_btnTrust.setText(R.string.TRUSTED);
					m_iTrusted = 0;
					Toast.makeText(ActivityDangerAppDetails.this, R.string.REMOVE_TRUST_SOFTWARE_SUCCESS, Toast.LENGTH_SHORT).show();
				}
			} else if (id == R.id.btnCancel) {
				// Cancel only closes the screen; nothing is written.
				ActivityDangerAppDetails.this.finish();
			}
		}
	}
}
