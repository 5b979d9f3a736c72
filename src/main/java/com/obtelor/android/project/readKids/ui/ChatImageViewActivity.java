/*
 * Shows chat images as swipeable pages, one page per message id passed in the intent, and opens on
 * the page whose id matches the `MESSAGE_ID` extra. Each page looks up its message record. If a
 * local file over 100 bytes exists, the page shows it from disk. Otherwise it downloads the image
 * by its remote file name and writes the new local path back to the database. The pager position,
 * the id list and the first id are saved in `onSaveInstanceState` and replace the intent values
 * when the activity is recreated. The header button copies the current page's file into a pictures
 * folder on external storage and asks the media scanner to index it.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.imageview.PhotoView;
import com.obtelor.android.project.readKids.utils.CustomImageLoader;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.LoadFileListener;
import com.obtelor.android.project.readKids.utils.MediaScanner;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.CircleProgressBar;
import com.obtelor.android.project.readKids.view.HackyViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ChatImageViewActivity extends BaitaiBaseActivity{

	/**
	 * Key for the id list, used both as the intent extra and as the saved-state bundle key.
	 */
	public static final String MESSAGEID_LIST = "MESSAGE_LIST";//传过来的为所有图片消息的id
	public static final String MESSAGE_ID = "MESSAGE_ID";
	
	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager viewPager;

	/**
	 * Stays 0 when the first id is not found in the list, so the pager then opens on the first
	 * image.
	 */
	private int pagerPosition=0;
	
	private ArrayList<String> messageModelList;
	private String firstMessageId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		Button rightBtn = (Button) findViewById(R.id.head_right_btn);
		rightBtn.setText(R.string.string_save_file);
		TextView title = (TextView)findViewById(R.id.head_center_tv);
		title.setText(R.string.photo_browse);
		
		firstMessageId = getIntent().getStringExtra(MESSAGE_ID);
		messageModelList = getIntent().getStringArrayListExtra(MESSAGEID_LIST);
		
		// 当前显示图片的位置
		for(int i=0;i<messageModelList.size();i++){
			if(messageModelList.get(i).equals(firstMessageId)){
				pagerPosition=i;
				break;
			}
		}
		
		// After recreation, the saved page index and lists override the scan result, so the user
		// returns to the page last viewed rather than the one first tapped.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			firstMessageId = savedInstanceState.getString(MESSAGE_ID);
			messageModelList = savedInstanceState.getStringArrayList(MESSAGEID_LIST);
		}

		viewPager = (HackyViewPager) findViewById(R.id.image_viewer);
		viewPager.setAdapter(new ImagePagerAdapter());
		// Called after `setAdapter` so the pager already knows its item count when jumping to the
		// position.
		viewPager.setCurrentItem(pagerPosition);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pager's live index, not `pagerPosition`, so swipes made since opening survive
		// recreation.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
		outState.putStringArrayList(MESSAGEID_LIST, messageModelList);
		outState.putString(MESSAGE_ID, firstMessageId);
	}

	/**
	 * Builds each page on demand from the shared id list. The page view itself is the key object
	 * that the pager hands back to `destroyItem` and `isViewFromObject`.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// With no id list the pager simply has zero pages.
			return messageModelList != null ? messageModelList.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			
			// Inflated with `attachToRoot` false because the layout is added to the container
			// explicitly before returning.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			PhotoView imageView = (PhotoView)imageLayout.findViewById(R.id.image);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			final CircleProgressBar spinner = (CircleProgressBar)imageLayout.findViewById(R.id.loading);
			spinner.setIfWriteText(true);
			
			// The record is re-queried each time a page is instantiated, so it reflects any path
			// stored by an earlier download.
			final MessageModel messageModel = MessageModelDaoImpl.query(messageModelList.get(position));
			String loadUrl = messageModel.getLocalFilePath();
			File imageFile = new File(loadUrl);
			
			// A file of 100 bytes or less counts as missing. For example, a 0-byte leftover from a
			// broken download triggers a fresh download.
			if(imageFile.exists() && imageFile.length()>100){
				CustomImageLoader.getInstance().display(loadUrl, imageView, null, null);
			}else{
				String fileName = messageModel.getRemoteFileName();
				// The download URL is derived from the remote file name, not from the stale local
				// path.
				loadUrl = ZHGUtils.getDownloadURLFromFile(getBaseContext(), fileName);//现获取下载文件路径
				CustomImageLoader.getInstance().displayFromHttp(loadUrl, imageView, null, new LoadFileListener() {
					
					@Override
					public void onSuccess(String filePath) {
						spinner.setVisibility(View.GONE);
						// Updates the page's captured model in memory, then persists the path on a
						// freshly queried record, so the next page build finds the local file.
						messageModel.setLocalFilePath(filePath);
						
						MessageModel msgModel = MessageModelDaoImpl.query(messageModel.getMsgID());
						msgModel.setLocalFilePath(filePath);
						GreenDaoHelper.getInstance().msgModelDao.update(msgModel);
					}
					
					@Override
					public void onProgress(int progress) {
						spinner.setProgress(progress);
					}
					
					@Override
					public void onFailure() {
						spinner.setVisibility(View.GONE);
						showToast(R.string.string_image_load_failed);
					}

					@Override
					public void onBegin() {
						spinner.setVisibility(View.VISIBLE);
					}
				});
			}
			// Inserted at index 0 of the container; the pager arranges pages by position, not by
			// child order.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * Left empty, so any state the pager tries to restore into the adapter is ignored.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
	
	@Override
	public void rightButtonClick(View view) {
		// Resolves the message shown on the current page, so the copy always follows the visible
		// image.
		MessageModel messageModel = MessageModelDaoImpl.query(messageModelList.get(viewPager.getCurrentItem()));
		String localPath = messageModel.getLocalFilePath();
		File fromFile = new File(localPath);
		if(!fromFile.exists()){
			showToast(R.string.string_file_not_exist);
		}else{
			String fileName = messageModel.getRemoteFileName();
			// Target folder is external storage root / app name / pics, with the saved file named
			// after the remote file name.
			File picsDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)+"/pics");
			File toFile = new File(picsDir, fileName);
			// Rejects names that resolve outside the pics folder. For example, a remote name of
			// "../x.jpg" fails the check and shows the copy-failure toast.
			if(!isInsideDir(picsDir, toFile)){
				showToast(R.string.string_file_copy_failure);
				return;
			}
			if(!toFile.getParentFile().exists())
				toFile.getParentFile().mkdirs();
			if(FileUtils.copyFile(fromFile, toFile)){
				// Before KitKat, a media-mounted broadcast rescans the whole external storage.
				// From KitKat on, only the copied file is scanned.
				if(!ZHGUtils.hasKitKat()){
					//通知图库更新 scan the pic 
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}else{
					 new MediaScanner(context).scanFile(toFile.getAbsolutePath(), "image/*");
				}
				showToast(R.string.copy_success);
			}else
				showToast(R.string.string_file_copy_failure);
		}
	}

	/**
	 * True only when the file's canonical path starts with the folder's canonical path plus a
	 * separator. Appending the separator stops /a/pics2/x from matching /a/pics. The folder itself
	 * does not count, and any `IOException` yields false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
