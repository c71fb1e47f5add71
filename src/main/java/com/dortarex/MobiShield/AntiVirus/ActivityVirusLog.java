/*
 * Shows the stored virus log as a list and lets the user delete each flagged file or uninstall
 * each flagged package, one at a time or all at once. onResume shows a progress dialog and starts
 * a thread that reads the log from MobiShieldDB. The handler then refills the list the adapter
 * shares and switches between the list, the empty text and the clear-all button. A file delete
 * updates its row and writes an operate log at once. An uninstall is only started here; the
 * package-removed receiver later marks the row, drops the package from trusted software and logs
 * the operation. m_iSelectID, set by each row button, is read later by the details dialog's delete
 * button and checked by the receiver.
 */
package com.dortarex.MobiShield.AntiVirus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiShield.AntiVirus.bean.OperateLogItem;
import com.dortarex.MobiShield.AntiVirus.bean.VirusLogItem;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.tools.AppControlUtils;
import com.dortarex.MobiShield.AntiVirus.tools.CommonDefine;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;
import com.dortarex.MobiShield.AntiVirus.tools.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityVirusLog extends BaseActivity
{
	/**
	 * Opened and closed around each group of queries, and used both on the UI thread and on the
	 * loader and delete-all worker threads.
	 */
	private MobiShieldDB m_dbHelper;
	/**
	 * The same list object the adapter holds, so it is only changed in place (clear, addAll, set)
	 * and never reassigned; an index into it is what the row buttons store as their view id.
	 */
	private List<VirusLogItem> m_listVirus;//病毒日志
	private TextView m_textLogListNull;

	private ListView m_listVirusLog;
	private Button btnClearVirus;//一键清除
	private LinearLayout ll_back;
	private ProgressDialog m_progressDialog;//进度对话框
	private VirusLogAdapter m_virusLogAdapter;
	/**
	 * List position of the row last acted on, or -1 for none. The package-removed receiver acts
	 * only once a row was selected.
	 */
	private int m_iSelectID;

	/**
	 * Details of the item last sent for deletion. The package-removed receiver writes its operate
	 * log with the names of the removed package's own row.
	 */
	private int m_iRowID;
	private String m_strPkgName;
	private String m_strVirusName;
	private String m_strFileName;
	private int m_iVirusType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viruslog);

		CommonFunc.setTranslucentStatus(getWindow());

		m_listVirusLog = (ListView)findViewById(R.id.listVirusLog);//显示log
		m_textLogListNull = (TextView)findViewById(R.id.txtLogListNull);//没有log时候显示的
		btnClearVirus = (Button)findViewById(R.id.btnClearVirus);//清除
		ll_back=(LinearLayout) findViewById(R.id.ll_back);//返回按钮

		m_listVirus = new ArrayList<VirusLogItem>();

		// The adapter starts on the empty list; the handler fills it after the background load.
		m_virusLogAdapter = new VirusLogAdapter(getBaseContext(), m_listVirus);//只是显示一个相匹配的adapter的listview，将数据与界面数据绑定
		m_listVirusLog.setAdapter(m_virusLogAdapter);// 设置显示的listview的adpater

		m_dbHelper = new MobiShieldDB(this);
		// -1 means no row is selected yet, so any package removal seen before a row button is
		// pressed is ignored by the receiver.
		m_iSelectID = -1;
		m_iRowID = -1;
		m_iVirusType = -1;
		m_strPkgName = "";
		m_strVirusName = "";
		m_strFileName = "";

		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityVirusLog.this.finish();
			}
		});

		// Package-removed broadcasts carry the package as a "package:" data URI, so the filter
		// needs that scheme or it would not match them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");

		// Registered here and unregistered in onDestroy, so removals are seen for the activity's
		// whole life, including while a details screen or the uninstall prompt is on top.
		registerReceiver(receiverPackageRemoved, intentFilter);

		btnClearVirus.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// With no rows there is nothing to clear, so a toast is shown instead of the
				// confirmation dialog.
				if(m_listVirus.size() == 0)
				{
					String strMessage = getString(R.string.NOFINDVIRUSFILE);
					Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();;
				}
				else
				{
					String strMessage = getString(R.string.ASK_REMOVE_ALL);
					// OK runs OnClickOKBtn, which starts delete-all on a worker thread; Cancel has
					// no listener and just closes the dialog.
					new AlertDialog.Builder(ActivityVirusLog.this).setMessage(strMessage)
							.setPositiveButton(R.string.OK, OnClickOKBtn)
							.setNegativeButton(R.string.CANCEL, null).show();
				}
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
	    super.onResume();

	    // The log is reloaded on every resume, so changes made on the details screen or by
	    // finished uninstalls appear on return; the list stays hidden until the handler shows it.
	    ShowProgressDialog();
	    m_listVirusLog.setVisibility(View.GONE);
	    
	    Thread threadInitUI = new ThreadInitUIData();
	    threadInitUI.start();
	}
	
	@Override
	protected void onDestroy()
	{	
		super.onDestroy();
		
		unregisterReceiver(receiverPackageRemoved);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
	{
        super.onPrepareOptionsMenu(menu);
        
        // Returning false keeps the options menu from being shown.
        return false;
    }

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	static final class ListViewHolder
	{
		ImageView m_imgVirusType;
		TextView m_txtFileName;
		Button m_btnDelete;
		Button m_btnViewDetails;
	}
	
	class VirusLogAdapter extends ArrayAdapter<VirusLogItem>
	{
		private List<VirusLogItem> mListVirus;

		VirusLogAdapter(Context context, List<VirusLogItem> objects)
		{
			super(context, R.layout.viruslog_row, objects);

			mListVirus = objects;
		}

		/**
		 * Reuses convertView when the list passes one, otherwise inflates a new row, then fills it
		 * from the item at position and stores that position in both buttons.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View viewItemLayout = convertView;
			ListViewHolder viewHolder;

			if(viewItemLayout == null) 
			{
				viewItemLayout = getLayoutInflater().inflate(R.layout.viruslog_row, parent, false);

				viewHolder = new ListViewHolder();
				
				viewHolder.m_imgVirusType = (ImageView)viewItemLayout.findViewById(R.id.imgVirusType);//获取显示病毒类型图片的控件

				viewHolder.m_txtFileName = (TextView)viewItemLayout.findViewById(R.id.textFileName);

				viewHolder.m_btnDelete = (Button)viewItemLayout.findViewById(R.id.btnDelete);
				viewHolder.m_btnViewDetails = (Button)viewItemLayout.findViewById(R.id.btnViewDetails);

				viewItemLayout.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ListViewHolder)viewItemLayout.getTag();
			}

			// Guards against a position past the end; with 3 items, position 3 is skipped and the
			// row is returned with whatever it showed before.
			if(mListVirus.size() - 1 >= position)
			{
				VirusLogItem virusLogItem = mListVirus.get(position);
				if(virusLogItem == null)
				{
					Toast.makeText(getBaseContext(), "appItem is null", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Reserved int 1 holds the virus type: 0 gets the virus icon, any other value
					// (such as 1 or 2) the danger icon.
					int iVirusType = virusLogItem.GetReservedInt1();
					if(iVirusType == 0)
					{
						viewHolder.m_imgVirusType.setImageResource(R.drawable.virus);
					}
					else
					{
						viewHolder.m_imgVirusType.setImageResource(R.drawable.danger);
					}
					viewHolder.m_txtFileName.setText(virusLogItem.GetFileName());

					int iDelete = virusLogItem.GetIsDelete();
					// A row already marked deleted gets a disabled button, so the same file or
					// package cannot be deleted twice from the list.
					if(MobiShieldDB.deleted == iDelete)
					{
						viewHolder.m_btnDelete.setText(R.string.HAVE_DELETE);
						viewHolder.m_btnDelete.setBackgroundResource(R.drawable.viruslog_btn_had_delete);
						viewHolder.m_btnDelete.setEnabled(false);
					}
					else
					{
						viewHolder.m_btnDelete.setText(R.string.DELETE);
						viewHolder.m_btnDelete.setBackgroundResource(R.drawable.viruslog_btn_delete_selector);
						viewHolder.m_btnDelete.setEnabled(true);
					}
					// 按钮的ID保存列表位置，点击时据此找到对应记录
					viewHolder.m_btnDelete.setId(position);
					viewHolder.m_btnDelete.setOnClickListener(OnClickBtnDeleteListener);

					// Ids are reset each time a row is bound, so a recycled row's buttons always
					// point at the position it currently shows.
					viewHolder.m_btnViewDetails.setId(position);
					viewHolder.m_btnViewDetails.setOnClickListener(OnClickBtnViewDetailsListener);
				}
			}

			return viewItemLayout;
		}
	}

	/**
	 * Builds the list off the UI thread and passes it as message 0; it never touches m_listVirus
	 * itself.
	 */
	private class ThreadInitUIData extends Thread
	{
		public void run()
		{
			Message msg = new Message();
    		msg.what = 0;
    		msg.obj = InitVirusLogList();
    		handler.sendMessage(msg);
		}
	}
	/**
	 * After DeleteAllVirus finishes, message 1 lets the handler dismiss the progress dialog and
	 * redraw the rows that funOneKeyDel marked.
	 */
	private class ThreadDeleteAllVirus extends Thread
	{
		public void run()
		{
			DeleteAllVirus();
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * The progress dialog goes up before the thread starts; handler case 1 takes it down.
	 */
	private DialogInterface.OnClickListener OnClickOKBtn = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
        	ShowProgressDialog();
			Thread threadDeleteAll = new ThreadDeleteAllVirus();//线程类
			threadDeleteAll.start();
        }
    };
	/**
	 * Runs on the thread that created the activity, so the views and the adapter's list can be
	 * touched here. 0 means loading is done, with the loaded rows, and 1 means delete-all is done.
	 */
	private Handler handler = new Handler()
	{           
		public void handleMessage(Message msg)
		{   
			switch (msg.what)
			{
          case 0:
       	   	  // Clearing and refilling keeps the one list object the adapter reads from.
       	   	  m_listVirus.clear();
       	   	  m_listVirus.addAll((List<VirusLogItem>) msg.obj);
       	   	  // An exception from dismiss is printed and the list update still goes on.
       	   	  try
       	   	 	 {
	       	   		  m_progressDialog.dismiss();
       	   	 	 }
       	   	  catch(Exception ex)
       	   	  {
       	   		ex.printStackTrace();
       	   	  }
       	   	 
                // Rows present: list and clear-all button shown, empty text hidden; no rows: empty
                // text shown and clear-all button hidden.
                if(m_listVirus.size() > 0)
                {
                	m_textLogListNull.setVisibility(View.GONE);
                	m_listVirusLog.setVisibility(View.VISIBLE);
       	   	 	    btnClearVirus.setVisibility(View.VISIBLE);
       	   	 	}
       	   	 	else
       	   	 	{
       	   		    m_listVirusLog.setVisibility(View.GONE);
       	   	 	    m_textLogListNull.setVisibility(View.VISIBLE);
       	   	 	    btnClearVirus.setVisibility(View.GONE);//没有log不要让该按钮显示
       	   	 	}

       	   	 	m_virusLogAdapter.notifyDataSetChanged();
       	   	 	m_listVirusLog.setVisibility(View.VISIBLE);
       	   	 	break;
          case 1:
       	   	 	 // The rows were already marked in memory by funOneKeyDel, so a redraw is enough
       	   	 	 // and nothing is reloaded.
       	   	 	 m_progressDialog.dismiss();
       	   	 	 m_virusLogAdapter.notifyDataSetChanged();
       	   	 	 break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener OnClickBtnDeleteListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
        	// Stored so DeleteVirus can use it and so the receiver's -1 check passes when this
        	// starts an uninstall.
        	m_iSelectID = v.getId();
        	DeleteVirus(m_iSelectID);
		}
	};

	private View.OnClickListener OnClickBtnViewDetailsListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			m_iSelectID = v.getId();

        	VirusLogItem virusLogItem = m_listVirus.get(m_iSelectID);

        	int iVirusType = virusLogItem.GetReservedInt1();
        	String strPkgName = virusLogItem.GetReservedString1();
        	String strFilePath = virusLogItem.GetFilePath();
        	String strVirusName = virusLogItem.GetVirusName();
        	int iDelete = virusLogItem.GetIsDelete();
        	String strFileName = virusLogItem.GetFileName();

        	// Row id and package name are kept in the shared fields as well as passed on below.
        	m_iRowID = virusLogItem.GetID();
        	m_strPkgName = strPkgName;

            // Types 1 and 2 open the app details screen with the package name, delete state, row
            // id and file name; every other type, including 0, shows a dialog with the file path
            // and virus name.
            if (1 == iVirusType || 2 == iVirusType)
            {
            	Intent intent = new Intent(ActivityVirusLog.this, ActivityDangerAppDetails.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("PkgName", strPkgName);
            	bundle.putInt("IsDelete", iDelete);
            	bundle.putInt("RowID", m_iRowID);
            	bundle.putSerializable("FileName", strFileName);
            	intent.putExtras(bundle);
            	startActivity(intent);
            }
			else
			{
		        LayoutInflater factory = LayoutInflater.from(ActivityVirusLog.this);
		        View textEntryView = factory.inflate(R.layout.log_detail, null);   
		        TextView log_filepath = (TextView)textEntryView.findViewById(R.id.filepath);  
		        TextView log_virtusname = (TextView)textEntryView.findViewById(R.id.virtusname);  
		        log_filepath.setText(strFilePath);
		        log_virtusname.setText(strVirusName);

		        // Only a row not yet deleted gets a Delete button, which runs OnClickDeleteOKBtn;
		        // a deleted row gets just OK.
		        if(iDelete == MobiShieldDB.undeleted)
		        {
			        AlertDialog.Builder ad1 = new AlertDialog.Builder(ActivityVirusLog.this);   
			        ad1.setTitle(ActivityVirusLog.this.getString(R.string.LOG_detail)).setIcon(R.drawable.mobishield).setView(textEntryView)   
			         .setPositiveButton(R.string.DELETE, OnClickDeleteOKBtn)
			         .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener()   
			           {   
						@Override
			            public void onClick(DialogInterface dialog, int which)   
			            {   
			           
			            }
			           }).show();
		        }
		        else
		        {
			        AlertDialog.Builder ad1 = new AlertDialog.Builder(ActivityVirusLog.this);
			        ad1.setTitle(ActivityVirusLog.this.getString(R.string.LOG_detail)).setIcon(R.drawable.mobishield).setView(textEntryView)
			         .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()   
			           {   
						@Override
			            public void onClick(DialogInterface dialog, int which)   
			            {   
			           
			            }
			           }).show();
		        }
			}
		}
	};
	/**
	 * Deletes the row whose details dialog was open, using the m_iSelectID saved when its details
	 * button was pressed.
	 */
	private DialogInterface.OnClickListener OnClickDeleteOKBtn = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
        	DeleteVirus(m_iSelectID);
        }
    };
    
    private BroadcastReceiver receiverPackageRemoved = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			Uri uri = intent.getData();
	    	// For a "package:" URI the scheme-specific part is the bare package name.
	    	String strPackage = uri.getSchemeSpecificPart();
	    	    	
	    	// The filter registers only this action, so this check passes for every broadcast the
	    	// receiver gets.
	    	if(strAction.equals(Intent.ACTION_PACKAGE_REMOVED))
	    	{
	    		m_dbHelper.open();

	    		int pkgCount = m_dbHelper.selectPkgCount(strPackage);
	    		// A count of -1 ends the handling with the database closed and nothing changed.
	    		if (pkgCount == -1)
	    		{
	    			m_dbHelper.close();
	    			return;
	    		}

	    		int iRowID = m_dbHelper.selectRowID(strPackage);

	    		// Nothing is changed when the package has no row in the log or when no row has
	    		// been selected in this activity.
	    		if (iRowID == -1 || m_iSelectID == -1)
	    		{
	    			m_dbHelper.close();
	    			return;
	    		}

	            // Marks the row deleted in the database and removes the package from trusted
	            // software before the log entry is written.
	            m_dbHelper.updateisdeletebyid(iRowID, MobiShieldDB.deleted);
	            m_dbHelper.RemoveTrustedSoftware(strPackage);

	            // The removed package's own row gives the names for the log: several uninstalls
	            // may be pending, and one may have been started from the details screen.
	            Cursor cursor = m_dbHelper.getlistitem(iRowID);
	            // Indexes 1, 6 and 8 are read as file name, virus name and virus type, so they
	            // depend on the column order getlistitem returns.
	            m_strFileName = cursor.getString(1);
	            m_strVirusName = cursor.getString(6);
	            m_iVirusType = cursor.getInt(8);
	            cursor.close();
	            
	            // 删除写日志
	            Date curDate = new Date();
	        	// The hour is written without a leading zero and minutes with two digits, so the
	        	// same pattern is used by every operate log written in this activity.
	        	SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
	        	String strTime = sdFormat.format(curDate);

	        	OperateLogItem operateLogItem = new OperateLogItem();
	        	operateLogItem.SetOperateTime(strTime);

	        	// Virus type 0 is logged as operate type 5, and any other type as 6.
	        	if(m_iVirusType == 0)
	        	{
	        		operateLogItem.SetOperateType(5);
	        	}
	        	else
	        	{
	        		operateLogItem.SetOperateType(6);
	        	}

	        	operateLogItem.SetFileName(m_strFileName);
	        	operateLogItem.SetVirusName(m_strVirusName);
				// Status 1 records success; only a failed file delete in DeleteVirus writes status
				// 0.
				operateLogItem.SetOperateStatus(1);
			    m_dbHelper.AddOperateLog(operateLogItem);
	            m_dbHelper.close();

	            // The package's in-memory row is updated as well, so the list shows it as deleted
	            // without a reload.
	            for (VirusLogItem virusLogItem : m_listVirus)
	            {
	            	if (virusLogItem.GetID() == iRowID)
	            		virusLogItem.SetIsDelete(MobiShieldDB.deleted);
	            }

	            m_virusLogAdapter.notifyDataSetChanged();

	    		// Set only after a logged row was marked deleted and its operate log written.
	    		CommonDefine.unistall = true;
	    	}	    	
	    }
	};
	
	/**
	 * Reads the virus log into a new list; it runs off the UI thread, so m_listVirus is left to the
	 * handler. Column strsave1 holds the package name and intsave1 the virus type.
	 */
	private List<VirusLogItem> InitVirusLogList()
	{
		List<VirusLogItem> listVirus = new ArrayList<VirusLogItem>();
		try
		{
			m_dbHelper.open();

			Cursor cursor = m_dbHelper.getAllVirtuslist();//获取病毒日志列表
			
			// A null cursor leaves the returned list empty.
			if (cursor != null)
			{
				// Both checks must pass to start the loop; an empty result leaves the list empty.
				if (cursor.getCount() > 0 && cursor.moveToFirst())
				{
					do
					{
						VirusLogItem virusLogItem = new VirusLogItem();
						// Column indexes are looked up by name, so this read does not depend on
						// the column order of the query.
						int iID = cursor.getInt(cursor.getColumnIndex("_id"));
						String strFilePath = cursor.getString(cursor.getColumnIndex("filepath"));
						String strVirusName = cursor.getString(cursor.getColumnIndex("virusname"));
						String strFileName = cursor.getString(cursor.getColumnIndex("filename"));
						String strFileType = cursor.getString(cursor.getColumnIndex("filetype"));
						String strPkgName = cursor.getString(cursor.getColumnIndex("strsave1"));
						int iDelete = cursor.getInt(cursor.getColumnIndex("isdelete"));
						int iVirusType = cursor.getInt(cursor.getColumnIndex("intsave1"));
						long lScanTime = cursor.getLong(cursor.getColumnIndex("scantime"));

						virusLogItem.SetID(iID);
						virusLogItem.SetFilePath(strFilePath);
						virusLogItem.SetVirusName(strVirusName);
						virusLogItem.SetFileName(strFileName);
						virusLogItem.SetFileType(strFileType);
						virusLogItem.SetReservedString1(strPkgName);
						virusLogItem.SetIsDelete(iDelete);
						virusLogItem.SetReservedInt1(iVirusType);
						virusLogItem.SetScanTime(lScanTime);

						listVirus.add(virusLogItem);
					}while(cursor.moveToNext());
				}
				
				cursor.close();
				m_dbHelper.close();//关闭数据库
			}
		}
		catch(SQLException e)
		{  
			// Only SQLException is caught; the rows read before it are still returned.
			e.printStackTrace();
		}
		return listVirus;
	}
	/**
	 * Makes a new non-cancelable dialog on each call and keeps only the newest in
	 * m_progressDialog, which the handler dismisses; the user cannot back out while a worker
	 * thread runs.
	 */
	private void ShowProgressDialog()
	{
		m_progressDialog = new ProgressDialog(ActivityVirusLog.this);
    	m_progressDialog.setMessage(getString(R.string.PLEASE_WAIT));
    	m_progressDialog.setCancelable(false);
    	m_progressDialog.show();
	}

	/**
	 * Acts on the row at iPosition and does nothing for -1. A package is only sent for uninstall,
	 * and its row is marked later by the receiver. A file is deleted at once, with the result
	 * shown in a dialog and written as a type-5 operate log.
	 */
	private void DeleteVirus(int iPosition)
	{
		if(-1 != iPosition)
		{
			try
			{
				VirusLogItem virusLogItem = m_listVirus.get(iPosition);//获取一条病毒记录
				int iRowID = virusLogItem.GetID();
				String strFileType = virusLogItem.GetFileType();
				String strPkgName = virusLogItem.GetReservedString1();
				String strFilePath = virusLogItem.GetFilePath();
				String strFileName = virusLogItem.GetFileName();

				m_iRowID = iRowID;
				m_strPkgName = strPkgName;//pkg名字
				m_strVirusName = virusLogItem.GetVirusName();//病毒名称
				m_strFileName = strFileName;//文件名字
				m_iVirusType = virusLogItem.GetReservedInt1();

				// Package rows are only sent to be uninstalled here; no row update or log happens
				// until the removal broadcast arrives.
				if(strFileType.equals("installpkg"))//应用软件包
				{
					AppControlUtils.uninstallPackage(this, strPkgName);
				}
				else
				{
					boolean bDelete = FileUtils.DeleteFile(strFilePath);
					String strTips;//根据删除结果显示出相应的字符串
					if(bDelete)
					{
						strTips = String.format(getString(R.string.delete_success), strFileName);

						m_dbHelper.open();
						
						m_dbHelper.updateisdeletebyid(iRowID, MobiShieldDB.deleted);//表明已经删除
						
						// 删除操作写日志
						Date curDate = new Date();
			        	SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
			        	String strTime = sdFormat.format(curDate);

			        	OperateLogItem operateLogItem = new OperateLogItem();
			        	operateLogItem.SetOperateTime(strTime);

			        	operateLogItem.SetOperateType(5);
			        	operateLogItem.SetFileName(strFileName);
			        	operateLogItem.SetVirusName(m_strVirusName);
						operateLogItem.SetOperateStatus(1);
					    m_dbHelper.AddOperateLog(operateLogItem);
					    
						m_dbHelper.close();
						
						virusLogItem.SetIsDelete(MobiShieldDB.deleted);//相应变量值改变

						// Both callers pass m_iSelectID, so this is the same index as iPosition.
						m_listVirus.set(m_iSelectID, virusLogItem);

						m_virusLogAdapter.notifyDataSetChanged();
					}
					else
					{
						// On failure the row stays undeleted and the operate log gets status 0.
						strTips = String.format(getString(R.string.delete_fail), strFileName);

						m_dbHelper.open();
						
						// 删除操作写日志
						Date curDate = new Date();
			        	SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
			        	String strTime = sdFormat.format(curDate);

			        	OperateLogItem operateLogItem = new OperateLogItem();
			        	operateLogItem.SetOperateTime(strTime);

			        	operateLogItem.SetOperateType(5);
			        	operateLogItem.SetFileName(strFileName);
			        	operateLogItem.SetVirusName(m_strVirusName);
						operateLogItem.SetOperateStatus(0);
					    m_dbHelper.AddOperateLog(operateLogItem);
					    
						m_dbHelper.close();
					}

					// The result dialog is shown only for file deletes, not for package
					// uninstalls.
					CommonFunc.showInfoDialog(ActivityVirusLog.this, strTips);//显示出删除成功or失败
				}
			}
			catch(SQLException e)
			{  
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the delete-all worker thread. Each row goes through funOneKeyDel, then one type-8
	 * operate log with status 1 is written whatever the single results were.
	 */
	private void DeleteAllVirus()
	{
		try
		{
			// funOneKeyDel replaces items with set and never adds or removes any, so the size does
			// not change during the loop.
			for(int i = 0; i < m_listVirus.size(); ++i)
			{
				VirusLogItem virusLogItem = m_listVirus.get(i);//一条一条日志信息
				int iRowID = virusLogItem.GetID();
				String strFileType = virusLogItem.GetFileType();//文件类型 installpkg（应用程序的包）
				String strPkgName = virusLogItem.GetReservedString1();//包名称
				String strFilePath = virusLogItem.GetFilePath();//文件路径
				String strFileName = virusLogItem.GetFileName();//文件名字

				funOneKeyDel(i, iRowID, strFileType, strPkgName, strFilePath, strFileName, virusLogItem);
			}
			
			m_dbHelper.open();
			
			// 删除操作写日志
			Date curDate = new Date();
        	SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
        	String strTime = sdFormat.format(curDate);

        	OperateLogItem operateLogItem = new OperateLogItem();
        	operateLogItem.SetOperateTime(strTime);

        	operateLogItem.SetOperateType(8);
			operateLogItem.SetOperateStatus(1);
		    m_dbHelper.AddOperateLog(operateLogItem);
		    
			m_dbHelper.close();
		}
		catch(SQLException e)
		{  
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts on one row for delete-all. m_iSelectID is set to each index in turn, so after the loop
	 * it holds the last one and the receiver's -1 check passes. Rows already deleted are skipped.
	 * Packages are only sent for uninstall. A deleted file is marked in both the database and the
	 * list, while a failed delete leaves the row as it was and writes no log of its own.
	 */
	public void funOneKeyDel(int index, int iRowID, String strFileType, String strPkgName, String strFilePath, String strFileName, VirusLogItem virusLogItem)
	{
		m_iSelectID = index;
		m_iRowID = iRowID;
		m_strPkgName = strPkgName;//pkg名称
		m_strVirusName = virusLogItem.GetVirusName();
		m_strFileName = strFileName;
		m_iVirusType = virusLogItem.GetReservedInt1();

		if(virusLogItem.GetIsDelete() == MobiShieldDB.undeleted)//是否没有被删除
		{
			if(strFileType.equals("installpkg"))
			{
				AppControlUtils.uninstallPackage(this, strPkgName);
			}
			else
			{
				boolean bDelete = FileUtils.DeleteFile(strFilePath);

				if(bDelete)
				{
					m_dbHelper.open();
					m_dbHelper.updateisdeletebyid(iRowID, MobiShieldDB.deleted);//已删除将参数值赋值修改
					m_dbHelper.close();

					virusLogItem.SetIsDelete(MobiShieldDB.deleted);

					m_listVirus.set(index, virusLogItem);
				}
			}
		}
	}

}
