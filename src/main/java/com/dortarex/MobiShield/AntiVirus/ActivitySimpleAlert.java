/*
 * Shows a small alert whose content, button count and open type come from the launching intent's
 * extras. A button count of 2 picks the layout with a cancel button; any other count uses the
 * single-button layout. OK with open type 1 broadcasts this class's action with "data" set to
 * "vieuslog". With open type 2 and two buttons, OK starts a software update and toasts its result.
 * Both buttons then close the activity.
 */
package com.dortarex.MobiShield.AntiVirus;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiShield.AntiVirus.tools.UpdateManager;

public class ActivitySimpleAlert extends BaseActivity{

	private String m_strContent;
	private String m_strTitle;
	private int m_iBtnCnt;
	private int m_iOpenType;
	
	private Button m_btnOK;
	private Button m_btnCancel;	
	private TextView m_textContent;

	private FragmentManager fragmentManager;
	/**
	 * Action string of the broadcast sent by OK when the open type is 1; receivers must filter on
	 * this exact value.
	 */
	public static final String action = "jason.broadcast.action";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the button count and open type stay 0, so the single-button layout is
		// used and OK only closes.
		if (null != bundle) {
			m_strTitle = bundle.getString("Title");
			m_strContent = bundle.getString("Content");
			m_iBtnCnt = bundle.getInt("BtnCnt");
			m_iOpenType = bundle.getInt("opentype");
		}
		
		// requestFeature must run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);   //去除Title
		if(2 == m_iBtnCnt)
			setContentView(R.layout.simplealerttwobtn);
		else
			setContentView(R.layout.simplealert);

		m_textContent = (TextView) findViewById(R.id.txtViewContent);
		m_textContent.setText(m_strContent);
		
		m_btnOK = (Button)findViewById(R.id.btnOK);
		m_btnOK.setOnClickListener(OnClickOKBtn);
		
		// Cancel is looked up and wired only with two buttons; otherwise m_btnCancel stays null.
		if(2 == m_iBtnCnt) {
			m_btnCancel = (Button)findViewById(R.id.btnCancel);
			m_btnCancel.setOnClickListener(OnClickCancelBtn);
		}
	}

	private View.OnClickListener OnClickOKBtn = new View.OnClickListener() {  
		@Override  
		public void onClick(View arg0) {  
			if(1 == m_iOpenType)
			{
				Intent intent = new Intent(action);
				intent.putExtra("data", "vieuslog");
				sendBroadcast(intent);  
			}
			else if(2 == m_iOpenType)
			{
				if(2 == m_iBtnCnt) {
					// A return of 0 is shown as the download starting; any other value is shown as
					// an update failure.
					int iRet = UpdateManager.UpdateSoftWare(ActivitySimpleAlert.this);
					if(0 == iRet)
					{
						Toast.makeText(ActivitySimpleAlert.this,R.string.BEING_DOWNLOADED, Toast.LENGTH_LONG).show() ;
					}
					else
					{
						Toast.makeText(ActivitySimpleAlert.this,R.string.UPDATE_VIRUSDB_FALIED, Toast.LENGTH_LONG).show() ;
					}
				}
				
			}
			finish(); //关闭当前对话框,或直接关闭当前Activity 
		}  
	   }; 
	   private View.OnClickListener OnClickCancelBtn = new View.OnClickListener() {  
		@Override  
		public void onClick(View arg0) {  

			finish(); //关闭当前对话框
		}  
	   }; 
}
