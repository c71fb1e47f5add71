/*
 * Shows the virus scan log stored in the database as a list and lets the user delete one entry,
 * view its details, or clear every entry. Each onResume starts a thread that reads all rows into a
 * fresh list and posts it to the handler, which copies it into m_listVirus, the same list object
 * the adapter draws from. Rows of file type "installpkg" are removed by requesting an uninstall;
 * the package-removed receiver registered in onCreateView then marks the row deleted, writes the
 * operation log and drops the row from the database. Other rows are deleted from disk directly and
 * marked deleted in both the database and the list. The m_* fields carry the last selected row
 * from a click to its dialog and to the receiver, so m_iSelectID must be set before DeleteVirus or
 * OnClickDeleteOKBtn runs.
 */
package com.dortarex.MobiShield.AntiVirus.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiShield.AntiVirus.ActivityDangerAppDetails;
import com.dortarex.MobiShield.AntiVirus.R;
import com.dortarex.MobiShield.AntiVirus.SafeManagerActivity;
import com.dortarex.MobiShield.AntiVirus.bean.OperateLogItem;
import com.dortarex.MobiShield.AntiVirus.bean.VirusLogItem;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.sweetalert.SweetAlertDialog;
import com.dortarex.MobiShield.AntiVirus.tools.AppControlUtils;
import com.dortarex.MobiShield.AntiVirus.tools.CommonDefine;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;
import com.dortarex.MobiShield.AntiVirus.tools.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * 病毒日志界面，主要提供病毒文件的查看与删除操作
 */
public class ViruslogFragment extends Fragment {
	private ListView m_listVirusLog;
    private TextView m_textLogListNull;
    private Button btnClearVirus;
	/**
	 * Backing list shared with m_virusLogAdapter; it is created once in onCreateView and
	 * afterwards only refilled in place or updated by index, never reassigned.
	 */
	private List<VirusLogItem> m_listVirus;
	private VirusLogAdapter m_virusLogAdapter;
	/**
	 * Each method here opens this helper before its queries and closes it again afterwards.
	 */
	private MobiShieldDB m_dbHelper;
	private Button backbutton;
	private Button emptyBackButton;
	private FragmentManager fragmentManager;
	
	/**
	 * Position in m_listVirus of the row last acted on, taken from the clicked button's id or from
	 * the clear loop.
	 */
	private int m_iSelectID;
	/**
	 * Database id, package name, virus name, file name and type of that same row, overwritten by
	 * each delete, details click or clear; the receiver refills the name and type fields from the
	 * removed package's own row.
	 */
	private int m_iRowID;
	private int m_iVirusType;
	private String m_strPkgName;
	private String m_strVirusName;
	private String m_strFileName;
	
