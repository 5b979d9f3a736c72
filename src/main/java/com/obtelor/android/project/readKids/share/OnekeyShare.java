package com.obtelor.android.project.readKids.share;

import android.content.Context;
import android.content.Intent;

import com.obtelor.android.project.readKids.httpUtils.L;

/**
 * Shares a page through Android's own send (ACTION_SEND) chooser: the title goes as the subject,
 * the text as the body. The send intent has no place for the title's, the site's or the page's
 * own address, so those setters take the value and leave it; callers put the address in the text.
 * The chooser reports no result, so the notification's icon is not used; its title heads the
 * chooser.
 */
public class OnekeyShare {

	private String chooserTitle;
	private String title;
	private String text;
	private boolean silent;

	public void setNotification(int icon, String title) {
		chooserTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/** Silent: hands the send intent to the system as it is, without the chooser. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		L.i("share %s", title);
		context.startActivity(silent ? send : Intent.createChooser(send, chooserTitle));
	}
}
