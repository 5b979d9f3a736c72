/*
 * Reads the signed-in user's one-to-one contacts and owned groups from the local database as
 * Contact objects, and forwards a stored message to a chosen contact. Contacts carry message state
 * "1" and groups "2", which the forward screen uses to pick the avatar and chat type. Forwarding
 * writes a new message row and then broadcasts its ID for sending.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.GroupModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.IBasePresenter;
import com.obtelor.android.project.readKids.model.IBaseView;
import com.obtelor.android.project.readKids.model.chatLogic.MessageModelBuilder;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.model.group.GroupServiceBC;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

public class AC_ChatForwardIP extends IBasePresenter {

	public AC_ChatForwardIP(IBaseView iBV, Context cxt) {
		super(iBV, cxt);
	}

	public List<Contact> getContacts() {
		List<Contact> contactList = new ArrayList<>();
		// Selects rows owned by the signed-in JID that are not parent nodes. Grouping by BYTALKJID
		// makes each talk partner appear once, even if several rows name it.
		String sql = 
				"  select BYTALKJID," + 
				"NODENAME," +
				"ICANTALK from TREE_MODEL " +
				" where OWNER_JID=?" +
				" and isPARENT='false'" +
				" group by BYTALKJID ";
		Cursor cursor = GreenDaoHelper.getInstance().db.rawQuery(sql,
				new String[] {  AccountManager.getInstance().getSelfJID()});

		try {
			// On an empty result isAfterLast is already true, so the loop is skipped and an empty
			// list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String jid = cursor
						.getString(cursor.getColumnIndex("BYTALKJID"));
				String name = cursor
						.getString(cursor.getColumnIndex("NODENAME"));
				String icantalk = cursor
						.getString(cursor.getColumnIndex("ICANTALK"));
				Contact contact = new Contact(jid);
				contact.setName(name);
				contact.setIcantalk(icantalk);
				contact.setMsgState("1");// 1-单聊；2-群聊；

				contactList.add(contact);

				cursor.moveToNext();
			}
		} catch (Exception e) {
			// A failure mid-read is logged and the contacts read so far are still returned; the
			// cursor is closed in either case.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contactList;
	}

	public List<Contact> getGroups() {
		List<Contact> contactList = new ArrayList<>();
		
		// Only groups whose owner JID is the signed-in user are listed, and each is marked
		// talkable with "1".
		List<GroupModel> groups = GroupModelDaoImpl.query(
				new Property[] { GroupModelDao.Properties.GroupOwnerJID },
				new String[] { AccountManager.getInstance().getSelfJID() });

		for (int i = 0; i < groups.size(); i++) {
			GroupModel groupModel = groups.get(i);
			Contact contact = new Contact(groupModel.getGroupJID());
			contact.setName(groupModel.getGroupName());
			contact.setIcantalk("1");
			contact.setMsgState("2");// 1-单聊；2-群聊；

			contactList.add(contact);
		}

		// With no stored groups it sends the AC_GET_GROUPS broadcast but still returns the empty
		// list, so groups that arrive later need another call.
		if (contactList.isEmpty()) {
			Intent it = new Intent(GroupServiceBC.AC_GET_GROUPS);
			cxt.sendBroadcast(it);
		}
		
		return contactList;
	}

	/**
	 * 转发消息，仅支持对单聊联系人和群组的转发
	 * 
	 */
	public void forwardMessage(String msgId, Contact contact,
			boolean isSingleChat) {
		MessageModelBuilder builder = new MessageModelBuilder();
		// Builds the forward copy from the stored original, addressed to the contact's JID and
		// name.
		MessageModel msgModel = MessageModelDaoImpl.query(msgId);
		MessageModel messageModel = builder.createForwardMessageModel(
				isSingleChat, msgModel, contact.getJID(), contact.getName());
		// The new row is inserted before the broadcast, since the broadcast carries only its
		// message ID, keyed by the MsgID column name.
		GreenDaoHelper.getInstance().msgModelDao.insert(messageModel);

		Intent intent = new Intent(MsgServiceBCReceiver.AC_MESSAGE_SEND);
		intent.putExtra(MessageModelDao.Properties.MsgID.columnName,
				messageModel.getMsgID());
		cxt.sendBroadcast(intent);
	}
}
