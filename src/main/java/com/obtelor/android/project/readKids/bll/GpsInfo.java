/*
 * Location holder whose coordinates are kept as doubles but set from text. It is parcelled in the
 * order address, latitude, longitude, and the private Parcel constructor reads the values back in
 * that same order.
 */
package com.obtelor.android.project.readKids.bll;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place sent in a location message: its address and coordinates. The setters take the
 * coordinates as text; the getters give them as numbers.
 */
public class GpsInfo implements Parcelable {
	private String address;
	private double latitude;
	private double longitude;

	public GpsInfo() {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Double.parseDouble throws NumberFormatException for text that is not a number, for example
	 * "", and NullPointerException for null. A value such as "31.23" is stored as 31.23.
	 */
	public void setLatitude(String latitude) {
		this.latitude = Double.parseDouble(latitude);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = Double.parseDouble(longitude);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	/**
	 * Must mirror writeToParcel: one string followed by two doubles. Swapping the two reads would
	 * swap latitude and longitude without any error.
	 */
	private GpsInfo(Parcel in) {
		address = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	public static final Parcelable.Creator<GpsInfo> CREATOR = new Parcelable.Creator<GpsInfo>() {
		public GpsInfo createFromParcel(Parcel in) {
			return new GpsInfo(in);
		}

		public GpsInfo[] newArray(int size) {
			return new GpsInfo[size];
		}
	};

}
