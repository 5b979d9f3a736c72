/*
 * Plays a local video file whose path comes in the "path" intent extra, using the Vitamio player,
 * and can copy that file to a BBOL folder on external storage. Playback starts only when the
 * Vitamio libraries pass their check, the path is non-empty and the file exists. The copy runs off
 * the UI thread and then makes the copy visible to the media store.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.MediaScanner;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;

public class VitamioVideoView extends BaitaiBaseActivity
{
	private Button rightBtn;
	private VideoView mVideoView;
	private FrameLayout fl_progress_bar;
	private String mPath = "";
	private File videoFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Vitamio is initialized before super.onCreate and before the library check below.
		Vitamio.initialize(this);
		super.onCreate(savedInstanceState);
		if (LibsChecker.checkVitamioLibs(this))
		{
			setContentView(R.layout.videoview);
			rightBtn = ((Button) findViewById(R.id.head_right_btn));
			rightBtn.setText(R.string.string_save_file);
			((Button) findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.head_center_tv)).setText(R.string.notice_vedioplay_title);
			// An empty path skips playback and leaves mVideoView null, which
			// onConfigurationChanged checks for.
			mPath = getIntent().getExtras().getString("path");
			if (!"".equals(mPath))
			{
				mVideoView = (VideoView) findViewById(R.id.surface_view);
				fl_progress_bar = (FrameLayout) findViewById(R.id.fl_progress_bar);
				videoFile = new File(mPath);
				if (videoFile.exists())
				{
					vedioPlay();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (mVideoView != null)
		{
			mVideoView.setVideoLayout(1, 0);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void vedioPlay()
	{
		mVideoView.setVisibility(View.VISIBLE);
		fl_progress_bar.setVisibility(View.GONE);
		mVideoView.setVideoPath(mPath);
		mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		// On any playback error the source file is deleted if present; returning false reports the
		// error as not handled.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				File file = new File(mPath);
				if (file.exists())
				{
					file.delete();
				}
				return false;
			}
		});
	}

	@Override
	public void rightButtonClick(View view)
	{
		ZHGUtils.execute(false, new AsyncTask<Void, Void, Boolean>()
		{
			// Written in doInBackground and read in onPostExecute only when the copy succeeded, so
			// it is set by then.
			private File toFile = null;

			@Override
			protected Boolean doInBackground(Void... params)
			{
				File fromFile = new File(mPath);

				if (fromFile != null && fromFile.exists())
				{
					// Keeps the text after the last slash as the file name, e.g. "/a/b/clip.mp4"
					// gives "clip.mp4", which is copied to the BBOL folder on external storage.
					String fileName = mPath.substring(mPath.lastIndexOf("/") + 1, mPath.length());
					toFile = new File(Environment.getExternalStorageDirectory() + "/BBOL", fileName);
					if (!toFile.getParentFile().exists())
						toFile.getParentFile().mkdirs();
					return FileUtils.copyFile(fromFile, toFile);
				} else
				{
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result)
				{
					// Before KitKat a media-mounted broadcast rescans storage; from KitKat on only
					// the new file is scanned, as a video.
					if (!ZHGUtils.hasKitKat())
					{
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					} else
					{
						new MediaScanner(context).scanFile(toFile.getAbsolutePath(), "video/*");
					}
					showToast(R.string.string_file_copy_success);
				} else
				{
					showToast(R.string.string_file_copy_failure);
				}
				super.onPostExecute(result);
			}
		}, new Void[0]);
	}
}
