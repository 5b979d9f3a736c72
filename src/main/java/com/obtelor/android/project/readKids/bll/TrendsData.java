/*
 * Holds one trend item's fields with getters and setters and makes them Parcelable. writeToParcel
 * writes trendsno, icon, title, content, datetime and url in that order, and the private
 * constructor used by CREATOR must read them back in the same sequence.
 */
package com.obtelor.android.project.readKids.bll;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One trend (a news item) in the trends tab; passed to TrendsDetail and across the service's
 * AIDL, so it is Parcelable with the fields in one order.
 */
public class TrendsData implements Parcelable {
	private String trendsno;
	private String icon;
	private String title;
	private String content;
	/**
	 * Sent through writeSerializable because Parcel has no Date method; a null date comes back as
	 * null.
	 */
	private Date datetime;
	private String url;

	public TrendsData() {
	}

	public String getTrendsno() {
		return trendsno;
	}

	public void setTrendsno(String trendsno) {
		this.trendsno = trendsno;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing the field list means editing both this method and the Parcel constructor in the
		// same order. Otherwise a later string lands in the wrong field, or the Date read fails
		// with a ClassCastException.
		dest.writeString(trendsno);
		dest.writeString(icon);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeSerializable(datetime);
		dest.writeString(url);
	}

	private TrendsData(Parcel in) {
		trendsno = in.readString();
		icon = in.readString();
		title = in.readString();
		content = in.readString();
		// The cast relies on the same position holding the serialized Date written above.
		datetime = (Date) in.readSerializable();
		url = in.readString();
	}

	public static final Parcelable.Creator<TrendsData> CREATOR = new Parcelable.Creator<TrendsData>() {
		public TrendsData createFromParcel(Parcel in) {
			return new TrendsData(in);
		}

		public TrendsData[] newArray(int size) {
			return new TrendsData[size];
		}
	};

}
