/*
 * Lets the user wipe chat data through three options, each confirmed by a dialog. The
 * recent-contacts and chat-history options run the same code: they delete linked contacts and
 * messages whose `ToJID` equals the user's own JID, then toast success. The file-cache option
 * deletes the app's root file folder recursively on a background task and posts the success toast
 * back through `myHandler`.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;

import de.greenrobot.dao.Property;

import java.io.File;

public class ClearHistroyActivity extends BaitaiBaseActivity implements View.OnClickListener{
	
	private TextView tv_clear_linkmen,tv_clear_fileCache,tv_clear_allHistory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_histroy);
		
		TextView title = (TextView)findViewById(R.id.head_center_tv);
		title.setText(R.string.string_clear_all_chat_histroy);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		tv_clear_linkmen = (TextView)findViewById(R.id.clear_recent);
		tv_clear_fileCache = (TextView)findViewById(R.id.clear_data);
		tv_clear_allHistory = (TextView)findViewById(R.id.clear_chat);
		tv_clear_linkmen.setOnClickListener(this);
		tv_clear_fileCache.setOnClickListener(this);
		tv_clear_allHistory.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each option passes its confirmation text and its own view id, which the dialog later
		// uses to choose the action.
		switch (v.getId()) {
			case R.id.clear_recent://清空所有聊天联系人
				clearSubmit(getString(R.string.string_sure_clear_recnet),R.id.clear_recent);
				break;
			case R.id.clear_data://清空媒体缓存
				clearSubmit(getString(R.string.string_sure_clear_chat_cache),R.id.clear_data);
				break;
			case R.id.clear_chat://清空数据库所有消息
				clearSubmit(getString(R.string.string_sure_clear_chat_histroy),R.id.clear_chat);
				break;
		}
	}
	
	/**递归删除文件或目录*/
	private void delete(File file) {
		// Plain files are removed directly. Folders are emptied depth-first and then removed. A
		// null listing is handled like an empty folder. Results of `delete` are ignored, so a
		// failed removal is silent.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
			}else{
				for (int i = 0; i < childFiles.length; i++) {
					delete(childFiles[i]);
				}
				file.delete();
			}
		}
	}
	
	/**
	 * The actual clearing runs only from the positive button; `viewID` is captured so the listener
	 * knows which option was chosen.
	 */
	private void clearSubmit(String msg,final int viewID){
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.voice_label_dialog_title))
		.setMessage(msg)
		.setIcon(R.drawable.warning_icon)
		.setPositiveButton(getString(R.string.OkButton),
		  new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
			   dialog.dismiss();
			   // `clear_recent` falls through to `clear_chat`, so both options remove contacts and
			   // messages alike.
			   switch (viewID) {
					case R.id.clear_recent:
					case R.id.clear_chat://清空联系人和消息记录
						//1、删除联系人 
						LinkedContactsDaoImpl.delete(new Property[]{LinkedContactsDao.Properties.ToJID}, 
								new String[]{AccountManager.getInstance().getSelfJID()});
						//2、删除会话
						MessageModelDaoImpl.delete(new Property[]{MessageModelDao.Properties.ToJID}, 
								new String[]{AccountManager.getInstance().getSelfJID()});
						// Shown without checking the delete results.
						showToast(R.string.string_clear_success);
						break;
					case R.id.clear_data: //清空缓存数据
						// The recursive delete runs off the UI thread; the toast must go back
						// through the handler.
						HttpUtils.getInstance().exeBackgroundTask(new Runnable(){
							@Override
							public void run() {
								File individualFileDir = AppFileDirManager.getInstance().getAppRootFileDir();
								// When the root folder does not exist, nothing is deleted and no
								// toast appears.
								if(individualFileDir.exists()){
									delete(individualFileDir);
									myHandler.post(new Runnable() {
										@Override
										public void run() {
											showToast(R.string.string_clear_success);
										}
									});
								}
							}
						});
						break;
					default:
						break;
				}
			}}).setNegativeButton(getString(R.string.CancelButton),
		  new DialogInterface.OnClickListener() {
		   // Cancel does nothing explicitly; the dialog closes by the button's default behaviour.
		   public void onClick(DialogInterface dialog,int whichButton) {
		   }
		}).show();
	}
}
