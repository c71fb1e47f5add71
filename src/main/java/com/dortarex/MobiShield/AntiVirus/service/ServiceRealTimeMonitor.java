package com.dortarex.MobiShield.AntiVirus.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dortarex.MobiShield.AntiVirus.receiver.RealTimeMonitorReceiver;

/**
 * The receiver is registered at runtime, so package broadcasts reach it only while this service is
 * running.
 */
public class ServiceRealTimeMonitor extends Service{
	private RealTimeMonitorReceiver m_receiver;
	
	private static final String m_strPkgAdded = "android.intent.action.PACKAGE_ADDED";	  
	private static final String m_strPkgRemove = "android.intent.action.PACKAGE_REMOVED";  
	private static final String m_strPkgReplaceed = "android.intent.action.PACKAGE_REPLACED";  
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void onCreate() {
		
		super.onCreate();		
		m_receiver = new RealTimeMonitorReceiver();
		
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction(m_strPkgAdded);
		// Package broadcasts carry a "package:" URI, and a filter without this scheme would not
		// match them.
		intentFilter1.addDataScheme("package");
		registerReceiver(m_receiver, intentFilter1);
		
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(m_strPkgRemove);
		intentFilter2.addDataScheme("package");
		registerReceiver(m_receiver, intentFilter2);
		
		IntentFilter intentFilter3 = new IntentFilter();
		// Delivered to the receiver, which acts only on ADDED and REMOVED.
		intentFilter3.addAction(m_strPkgReplaceed);
		intentFilter3.addDataScheme("package");
		registerReceiver(m_receiver, intentFilter3);
	}

	@Override
        public void onDestroy() {
		// One call removes all three filters registered for this receiver.
		unregisterReceiver(m_receiver);
		super.onDestroy();		
    }
    
    public void onStart(Intent intent, int startId) {
    }

    /**
     * Called when the service is unbound.
     * 
     * @return true if you would like to have the service's
     *         onRebind(Intent) method later called when new clients bind to it.
     * @param intent The Intent that was used to unbind to the service, as given to
     * unbindService().
     */
    @Override
    public boolean onUnbind(Intent intent) 
    {
        return super.onUnbind(intent);
    }
}
