package com.obtelor.android.project.readKids.service.aidl;

interface IZHGAccountManager {
	boolean changePassword(String newPassword);
}
