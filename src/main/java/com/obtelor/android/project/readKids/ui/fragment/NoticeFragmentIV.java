package com.obtelor.android.project.readKids.ui.fragment;

/**
 * The notices tab as its presenter, NoticeFragmentIP, sees it.
 */
public interface NoticeFragmentIV {

	/**
	 * The office, received and sent lists are filled; called on the thread that loaded them.
	 */
	void initDataCallBack();
}
