/*
 * Runs the antivirus main screen. On creation it may show a blocking spinner, runs engine and
 * database setup on a pooled thread, wires the buttons and shows the last scan time kept in the
 * LAST_TIME preferences. Clicks swap a tagged fragment into the fragmentmanger container and
 * switch from the Function panel to the show panel. The public finish flag records which panel is
 * open, so Back either closes the activity or sends the step back to the open fragment. Background
 * work (init and virus database sync) reaches the UI only through handler messages; these dismiss
 * the spinner, write operate-log rows to MobiShieldDB and stop the update icon's spin.
 */
package com.dortarex.MobiShield.AntiVirus;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiShield.AntiVirus.bean.OperateLogItem;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.fragment.ActivityScanDialogFragment;
import com.dortarex.MobiShield.AntiVirus.fragment.OperateLogFragment;
import com.dortarex.MobiShield.AntiVirus.fragment.ViruslogFragment;
import com.dortarex.MobiShield.AntiVirus.receiver.AlarmReceiver;
import com.dortarex.MobiShield.AntiVirus.service.ServiceProcessScan;
import com.dortarex.MobiShield.AntiVirus.service.ServiceRealTimeMonitor;
import com.dortarex.MobiShield.AntiVirus.sweetalert.SweetAlertDialog;
import com.dortarex.MobiShield.AntiVirus.tools.CommonDefine;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;
import com.dortarex.MobiShield.AntiVirus.tools.HttpManager;
import com.dortarex.MobiShield.AntiVirus.tools.InitAntivirusDB;
import com.dortarex.MobiShield.AntiVirus.tools.PhoneBasicInfoUtils;
import com.dortarex.MobiShield.AntiVirus.tools.ThreadPoolManager;
import com.dortarex.MobiShield.AntiVirus.tools.UpdateManager;
import com.dortarex.MobiShield.AntiVirusFunc;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeManagerActivity extends BaseActivity implements
		View.OnClickListener {
	public RelativeLayout safe_realTime;
	private ImageView im_scan, safe_realTimeswitch, safe_uping_i;
	public LinearLayout detectiontime, detectioning, detectiontitle;
	private TextView text_right, text_left, safe_rapid, safe_all, safe_find,
			safe_work, safe_uping_b, safe_realTimebutton, text_title;
	private LinearLayout ll_back;
	public RelativeLayout safe_upgrade, Function, text_all;
	private RelativeLayout safe_about;
	/**
	 * Starts from the stored monitor preference, defaulting to true. ClickMonitor flips it and
	 * writes it back, and onResume restarts ServiceRealTimeMonitor while it is true.
	 */
	private boolean m_bMonitorEnabled;
	public RelativeLayout show;
	/**
	 * True while the spinning scan icon belongs to a fast scan; timechange reads it to choose
	 * between showing the stored time and stamping a new one.
	 */
	public boolean animationRapidStatus = false;
	private boolean animationAllStatus = false;
	/**
	 * Set to "rapid" or "all" by the scan buttons before scan() runs; the empty starting value
	 * takes the non-"all" branches.
	 */
	private String isRapidOrAll = "";
	private FragmentManager fragmentManager;
	/**
	 * Begun at the top of every onClick and committed at its end, so even Back and About clicks
	 * commit a transaction, one with no operations.
	 */
	private android.app.FragmentTransaction fragmentTransaction;
	public boolean finish = true;
	/**
	 * Created only on a first run by setDialog; the DIALOG_DISS message dismisses it and clears
	 * the reference.
	 */
	private ProgressDialog waitingDialog = null;
	private boolean initsuccess = false;

	// 快速查杀类型
	private static final int SCAN_TYPE_FAST = 0;
	// 全盘查杀类型
	private static final int SCAN_TYPE_FULL = 1;

	// 更新时的消息类型
	private static final int UPDATE_FINISHED = 0; // 病毒库更新完成
	/**
	 * Message codes for handler. Background threads post them with sendEmptyMessage, and
	 * handleMessage turns each into a dialog, a log row or a view change on the main thread.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int HAVE_NO_UPDATE = 2;
	private static final int GET_SERVERIP_FAILED = 3;
	private static final int UPDATE_FAILED = 4;
	private static final int MUST_UPDATE_ASK = 5;
	private static final int UPDATE_ASK = 6;
	private static final int DIALOG_DISS = 7;

	private static final String m_strSvcId = "com.dortarex.MobileShield.UPDATE_VIRUSDB";

	/**
	 * setDialog runs before initAntiVirus, so the spinner exists before the init thread can post
	 * DIALOG_DISS. That message is handled on the main thread only after onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CommonFunc.setTranslucentStatus(getWindow());
		setContentView(R.layout.activity_safe_manager);
		// Read before initView, because getRealtimeSates picks the switch image from this flag.
		m_bMonitorEnabled = CommonFunc.GetBooleanPreferences(this,
				CommonDefine.PREF_KEY_ENABLE_MONITOR, CommonDefine.PREF_NAME, true);
		fragmentManager = getFragmentManager();
		setDialog();
		initAntiVirus();
		initView();
		Log.e("csy", "第七步");
		String packageName = getPackageName();
		Log.e("csy", packageName);
	}

	/**
	 * 初始化AntiVirus
	 */

	private void initAntiVirus() {
		// The setup order matters: engine init, then the database, then engine info, then
		// ServiceProcessScan, then the daily alarm. The token upload comes last, and its JSON and
		// IO failures are only printed, so DIALOG_DISS is still sent after either failure.
		ThreadPoolManager.setThreadToCachePool(new Runnable() {

			@Override
			public void run() {
				InitAntivirusDB.initAntiVirus();
				initsuccess = false;
				InitAntivirusDB.initDB(SafeManagerActivity.this);
				InitAntivirusDB.getAntivirusInfo(SafeManagerActivity.this);
				startService(new Intent(SafeManagerActivity.this, ServiceProcessScan.class));
				// 每天更新一次病毒库
				Intent intentUpdate = new Intent("com.dortarex.MobiShield.UpdateVirusDB");
				intentUpdate.setClass(SafeManagerActivity.this, AlarmReceiver.class);
				((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
						System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
						PendingIntent.getBroadcast(SafeManagerActivity.this, 0, intentUpdate, 0));
				initsuccess = true;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("token", PhoneBasicInfoUtils.getToken(SafeManagerActivity.this));
					String string = HttpManager.UploadDataReturnString("https://upload.example/mdxz/token.php", jsonObject.toString());
					Log.e("csy",string);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Posted last, so the spinner stays up through the whole init and the upload
				// attempt.
				handler.sendEmptyMessage(DIALOG_DISS);

			}
		});
	}

	/**
	 * A marker file under the app files directory gates the spinner. If the file is missing, the
	 * non-cancelable dialog shows and the file is created, so later launches skip the dialog. If
	 * createNewFile fails, the dialog still stays up until DIALOG_DISS.
	 */
	private void setDialog() {
		String filePath = getFilesDir() + "AntivirusCreat/";

		// 用标记文件判断是否已完成首次初始化
		File file = new File(filePath);

		if (!file.exists()) {
			try {
				// This guard keeps a second dialog from stacking on one that is still showing.
				if (waitingDialog == null || !waitingDialog.isShowing()) {
					waitingDialog = new ProgressDialog(this);
					waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
					waitingDialog.setMessage(getString(R.string.initialization));// 设置提示信息
					waitingDialog.setIndeterminate(false);
					waitingDialog.setCancelable(false);
					waitingDialog.show();// 显示
				}
				file.createNewFile();
			}

			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化xml
	private void initView() {
		im_scan = (ImageView) findViewById(R.id.im_scan);
		safe_rapid = (TextView) findViewById(R.id.safe_rapid);
		safe_all = (TextView) findViewById(R.id.safe_all);
		safe_realTime = (RelativeLayout) findViewById(R.id.safe_realTime);
		safe_find = (TextView) findViewById(R.id.safe_find);
		safe_work = (TextView) findViewById(R.id.safe_work);
		safe_upgrade = (RelativeLayout) findViewById(R.id.safe_uping);
		text_all = (RelativeLayout) findViewById(R.id.text_all);
		safe_realTimebutton = (TextView) findViewById(R.id.safe_realTimebutton);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		text_left = (TextView) findViewById(R.id.text_left);
		text_right = (TextView) findViewById(R.id.text_right);
		Function = (RelativeLayout) findViewById(R.id.Function);
		safe_about = (RelativeLayout) findViewById(R.id.safe_about);
		safe_uping_b = (TextView) findViewById(R.id.safe_uping_b);
		detectiontime = (LinearLayout) findViewById(R.id.detectiontime);
		detectioning = (LinearLayout) findViewById(R.id.detectioning);
		detectiontitle = (LinearLayout) findViewById(R.id.detectiontitle);
		safe_uping_i = (ImageView) findViewById(R.id.safe_uping_i);
		safe_realTimeswitch = (ImageView) findViewById(R.id.safe_realTimeswitch);
		text_title = (TextView) findViewById(R.id.text_title);

		ll_back.setOnClickListener(this);
		safe_rapid.setOnClickListener(this);
		safe_all.setOnClickListener(this);
		safe_realTime.setOnClickListener(this);
		safe_find.setOnClickListener(this);
		safe_work.setOnClickListener(this);
		safe_upgrade.setOnClickListener(this);
		safe_uping_b.setOnClickListener(this);
		safe_about.setOnClickListener(this);
		show = (RelativeLayout) findViewById(R.id.show);
		safe_realTimebutton.setOnClickListener(this);
		// A null or empty TIME value shows the "not scanned" text, and any exception while reading
		// it falls back to the same text.
		try {
			SharedPreferences preferences = getSharedPreferences("LAST_TIME",
					MODE_PRIVATE);
			if (preferences.getString("TIME", null) == null
					|| preferences.getString("TIME", null).equals("")) {
				text_right.setText(getString(R.string.notscan));
			} else {
				String date = preferences.getString("TIME", null);
				text_right.setText(date);
			}
		} catch (Exception e) {
			text_right.setText(getString(R.string.notscan));
			e.printStackTrace();
		}
		getRealtimeSates();
	}

	/**
	 * onClick casts the switch's drawable to TransitionDrawable and reverses it on each toggle.
	 * The image chosen here is the state those reversals start from.
	 */
	private void getRealtimeSates() {
		if (m_bMonitorEnabled) {
			safe_realTimeswitch.setImageResource(R.drawable.transition_on);
		} else {
			safe_realTimeswitch.setImageResource(R.drawable.transition_off);
		}
	}

	/**
	 * timechange runs first, while animationRapidStatus still holds its scan-time value; then both
	 * flags are cleared either way and the spin stops. For a full scan the flag is false, so
	 * timechange stores a fresh time and restarts the spin, which the clearAnimation call at the
	 * end then stops.
	 */
	public void stopAnimation() {
		timechange();
		if (isRapidOrAll.equals("all")) {
			animationAllStatus = false;
			animationRapidStatus = false;
		} else {
			animationRapidStatus = false;
			animationAllStatus = false;
		}
		im_scan.clearAnimation();
	}

	/**
	 * 更新旁边图标的动画
	 */
	public void imagviewstop() {
		// Stops the spin that the safe_uping_b click starts. Every update outcome in the handler
		// and in the offline dialog ends by calling this.
		safe_uping_i.clearAnimation();
	}

	/**
	 * 快速查杀和全盘查杀中的图标动画
	 */
	private void startAnimation() {
		// The pivot is the icon's centre (0.5, 0.5). One turn takes 2000 ms at constant speed with
		// a linear interpolator, repeating until clearAnimation.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(2000);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		im_scan.startAnimation(rotate);
		// Only the full scan sets animationAllStatus; timechange checks animationRapidStatus
		// alone.
		if (isRapidOrAll.equals("all")) {
			animationAllStatus = true;
			animationRapidStatus = false;
		} else {
			animationRapidStatus = true;
			animationAllStatus = false;
		}
	}

	@Override
	public void onClick(View v) {
		fragmentTransaction = fragmentManager.beginTransaction();
		int id = v.getId();
		// 点击返回按钮
		if (id == R.id.ll_back) {
			// This is the Activity method, not the boolean field of the same name.
			this.finish();
		}
		// 点击快速查杀
		else if (id == R.id.safe_rapid) {
			// The fragment receives ScanType 0 through its arguments. The tag "safe_rapid" is the
			// one onKeyDown looks up.
			ActivityScanDialogFragment appscanner_rapid = new ActivityScanDialogFragment();
			isRapidOrAll = "rapid";
			Bundle bundle = new Bundle();
			bundle.putInt("ScanType", SCAN_TYPE_FAST);
			appscanner_rapid.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragmentmanger, appscanner_rapid,
					"safe_rapid");
			// scan() switches the panels and stamps the time before the commit at the end of
			// onClick adds the fragment.
			scan();
			// While finish is false, Back goes to the open panel instead of closing the activity;
			// restoreMainPanel() sets it back to true.
			finish = false;
		}
		// 点击全盘查杀
		else if (id == R.id.safe_all) {
			ActivityScanDialogFragment appscanner_all = new ActivityScanDialogFragment();
			isRapidOrAll = "all";
			Bundle bundle = new Bundle();
			bundle.putInt("ScanType", SCAN_TYPE_FULL);
			appscanner_all.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragmentmanger, appscanner_all,
					"safe_all");
			scan();
			finish = false;
		}
		// 点击实时防护
		else if (id == R.id.safe_realTimebutton) {
			// The 1000 ms cross-fade animates the switch toward its other state, and then
			// ClickMonitor flips the service and the flag.
			TransitionDrawable drawable = (TransitionDrawable) safe_realTimeswitch
					.getDrawable();
			drawable.setCrossFadeEnabled(true);
			drawable.reverseTransition(1000);
			ClickMonitor();
		}
		// 点击近期查杀
		else if (id == R.id.safe_find) {
			fragmentTransaction.replace(R.id.fragmentmanger,
					new ViruslogFragment(), "safe_find");
			ClickViewVirusLog();
			finish = false;
		}
		// 点击操作日志
		else if (id == R.id.safe_work) {
			fragmentTransaction.replace(R.id.fragmentmanger,
					new OperateLogFragment(), "safe_work");
			// ClickViewOperateLog below sets these two visibilities again through Clickview.
			Function.setVisibility(View.GONE);
			show.setVisibility(View.VISIBLE);
			ClickViewOperateLog();
			finish = false;
		}
		// 点击病毒库升级
		else if (id == R.id.safe_uping_b) {
			// While GetVirusDBInfo returns null, the toast reuses the initialization message and
			// no update starts.
			AntiVirusFunc.DBInfo dbInfo = InitAntivirusDB.m_avFunc
					.GetVirusDBInfo();
			if (dbInfo == null) {
				Toast.makeText(this, getString(R.string.initialization), Toast.LENGTH_SHORT)
						.show();
			} else {
				safe_uping_i.setVisibility(View.VISIBLE);
				// The pivot y of 0.45 places the rotation centre slightly above the icon's middle.
				RotateAnimation rotate = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.45f);
				rotate.setDuration(2000);
				rotate.setInterpolator(new LinearInterpolator());
				rotate.setRepeatCount(Animation.INFINITE);
				safe_uping_i.startAnimation(rotate);
				ClickUpdateVirusDB();
			}
		}
		// 点击关于我们
		else if (id == R.id.safe_about) {
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
		}
		fragmentTransaction.commit();
	}

	/**
	 * The branch is chosen by animationRapidStatus. When false, it starts the spin, which sets the
	 * rapid flag for a fast scan, and commits the current time to LAST_TIME/TIME, but text_right
	 * is not refreshed here. Example: a fast scan stores the time at the click; later
	 * stopAnimation finds the flag true and shows that stored time.
	 */
	public void timechange() {
		if (animationRapidStatus) {
			SharedPreferences preferences = getSharedPreferences("LAST_TIME",
					MODE_PRIVATE);
			String date = preferences.getString("TIME", null);
			text_right.setText(date);
			text_left.setText(getString(R.string.scantime));
		} else {
			startAnimation();
			text_left.setText(getString(R.string.scantime));
			// With no Locale argument, the default locale formats the stamp, for example 2-digit
			// hours such as 09:05:07.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new java.util.Date());
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"LAST_TIME", MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("TIME", date);
			editor.commit();
		}
	}

	/**
	 * 查杀时显示出查杀界面
	 */
	private void scan() {
		// The flag is cleared first so timechange always takes the stamping branch, even if an
		// earlier fast scan left it true.
		animationRapidStatus = false;
		Function.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);
		detectioning.setVisibility(View.VISIBLE);
		detectiontime.setVisibility(View.GONE);
		detectiontitle.setVisibility(View.GONE);
		text_all.setBackgroundColor(getResources().getColor(
				R.color.cambridge_blue));
		timechange();
	}

	/**
	 * 实时防护
	 */
	private void ClickMonitor() {
		// The operate log uses type 3 for monitoring, with status 0 when it is stopped and 1 when
		// it is started. If any step throws, the catch blocks only print the trace and
		// SetBooleanPreferences is skipped.
		try {
			Date curDate = new Date();
			// "H:mm" leaves the hour unpadded, so 9:05 in the morning formats as "9:05".
			SimpleDateFormat sdFormat = new SimpleDateFormat(
					"yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
			String strOperateTime = sdFormat.format(curDate);
			MobiShieldDB dbHelper = new MobiShieldDB(this);
			dbHelper.open();
			if (m_bMonitorEnabled) { // stop monitor
				m_bMonitorEnabled = false;
				Intent intentRealtime = new Intent(this,
						ServiceRealTimeMonitor.class);
				stopService(intentRealtime);
				OperateLogItem operateLogItem = new OperateLogItem();
				operateLogItem.SetOperateTime(strOperateTime);
				operateLogItem.SetOperateType(3);
				operateLogItem.SetOperateStatus(0);
				dbHelper.AddOperateLog(operateLogItem);
				Toast.makeText(getBaseContext(), R.string.MONITOR_DISABLED,
						Toast.LENGTH_SHORT).show();
			} else { // start monitor
				m_bMonitorEnabled = true;
				Intent intentRealtime = new Intent(this,
						ServiceRealTimeMonitor.class);
				intentRealtime.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intentRealtime);
				OperateLogItem operateLogItem = new OperateLogItem();
				operateLogItem.SetOperateTime(strOperateTime);
				operateLogItem.SetOperateType(3);
				operateLogItem.SetOperateStatus(1);
				dbHelper.AddOperateLog(operateLogItem);
				Toast.makeText(getBaseContext(), R.string.MONITOR_ENABLED,
						Toast.LENGTH_SHORT).show();
			}
			dbHelper.close();
			CommonFunc.SetBooleanPreferences(this, CommonDefine.PREF_KEY_ENABLE_MONITOR,
					CommonDefine.PREF_NAME, m_bMonitorEnabled);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查看病毒日志
	 */
	public void ClickViewVirusLog() {
		// The title is set before Clickview here and after it in ClickViewOperateLog; the order
		// does not matter, since Clickview does not touch text_title.
		text_title.setText(R.string.LOG_title);
		Clickview();
	}

	/**
	 * Of the three header rows, only detectiontitle stays visible, and the show panel replaces
	 * Function as scan() does.
	 */
	private void Clickview() {
		detectioning.setVisibility(View.GONE);
		detectiontime.setVisibility(View.GONE);
		detectiontitle.setVisibility(View.VISIBLE);
		Function.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);
		text_all.setBackgroundColor(getResources().getColor(
				R.color.cambridge_blue));
	}

	/**
	 * 查看操作日志
	 */
	public void ClickViewOperateLog() {
		Clickview();
		text_title.setText(R.string.VIEW_OPERATE_LOG_INFO);
	}

	/**
	 * 更新病毒库
	 */

	private void ClickUpdateVirusDB() {
		// The update flag is set and cleared by ThreadUpdateVirusDB, so a click during a running
		// sync only shows the UPDATE_RUNNING toast.
		if (UpdateManager.GetUpdateFlag()) {
			Toast.makeText(this, R.string.UPDATE_RUNNING, Toast.LENGTH_SHORT)
					.show();
		} else {
			// When offline, the failure is logged at once as type 4, status 0. The warning
			// dialog's button then stops the update icon's spin.
			boolean bNetStatus = HttpManager.getNetStatus(this);
			if (!bNetStatus) {
				Date curDate = new Date();
				SimpleDateFormat sdFormat = new SimpleDateFormat(
						"yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
				String strOperateTime = sdFormat.format(curDate);
				MobiShieldDB dbHelper = new MobiShieldDB(SafeManagerActivity.this);
				dbHelper.open();

				OperateLogItem operateLogItem = new OperateLogItem();
				operateLogItem.SetOperateTime(strOperateTime);
				operateLogItem.SetOperateType(4);
				operateLogItem.SetOperateStatus(0);
				dbHelper.AddOperateLog(operateLogItem);
				dbHelper.close();
				CommonFunc.showWarningDialog(this,
						getString(R.string.NETWORK_ERROR),
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.cancel();
								imagviewstop();
							}
						});
			} else {
				Thread threadUpdate = new ThreadUpdateVirusDB();
				threadUpdate.start();
			}
		}
	}

	/*
	 * 更新病毒库的线程类
	 */
	private class ThreadUpdateVirusDB extends Thread {
		/**
		 * The result of SyncDBVersion is read by sign only: a negative value posts CONNECT_ERROR,
		 * and anything else posts HAVE_NO_UPDATE. The handler then checks lastupdatecnt to tell
		 * whether records arrived. The flag is cleared after the message is posted.
		 */
		@Override
		public void run() {
			UpdateManager.SetUpdateFlag(true);
			int iret = InitAntivirusDB.m_avFunc.SyncDBVersion(100);
			if (iret < 0) {
				handler.sendEmptyMessage(CONNECT_ERROR);
			} else {
				handler.sendEmptyMessage(HAVE_NO_UPDATE);
			}
			UpdateManager.SetUpdateFlag(false);
		}
	}

	/**
	 * Any request code and any result stop the scan animation and refresh the time label through
	 * stopAnimation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		stopAnimation();
	}

	/**
	 * Takes a View to match the click-handler signature; the view itself is ignored.
	 */
	public void close(View view) {
		restoreMainPanel();
	}

	/**
	 * Undoes scan() and Clickview: it shows the Function panel and time row, hides the show panel
	 * and restores the dark green header. Setting finish back to true lets the next Back close the
	 * activity.
	 */
	public void restoreMainPanel() {
		detectioning.setVisibility(View.GONE);
		detectiontime.setVisibility(View.VISIBLE);
		detectiontitle.setVisibility(View.GONE);
		show.setVisibility(View.GONE);
		Function.setVisibility(View.VISIBLE);
		text_all.setBackgroundColor(getResources().getColor(
				R.color.dark_green));
		finish = true;
	}

	/**
	 * Always returns false after calling super, so Back is reported as unhandled. When finish is
	 * true, the activity is finished and the fragment checks below still run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("2222", finish + "");
			if (finish == true) {
				this.finish();
			}

			// onClick uses replace, so normally only one of these tags exists. The receiver uses
			// add, so a log fragment can sit on top of a scan fragment. For example, with
			// safe_rapid and safe_find both present, none of the branches below match.
			Fragment safe_rapid = fragmentManager
					.findFragmentByTag("safe_rapid");
			Fragment safe_all = fragmentManager.findFragmentByTag("safe_all");
			Fragment safe_find = fragmentManager.findFragmentByTag("safe_find");
			Fragment safe_work = fragmentManager.findFragmentByTag("safe_work");
			android.app.FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// A scan fragment gets the Back step through its own onBackPressed, and only when
			// exactly one of the two scan tags is present. Log fragments are instead removed here,
			// and the main panel is restored.
			if ((safe_work == null && safe_find == null && safe_rapid != null)
					|| safe_all != null) {

				if (safe_rapid != null && safe_all == null) {
					((ActivityScanDialogFragment) safe_rapid).onBackPressed();
				} else if (safe_rapid == null && safe_all != null) {
					((ActivityScanDialogFragment) safe_all).onBackPressed();
				}
			}
			if (safe_find != null && safe_rapid == null && safe_all == null
					&& safe_work == null) {
				restoreMainPanel();
				fragmentTransaction.remove(safe_find);
				fragmentTransaction.commit();// 提交事务
			}
			if (safe_find == null && safe_rapid == null && safe_all == null
					&& safe_work != null) {
				restoreMainPanel();
				fragmentTransaction.remove(safe_work);
				fragmentTransaction.commit();// 提交事务
			}
		}
		return false;
	}

	/**
	 * 接收查看全部病毒日志的广播
	 */
	BroadcastReceiver broadcastreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a String extra "data" with the value "vieuslog" opens the log.
			if ("vieuslog".equals(intent.getStringExtra("data"))) { // 隐藏尾布局,显示全部日志
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.add(R.id.fragmentmanger,new ViruslogFragment(),"safe_find");
				transaction.commitAllowingStateLoss();
				
				finish = false;
				ClickViewVirusLog();
			}
		}
	};

	/**
	 * Registers the receiver for ActivitySimpleAlert.action on each resume and unregisters it only
	 * in onDestroy. startService on a running monitor service just delivers another start request.
	 */
	protected void onResume() {
		super.onResume();
		// 注册广播
		IntentFilter intentFilter = new IntentFilter(
				ActivitySimpleAlert.action);
		registerReceiver(broadcastreceiver, intentFilter);
		if (m_bMonitorEnabled) {
			Intent intent = new Intent(this, ServiceRealTimeMonitor.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(intent);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// 解注册广播接受者
		unregisterReceiver(broadcastreceiver);
	}

	/**
	 * Created on the main thread with no looper argument, so messages from the init pool thread
	 * and ThreadUpdateVirusDB are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A successful update is logged as type 4, status 1, and the icon's spin stops with no
			// dialog.
			case UPDATE_FINISHED:
				Date curDate = new Date();
				SimpleDateFormat sdFormat = new SimpleDateFormat(
						"yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
				String strOperateTime = sdFormat.format(curDate);
				MobiShieldDB dbHelper = new MobiShieldDB(SafeManagerActivity.this);
				dbHelper.open();

				OperateLogItem operateLogItem = new OperateLogItem();
				operateLogItem.SetOperateTime(strOperateTime);
				operateLogItem.SetOperateType(4);
				operateLogItem.SetOperateStatus(1);
				dbHelper.AddOperateLog(operateLogItem);
				dbHelper.close();
				imagviewstop();
				break;
			// The failure row, type 4 status 0, is written only when the user taps the warning's
			// button, not when the message arrives.
			case CONNECT_ERROR:
				CommonFunc.showWarningDialog(SafeManagerActivity.this,
						getString(R.string.NETWORK_ERROR),
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								Toast.makeText(getApplicationContext(),
										"更新失败，请稍候重试！", Toast.LENGTH_LONG).show();
								Date curDate = new Date();
								SimpleDateFormat sdFormat = new SimpleDateFormat(
										"yyyy-MM-dd H:mm",
										Locale.SIMPLIFIED_CHINESE);
								String strOperateTime = sdFormat
										.format(curDate);
								MobiShieldDB dbHelper = new MobiShieldDB(
										SafeManagerActivity.this);
								dbHelper.open();

								OperateLogItem operateLogItem = new OperateLogItem();
								operateLogItem.SetOperateTime(strOperateTime);
								operateLogItem.SetOperateType(4);
								operateLogItem.SetOperateStatus(0);
								dbHelper.AddOperateLog(operateLogItem);
								dbHelper.close();
								sweetAlertDialog.cancel();
								imagviewstop();
							}
						});
				break;
			case HAVE_NO_UPDATE:
				// The update counts as new records only when lastupdatecnt is above zero. For
				// example, 0 writes no log row and just shows the dialog. A positive count logs
				// the total in the virus count and the new records in reserved int 1.
				AntiVirusFunc.DBInfo dbInfo = InitAntivirusDB.m_avFunc
						.GetVirusDBInfo();
				Log.e("csy",
						"m_avFunc.GetVirusDBInfo, version:" + dbInfo.version
								+ ", lastupdatetime:" + dbInfo.lastupdatetime
								+ ", total:" + dbInfo.totalrecord
								+ ", lastupdatecnt:" + dbInfo.lastupdatecnt);
				if (dbInfo.lastupdatecnt > 0) {
					Date curDate1 = new Date();
					String strOperateTime1 = new SimpleDateFormat(
							"yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE)
							.format(curDate1);
					MobiShieldDB dbHelper1 = new MobiShieldDB(SafeManagerActivity.this);
					dbHelper1.open();
					OperateLogItem operateLogItem1 = new OperateLogItem();
					operateLogItem1.SetOperateTime(strOperateTime1);
					operateLogItem1.SetOperateType(4);
					operateLogItem1.SetVirusCount(dbInfo.totalrecord);
					operateLogItem1.SetReservedInt1(dbInfo.lastupdatecnt);
					operateLogItem1.SetOperateStatus(1);
					dbHelper1.AddOperateLog(operateLogItem1);
					dbHelper1.close();
				}
				// The resource string is used as the format, with totalrecord filled in, whether
				// or not records were added.
				String strMessage = String.format(getString(R.string.NOT_NEED_UPDATE),
						dbInfo.totalrecord);
				CommonFunc.showDialogWithOkButton(SafeManagerActivity.this,
						getString(R.string.INFORMATION), strMessage,
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.cancel();
								imagviewstop();
							}
						});
				break;
			case GET_SERVERIP_FAILED:
				CommonFunc.showWarningDialog(SafeManagerActivity.this,
						getString(R.string.GET_SERVERIP_FAILED),
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.cancel();
								imagviewstop();
							}
						});
				break;
			// Unlike CONNECT_ERROR, this case logs the failure row at once, before the warning is
			// shown.
			case UPDATE_FAILED:
				Date curDate3 = new Date();
				String strOperateTime3 = new SimpleDateFormat("yyyy-MM-dd H:mm",
						Locale.SIMPLIFIED_CHINESE).format(curDate3);
				MobiShieldDB dbHelper3 = new MobiShieldDB(SafeManagerActivity.this);
				dbHelper3.open();
				OperateLogItem operateLogItem3 = new OperateLogItem();
				operateLogItem3.SetOperateTime(strOperateTime3);
				operateLogItem3.SetOperateType(4);
				operateLogItem3.SetOperateStatus(0);
				dbHelper3.AddOperateLog(operateLogItem3);
				dbHelper3.close();
				CommonFunc.showWarningDialog(SafeManagerActivity.this,
						getString(R.string.UPDATE_VIRUSDB_FALIED),
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.cancel();
								imagviewstop();

							}
						});
				break;
			// The OK listener starts the software update and toasts its result: 0 means
			// downloading has begun. Unlike UPDATE_ASK, this listener neither cancels the dialog
			// nor stops the update icon's spin.
			case MUST_UPDATE_ASK: {
				CommonFunc.showDialogWithOkAndCancelButtom(SafeManagerActivity.this,
						getString(R.string.INFORMATION),
						getString(R.string.MUST_UPDATE),
						new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								int iRet = UpdateManager
										.UpdateSoftWare(SafeManagerActivity.this);
								if (iRet == 0) {
									Toast.makeText(SafeManagerActivity.this,
											R.string.BEING_DOWNLOADED,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(SafeManagerActivity.this,
											R.string.UPDATE_VIRUSDB_FALIED,
											Toast.LENGTH_LONG).show();
								}
							}
						});
				break;
			}
			case UPDATE_ASK: {
				CommonFunc.showDialogWithOkAndCancelButtom(SafeManagerActivity.this,
						getString(R.string.INFORMATION),
						getString(R.string.FIND_NEW_VERSION),
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								int iRet = UpdateManager
										.UpdateSoftWare(SafeManagerActivity.this);
								if (iRet == 0) {
									Toast.makeText(SafeManagerActivity.this,
											R.string.BEING_DOWNLOADED,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(SafeManagerActivity.this,
											R.string.UPDATE_VIRUSDB_FALIED,
											Toast.LENGTH_LONG).show();
								}
								sweetAlertDialog.cancel();
								imagviewstop();
							}
						});
				break;
			}
			// Clearing the reference after dismissing means a later setDialog call builds a fresh
			// dialog instead of reusing the old one.
			case DIALOG_DISS:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
					waitingDialog = null;
				}
				break;
			}
		}

	};

}
