package com.obtelor.android.project.readKids.model.noticeLogic;

/**
 * An office notice (OfficeNoticeQuery), shown in the office list beside the user's own notices:
 * its title, the sender's nickname and its msgtype ("NORMAL" or a resource type). An empty
 * isRead means unread. The notice's text is its body.
 */
public class NoticeModelOffice extends NoticeModel {
	public String title;
	public String nickname;
	public String msgtype;
	private String isRead = "";

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

}
