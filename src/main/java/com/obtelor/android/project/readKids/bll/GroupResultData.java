/*
 * Holds a list of Group entries named memberList, which stays null until set.
 */
package com.obtelor.android.project.readKids.bll;

import java.util.List;

public class GroupResultData {

    private List<Group> memberList;

    public List<Group> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<Group> memberList) {
        this.memberList = memberList;
    }
}
