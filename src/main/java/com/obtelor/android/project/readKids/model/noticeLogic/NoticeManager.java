/*
 * Receives notice stanzas from the XMPP connection and sorts them by their kind attribute. Each
 * one becomes a database write plus a callback to every registered remote listener. onAuthorized
 * must run before anything arrives: it registers the parser for the notice element and attaches
 * this object as packet listener, so processPacket only sees packets carrying that extension.
 * processPacket dispatches to received, reported or office; each first checks its table and
 * returns early on a duplicate or unknown target, then calls tellListeners with one of four event
 * codes. The listener list is shared between the binder calls that add and remove listeners and
 * the packet thread that broadcasts.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.noticeUI.AC_RCVDetails;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The service's side of the notices: it takes the notices the server pushes over XMPP (see
 * NoticePacketExtension), stores them, tells the registered listeners and posts the notification of
 * a new notice. A received notice goes to NoticeMsgDB, a read or reply report on a notice the user
 * sent to its NoticeMsgStatusDB row and NoticeMsgDB's counts, an office notice to
 * OfficeNoticeQuery.
 */
public class NoticeManager extends INoticeManager.Stub implements PacketListener {
	/**
	 * Id shared by the notification posted in received and the cancel in deleteNotification.
	 */
	public static final int NOTIFICATION_ID = 11;

	/**
	 * Event codes for tellListeners; any code other than the first three is delivered as a new
	 * office notice.
	 */
	private static final int NEW_NOTICE = 0;
	private static final int READED = 1;
	private static final int REPLYED = 2;
	private static final int NEW_OFFICE = 3;

	private final BeemService service;
	/**
	 * RemoteCallbackList keeps the remote listeners; it is also the lock tellListeners takes so
	 * that two broadcasts never overlap.
	 */
	private final RemoteCallbackList<INoticeComingListener> listeners = new RemoteCallbackList<INoticeComingListener>();
	/**
	 * The connection that currently carries this packet listener; null until the first login.
	 */
	private XMPPConnection connection;

	public NoticeManager(BeemService service) {
		this.service = service;
	}

	/**
	 * Called after every successful login, reconnects included: the listener is moved to a new
	 * connection, and added once to a connection that logs in again.
	 */
	public void onAuthorized(XMPPConnection connection) {
		// Registering the provider lets Smack parse the notice element into a
		// NoticePacketExtension, which processPacket then casts to.
		ProviderManager.getInstance().addExtensionProvider(NoticePacketExtension.ELEMENTNAME,
				NoticePacketExtension.NAMESPACE, new NoticePacketExtension());
		// The same connection logging in again already has this listener attached, so it is not
		// added a second time.
		if (this.connection != connection) {
			if (this.connection != null) {
				// Detach from the old connection first so that its packets stop reaching this
				// object.
				this.connection.removePacketListener(this);
			}
			// The filter passes only packets with a notice element in the notice namespace, which
			// is why processPacket can cast the extension without a type check.
			connection.addPacketListener(this, new PacketExtensionFilter(NoticePacketExtension.ELEMENTNAME,
					NoticePacketExtension.NAMESPACE));
			this.connection = connection;
		}
	}

