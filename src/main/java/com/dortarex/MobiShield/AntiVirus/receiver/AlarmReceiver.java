/*
 * Runs a virus-database sync when an alarm broadcast arrives, then reports the outcome through a
 * Handler. onReceive stores the context in a static field and checks UpdateManager's flag so that
 * a sync is not started while another has the flag set. SyncDBVersion then runs on a worker
 * thread, which posts a result code to the handler; on success the handler sends a completion
 * broadcast for other components.
 */
package com.dortarex.MobiShield.AntiVirus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dortarex.MobiShield.AntiVirus.R;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;
import com.dortarex.MobiShield.AntiVirus.tools.InitAntivirusDB;
import com.dortarex.MobiShield.AntiVirus.tools.UpdateManager;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Static so that the handler, which runs later, can reach the context given to the most recent
	 * onReceive.
	 */
	private static Context m_Context = null;

	private static final int UPDATE_FINISHED = 0;
	private static final int CONNECT_ERROR = 1;
	private static final int HAVE_NO_UPDATE = 2;
	private static final int UPDATE_FAILED = 3;
	private static final int MUST_UPDATE_ASK = 4;
	private static final int UPDATE_ASK = 5;

	private final static String m_strSvcId = "com.dortarex.MobileShield.UPDATE_VIRUSDB";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_FINISHED:

				Intent i = new Intent(m_strSvcId);
				m_Context.sendBroadcast(i);

				break;
			case MUST_UPDATE_ASK:
				CommonFunc.ShowAlert(m_Context,
						m_Context.getString(R.string.INFORMATION),
						m_Context.getString(R.string.MUST_UPDATE), 2, 2);
				break;
			case UPDATE_ASK:
				CommonFunc.ShowAlert(m_Context,
						m_Context.getString(R.string.INFORMATION),
						m_Context.getString(R.string.FIND_NEW_VERSION), 2, 2);
				break;
			// CONNECT_ERROR, HAVE_NO_UPDATE and UPDATE_FAILED end up here and have no visible
			// effect.
			default:
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {	
		
		m_Context = context;	
		if (intent.getAction().equals("com.dortarex.MobiShield.UpdateVirusDB")
				&& !UpdateManager.GetUpdateFlag()) {
			new Thread() {
				public void run() {
					UpdateManager.SetUpdateFlag(true);
					int iRet = InitAntivirusDB.m_avFunc.SyncDBVersion(100);
					// A negative return from SyncDBVersion counts as a connection failure; zero or
					// positive counts as finished.
					handler.sendEmptyMessage(iRet < 0 ? CONNECT_ERROR : UPDATE_FINISHED);
					// Clearing the flag after posting the result lets the next alarm start a new
					// sync.
					UpdateManager.SetUpdateFlag(false);
				}
			}.start();
		}
	}

}
