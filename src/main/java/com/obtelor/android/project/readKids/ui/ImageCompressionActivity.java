/*
 * Previews a photo and prepares a reduced JPEG copy to return to the caller. The source path comes
 * from the PATH extra; if that file is missing it is first downloaded from a URL built from its
 * name, with progress in an overlay. ImageLoadTaskThumbnail then decodes, rotates and possibly
 * enlarges the image, caches it as JPEG in the app cache directory keyed by the path's hash, and
 * fills the shared bitmap and compressionPath fields. The header's right button returns
 * compressionPath in a PATH extra with RESULT_OK, and does nothing until that path is set and
 * non-empty.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.imageview.PhotoView;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪压缩页面
 */
public class ImageCompressionActivity extends BaitaiBaseActivity {
	private static final String TAG = "ImageCompressionActivity";
	private String path;
	private String compressionPath;
	private PhotoView compressionImage;
	private int screenWidth, screenHeight;
	private TextView imageSize;
	private Bitmap bitmap = null;
	private String show_or_hide_save_button="";
	TextView tv_download_progress;
	FrameLayout fl_progress_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_compression);
		fl_progress_bar=(FrameLayout) findViewById(R.id.fl_progress_bar);
		tv_download_progress=(TextView) findViewById(R.id.tv_uploadFile_progress);
		path = getIntent().getStringExtra("PATH");
	    show_or_hide_save_button = getIntent().getStringExtra("SHOW_OR_HIDE_SAVE_BUTTON");
	    Button rightBtn=(Button) findViewById(R.id.head_right_btn);
	    rightBtn.setText(R.string.string_submit);
	    TextView centerBtn=(TextView) findViewById(R.id.head_center_tv);
	    centerBtn.setText(R.string.photo_preview);
	    // "HIDE_SAVE_BUTTON" hides the submit button, making the screen preview-only.
	    if(show_or_hide_save_button !=null&&"HIDE_SAVE_BUTTON".equals(show_or_hide_save_button.trim()))	    {   
		    rightBtn.setVisibility(View.GONE);
		}
		// Screen size bounds how far the task may enlarge small images.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		 
		imageSize = (TextView) findViewById(R.id.compression_image_size);
		compressionImage = (PhotoView) findViewById(R.id.compression_image);
		File file = new File(path);
		if (file.exists()) {
			//load image data,create bitmap
			ZHGUtils.execute(false, new ImageLoadTaskThumbnail());
		} else {
			fl_progress_bar.setVisibility(View.VISIBLE);			
			// Both callbacks post through myHandler so the progress text and overlay are updated
			// on the main thread.
			HttpUtils.getInstance().exeDownloadFile(getLoadUrl(file.getName()), file, null, new HttpProgressCallBack() {

				@Override
				public void onLoading(final int progress) {
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							L.i("%s,progress = %d", file.getName(), progress);
							tv_download_progress.setText(progress + "%");
						}
					});
				}

				@Override
				public void onComplete(final Exception e, final String strResponse) {
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							fl_progress_bar.setVisibility(View.GONE);
							// On failure no load task runs, so compressionPath stays null and
							// submit does nothing.
							if (e != null) {
								L.e(e);
								Toast.makeText(context, R.string.notice_redownload_vediofail,
										Toast.LENGTH_LONG).show();
							} else {
								L.i("down load result = %s", strResponse);
								//load image data,create bitmap
								ZHGUtils.execute(false, new ImageLoadTaskThumbnail());
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Builds base + first 8 characters + separator + text between the last underscore and the
	 * first dot + separator + name. Example: "abcdefgh_x_42.jpg" gives base +
	 * "abcdefgh/42/abcdefgh_x_42.jpg".
	 */
	private String getLoadUrl(String fileName) {
		String dir1 = fileName.substring(0, 8);
		int underscoreIndex = fileName.lastIndexOf("_");
		int dotIndex = fileName.indexOf(".");
		String dir2 = fileName.substring(underscoreIndex + 1, dotIndex);
		return SharePreferenceParamsManager.getInstance().getFtpDownloadUrl() + dir1 + 
				File.separator + dir2 + File.separator + fileName;
	}
	
	/**
	 * The cache name is the path's hashCode plus its extension from the last dot, e.g. "/a/b.png"
	 * becomes "<hash>.png", so the same path always maps to the same cache file.
	 */
	private String getThumbnailImagePath(String path) {
		File dirPath = new File(StorageUtils.getCacheDirectory(getBaseContext()),
				path.hashCode() + path.substring(path.lastIndexOf("."), path.length()));
		return dirPath.getAbsolutePath();
	}

	private class ImageLoadTaskThumbnail extends
			AsyncTask<Object, Void, Void> {
		Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			dialog = ZHGUtils.createLoadingDialog(context, null);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Object... params) {
			// Runs off the main thread but sets compressionPath and bitmap, which onPostExecute
			// and rightButtonClick read afterwards.
			compressionPath = getThumbnailImagePath(path);
			L.i("compressionPath is = %s", compressionPath);
			File compressionFile = new File(compressionPath);
			// A cached copy is reused as is, without applying rotation or scaling again.
			if (compressionFile.exists()) {// 这个文件已经存在了
				L.i("compression is exists,compressionPath is = %s", compressionPath);
				bitmap = BitmapFactory.decodeFile(compressionPath);
			} else {// 这个文件不存在
				L.d("compression is not exists,compressionPath is = %s", compressionPath);
				int degree = ImageUtil.readPictureDegree(path);
				// The first pass reads only dimensions so inSampleSize can target about 800x800
				// before the real decode.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				options.inJustDecodeBounds = false;
				options.inSampleSize = ImageUtil.calculateInSampleSize(
						options, 800, 800);
				bitmap = BitmapFactory.decodeFile(path, options);
				FileOutputStream out = null;
				if (bitmap != null) {
					// Takes the smaller ratio to 78% of each screen side and scales only above 1,
					// so images are never shrunk here. Example: 400x300 on 1080x1920 gives 2.106
					// and 4.992; 2.106 yields about 842x632, under 864x1536, so it is enlarged.
					float widthScale = (float) (screenWidth * 0.78 / bitmap.getWidth());
					float heightScale = (float) (screenHeight * 0.78 / bitmap.getHeight());
					if(widthScale > heightScale){
						widthScale = heightScale;
					}
					float bitmapWidth = bitmap.getWidth() * widthScale;
					float bitmapHeight = bitmap.getHeight() * widthScale;
					if (bitmapWidth < (screenWidth * 0.8) && bitmapHeight < (screenHeight * 0.8) && widthScale > 1) {
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, widthScale);
						// Rotation read from the file is applied in both branches.
						matrix.postRotate(degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
					} else {
						Matrix matrix = new Matrix();
						matrix.postRotate(degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
					}
		
					File outFile = new File(compressionPath);
					// 不一定会创建文件,所以需要先创建对应的文件的文件夹
					outFile.getParentFile().mkdirs();
					try {
						out = new FileOutputStream(outFile);
						// JPEG at quality 70; this file is what the caller receives as PATH.
						bitmap.compress(format, 70, out);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (out != null) {
								out.flush();
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// An undecodable image sets compressionPath to empty, keeping submit inert.
			if (bitmap == null) {
				compressionPath = "";
			} else {
				File file = new File(compressionPath);
				// Length divided by 1000 with integer division, e.g. 153600 bytes shows 153.
				imageSize.setText(getString(
						R.string.compression_image_size, ""
								+ file.length() / 1000));
				compressionImage.post(new Runnable() {
					@Override
					public void run() {
						compressionImage.setImageBitmap(bitmap);
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.i(TAG, "onDestroy##回收前    total = " + Runtime.getRuntime().totalMemory());
		// Frees the decoded pixels when the screen is destroyed.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		L.i(TAG, "onDestroy##回收后    total = " + Runtime.getRuntime().totalMemory());
	}

	@Override
	public void rightButtonClick(View view) {
		if (compressionPath != null && !"".equals(compressionPath)) {
			Intent i = new Intent();
			i.putExtra("PATH", compressionPath);
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
