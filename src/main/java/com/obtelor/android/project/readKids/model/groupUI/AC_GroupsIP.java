package com.obtelor.android.project.readKids.model.groupUI;

import android.content.Context;
import android.content.Intent;

import com.obtelor.android.project.readKids.model.IBasePresenter;
import com.obtelor.android.project.readKids.model.group.GroupServiceBC;

public class AC_GroupsIP extends IBasePresenter {

	public AC_GroupsIP(AC_GroupsIV iBV, Context cxt) {
		super(iBV, cxt);
	}

	/**
	 * Asks the group service for the own groups. GroupServiceBC stores them and answers with the
	 * broadcast ")_ %^ AC_GET_GROUPS AA", int "result": 1 stored, 0 none, -1 no answer.
	 */
	public void getAllGroups() {
		cxt.sendBroadcast(new Intent(GroupServiceBC.AC_GET_GROUPS));
	}
}
