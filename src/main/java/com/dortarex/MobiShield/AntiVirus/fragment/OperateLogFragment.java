/*
 * Shows the stored operation log as a list of text rows read from a database. On every resume the
 * list is hidden and a background thread reads all log rows into a new list. It then posts that
 * list to the handler as message 0. The handler copies the rows into the list the adapter wraps,
 * shows the list, toggles the empty-log text and refreshes the adapter. The adapter builds each
 * row's text from a format resource chosen by the record's operate type and status. The back
 * button asks the hosting activity to restore its main panel.
 */
package com.dortarex.MobiShield.AntiVirus.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiShield.AntiVirus.R;
import com.dortarex.MobiShield.AntiVirus.SafeManagerActivity;
import com.dortarex.MobiShield.AntiVirus.bean.OperateLogItem;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;

import java.util.ArrayList;
import java.util.List;

public class OperateLogFragment extends Fragment
{
	private ListView m_listOperateLog;
	private TextView m_textLogListNull;
	private LinearLayout ll_back;
	private OperateLogAdapter m_operateLogAdapter;
	/**
	 * Backing list shared with the adapter; it is only changed inside the handler, never by the
	 * loading thread.
	 */
	private List<OperateLogItem> m_listOperate;
	/**
	 * Created in onCreateView and then used from the loading thread, which opens and closes it
	 * around each load.
	 */
	private MobiShieldDB m_dbHelper;
	private Button backbutton;
	private FragmentManager fragmentManager = getFragmentManager(); 
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.operatelogfragment,container,false);
		m_listOperateLog = (ListView)view.findViewById(R.id.listOperateLog);
		m_textLogListNull = (TextView)view.findViewById(R.id.operateLogListNull);
		ll_back = (LinearLayout)view.findViewById(R.id.ll_back);
		// The adapter keeps this exact list instance, so later loads must refill it in place
		// rather than assign a new list.
		m_listOperate = new ArrayList<OperateLogItem>();
		m_operateLogAdapter = new OperateLogAdapter(getActivity(), m_listOperate);
		m_listOperateLog.setAdapter(m_operateLogAdapter);		 
		backbutton = (Button)view.findViewById(R.id.operatelogbutton);
		// onResume runs after onCreateView, so the helper exists before any loading thread starts.
		m_dbHelper = new MobiShieldDB(getActivity());
	     backbutton.setOnClickListener(new View.OnClickListener()  
	      {	 
	            public void onClick(View arg0)  
	            {     
	              ((SafeManagerActivity)getActivity()).restoreMainPanel();
	            }  
	        });  
		return view;
	}
	
	@Override
	public void onDestroy()
    {
        super.onDestroy();
    }
	
	@Override
	public void onResume()
    {
        super.onResume();
        
        // Kept hidden until the handler has the fresh rows, so stale rows are not shown while the
        // load runs.
        m_listOperateLog.setVisibility(View.GONE);
        
        // A new thread starts on every resume, so the log is re-read each time the fragment comes
        // back to the foreground.
        Thread threadInitUI = new ThreadInitUIData();
        threadInitUI.start();
    }
	
	private List<OperateLogItem> InitOperateLogList()
    {
		// This runs off the UI thread, so the rows go into a new list; the handler puts them in
		// the list the adapter was built with.
		List<OperateLogItem> listOperate = new ArrayList<OperateLogItem>();
		Cursor c = null;
		try
		{
			// The finally block closes both the cursor and the helper, even when opening or
			// querying throws SQLException.
			m_dbHelper.open();
			c = m_dbHelper.GetAllOperateLog();
			// When the cursor is null, the list stays empty and the "no log" text is shown.
			if (c != null)
			{
				if (c.getCount() > 0)
				{
					// The do-while reads the first row, then advances until moveToNext returns
					// false, so each row is read once.
					if (c.moveToFirst())
					{
						do
						{
							OperateLogItem operateLogItem = new OperateLogItem();
							
							// Column indexes are looked up by name again on every row.
							int iID = c.getInt(c.getColumnIndex("_id"));
							String strOperateTime = c.getString(c.getColumnIndex("operatetime"));
							int iOperateType = c.getInt(c.getColumnIndex("operatetype"));
							int iVirusCount = c.getInt(c.getColumnIndex("viruscount"));
							int iDangersCount = c.getInt(c.getColumnIndex("dangerscount"));
							String strVirusName = c.getString(c.getColumnIndex("virusname"));
							String strFileName = c.getString(c.getColumnIndex("filename"));
							int iOperateStatus = c.getInt(c.getColumnIndex("operatestatus"));
							int iReserver1 = c.getInt(c.getColumnIndex("intsave1"));
							String strReserver1 = c.getString(c.getColumnIndex("strsave1"));
							int iReserver2 = c.getInt(c.getColumnIndex("intsave2"));
							String strReserver2 = c.getString(c.getColumnIndex("strsave2"));
							
							operateLogItem.SetID(iID);
							operateLogItem.SetOperateTime(strOperateTime);
							operateLogItem.SetOperateType(iOperateType);
							operateLogItem.SetVirusCount(iVirusCount);
							operateLogItem.SetDangersCount(iDangersCount);
							operateLogItem.SetVirusName(strVirusName);
							operateLogItem.SetFileName(strFileName);
							operateLogItem.SetOperateStatus(iOperateStatus);
							operateLogItem.SetReservedInt1(iReserver1);
							operateLogItem.SetReservedString1(strReserver1);
							operateLogItem.SetReservedInt2(iReserver2);
							operateLogItem.SetReservedString2(strReserver2);
							
							listOperate.add(operateLogItem);
						}
						while (c.moveToNext());
					}
				}
			}
		}
		catch (SQLException e)
		{
			// The exception is only logged, and the rows read before the failure are still
			// returned. For example, if it fails on row 4, three items come back.
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
				c.close();
			m_dbHelper.close();
		}
		return listOperate;
    }
	
    /**
     * Caches the row's TextView in the view's tag, so findViewById runs once per inflated row
     * instead of on every bind.
     */
    static final class ListViewHolder
    {
    	TextView m_txtOperate;
    }
    
    class OperateLogAdapter extends ArrayAdapter<OperateLogItem>
    {
    	/**
    	 * Same list object as m_listOperate, so the handler's clear and addAll are seen here.
    	 */
    	private List<OperateLogItem> mListOperate;
    	
        OperateLogAdapter(Context context, List<OperateLogItem> objects)
        {
            super(context, R.layout.operatelog_row, objects);
            mListOperate = objects;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View operateLogView;
            ListViewHolder viewHolder;
            
            // A recycled view already carries its holder in its tag; only a fresh inflate has to
            // build one.
            if (convertView == null)
            {
            	operateLogView = getActivity().getLayoutInflater().inflate(R.layout.operatelog_row, parent, false);

                viewHolder = new ListViewHolder();
                viewHolder.m_txtOperate = (TextView)operateLogView.findViewById(R.id.textOperate);
               
                operateLogView.setTag(viewHolder);
            }
            else 
            {
            	operateLogView = convertView;
                viewHolder = (ListViewHolder)operateLogView.getTag();
            }
            
            // Binds only positions inside the list. With 3 items, positions 0 to 2 get text, and
            // any other position returns the view with whatever text it already had.
            if ((mListOperate.size() - 1) >= position)
            {
            	OperateLogItem appItem = mListOperate.get(position);
            	
            	// A null item shows a toast and leaves the row's text unchanged.
            	if (appItem == null)
            	{
            		Toast.makeText(getActivity(), "appItem is null", Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
            		// Stays empty for any type outside 0 to 8, so such a row shows blank text.
            		String strOperate = "";
            		
            		String strOperateTime = appItem.GetOperateTime();
            		int iOperateType = appItem.GetOperateType();
            		int iVirusCount = appItem.GetVirusCount();
            		int iDangersCount = appItem.GetDangersCount();
            		String strFileName = appItem.GetFileName();
            		int iOperateStatus = appItem.GetOperateStatus();
            		int ReservedInt1 = appItem.GetReservedInt1();
            		
            		// The type checks are separate ifs, but the values are distinct, so at most
            		// one branch sets the text. Types 0, 1 and 2 share the arguments time, virus
            		// count and dangers count and differ only in format resource.
            		if (0 == iOperateType)
            		{
            			String strFormat = getString(R.string.OPERATE_LOG_DETAIL2);
            			strOperate = String.format(strFormat, strOperateTime, iVirusCount, iDangersCount);
            		}
            		
            		if (1 == iOperateType)
            		{
            			String strFormat = getString(R.string.OPERATE_LOG_DETAIL1);
            			strOperate = String.format(strFormat, strOperateTime, iVirusCount, iDangersCount);
            		}
            		
            		if (2 == iOperateType)
            		{
            			String strFormat = getString(R.string.OPERATE_LOG_DETAIL10);
            			strOperate = String.format(strFormat, strOperateTime, iVirusCount, iDangersCount);
            		}
            		
            		if (3 == iOperateType)
            		{
            			String strFormat;
            			
            			// Status 0 picks DETAIL4 and any other status picks DETAIL3; both take
            			// only the time.
            			if (iOperateStatus == 0)
            			{
            				strFormat = getString(R.string.OPERATE_LOG_DETAIL4);
            			}
            			else 
            			{
            				strFormat = getString(R.string.OPERATE_LOG_DETAIL3);
            			}
            			
            			strOperate = String.format(strFormat, strOperateTime);
            		}
            		
            		if (4 == iOperateType)
            		{
            			String strFormat;
            			
            			// Status 0 formats only the time. Any other status also passes the virus
            			// count and ReservedInt1 to DETAIL5.
            			if (iOperateStatus == 0)
            			{
            				strFormat = getString(R.string.OPERATE_LOG_DETAIL13);
            				strOperate = String.format(strFormat, strOperateTime);
            			}
            			else 
            			{
            				strFormat = getString(R.string.OPERATE_LOG_DETAIL5);
            				strOperate = String.format(strFormat, strOperateTime, iVirusCount, ReservedInt1);
            			}
            		}
            		
            		if (5 == iOperateType)
            		{
            			// Types 5 and 6 both format the time and the file name.
            			String strFormat = getString(R.string.OPERATE_LOG_DETAIL6);
            			strOperate = String.format(strFormat, strOperateTime, strFileName);
            		}
            		
            		if (6 == iOperateType)
            		{
            			String strFormat = getString(R.string.OPERATE_LOG_DETAIL8);
            			strOperate = String.format(strFormat, strOperateTime, strFileName);
            		}
            		
            		if (7 == iOperateType)
            		{
            			String strFormat;
            			
            			// Same shape as type 3: status 0 picks DETAIL11, otherwise DETAIL9, and
            			// both get the time and the file name.
            			if (iOperateStatus == 0)
            			{
            				strFormat = getString(R.string.OPERATE_LOG_DETAIL11);
            			}
            			else 
            			{
            				strFormat = getString(R.string.OPERATE_LOG_DETAIL9);
            			}
            			
            			strOperate = String.format(strFormat, strOperateTime, strFileName);
            		}
            		
            		if (8 == iOperateType)
            		{
            			// Type 8 ignores status and counts and formats only the time.
            			String strFormat = getString(R.string.OPERATE_LOG_DETAIL12);
            			strOperate = String.format(strFormat, strOperateTime);
            		}
            		
            		viewHolder.m_txtOperate.setText(strOperate);
            	}
            }
            
            return operateLogView;
        }
    }
    
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only what == 0 is handled, and it is sent only by ThreadInitUIData after the load,
			// with the loaded rows. This handler runs on the thread that created the fragment,
			// where view and adapter-list changes are allowed.
			switch (msg.what)
			{
				case 0:
					// The list is refilled in place, because the adapter holds this instance.
					m_listOperate.clear();
					// The cast relies on msg.obj always being the list returned by
					// InitOperateLogList.
					m_listOperate.addAll((List<OperateLogItem>) msg.obj);
					m_listOperateLog.setVisibility(View.VISIBLE);

					// With zero rows, the list is visible but empty and the empty-log text is
					// shown instead.
					if (m_listOperate.size() > 0)
					{
						m_textLogListNull.setVisibility(View.GONE);
					}
					else
					{
						m_textLogListNull.setVisibility(View.VISIBLE);
					}
					
					// Must follow the list change so the ListView re-reads the count and rebinds
					// its rows.
					m_operateLogAdapter.notifyDataSetChanged();
					break;
					
				default:
					break;
			}
		}
	};
    
    //-----------THREAD-----------
    private class ThreadInitUIData extends Thread
    { 
    	@Override
    	public void run() 
    	{
    		// The database read runs on this background thread. Only the finished list is passed
    		// to the handler, which touches the views.
    		handler.obtainMessage(0, InitOperateLogList()).sendToTarget();
    	} 
    }
}
