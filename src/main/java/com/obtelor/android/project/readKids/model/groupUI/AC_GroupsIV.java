package com.obtelor.android.project.readKids.model.groupUI;

import com.obtelor.android.project.readKids.model.IBaseView;

/**
 * The screens that show the own groups (AC_Groups, AC_GroupMembers); they take the answer of
 * AC_GroupsIP.getAllGroups themselves, as the broadcast ")_ %^ AC_GET_GROUPS AA".
 */
public interface AC_GroupsIV extends IBaseView {
}