	/**
	 * The handler is created on the thread that creates the fragment, so the view updates below
	 * run there, not on the loader threads. Message 0 puts the loaded rows in the adapter's list
	 * and redraws the whole screen; message 1 only refreshes the rows.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				m_listVirus.clear();
				// The list is filled in place rather than replaced because the adapter holds this
				// same list object; assigning a new list would leave the adapter drawing the old
				// rows. msg.obj must be a List<VirusLogItem>, which both senders in this class
				// supply.
				m_listVirus.addAll((List<VirusLogItem>) msg.obj);
				if(m_listVirus.size() >0){
					m_textLogListNull.setVisibility(View.GONE);
					m_listVirusLog.setVisibility(View.VISIBLE);
					btnClearVirus.setVisibility(View.VISIBLE);
					emptyBackButton.setVisibility(View.GONE);
					backbutton.setVisibility(View.VISIBLE);
				}
				else{
					m_listVirusLog.setVisibility(View.GONE);
					m_textLogListNull.setVisibility(View.VISIBLE);
					btnClearVirus.setVisibility(View.GONE);
					emptyBackButton.setVisibility(View.VISIBLE);
                    btnClearVirus.setVisibility(View.GONE);	
                    backbutton.setVisibility(View.GONE);
				}
				m_virusLogAdapter.notifyDataSetChanged();
				// Whichever branch ran, the list view is shown again because onResume hid it
				// before starting the load.
				m_listVirusLog.setVisibility(View.VISIBLE);
				break;
			case 1:
				m_virusLogAdapter.notifyDataSetChanged();
				break;
				default:
					break;
			}
		} 	
	};
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
            Bundle savedInstanceState)
	{
		 View view = inflater.inflate(R.layout.viruslogfragment, container, false);
		m_listVirusLog = (ListView) view.findViewById(R.id.listVirusLog);
		m_textLogListNull = (TextView) view.findViewById(R.id.txtLogListNull);
		btnClearVirus = (Button) view.findViewById(R.id.btnClearVirus);
		m_listVirus = new ArrayList<VirusLogItem>();
		// The adapter and m_listVirus share one list, so every change to m_listVirus only needs
		// notifyDataSetChanged to appear on screen.
		m_virusLogAdapter = new VirusLogAdapter(getActivity(), m_listVirus);
		m_listVirusLog.setAdapter(m_virusLogAdapter);
		emptyBackButton = (Button) view.findViewById(R.id.testbutton1);
		backbutton = (Button) view.findViewById(R.id.backbutton);
		m_dbHelper = new MobiShieldDB(getActivity());
		
	
		// -1 means no row selected; receiverPackageRemoved acts only after this has been
		// overwritten.
		m_iSelectID = -1;
		m_iRowID = -1;
		m_iVirusType = -1;
		m_strPkgName = "";
		m_strVirusName = "";
		m_strFileName = "";
		fragmentManager = getFragmentManager();
        //注册监听卸载程序事件的广播接收器
        IntentFilter intentFilter = new IntentFilter(); 
        // The package URI scheme must be added, or the package-removed broadcasts, which carry a
        // "package:" data URI, would not match this filter. The receiver stays registered until
        // onDestroy.
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED"); 
        intentFilter.addDataScheme("package"); 
        getActivity().registerReceiver(receiverPackageRemoved, intentFilter);  
        
        emptyBackButton.setOnClickListener(backlistener);
        backbutton.setOnClickListener(backlistener);
        
		btnClearVirus.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// With no rows there is nothing to clear, so only a toast is shown and no dialog
				// opens.
				if(m_listVirus.size() == 0)
				{
					Toast.makeText(getActivity(), getString(R.string.NOFINDVIRUSFILE), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Of the two listeners, the first only dismisses the dialog; the second
					// dismisses it and runs the clear.
					CommonFunc.showWarningDialogWithOkAndCancelButtom(getActivity(),
							getString(R.string.ASK_REMOVE_ALL),
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.cancel();
								}
							},new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.cancel();
									// DeleteAllVirus runs on this thread; the rows are refreshed
									// and the buttons are switched to the empty state directly.
									DeleteAllVirus();
									m_virusLogAdapter.notifyDataSetChanged();
									btnClearVirus.setVisibility(View.GONE);
									backbutton.setVisibility(View.GONE);
									emptyBackButton.setVisibility(View.VISIBLE);	
								}
							});
				}
			}
		});
		return view;
}
	//一键删除所要做的事情
			private void DeleteAllVirus(){
				// Any SQLException thrown inside the loop skips the remaining items and the
				// summary log entry, since the whole body is in one try.
				try {
					for (int i = 0; i < m_listVirus.size(); i++) {
						VirusLogItem virusLogItem = m_listVirus.get(i);
						int iRowID = virusLogItem.GetID();
						String strFileType = virusLogItem.GetFileType();
						String strPkgName = virusLogItem.GetReservedString1();
						String strFilePath = virusLogItem.GetFilePath();
						String strFileName = virusLogItem.GetFileName();	
					
						/*************************主要执行一键删除操作*******************************/
						funOneKeyDel(i, iRowID, strFileType, strPkgName, strFilePath,
								strFileName,virusLogItem);
						/**************************************结束*********************************/
					}
					
				// A single summary entry (type 8, status 1) is written after the loop, without a
				// file or virus name; package rows get their own entries later from the receiver.
				m_dbHelper.open();
				Date curDate = new Date();
				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm",
						Locale.SIMPLIFIED_CHINESE);
				String strTime = sdFormat.format(curDate);
				OperateLogItem operateLogItem = new OperateLogItem();
				operateLogItem.SetOperateTime(strTime);
				operateLogItem.SetOperateType(8);
				operateLogItem.SetOperateStatus(1);
				m_dbHelper.AddOperateLog(operateLogItem);
				m_dbHelper.close();
				} catch (SQLException e) {
					e.printStackTrace();
					}				 
			}
			/**
			 * Handles one item of the clear: file rows are deleted on disk at once, package rows
			 * only get an uninstall request. Index must be the item's position in m_listVirus,
			 * because the list is updated at that index.
			 */
			public void funOneKeyDel(int index, int iRowID, String strFileType, String strPkgName, String strFilePath, String strFileName,VirusLogItem virusLogItem){
				
				m_iSelectID = index;
				m_iRowID = iRowID;
				m_strPkgName = strPkgName;
				m_strVirusName = virusLogItem.GetVirusName();
				m_strFileName = strFileName;
				m_iVirusType = virusLogItem.GetReservedInt1();
				
				// Rows already marked deleted are skipped. Each call overwrites the m_* fields, so
				// after the loop they describe the last item.
				if(virusLogItem.GetIsDelete() == MobiShieldDB.undeleted)//尚未删除
				{
					if(strFileType.equals("installpkg"))
					{
						// This only requests the uninstall; the database flag and the operation
						// log for packages are written by receiverPackageRemoved.
						AppControlUtils.uninstallPackage(getActivity(), strPkgName);						
					}
					else
					{
	
						// If the file cannot be deleted, the database row and the list item stay
						// undeleted and no log entry is written, so a later clear tries that file
						// again.
						boolean bDelete = FileUtils.DeleteFile(strFilePath);
						if(bDelete == true)
						{		
							m_dbHelper.open();
							m_dbHelper.updateisdeletebyid(iRowID, MobiShieldDB.deleted);							
							m_dbHelper.close();							
							
							//删除完成后，更改列表中相应记录的删除状态。							
							virusLogItem.SetIsDelete(MobiShieldDB.deleted);
							m_listVirus.set(index, virusLogItem);
						}
					}	
				}

			}
	/*
	 * 按钮的监听事件
	 */
	View.OnClickListener backlistener= new View.OnClickListener() {
		
		// The cast assumes the fragment is hosted by SafeManagerActivity; under another activity
		// it throws ClassCastException.
		@Override
		public void onClick(View arg0) {
			  ((SafeManagerActivity) getActivity()).restoreMainPanel();  
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();		
		
		// The list stays hidden until the loader thread's message 0 arrives and the handler shows
		// it again. Because the log is reloaded on every resume, changes made by the details
		// activity or by the receiver show up on return.
		m_listVirusLog.setVisibility(View.GONE);
		
		//初始化界面数据
		Thread threadInitUI = new ThreadInitUIData();
		threadInitUI.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(receiverPackageRemoved);
	}
	
	/*
	 * 从数据库中获取病毒日志列表
	 */
	private List<VirusLogItem> InitVirusLogList() {
		// onResume reloads the log every time off the UI thread, so the rows go into a new list
		// and the handler puts them in the adapter's list.
		List<VirusLogItem> listVirus = new ArrayList<VirusLogItem>();
		try {
			m_dbHelper.open();
			Log.e("Viruslog","7");
				VirusLogItem virusLogItem = null;
				int iID = -1;
				String strFilePath = "";
				String strVirusName = "";
				String strFileName = "";
				String strFileType = "";
				String strPkgName = "";
				int iDelete = -1;
				int iVirusType = -1;
				long lScanTime = -1;
				
				// Columns are read by name: "strsave1" holds the package name and "intsave1" the
				// virus type, stored in the item's reserved string and int fields.
				Cursor cursor = m_dbHelper.getAllVirtuslist();
				if (cursor != null) {
					// An empty result leaves listVirus empty, and the handler then switches the
					// screen to its empty state.
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						do {
							virusLogItem = new VirusLogItem();
							iID = cursor.getInt(cursor.getColumnIndex("_id"));
							strFilePath = cursor.getString(cursor
									.getColumnIndex("filepath"));
							strVirusName = cursor.getString(cursor
									.getColumnIndex("virusname"));
							strFileName = cursor.getString(cursor
									.getColumnIndex("filename"));
							strFileType = cursor.getString(cursor
									.getColumnIndex("filetype"));
							strPkgName = cursor.getString(cursor
									.getColumnIndex("strsave1"));
							iDelete = cursor.getInt(cursor
									.getColumnIndex("isdelete"));
							iVirusType = cursor.getInt(cursor
									.getColumnIndex("intsave1"));
							lScanTime = cursor.getLong(cursor
									.getColumnIndex("scantime"));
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
						} while (cursor.moveToNext());
					}				
					cursor.close();
					m_dbHelper.close();
				}
		
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// On SQLException the rows read so far are returned, possibly none.
		return listVirus;
	}

	/*
	 *删除一项病毒
	 */
	private void DeleteVirus(int iPosition) {
		Log.e("Viruslog","5");
		// -1 is the "no row selected" value of m_iSelectID, so nothing is deleted before a row has
		// been chosen.
		if(-1 != iPosition)
		{
			try {
				VirusLogItem virusLogItem = m_listVirus.get(iPosition);
				int iRowID = virusLogItem.GetID();
				String strFileType = virusLogItem.GetFileType();
				String strPkgName = virusLogItem.GetReservedString1();
				String strFilePath = virusLogItem.GetFilePath();
				String strFileName = virusLogItem.GetFileName();

				m_iRowID = iRowID;
				m_strPkgName = strPkgName;
				m_strVirusName = virusLogItem.GetVirusName();
				m_strFileName = strFileName;
				m_iVirusType = virusLogItem.GetReservedInt1();

				// For a package only the uninstall is requested, and no result dialog is shown
				// here; the outcome is recorded by receiverPackageRemoved once the package is
				// really gone.
				if(strFileType.equals("installpkg"))
				{
					AppControlUtils.uninstallPackage(getActivity(), strPkgName);
				}
				else
				{
					String strTips = "";
					boolean bDelete = FileUtils.DeleteFile(strFilePath);
					// Success and failure both write an operation log of type 5, with status 1 for
					// a deleted file and 0 for a failed one; only success changes the database row
					// and the list item.
					if(bDelete == true)
					{
						strTips = String.format(getString(R.string.delete_success),strFileName);
		
						m_dbHelper.open();
						m_dbHelper.updateisdeletebyid(iRowID, MobiShieldDB.deleted);						
						
						Date curDate = new Date();
	    				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm",
	    						Locale.SIMPLIFIED_CHINESE);
	    				String strTime = sdFormat.format(curDate);
	    				OperateLogItem operateLogItem = new OperateLogItem();
	    				operateLogItem.SetOperateTime(strTime);
	    				operateLogItem.SetOperateType(5);
	    				operateLogItem.SetFileName(strFileName);
	    				operateLogItem.SetVirusName(m_strVirusName);
	    				operateLogItem.SetOperateStatus(1);
	    				m_dbHelper.AddOperateLog(operateLogItem);						
						m_dbHelper.close();

						//删除完成后，更改列表中相应记录的删除状态。							
						virusLogItem.SetIsDelete(MobiShieldDB.deleted);
						// This indexes by m_iSelectID instead of iPosition; both callers pass
						// m_iSelectID, so the two are equal here.
						m_listVirus.set(m_iSelectID, virusLogItem);
						m_virusLogAdapter.notifyDataSetChanged();

					}
					else
					{
						strTips = String.format(getString(R.string.delete_fail),strFileName);
	    				m_dbHelper.open();						
						Date curDate = new Date();
	    				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm",
	    						Locale.SIMPLIFIED_CHINESE);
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
					// The tip is built from the delete_success or delete_fail string with the file
					// name filled in.
					CommonFunc.showInfoDialog(getActivity(), strTips);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Holds the row's child views so a recycled row is updated without looking them up again.
	 */
	static final class ListViewHolder {
		ImageView m_imgVirusType;
		TextView m_txtFileName;
		Button m_btnDelete;
		Button m_btnViewDetails;
	}
	/*
	 * 列表的适配器 
	 */
	class VirusLogAdapter extends ArrayAdapter<VirusLogItem> {
		private List<VirusLogItem> mListVirus;
		
		VirusLogAdapter(Context context, List<VirusLogItem> objects) {
			super(context, R.layout.viruslog_row, objects);
			mListVirus = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ListViewHolder viewHolder;
			// Rows are inflated only when the list has no view to recycle; recycled rows get their
			// holder back from the view tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.viruslog_row,
						parent, false);
				viewHolder = new ListViewHolder();
				viewHolder.m_imgVirusType = (ImageView) convertView
						.findViewById(R.id.imgVirusType);
				viewHolder.m_txtFileName = (TextView) convertView
						.findViewById(R.id.textFileName);
				viewHolder.m_btnDelete = (Button) convertView
						.findViewById(R.id.btnDelete);
				viewHolder.m_btnViewDetails = (Button) convertView
						.findViewById(R.id.btnViewDetails);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			
			// A position past the end of the list returns the recycled view unchanged, without
			// binding any item.
			if(mListVirus.size()-1 >= position)
			{	
				VirusLogItem virusLogItem = mListVirus.get(position);	
				if (virusLogItem == null) {
					Toast.makeText(getActivity(), "appItem is null",
							Toast.LENGTH_SHORT).show();
				} else {
					int iVirusType = virusLogItem.GetReservedInt1();
					// Type 0 shows the virus icon; every other type shows the danger icon.
					if(iVirusType == 0){
						viewHolder.m_imgVirusType
						.setImageResource(R.drawable.virus);
					}
					else{
						viewHolder.m_imgVirusType
						.setImageResource(R.drawable.danger);
				}
				viewHolder.m_txtFileName.setText(virusLogItem.GetFileName());

				int iDelete = virusLogItem.GetIsDelete();
				// A deleted row keeps its place in the list, but its delete button shows the
				// already-deleted text and is disabled.
				if (MobiShieldDB.deleted == iDelete) {
					viewHolder.m_btnDelete.setText(R.string.HAVE_DELETE);
					viewHolder.m_btnDelete
							.setBackgroundResource(R.drawable.viruslog_btn_had_delete);
					viewHolder.m_btnDelete.setEnabled(false);
				} else {
					viewHolder.m_btnDelete.setText(R.string.DELETE);
					viewHolder.m_btnDelete
							.setBackgroundResource(R.drawable.viruslog_btn_delete_selector);
					viewHolder.m_btnDelete.setEnabled(true);
				}
				// The row position is stored as the buttons' view id and read back by the click
				// listeners with getId(). This works because recycled rows reach their buttons
				// through the holder, not through findViewById.
				viewHolder.m_btnDelete.setId(position);
				viewHolder.m_btnDelete
						.setOnClickListener(OnClickBtnDeleteListener);

				viewHolder.m_btnViewDetails.setId(position);
				viewHolder.m_btnViewDetails
						.setOnClickListener(OnClickBtnViewDetailsListener);
			    }
			} 
			return convertView;
		
		}
	}

   private View.OnClickListener OnClickBtnDeleteListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.e("Viruslog","1");
			// The id set in getView is the row's position, for example 3 for the fourth row, and
			// that becomes the selection DeleteVirus acts on.
			m_iSelectID = v.getId();
			DeleteVirus(m_iSelectID);
		}
	};
	
	private View.OnClickListener OnClickBtnViewDetailsListener = new View.OnClickListener() {
		public void onClick(View v) {
			m_iSelectID = v.getId();
				
			// The row position saved here is also the one OnClickDeleteOKBtn deletes if the
			// dialog's delete button is pressed.
			VirusLogItem virusLogItem = m_listVirus.get(m_iSelectID);
				
			int iVirusType = virusLogItem.GetReservedInt1();//是否为危险的安装包
			String strPkgName = virusLogItem.GetReservedString1();
			String strFilePath = virusLogItem.GetFilePath();
			String strVirusName = virusLogItem.GetVirusName();
			int iDelete = virusLogItem.GetIsDelete();
			String strFileName = virusLogItem.GetFileName();
				
			m_iRowID = virusLogItem.GetID();
		    m_strPkgName = strPkgName;	
		    Log.e("Viruslog","2");
			// Types 1 and 2 open the separate details activity with the row's package name, delete
			// state, row id and file name; any other type, such as 0, shows the log_detail layout
			// in a dialog.
			if (1 == iVirusType || 2 == iVirusType)
			{			  
				Intent intent = new Intent(getActivity(),ActivityDangerAppDetails.class);	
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
				int iViewID = R.layout.log_detail;
				int iTitleStringID = R.string.LOG_detail;
				
				LayoutInflater inflater = LayoutInflater.from(getActivity()); // 加载布局文件用
				View textEntryView = inflater.inflate(iViewID, null);

				TextView textFilePath = (TextView) textEntryView.findViewById(R.id.filepath);
				TextView textVirusName = (TextView) textEntryView.findViewById(R.id.virtusname);
				TextView textPkgName = (TextView) textEntryView.findViewById(R.id.virtuspackagename);

				textFilePath.setText(strFilePath);
				textVirusName.setText(strVirusName);
				textPkgName.setText(strPkgName);	
				
				// Only a row not yet deleted gets a delete button in the dialog; a deleted row
				// gets a plain OK button that only closes it.
				if (iDelete == MobiShieldDB.undeleted)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(iTitleStringID))
							.setIcon(R.drawable.mobishield)
							.setView(textEntryView)
							.setPositiveButton(R.string.DELETE, OnClickDeleteOKBtn)
							.setNegativeButton(R.string.CANCEL,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(iTitleStringID))
							.setIcon(R.drawable.mobishield)
							.setView(textEntryView)
							.setPositiveButton(R.string.OK,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).show();
				    }			
			    }
		    }
	}; 
    private DialogInterface.OnClickListener OnClickDeleteOKBtn = new  DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletes the row whose details dialog was opened, because the details click stored
            // its position in m_iSelectID.
            DeleteVirus(m_iSelectID);
            Log.e("Viruslog","3");
        }
    }; 
	
	/*
	 * 监听包的删除事件
	 */
	private BroadcastReceiver receiverPackageRemoved = new BroadcastReceiver(){  
        @Override
        public void onReceive(Context context, Intent intent) {    
            String strAction = intent.getAction();  
            // The broadcast data is a "package:<name>" URI, so the scheme-specific part is the
            // package name.
            String strPackage = intent.getData().getSchemeSpecificPart();
			Log.e("VieusLog111", strPackage);
			Log.e("333333", "99");
            if (strAction.equals(Intent.ACTION_PACKAGE_REMOVED))
            {
            	m_dbHelper.open();
				// Work continues only when selectPkgCount does not return -1 for the removed
				// package.
				if (m_dbHelper.selectPkgCount(strPackage) != -1) {
					Log.e("333333", "100");
					// The row written below is the one looked up by package name, not m_iRowID,
					// which keeps the row saved by the last delete or details click.
					int iRowID = m_dbHelper.selectRowID(strPackage);


					Log.e("VieusLog111", iRowID + "");
					Log.e("VieusLog111", m_iSelectID + "");
					// Both a matching database row and an earlier selection are required, so
					// removals not started from this log leave the database unchanged.
					if (-1 != iRowID && -1 != m_iSelectID) {
						Log.e("333333", "101");
						//当前包的删除，是由用户点击病毒日志中的删除按钮发起的
						m_dbHelper.updateisdeletebyid(iRowID, MobiShieldDB.deleted);


						// The removed package's own row gives the names for the log and the path
						// to delete by: several uninstalls may be pending, and the list may have
						// been reloaded since the click.
						m_dbHelper.RemoveTrustedSoftware(strPackage);
						// Columns are read by position (1 file name, 2 file path, 6 virus name, 8
						// virus type), so this depends on the column order returned by
						// getlistitem.
						Cursor cursor = m_dbHelper.getlistitem(iRowID);
						String strFilePath = cursor.getString(2);
						m_strFileName = cursor.getString(1);
						m_strVirusName = cursor.getString(6);
						m_iVirusType = cursor.getInt(8);
						cursor.close();

						Date curDate = new Date();
						SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd H:mm",
								Locale.SIMPLIFIED_CHINESE);
						String strTime = sdFormat.format(curDate);
						OperateLogItem operateLogItem = new OperateLogItem();
						operateLogItem.SetOperateTime(strTime);
						// Virus type 0 is logged as operation type 5, every other type as 6.
						if (m_iVirusType == 0) {
							operateLogItem.SetOperateType(5);
						} else {
							operateLogItem.SetOperateType(6);
						}
						operateLogItem.SetFileName(m_strFileName);
						operateLogItem.SetVirusName(m_strVirusName);
						operateLogItem.SetOperateStatus(1);
						m_dbHelper.AddOperateLog(operateLogItem);

						// The row is removed from the database by its file path, but it stays in
						// m_listVirus, so the refresh below still shows it until the next reload
						// in onResume drops it.
						m_dbHelper.deleteOneVirtusbypath(strFilePath);

						m_virusLogAdapter.notifyDataSetChanged();

						// Sets the shared CommonDefine.unistall flag after a recorded removal.
						CommonDefine.unistall = true;
					}
				}
				// The helper is closed for every removal broadcast, even when no row matched.
				m_dbHelper.close();
            }
        }  
    };
    
    /*
     * 初始化病毒数据列表的线程
     */
	private class ThreadInitUIData extends Thread {
		@Override
		public void run() {

			// The database is read on this thread, and the result is passed to the handler so only
			// its thread touches the views.
			handler.obtainMessage(0, InitVirusLogList()).sendToTarget();
		}
	}
	
	/*
     * 一键删除病毒的线程
     */
	private class ThreadDeleteAllVirus extends Thread {
		
		@Override
		public void run() {

			// The clear runs off the UI thread here, so the screen is refreshed only through the
			// handler message below.
			DeleteAllVirus();

			// A copy is sent because the handler clears m_listVirus before adding msg.obj; passing
			// m_listVirus itself would leave the list empty.
			handler.obtainMessage(0, new ArrayList<VirusLogItem>(m_listVirus)).sendToTarget();
		}
	}

}
