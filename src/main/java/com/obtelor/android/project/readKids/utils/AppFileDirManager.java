/*
 * Resolves per-account storage directories for chat, photo and notice files under one app root. It
 * picks external storage when FileUtils.hasSDCard() is true and the internal data directory
 * otherwise. A lazily created singleton fills the static path strings once, in its constructor,
 * from the package name and the local part of the signed-in account's JID. Each getter passes its
 * pair of paths to createFileDir, which builds the directory on demand. After destory the next
 * getInstance recomputes the paths for whatever account AccountManager then reports.
 */
package com.obtelor.android.project.readKids.utils;

import android.os.Environment;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.io.File;

import org.jivesoftware.smack.util.StringUtils;

/**
 * App 各个文件存放的路径
 */
public class AppFileDirManager {
	
	private static AppFileDirManager instance = null;
	
	private static String CACHE_APP_ROOT_DIR = null;
	private static String CACHE_CHAT_DIR = null;
	private static String CACHE_PHOTO_DIR = null;
	private static String CACHE_NOTICE_DIR = null;
	
	private static String SDCARD_APP_ROOT_DIR = null;
	private static String SDCARD_CHAT_DIR = null;
	private static String SDCARD_PHOTO_DIR = null;
	private static String SDCARD_NOTICE_DIR = null;
	
	private File appRootDir = null;
	private File chatFileDir = null;
	private File photoFileDir = null;
	private File noticeFileDir = null;
	
	private AppFileDirManager(){
		String appPkg = BeemApplication.getContext().getResources().getResourcePackageName(R.string.app_name);
		// Example shape: <external storage>/Android/data/<package>/<user>/, where <user> is the
		// part of the JID before the '@'; the internal variant below uses the same tail under the
		// data directory.
		SDCARD_APP_ROOT_DIR = Environment.getExternalStorageDirectory() 
				+ File.separator + "Android" +File.separator 
				+ "data"+File.separator+ appPkg + File.separator
				+ StringUtils.parseName(AccountManager.getInstance().getSelfJID())+File.separator;
		SDCARD_CHAT_DIR = SDCARD_APP_ROOT_DIR + "chat"+File.separator;
		SDCARD_PHOTO_DIR = SDCARD_APP_ROOT_DIR+ "photo" + File.separator;
		SDCARD_NOTICE_DIR = SDCARD_APP_ROOT_DIR+ "notice" + File.separator;
		
		CACHE_APP_ROOT_DIR = Environment.getDataDirectory()
				+ File.separator + "data" + File.separator + appPkg + File.separator
				+ StringUtils.parseName(AccountManager.getInstance().getSelfJID()) + File.separator;
		CACHE_CHAT_DIR = CACHE_APP_ROOT_DIR + "chat" + File.separator ; 
		CACHE_PHOTO_DIR = CACHE_APP_ROOT_DIR + "photo" + File.separator ; 
		CACHE_NOTICE_DIR = CACHE_APP_ROOT_DIR + "notice" + File.separator ; 
	}
		
	public static AppFileDirManager getInstance(){
		if(instance == null){
			synchronized (AppFileDirManager.class) {
				if(instance == null){
					instance = new AppFileDirManager();
				}
			}
		}
		return instance;
	}
	
	public static void destory(){
		instance=null;
	}
	
	public File getAppRootFileDir(){
		return createFileDir(appRootDir, SDCARD_APP_ROOT_DIR, CACHE_APP_ROOT_DIR) ;
	}
	
	public File getChatFileRootDir(){
		return createFileDir(this.chatFileDir, SDCARD_CHAT_DIR, CACHE_CHAT_DIR) ;
	}

	public File getPhotoFileRootDir(){
		return createFileDir(this.photoFileDir, SDCARD_PHOTO_DIR, CACHE_PHOTO_DIR) ;
	}
	
	public File getNoticeFileRootDir(){
		return createFileDir(this.noticeFileDir, SDCARD_NOTICE_DIR, CACHE_NOTICE_DIR) ;
	}
	
	/**
	 * Reassigning goalFile changes only the parameter, not the field passed in, so every call
	 * rebuilds the File and checks the disk again; mkdirs also creates any missing parent
	 * directories.
	 */
	private File createFileDir(File goalFile,String sdcardDir,String cacheDir){
		if(goalFile == null){
			if(FileUtils.hasSDCard()){
				goalFile = new File(sdcardDir);
			}else{
				goalFile = new File(cacheDir) ;
			}
			if(!goalFile.exists()){
				goalFile.mkdirs();	
			}
		}
		return goalFile;
	}
	
}
