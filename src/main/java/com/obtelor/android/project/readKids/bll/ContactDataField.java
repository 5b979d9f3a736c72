package com.obtelor.android.project.readKids.bll;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One field of a contact's profile: its key at the web API, the title shown, its value and its
 * maximum length (as text). ContactInfoMotify receives it as a Parcelable extra.
 */
public class ContactDataField implements Parcelable {
	private String fieldName;
	private String title;
	private String fieldValue;
	private String maxlength;

	public ContactDataField() {
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTitle() {
		return title;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getMaxlength() {
		return maxlength;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fieldName);
		dest.writeString(title);
		dest.writeString(fieldValue);
		dest.writeString(maxlength);
	}

	private ContactDataField(Parcel in) {
		fieldName = in.readString();
		title = in.readString();
		fieldValue = in.readString();
		maxlength = in.readString();
	}

	public static final Parcelable.Creator<ContactDataField> CREATOR = new Parcelable.Creator<ContactDataField>() {
		public ContactDataField createFromParcel(Parcel in) {
			return new ContactDataField(in);
		}

		public ContactDataField[] newArray(int size) {
			return new ContactDataField[size];
		}
	};

}
