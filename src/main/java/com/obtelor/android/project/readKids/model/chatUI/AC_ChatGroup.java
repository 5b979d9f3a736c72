package com.obtelor.android.project.readKids.model.chatUI;

import com.obtelor.android.project.readKids.model.groupUI.AC_GroupMembers;

/**
 * Group chat: mContact is the group, its info button lists the members.
 */
public class AC_ChatGroup extends AC_Chat {

	@Override
	protected boolean isSingleChat() {
		return false;
	}

	@Override
	void showInfo() {
		startActivity(AC_GroupMembers.createIntent(context, mContact.getJID()));
	}

	@Override
	protected void setTitle() {
		tv_headTitle.setText(mContact.getName());
	}
}
