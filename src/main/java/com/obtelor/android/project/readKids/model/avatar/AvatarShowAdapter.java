package com.obtelor.android.project.readKids.model.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.Collection;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 调整头像显示
 */
public class AvatarShowAdapter {
	
	/**
	 * Static but assigned in the constructor, so it is null until the first getinstance() call.
	 */
	private static String AVATAR_PATH = null;
	private static AvatarShowAdapter instance;
	private File avatarDirFile;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private boolean isFistInstall = false;
    //头像下载地址
    private String avatarDownLoadUrl;
     private Context context;
	private AvatarShowAdapter(){
		imageLoader = ImageLoader.getInstance();
		context = BeemApplication.getContext();
		AVATAR_PATH = new File(AppFileDirManager.getInstance().getAppRootFileDir().getParentFile(), "avatar_image").getAbsolutePath();
		avatarDownLoadUrl = SharePreferenceParamsManager.getInstance().getAvatarDownloadUrl();
		//判断是否第一次安装此程序
		isFistInstall = AccountManager.getInstance().getLoginCounts() <= 0;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.avatar)
				.showImageOnLoading(R.drawable.avatar)
				.showImageOnFail(R.drawable.avatar)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				//设置圆角
				.displayer(new RoundedBitmapDisplayer(context.getResources().getInteger(R.integer.cornerRadiusPixels),context.getResources().getInteger(R.integer.marginPixels)))
				.build();
	}
	
	/**
	 * 获取头像文件目录
	 * @return
	 */
	private File getAvatarFileDir(){
		// The exists() check runs on every call, so a directory removed at run time is made again
		// before any file path is built.
		if(avatarDirFile == null || !avatarDirFile.exists()){
			avatarDirFile = new File(AVATAR_PATH);
			if(!avatarDirFile.exists()){
				avatarDirFile.mkdirs();
			}
		}
		return avatarDirFile;
	}
	
	public static AvatarShowAdapter getinstance(){
		if(instance == null){
			synchronized ((ImageLoader.class)) {
				if(instance == null){
					instance = new AvatarShowAdapter();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 根据JID生成头像文件缩略图文件名(缩略图)
	 * @param JID
	 * @return
	 */
	private String createThumbFileName(String JID){
		// Smack's parseName keeps the part before "@", so "kid01@server/res" gives
		// "kid01_thumb.jpg"; JIDs that differ only by domain share a file.
		return StringUtils.parseName(JID) + "_thumb.jpg";
	}
	
	/**
	 * 根据文件JID生成缩略图全url
	 * @param JID 用户JID
	 * @return
	 */
	public String createFileUrl(String JID){
		File avatarFile = getAvatarThumbFile(JID);
		// Returns null when no thumbnail file exists; Universal Image Loader then shows the
		// showImageForEmptyUri drawable, the default avatar.
		return  avatarFile.exists() ? ImageDownloader.Scheme.FILE.wrap(avatarFile.getAbsolutePath()) : null;
	}
	
	/**
	 * 显示头像缩略图到指定控件
	 * @param iv_avatar
	 * @param JID 头像文件所属者的JID
	 */
	public void showAvatarThumb(ImageView iv_avatar , String JID){
		String fileUrl = createFileUrl(JID);
		imageLoader.displayImage(fileUrl, iv_avatar, options);
	}
	
	/**
	 * 删除头像缓存
	 * @param JID
	 */
	public void deleteCache(String JID){
		String fileUrl = createFileUrl(JID);
		// Without a local thumbnail nothing was cached for it.
		if (fileUrl == null)
			return;
		DiskCache diskCache = imageLoader.getDiskCache();
		diskCache.remove(fileUrl);
		MemoryCache memoryCache = imageLoader.getMemoryCache();
		Collection<String> keys = memoryCache.keys();
		String memoryKey = null;
		for(String key : keys){
			// Memory cache keys extend the URI with a size suffix, hence the prefix match; the
			// break removes only the first key found.
			if(key.startsWith(fileUrl)){
				memoryKey = key;
				break;
			}
		}
		if(memoryKey != null){
			memoryCache.remove(memoryKey);
		}
	}
	
	/**
	 * 通过JID获取头像缩略图文件下载地址
	 * @param JID
	 * @return
	 */
	public String avatarThumbDownloadUrl(String JID){
		String fileName = createThumbFileName(JID);
		// Plain concatenation with no separator added, so the stored base URL has to end with the
		// path separator.
		return avatarDownLoadUrl + fileName;
	}
	
	/**
	 * 通过JID生成头像缩略图文件对象
	 * @param jid
	 * @return
	 */
	public File getAvatarThumbFile(String jid){
		return new File(getAvatarFileDir(), createThumbFileName(jid));
	}
	

	public File getAvatarDirFile() {
		return getAvatarFileDir();
	}
	
	/**
	 * 下载头像缩略图到本地
	 * @param jid
	 * @param callBack
	 */
	public void downLoadAvatarThumb(String jid , HttpProgressCallBack callBack) {
		String downloadurl = avatarThumbDownloadUrl(jid);
		// Targets the same file getAvatarThumbFile returns, so a finished download is what
		// createFileUrl finds next; progress and completion go to callBack.
		HttpUtils.getInstance().exeDownloadFile(downloadurl, new File(getAvatarFileDir(), createThumbFileName(jid)), null, callBack);
	}

	/**
	 * 判断是否是第一次安装此程序
	 */
	public boolean isFistInstall() {
		boolean isFist = isFistInstall;
		if(isFist){
			isFistInstall = false;
		}
		return isFist;
	}

	/**
	 * The next getinstance() builds a fresh instance, rereading the base URL and recomputing the
	 * first-install flag; references already held keep the old one.
	 */
	public static void release() {
		instance = null;
	}
	
}
