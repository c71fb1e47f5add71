/*
 * Runs an antivirus scan on a background ScanThread and mirrors its progress in this fragment's
 * layout and in views of the host SafeManagerActivity. onCreateView resets the counters, reads the
 * scan type from the arguments, opens MobiShieldDB and starts the thread with this fragment as its
 * InterfaceAntiScan callback. The methods ending in Thread post their UI counterparts through
 * runOnUiThread. ScanEnd writes an operation log row and sends a message to the handler, which
 * shows a result dialog. The stop button and back press share one rule: while m_bScanRun is true
 * they ask for confirmation in stopDialog, otherwise they close the view through the activity.
 */
package com.dortarex.MobiShield.AntiVirus.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.CircularProgress;
import com.dortarex.MobiShield.AntiVirus.R;
import com.dortarex.MobiShield.AntiVirus.SafeManagerActivity;
import com.dortarex.MobiShield.AntiVirus.bean.OperateLogItem;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.sweetalert.SweetAlertDialog;
import com.dortarex.MobiShield.AntiVirus.sweetalert.SweetAlertDialog.OnSweetClickListener;
import com.dortarex.MobiShield.AntiVirus.tools.CommonDefine;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;
import com.dortarex.MobiShield.AntiVirus.tools.InterfaceAntiScan;
import com.dortarex.MobiShield.AntiVirus.tools.ScanThread;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements InterfaceAntiScan so the ScanThread built in onCreateView can report start, progress,
 * each file and the end back to this fragment.
 */
public class ActivityScanDialogFragment extends  Fragment   implements InterfaceAntiScan {
	/**
	 * Counted up in UpdateScanFile and reset to 0 in onCreateView. ScanEnd uses both totals to
	 * pick the result dialog and to fill the log row.
	 */
	private int m_iTotalVirus;
	private int m_iTotalDangers;
	/**
	 * Belongs to the host activity's layout and is found through getActivity().findViewById, not
	 * through this fragment's view. The same holds for the three counters below.
	 */
	private TextView  percentage;
	
	private TextView m_txtVirusCount;
	private TextView m_txtDangersCount;
	private TextView m_txtFilesCount;
	private TextView m_txtScanningFileName;
	private TextView m_txtScanType;
	/**
	 * Each scanned file name is inserted at index 0, so the newest line shows at the top.
	 */
	private LinearLayout  addtext;
	private CircularProgress mBar;
	
	private Message msg;
	int m_iScanType;   // 1: full scan, otherwise fast scan
	private Button m_btnStopScan;
	private ProgressBar m_probarScan;
	/**
	 * Set only by ScanBegin and written into the log row by ScanEnd, so ScanBegin has to run
	 * before ScanEnd.
	 */
	private String m_strScanTime;	
	private FragmentManager fragmentManager;
	private FragmentTransaction beginTransaction;
	

	
    private MobiShieldDB mDbHelper;

    /**
     * Starts true, so stop or back before ScanBegin still goes through the confirmation dialog.
     * ScanEnd, the confirm button and onDestroy set it to false.
     */
    public boolean m_bScanRun=true;
    /**
     * Static, so each new instance of this fragment replaces the reference. Volatile makes the
     * latest reference visible across threads.
     */
    public static volatile ScanThread m_threadScan;
	private long nowDate;  // scan start time
   
	private	OnSweetClickListener OnClickOKBtn_HavenoVirus;
	private	OnSweetClickListener OnClickOKBtn_HaveVirus;

