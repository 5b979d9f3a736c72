/*
 * Runs inside the chat service as a broadcast receiver for message events from the rest of the
 * app. Incoming messages are passed on to the contact list, the recent-contacts screen and an
 * ordered notification broadcast. Outgoing messages and read receipts are loaded from the database
 * and queued on SendMessageQueue, and offline messages are pulled from the XMPP server on request.
 * This receiver also listens for the ordered notification action, so a status-bar notification is
 * shown only if no receiver earlier in the order aborts that broadcast. The service and connection
 * given at construction are shared by every branch.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.tree.TreeServiceBC;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.fragment.RecentContactsFragment;

import de.greenrobot.dao.Property;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;

public class MsgServiceBCReceiver extends IBroadCastReceiver {

	/**
	 * 收到了新的信息，应该先放到数据库中，然后发送到界面，让显示
	 */
	public static final String AC_NEW_MESSAGE = "^&8D@#$e_AC_NEW_MESSAGE"
			+ AC_SUFFER;
	/**
	 * 收到了对方回复的读状态
	 */
	public static final String AC_MESSAGE_READED = "^&8D@#$e_AC_MESSAGE_READED"
			+ AC_SUFFER;
	/**
	 * 发送消息
	 */
	public static final String AC_MESSAGE_SEND = "^&8D@#$e_ AC_MESSAGE_SEND"
			+ AC_SUFFER;

	/**
	 * 发送已读回执
	 */
	public static final String AC_READED_SEND = "^&8D@#$e_ AC_READED_SEND"
			+ AC_SUFFER;
	/**
	 * 显示状态栏提示
	 */
	public static final String AC_SHOW_NOTIFICATION = "^&8D@#$e_ AC_SHOW_NOTIFICATION"
			+ AC_SUFFER;
	/**
	 * 获取离线信息
	 */
	public static final String AC_GET_OFFLINEMSG = "^&8D@#$e_ AC_GET_OFFLINEMSG"+AC_SUFFER;
	
	/**
	 * 回到桌面
	 */
	public static final String AC_GO_DESKTOP = "^&8D@#$e_ AC_GO_DESKTOP"+AC_SUFFER;

	/**
	 * Priority values for IntentFilter registrations. For ordered broadcasts Android delivers to
	 * higher values first, so HIGH receivers run before MIDDLE ones and LOWER ones run last.
	 */
	public static final class ReceiverProperty {
		/**
		 * 优先级最低
		 */
		public static final int LOWER = -1000;
		/**
		 * 优先级中等
		 */
		public static final int MIDDLE = 900;
		/**
		 * 优先级最高为这个
		 */
		public static final int HIGH = 1000;
	}

	/**
	 * Supplies string resources and the notification call; it is passed with connection to
	 * SendMessageQueue.getInstance each time a message is queued.
	 */
	private final BeemService beemService;
	private final Connection connection;

	public MsgServiceBCReceiver(BeemService beemService, Connection connection) {
		this.beemService = beemService;
		this.connection = connection;
	}

	@Override
	public IntentFilter createIntentFilter() {
		IntentFilter ift = new IntentFilter();
		ift.addAction(AC_NEW_MESSAGE);
		ift.addAction(AC_MESSAGE_READED);
		ift.addAction(AC_MESSAGE_SEND);
		ift.addAction(AC_READED_SEND);
		ift.addAction(AC_SHOW_NOTIFICATION);
		ift.addAction(MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION);
		ift.addAction(AC_GET_OFFLINEMSG);
		ift.addAction(AC_GO_DESKTOP);
		
		ift.setPriority(ReceiverProperty.MIDDLE);
		return ift;
	}

	@Override
	public void onReceive(Context cxt, Intent intent) {
		String intentAct = intent.getAction();
		// Only the message id, sender JID and nickname travel in the extras, so the message must
		// already be stored; the two plain broadcasts just pass the id on to screens that refresh
		// their lists.
		if (AC_NEW_MESSAGE.equals(intentAct)) {
			String fromNickName = intent
					.getStringExtra(MessageModelDao.Properties.FromNickName.columnName);
			String msgID = intent
					.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
			String msgFromJID = intent
					.getStringExtra(MessageModelDao.Properties.FromJID.columnName);
			L.e("++ 收到消息 msgID<%s> +++++++++ ", msgID);
			{
				Intent notifyIntent = new Intent(ContactList.AC_NEW_MESSAGE);
				notifyIntent.putExtra(
						MessageModelDao.Properties.MsgID.columnName, msgID);
				cxt.sendBroadcast(notifyIntent);
			}

			{
				Intent notifyIntent = new Intent(
						RecentContactsFragment.AC_NEW_MESSAGE);
				notifyIntent.putExtra(
						MessageModelDao.Properties.MsgID.columnName, msgID);
				cxt.sendBroadcast(notifyIntent);
			}

			{
				Intent notifyIntent = new Intent(
						MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION);
				notifyIntent.putExtra(
						MessageModelDao.Properties.MsgID.columnName, msgID);
				notifyIntent
						.putExtra(
								MessageModelDao.Properties.FromNickName.columnName,
								fromNickName);
				notifyIntent.putExtra(
						MessageModelDao.Properties.FromJID.columnName,
						msgFromJID);
				// Sent as an ordered broadcast so that an open chat with this sender can abort it;
				// if no receiver does, it comes back to this receiver's notification branch below.
				cxt.sendOrderedBroadcast(notifyIntent, null);
			}
		} else if (MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION.equals(intentAct) || AC_GO_DESKTOP.equals(intentAct)) {
			/**
			 * 如果收到消息时，本人是不在线的，应该通知栏提示,通知栏没有发送的消息
			 */

			String fromNickName = intent
					.getStringExtra(MessageModelDao.Properties.FromNickName.columnName);
			
			// Both actions handled here need a nickname extra; an empty or missing one throws
			// before any notification is built.
			if(TextUtils.isEmpty(fromNickName)) {
				throw new IllegalArgumentException("fromNickName is null???fromNickName = " + fromNickName);
			}
			CharSequence tickerText = fromNickName;
			Notification notification = new Notification(
					android.R.drawable.stat_notify_chat, tickerText,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_SHOW_LIGHTS;
			CharSequence msgBody = beemService
					.getString(R.string.coming_new_message);
			// Tapping the notification opens ContactList with indexPosition 1. Request code 0 with
			// FLAG_UPDATE_CURRENT makes each new notification update the extras of the same
			// pending intent rather than create another one.
			Intent chatIntent = new Intent(beemService, ContactList.class);
			chatIntent.putExtra("indexPosition", 1);
			chatIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent contentIntent = PendingIntent.getActivity(cxt, 0,
					chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(cxt, tickerText, msgBody,
					contentIntent);
			beemService.sendNotification(ChatsManager.notification_id,
					notification);
		} else if (AC_MESSAGE_READED.equals(intentAct)) {
			String msgID = intent
					.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
			Intent notifyIntent = new Intent(MsgUIBCReceiver.AC_MESSAGE_READED);
			notifyIntent.putExtra(MessageModelDao.Properties.MsgID.columnName,
					msgID);
			cxt.sendBroadcast(notifyIntent);
		} else if (AC_MESSAGE_SEND.equals(intentAct)) {
			String msgID = intent
					.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
			// The message must already be in the database under this id; when the lookup returns
			// null, the broadcast is dropped without sending anything.
			MessageModel message = MessageModelDaoImpl.query(msgID);

			if (message != null) {
				L.i("SendMessage msgID<%s> from<%s> to<%s> body<%s>",
						message.getMsgID(), message.getFromNickName(),
						message.getToNickName(), message.getBody());
				{// 新建一个联系人关系
					List<LinkedContacts> list = LinkedContactsDaoImpl
							.query(
									GreenDaoHelper.getInstance().db,
									new Property[] { LinkedContactsDao.Properties.FromJID,
											LinkedContactsDao.Properties.ToJID },
									new String[] { message.getFromJID(),message.getToJID() });
					// A LinkedContacts row is added only when no row with this exact from/to pair
					// exists, so repeated sends between the same two JIDs keep a single link; the
					// new row's id is the current nanoTime.
					if (list.size() == 0) {
						LinkedContacts linkedMan = new LinkedContacts();
						linkedMan.setFromJID(message.getFromJID());
						linkedMan.setToJID(message.getToJID());
						linkedMan.setId(System.nanoTime());
						GreenDaoHelper.getInstance().linkedContactsDao.insert(linkedMan);
					}
				}
				SendMessageQueue.getInstance(beemService, connection)
						.addSendMessage(message);
			}
		} else if (AC_READED_SEND.equals(intentAct)) {
			String msgID = intent
					.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
			// Looks up the message being acknowledged and queues a receipt built by
			// MessageModelBuilder that carries that message's id and JIDs.
			MessageModel messageModel = MessageModelDaoImpl.query(msgID);
			MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
			MessageModel newMsg = messageModelBuilder
					.createReadReceiptMessageModel(messageModel);
			SendMessageQueue.getInstance(beemService, connection)
					.addSendMessage(newMsg);
		} else if (AC_GET_OFFLINEMSG.equals(intentAct)) {
			// Does nothing while disconnected, and in that case the presence broadcast in the
			// finally block is not sent either.
			if(connection != null && connection.isConnected()) {
			//获取离线消息
			OfflineMessageManager offlineMessageManager = new OfflineMessageManager(
					connection);
			try {
				Iterator<Message> it = offlineMessageManager.getMessages();
				L.e("offlineMsg <%s>",
						offlineMessageManager.supportsFlexibleRetrieval());
				L.i("offlineMsg count <%s>",
						offlineMessageManager.getMessageCount());
				// Offline messages are only logged here, and deleteMessages then removes them from
				// the server's offline store.
				while (it.hasNext()) {
					Message message = it.next();
					L.i("from=<%s>,body=<%s>", message.getFrom(),
							message.getBody());
				}
				offlineMessageManager.deleteMessages();
			} catch (Exception e) {
				// Any failure in retrieval or deletion is printed and swallowed, and the finally
				// block still asks for online presence to be sent again.
				e.printStackTrace();
			} finally {
				//获取完离线消息以后，重新向服务器确认在线状态
				Intent notifyIntent = new Intent(TreeServiceBC.AC_SEND_ONLINE_PRESENCE);
				cxt.sendBroadcast(notifyIntent);
			}
			}
		}
	}
}