	@Override
	public void deleteNotification() {
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	@Override
	public void addListener(INoticeComingListener listener) {
		// A null listener is ignored rather than registered; removeListener does the same.
		if (listener != null) {
			listeners.register(listener);
		}
	}

	@Override
	public void removeListener(INoticeComingListener listener) {
		if (listener != null) {
			listeners.unregister(listener);
		}
	}

	@Override
	public void processPacket(Packet packet) {
		// The filter set in onAuthorized ensures the extension is present.
		NoticePacketExtension ext = (NoticePacketExtension) packet.getExtension(NoticePacketExtension.ELEMENTNAME,
				NoticePacketExtension.NAMESPACE);
		// Missing attributes read as an empty string, so an absent kind matches none of the
		// branches and the packet is only logged.
		String kind = ext.get("kind");
		// The bare address drops the resource, e.g. user@host/phone becomes user@host, which is
		// the form compared with the receivers' JIDs in reported.
		String from = StringUtils.parseBareAddress(packet.getFrom());
		L.i("notice %s %s from %s", kind, ext.get("id"), from);
		if ("notice".equals(kind)) {
			received(from, ext);
		} else if ("read".equals(kind) || "reply".equals(kind)) {
			reported(from, ext);
		} else if ("office".equals(kind)) {
			office(ext);
		}
	}

	/**
	 * Stores an incoming notice as a received row (sendORrcv 0), posts a notification that opens
	 * AC_RCVDetails, then tells the listeners.
	 */
	private void received(String from, NoticePacketExtension ext) {
		NoticeMsgDB noticeDB = new NoticeMsgDB(service, null);
		// a notice fetched again from the offline store is kept once
		if (noticeDB.getCountByID(ext.get("id")) > 0) {
			return;
		}
		NoticeModel notice = new NoticeModel();
		notice.setId(ext.get("id"));
		notice.setSendORrcv(0);
		notice.setMimeType(ext.get("mime"));
		notice.setBody(ext.getText());
		notice.setFromJID(from);
		// The receiver is the logged-in account, not the stanza's to address.
		notice.setToJID(AccountManager.getInstance().getSelfJID());
		notice.setFromNickName(ext.get("nickname"));
		notice.setResPath(ext.get("resPath"));
		notice.setResWidth(ext.get("resWidth"));
		notice.setResHeight(ext.get("resHeight"));
		notice.setResDuration(ext.get("resDuration"));
		notice.setToName(ext.get("toname"));
		notice.setCreateTime(ext.get("time"));
		notice.setRcvCount(Integer.parseInt(ext.get("rcvcount")));
		notice.setNeedReply(ext.get("needreply"));
		noticeDB.save(notice);

		// AC_RCVDetails loads the notice by id, so the row is saved before the intent is built;
		// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context.
		Intent intent = AC_RCVDetails.createIntent(service, notice.getId());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, each new notice overwrites the extras of
		// the existing pending intent, so tapping the notification opens the latest notice.
		Notification notification = new Notification.Builder(service)
				.setSmallIcon(R.drawable.beem_launcher_icon_silver)
				.setContentTitle(service.getString(R.string.notice_coming_new))
				.setContentText(notice.getFromNickName() + ": " + notice.getBody())
				.setContentIntent(PendingIntent.getActivity(service, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true).getNotification();
		service.sendNotification(NOTIFICATION_ID, notification);
		tellListeners(NEW_NOTICE, notice, notice.getId());
	}

	/**
	 * A receiver of a notice the user sent read it or replied; each receiver counts once.
	 */
	private void reported(String from, NoticePacketExtension ext) {
		// Only notices this user sent have status rows, one per receiver; a report for any other
		// id finds nothing and is dropped.
		NoticeMsgStatusDB statusDB = new NoticeMsgStatusDB(service, null);
		NoticeStatusModel status = null;
		// Picks the reporter's row among this notice's receivers by bare JID; if several rows
		// match, the last one wins.
		for (NoticeStatusModel s : statusDB.queryListByWhere(NoticeMsgStatusDB.ID, ext.get("id"))) {
			if (s.getToJID().equals(from)) {
				status = s;
			}
		}
		if (status == null) {
			return;
		}
		NoticeMsgDB noticeDB = new NoticeMsgDB(service, null);
		// The flag check makes a repeated read report a no-op, so the read count rises at most
		// once per receiver; a reply report is a separate branch and does not set isRead.
		if ("read".equals(ext.get("kind")) && !"1".equals(status.getIsRead())) {
			status.setIsRead("1");
			status.setReadTime(ext.get("time"));
			statusDB.updateReaded(status);
			noticeDB.updateReadedCount(status.getId());
			tellListeners(READED, null, status.getId());
		} else if ("reply".equals(ext.get("kind")) && !"1".equals(status.getIsReply())) {
			status.setIsReply("1");
			status.setReplyTime(ext.get("time"));
			// replyMode is later shown through AC_RCVDetails.replyText: 0 yes, 1 no, anything else
			// the text kept in replyContent.
			status.setReplyMode(ext.get("yne"));
			status.setReplyContent(ext.getText());
			statusDB.updateReplyed(status);
			noticeDB.updateReplyCount(status.getId());
			tellListeners(REPLYED, null, status.getId());
		}
	}

	/**
	 * Stores an office notice once per id and tells the listeners; no notification is posted for
	 * it.
	 */
	private void office(NoticePacketExtension ext) {
		OfficeNoticeQuery officeDB = new OfficeNoticeQuery(service, null);
		if (officeDB.queryByID(ext.get("id")) != null) {
			return;
		}
		NoticeModelOffice office = new NoticeModelOffice();
		office.setId(ext.get("id"));
		// The office fields are public and set directly; nickname is also copied into fromNickName
		// for code that reads the base class.
		office.title = ext.get("title");
		office.nickname = ext.get("nickname");
		office.setFromNickName(office.nickname);
		office.msgtype = ext.get("msgtype");
		office.setCreateTime(ext.get("time"));
		office.setBody(ext.getText());
		officeDB.save(office);
		tellListeners(NEW_OFFICE, office, office.getId());
	}

	/**
	 * notice is null for read and reply events; for new and office events id equals
	 * notice.getId().
	 */
	private void tellListeners(int what, NoticeModel notice, String id) {
		synchronized (listeners) {
			for (int i = listeners.beginBroadcast() - 1; i >= 0; i--) {
				INoticeComingListener listener = listeners.getBroadcastItem(i);
				try {
					if (what == NEW_NOTICE) {
						listener.comingClientNewNotice(notice);
					} else if (what == READED) {
						listener.noticeIsReaded(id);
					} else if (what == REPLYED) {
						listener.noticeISReplyed(id);
					} else {
						listener.comingOfficeNew(notice);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Runs even when no listener is registered, since every beginBroadcast must be closed
			// before the next one can start.
			listeners.finishBroadcast();
		}
	}
}
