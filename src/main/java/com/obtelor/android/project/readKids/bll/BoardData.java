/*
 * Holds one board's fields with plain getters and setters and packs them into a Parcel.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order,
 * because CREATOR rebuilds an object by reading the values back in exactly that order.
 */
package com.obtelor.android.project.readKids.bll;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One board (a school page) in the trends tab; passed to BoardsDetail and across the service's
 * AIDL, so it is Parcelable with the fields in one order.
 */
public class BoardData implements Parcelable {
	private String id;
	private int deleteflag;
	private int listorder;
	private String icon;
	private String title;
	/**
	 * Date is not a Parcel primitive, so it is written with writeSerializable; a null date
	 * round-trips as null.
	 */
	private Date updatetime;
	private String url;

	public BoardData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDeleteflag() {
		return deleteflag;
	}

	public void setDeleteflag(int deleteflag) {
		this.deleteflag = deleteflag;
	}

	public int getListorder() {
		return listorder;
	}

	public void setListorder(int listorder) {
		this.listorder = listorder;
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

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order written here is id, deleteflag, listorder, icon, title, updatetime, url.
		// Adding or reordering a field means changing the constructor below in the same way, or
		// every later value would be read into the wrong field.
		dest.writeString(id);
		dest.writeInt(deleteflag);
		dest.writeInt(listorder);
		dest.writeString(icon);
		dest.writeString(title);
		dest.writeSerializable(updatetime);
		dest.writeString(url);
	}

	private BoardData(Parcel in) {
		id = in.readString();
		deleteflag = in.readInt();
		listorder = in.readInt();
		icon = in.readString();
		title = in.readString();
		// The cast matches the writeSerializable above; a different type in that slot would throw
		// ClassCastException.
		updatetime = (Date) in.readSerializable();
		url = in.readString();
	}

	public static final Parcelable.Creator<BoardData> CREATOR = new Parcelable.Creator<BoardData>() {
		public BoardData createFromParcel(Parcel in) {
			return new BoardData(in);
		}

		// Used by Parcel when reading arrays; the slots start as null.
		public BoardData[] newArray(int size) {
			return new BoardData[size];
		}
	};

}