	private boolean runOver = false;
	private boolean startnoScanFlag=true;

	
	  /**
	   * The order matters here: the listeners and the open database exist, and the counters are
	   * zero, before the thread starts. Otherwise its first callbacks would see missing or old
	   * state.
	   */
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState){
		   View view = inflater.inflate(R.layout.activityscandialogfragment, container, false);
		   
		   fragmentManager = getFragmentManager();
		    beginTransaction = fragmentManager.beginTransaction();

		    // OK on the clean result dialog: stops the activity animation, shows 100% and turns
		    // the stop button into a back button.
		    OnClickOKBtn_HavenoVirus = new OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
					
					((SafeManagerActivity) getActivity()).stopAnimation();
					percentage.setText("100%");   
					m_btnStopScan.setText(R.string.back);
					mBar.setVisibility(View.GONE);
				}
			};
			// OK on the infected result dialog: swaps the fragmentmanger container for
			// ViruslogFragment, closes this view and tells the activity to show the virus log.
			OnClickOKBtn_HaveVirus = new OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragmentmanger, new ViruslogFragment());
					fragmentTransaction.commit();
					((SafeManagerActivity)getActivity()).close(getView());
					((SafeManagerActivity) getActivity()).animationRapidStatus = true;
					((SafeManagerActivity) getActivity()).timechange();
		
					((SafeManagerActivity) getActivity()).stopAnimation();
					((SafeManagerActivity) getActivity()).ClickViewVirusLog();
					
					if(!percentage.getText().equals("100%")){
						percentage.setText("100%");
					}
					
					
				}
			};
	    // Opened here and closed in onDestroy. Each branch of the handler also closes it after
	    // showing its dialog.
	    mDbHelper = new MobiShieldDB(this.getActivity());
	    mDbHelper.open();
	  
	     nowDate = System.currentTimeMillis();    // scan start time
	     Log.d("test", "1111111");
	        
        m_txtVirusCount = (TextView)getActivity().findViewById(R.id.text_Foundvirus);
        m_txtVirusCount.setText("0");

        m_txtDangersCount = (TextView)getActivity().findViewById(R.id.text_FoundThreat);
        m_txtDangersCount.setText("0");

        m_txtFilesCount = (TextView)getActivity().findViewById(R.id.text_FoundFile);
        m_txtFilesCount.setText("0");

        
        m_btnStopScan = (Button)view.findViewById(R.id.btnStopScan);
        
        percentage = (TextView)getActivity().findViewById(R.id.percentage);
        percentage.setText("0%");
        m_btnStopScan.setOnClickListener(mOnClickStopScanBtn);
       
        addtext = (LinearLayout)view.findViewById(R.id.addtext);
        
        m_probarScan = (ProgressBar)view.findViewById(R.id.progbarScan1);
        
        m_iTotalVirus = 0;
        m_iTotalDangers = 0;

        // Full scan unless the arguments say otherwise.
        m_iScanType = 1;
        Log.d("test", "22222222222");
		Bundle extras = this.getArguments();  
		if (extras != null) {  
			// getInt returns 0 when the key is missing. 0 is not 1, so ScanBegin then treats the
			// run as a fast scan.
			m_iScanType = extras.getInt("ScanType");  
			}
		Log.d("test22222", m_iScanType + "");
		
        PackageManager pkManager = getActivity().getPackageManager();
        // The thread receives the same open database helper that ScanEnd later writes the log row
        // with.
        m_threadScan = new ScanThread(getActivity(), this, pkManager, 
				                              mDbHelper, m_iScanType);	
                          
        m_threadScan.start();
        
        // Assigned after start() without harm: the thread's UI updates are posted and run only
        // after this method returns on the UI thread.
        mBar = (CircularProgress) view.findViewById(R.id.progressBarR0);
        mBar.setVisibility(View.VISIBLE);
		   
	   return view;
	   
}
	
	/**
	 * Signals the thread to stop only if the scan is still marked running. The database is closed
	 * either way.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        mDbHelper.close();
        if (m_bScanRun == true)
        {
        	m_threadScan.SetScanRunFlag(false);
            m_bScanRun = false;
        }           
	}
	
    /**
     * While scanning, asks before stopping. After the scan, acts like back: it closes the view and
     * forces the percentage to 100%.
     */
    private OnClickListener mOnClickStopScanBtn
    = new OnClickListener() {
        public void onClick(View v) {
        	// Check whether the scan is running
            if (m_bScanRun == true)
            {    
            	m_btnStopScan.setText(getString(R.string.STOP_SCAN));
            	stopDialog();            	
            }
            else
            {
            	((SafeManagerActivity)getActivity()).close(getView());
            	((SafeManagerActivity) getActivity()).animationRapidStatus = true;
            	((SafeManagerActivity) getActivity()).timechange();
            	
            	if(!percentage.getText().equals("100%")){
            		percentage.setText("100%");
            	}
            }
        }
    };
    
    /**
     * Message codes for the handler, chosen in ScanEnd by whether anything was found.
     */
    private final int PROGRESSDIALOG_NO_VIRUS = 1;
    private final int PROGRESSDIALOG_VIRUS= 2;
    /**
     * Cancel only dismisses the warning. Confirm clears both run flags and calls ScanThreadEnd,
     * which posts ScanEnd, so the log row and result dialog follow. It also sets 100% and the back
     * label right away.
     */
    public void stopDialog() {
    	boolean alive =m_threadScan.isAlive();
    	Thread.State state=m_threadScan.getState();
    	Log.e("csy", "alive:" + alive + "state"+state);
    	CommonFunc.showWarningDialogWithOkAndCancelButtom(getActivity(), 
				getString(R.string.SCAN_NOT_OVER), 
				new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.cancel();
					}
				},			
				new OnSweetClickListener() {		
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						try {							
							sweetAlertDialog.cancel();
						
							m_btnStopScan.setText(R.string.PLEASE_WAIT);
							mBar.setVisibility(View.VISIBLE);
							m_threadScan.SetScanRunFlag(false);
					        m_bScanRun = false;
					        
							// Posted rather than called directly, so the result dialog appears
							// after this click handler finishes.
							ScanThreadEnd();
		                     
							((SafeManagerActivity) getActivity()).stopAnimation();
							percentage.setText("100%");
							m_btnStopScan.setText(R.string.back);
							mBar.setVisibility(View.GONE);
						
					        } catch (Exception e) {
					        	e.printStackTrace();
					        }
					 
					}	
				});	
    }
 
    
    /**
     * Records the start time as "yyyy-MM-dd H:mm", with the hour unpadded, under the full-scan or
     * fast-scan preference key depending on m_iScanType.
     */
    public void ScanBegin(){   
        m_bScanRun = true;
        Date curDate = new Date();
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm",
        		Locale.SIMPLIFIED_CHINESE);
       
        m_strScanTime = sdFormat.format(curDate);
        if (1 == m_iScanType)
        {
        	 CommonFunc.SetStringPreferences(getActivity(), CommonDefine.PREF_KEY_LAST_FULL_SCAN,
        			 CommonDefine.PREF_NAME, m_strScanTime);
        }
        else
        {
        	 CommonFunc.SetStringPreferences(getActivity(), CommonDefine.PREF_KEY_LAST_FAST_SCAN,
        			 CommonDefine.PREF_NAME, m_strScanTime);
        }
    }

    /**
     * Called from the scan thread; posts ScanBegin to the UI thread because it uses getActivity
     * and preferences together with shared fields. The scan thread may still report after the
     * fragment is detached, when there is no activity to post to.
     */
    public void ScanThreadBegin() {
    	Activity activity = getActivity();
    	if (activity != null)
    		activity.runOnUiThread(new Runnable() {
			public void run() {
                ScanBegin();
            }
        });
    }
  
    /**
     * Both result dialogs are opened through this handler rather than straight from ScanEnd. Each
     * branch closes the database after showing its dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
             switch (msg.what) {
                  case PROGRESSDIALOG_NO_VIRUS:
	                   try {	
	                	 
	               		 CommonFunc.showDialogButton(getActivity(), 
	           	                                getString(R.string.INFORMATIONTITLE),
	           	                                getString(R.string.SCAN_TIP0),
	           	                                OnClickOKBtn_HavenoVirus);
	           	        
	    	  				mDbHelper.close();
	                    } catch (Exception e) {
                    	  e.printStackTrace();
	                    }
                    break;

                  case PROGRESSDIALOG_VIRUS:
                        // SCAN_TIP receives the virus count first and the danger count second.
                        String strTip = String.format(getString(R.string.SCAN_TIP),
                										m_iTotalVirus, m_iTotalDangers);
            			// A null first listener means cancel gives no extra action; only OK leads
            			// to the virus log.
            			CommonFunc.showWarningDialogWithOkAndCancelButtom(getActivity(), 
            	                                                strTip,
            	                                                		null,
            	                                                OnClickOKBtn_HaveVirus);
              		  		mDbHelper.close();                   
                        break;

                  default:
                       break;
             }
        }
   };
   /**
    * Only when both totals are 0 is the run clean. The clean log row leaves the virus and danger
    * counts unset; the infected row records both.
    */
   public void ScanEnd(){
    	
    		
        m_bScanRun = false;
      
        if ((0 == m_iTotalVirus) && (0 == m_iTotalDangers))
        {
        	try {
         		msg = new Message();
         		msg.what = PROGRESSDIALOG_NO_VIRUS;

         		OperateLogItem operateLogItem = new OperateLogItem();
     	  		operateLogItem.SetOperateTime(m_strScanTime);
     	  		operateLogItem.SetOperateType(m_iScanType);
     	  		mDbHelper.AddOperateLog(operateLogItem);   		
     	  		Log.e("activity", "1");
     	  		handler.sendEmptyMessage(PROGRESSDIALOG_NO_VIRUS);
     		} catch (Exception e) {
     			e.printStackTrace();
     		}
        }
        else
        {	
           		try {
           	 		// Initial the msg with PROGRESSDIALOG_VIRUS
           			msg = new Message();
           			msg.what = PROGRESSDIALOG_VIRUS;
           			
           			OperateLogItem operateLogItem = new OperateLogItem();
           	  		operateLogItem.SetOperateTime(m_strScanTime);
           	  		operateLogItem.SetOperateType(m_iScanType);
           	  		operateLogItem.SetDangersCount(m_iTotalDangers);
           	  		operateLogItem.SetVirusCount(m_iTotalVirus);
           	  		mDbHelper.AddOperateLog(operateLogItem);	
           	  		
           	  	 	Log.e("activity", "2");
           	  		handler.sendEmptyMessage(PROGRESSDIALOG_VIRUS);
           	  		
           		} catch (Exception e) {
           			e.printStackTrace();
           		}	        
           } 	    
        
    }
 
    /**
     * Skips the post when the fragment has no activity, for example after it is detached, so no
     * result is logged then.
     */
    public void ScanThreadEnd() {
    	Activity activity = getActivity();
    	if (activity != null)
    		activity.runOnUiThread(new Runnable() {
			public void run() {
                ScanEnd();
            }
        });
    }
    
    /**
     * Runs on the UI thread. Example: a call with bFoundVirus true raises m_iTotalVirus from 2 to
     * 3 and shows "3". Either flag can raise its count independently.
     */
    public void UpdateScanFile(String strFileName, 
    		                   boolean bFoundVirus, boolean bFoundDanger){
		        if (true == bFoundVirus)
		        {
		        	m_iTotalVirus ++;
		        }
		        
		        if (true == bFoundDanger)
		        {
		        	m_iTotalDangers ++;
		        }
		        m_txtVirusCount.setText(String.valueOf(m_iTotalVirus));
		        m_txtDangersCount.setText(String.valueOf(m_iTotalDangers));
		        
		        final TextView tv = new TextView(getActivity());
		        tv.setText(getString(R.string.NOW_SCAN)+strFileName);
		        addtext.addView(tv, 0);
				// Hides the spinner once a non-empty file line has been shown.
				if(!tv.getText().equals("")){
					mBar.setVisibility(View.GONE);
				}
	        
    }
    
    /**
     * Unlike the other posting methods this one has no null check. If the fragment is detached,
     * the failed getActivity() call is caught and printed, and the update is dropped.
     */
    public void UpdateScanFileThread(final String strFileName, 
    	                                 final boolean bFoundVirus, final boolean bFoundDanger){
    	     	
    	try {
    		getActivity().runOnUiThread(new Runnable() {
    			public void run() {
    				UpdateScanFile(strFileName, bFoundVirus, bFoundDanger);
    	        }
    	    });	
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
 
    /**
     * Integer percentage: 37 of 200 files gives 3700 / 200 = 18, shown as "18%". A total of 0
     * would throw ArithmeticException.
     */
    public void UpdateScanProgress(int iTotalFiles, int iScannedFiles) {
    	int iPercent = iScannedFiles * 100 / iTotalFiles;
    	percentage.setText(iPercent + "%");
    	// Update the scanned file number
    	m_txtFilesCount.setText(iScannedFiles + "");
    }

    public void UpdateProgressThread(final int iTotalFiles, final int iScannedFiles){
    	      	
    	Activity activity = getActivity();
    	if (activity != null)
    		activity.runOnUiThread(new Runnable() {
			public void run() {
                //Update the progress bar
    			UpdateScanProgress(iTotalFiles, iScannedFiles);
            }
        });
    }
    
    /**
     * No-op; status text from the scan is ignored.
     */
    public void UpdateScanStatus(String strStatus) {
    }
  
    /**
     * No-op, so status updates from the scan thread are never posted.
     */
    public void UpdateScanStatusThread(final String strStatus){
    }
  
    /**
     * Returns true in both branches, so the caller always treats back as handled by this fragment.
     */
    public boolean onBackPressed() {
    	if (m_bScanRun == true) {
    		m_btnStopScan.setText(getString(R.string.STOP_SCAN));
    		stopDialog();
    	}else{
    		((SafeManagerActivity)getActivity()).close(getView());
    		((SafeManagerActivity) getActivity()).animationRapidStatus = true;
			((SafeManagerActivity) getActivity()).timechange();
			((SafeManagerActivity)	getActivity()).stopAnimation();
			if(!percentage.getText().equals("100%")){
				percentage.setText("100%");
			}		
			return true;
    	}
    	return true;
    }
  
}
