/*
 * Listens on the XMPP connection for messages carrying the chat extension and turns each one into
 * stored state. A packet whose type field is "98" only marks the message with that msgid read and
 * broadcasts AC_MESSAGE_READED. Any other packet becomes a received MessageModel built from the
 * extension's fields. It is inserted into the message table, gets a recent-chats row for its
 * sender and receiver pair when none exists, and is announced with an AC_NEW_MESSAGE broadcast.
 * Both broadcasts carry the msgid under the MsgID column name, so receivers can look the message
 * up in the same table.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Turns every chat message the server delivers, online or offline, into a stored received message
 * and announces it; a read receipt marks the own message read.
 */
public class ChatsManager implements PacketListener {

	/** The one id of every chat notification. */
	public static final int notification_id = 0x1001;

	/**
	 * The numeric "type" field indexes this array; for example, type 3 gives MSG_MIME_VOICE, while
	 * a missing type or one of 6 or more falls back to index 0, text.
	 */
	private static final String[] MIMES = { "MSG_MIME_TEXT", "MSG_MIME_IMAGE", "MSG_MIME_VIDEO",
			"MSG_MIME_VOICE", "MSG_MIME_FACE", "MSG_MIME_LOCATION" };

	private final Context context;

	public ChatsManager(Context context, Connection connection) {
		this.context = context;
		// The filter means processPacket only sees packets that carry this extension, so the cast
		// and getExtension there find it.
		connection.addPacketListener(this, new PacketExtensionFilter(ChatMessageExtension.ELEMENTNAME,
				ChatMessageExtension.NAMESPACE));
	}

	@Override
	public void processPacket(Packet packet) {
		Message message = (Message) packet;
		ChatMessageExtension fields = (ChatMessageExtension) message.getExtension(
				ChatMessageExtension.ELEMENTNAME, ChatMessageExtension.NAMESPACE);
		String msgID = fields.get("msgid");
		// A receipt updates the stored own message and returns before anything is inserted.
		if ("98".equals(fields.get("type"))) {
			MessageModelDaoImpl.updateIsRead(new Property[] { MessageModelDao.Properties.MsgID }, new String[] { msgID });
			Intent readed = new Intent(MsgServiceBCReceiver.AC_MESSAGE_READED);
			readed.putExtra(MessageModelDao.Properties.MsgID.columnName, msgID);
			context.sendBroadcast(readed);
			return;
		}
		MessageModel model = new MessageModel();
		boolean isGroup = MessageModel.MSG_GROUPCHAT.equals(fields.get("messagetype"));
		model.setMsgID(msgID);
		model.setMessageType(isGroup ? MessageModel.MSG_GROUPCHAT : MessageModel.MSG_CHAT);
		// In a group chat the chat partner is the group, taken from the packet's bare from
		// address; in a single chat it is the sender field.
		model.setFromJID(isGroup ? StringUtils.parseBareAddress(message.getFrom()) : fields.get("sender"));
		model.setFromNickName(fields.get("nickname"));
		model.setGroupMemberJID(fields.get("sender"));
		// For a single chat the nickname stands in as the group name.
		model.setGroupName(isGroup ? fields.get("groupname") : fields.get("nickname"));
		model.setToJID(AccountManager.getInstance().getSelfJID());
		model.setToNickName(AccountManager.getInstance().getSelfDisplayName());
		model.setBody(message.getBody());
		int type = number(fields.get("type"));
		model.setMime(MIMES[type < MIMES.length ? type : 0]);
		model.setRemoteFileName(fields.get("filename"));
		model.setResWidth(number(fields.get("width")));
		model.setResHeight(number(fields.get("height")));
		model.setResLength(number(fields.get("length")));
		if ("MSG_MIME_LOCATION".equals(model.getMime())) {
			model.setLongitude(Double.parseDouble(fields.get("longitude")));
			model.setLatitude(Double.parseDouble(fields.get("latitude")));
			model.setLocation(message.getBody());
		}
		model.setTimeStamp(fields.get("sendertime"));
		// "0" marks the message as received rather than sent.
		model.setSendOrRcv("0");
		model.setIsRead(MessageModel.MSG_UN_READED);
		model.setIsError(MessageModel.MSG_UN_ERROR);
		model.setIsSending(MessageModel.MSG_UN_SENDING);
		model.setVoice_isread("false");
		GreenDaoHelper.getInstance().msgModelDao.insert(model);
		// The recent-chats row is keyed by the from/to pair, so a second message from the same
		// partner adds no row; a new row starts with an unread count of 0 and a nanoTime id.
		if (LinkedContactsDaoImpl.query(GreenDaoHelper.getInstance().db,
				new Property[] { LinkedContactsDao.Properties.FromJID, LinkedContactsDao.Properties.ToJID },
				new String[] { model.getFromJID(), model.getToJID() }).isEmpty()) {
			GreenDaoHelper.getInstance().linkedContactsDao.insert(
					new LinkedContacts(System.nanoTime(), model.getFromJID(), model.getToJID(), 0));
		}
		L.i("received msgID<%s> from<%s>", msgID, model.getFromJID());
		Intent coming = new Intent(MsgServiceBCReceiver.AC_NEW_MESSAGE);
		coming.putExtra(MessageModelDao.Properties.MsgID.columnName, msgID);
		coming.putExtra(MessageModelDao.Properties.FromJID.columnName, model.getFromJID());
		coming.putExtra(MessageModelDao.Properties.FromNickName.columnName, model.getFromNickName());
		context.sendBroadcast(coming);
	}

	/**
	 * Empty or missing text gives 0, which is why a message without width, height or length gets 0
	 * for each.
	 */
	private static int number(String text) {
		return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
	}
}
