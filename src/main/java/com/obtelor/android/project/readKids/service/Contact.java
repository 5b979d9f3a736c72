package com.obtelor.android.project.readKids.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat partner: a person or a group, handed to the chat screens as the "CONTACT" extra.
 * msgState tells which: "1" single chat, "2" group chat.
 */
public class Contact implements Parcelable {
	private String mJID;
	private String mName;
	private String mIcantalk;
	private String mMsgState;

	public Contact(String jid) {
		mJID = jid;
	}

	public Contact(String jid, String name) {
		mJID = jid;
		mName = name;
	}

	private Contact(Parcel in) {
		mJID = in.readString();
		mName = in.readString();
		mIcantalk = in.readString();
		mMsgState = in.readString();
	}

	/** A stable id for lists, taken from the JID. */
	public long getID() {
		return mJID == null ? 0 : mJID.hashCode();
	}

	public String getJID() {
		return mJID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setIcantalk(String icantalk) {
		mIcantalk = icantalk;
	}

	public String getMsgState() {
		return mMsgState;
	}

	public void setMsgState(String msgState) {
		mMsgState = msgState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJID);
		dest.writeString(mName);
		dest.writeString(mIcantalk);
		dest.writeString(mMsgState);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
