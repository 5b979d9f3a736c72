/*
 * Serves the remote IXmppConnection interface over a Smack XMPPConnection. Callers run connect,
 * which builds a fresh unencrypted connection from the stored server, domain and port, and then
 * login with AccountManager's credentials. Only a successful login runs onAuthorized, which builds
 * the managers, broadcast receivers and packet listeners on that connection and asks for the tree
 * and the online presence. Any failure leaves its message for getErrorMessage. onAuthorized and
 * disconnect are synchronized and share the receivers list, so each login replaces the previous
 * set and disconnect removes it.
 */
package com.obtelor.android.project.readKids.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.chatLogic.ChatMessageExtension;
import com.obtelor.android.project.readKids.model.chatLogic.ChatsManager;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.model.group.GroupServiceBC;
import com.obtelor.android.project.readKids.model.group.IQGroupMembers;
import com.obtelor.android.project.readKids.model.group.IQGroupService;
import com.obtelor.android.project.readKids.model.group.IQGroups;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeManager;
import com.obtelor.android.project.readKids.model.tree.IQTree;
import com.obtelor.android.project.readKids.model.tree.TreeServiceBC;
import com.obtelor.android.project.readKids.service.aidl.IXmppConnection;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.fragment.RecentContactsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The XMPP connection behind IXmppConnection. Each successful login builds what works on the
 * connection: the managers, the service-side receivers and the packet listeners.
 */
public class XmppConnectionAdapter extends IXmppConnection.Stub {

	static {
		// Runs once when the class loads, before any connection exists, because ProviderManager is
		// global. From then on, IQs and message extensions with these element names and namespaces
		// are parsed into the app's own types, each by the one instance given here.
		ProviderManager providers = ProviderManager.getInstance();
		providers.addIQProvider(IQTree.ELEMENTNAME, IQTree.NAMESPACE, new IQTree());
		providers.addIQProvider(IQGroupService.ELEMENTNAME, IQGroupService.NAMESPACE, new IQGroupService());
		providers.addIQProvider(IQGroups.ELEMENTNAME, IQGroups.NAMESPACE, new IQGroups());
		providers.addIQProvider(IQGroupMembers.ELEMENTNAME, IQGroupMembers.NAMESPACE, new IQGroupMembers());
		providers.addExtensionProvider(MessageReqOldExtension.ELEMENTNAME, MessageReqOldExtension.NAMESPACE, new MessageReqOldExtension());
		providers.addExtensionProvider(MessageRCVOldExtension.ELEMENTNAME, MessageRCVOldExtension.NAMESPACE, new MessageRCVOldExtension());
		providers.addExtensionProvider(AvatarPacketExtension.ELEMENTNAME, AvatarPacketExtension.NAMESPACE, new AvatarPacketExtension());
		providers.addExtensionProvider(ChatMessageExtension.ELEMENTNAME, ChatMessageExtension.NAMESPACE, new ChatMessageExtension());
	}

	private final BeemService service;
	private final NoticeManager noticeManager;
	/**
	 * Replaced on every connect. login uses it unchecked, so connect must have run first.
	 */
	private XMPPConnection connection;
	/**
	 * Holds the message of the latest failed connect or login. A later success does not clear it.
	 */
	private String errorMessage;
	private ZHGAccountManager accountManager;
	private TrendsManager trendsManager;
	/**
	 * Holds exactly the receivers that the last login registered on the service, so the next login
	 * or disconnect can unregister those and no others.
	 */
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	/**
	 * Last avatar hash seen for each bare JID. It lives as long as the adapter, across logins.
	 */
	private final Map<String, String> avatarHashes = new HashMap<String, String>();

	public XmppConnectionAdapter(BeemService service, NoticeManager noticeManager) {
		this.service = service;
		this.noticeManager = noticeManager;
	}

	@Override
	public boolean isAuthentificated() {
		return connection != null && connection.isAuthenticated();
	}

	@Override
	public boolean connect() {
		SharePreferenceParamsManager params = SharePreferenceParamsManager.getInstance();
		// The port is stored as text and defaults to 5222. A value that is not a number throws
		// NumberFormatException out of connect instead of returning false.
		int port = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(service)
				.getString("settings_key_xmpp_port", "5222"));
		ConnectionConfiguration config = new ConnectionConfiguration(params.getTigarseServer(), port,
				params.getServiceDomain());
		// TLS is switched off, so the stream is not encrypted.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// Offline messages are fetched before the presence is sent, and ConnectionManager reconnects.
		config.setSendPresence(false);
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		try {
			connection.connect();
			return true;
		} catch (XMPPException e) {
			errorMessage = e.getMessage();
			return false;
		}
	}

	@Override
	public boolean login() {
		AccountManager account = AccountManager.getInstance();
		try {
			// The device string becomes the XMPP resource, so the same account on different
			// devices gets a different full JID on each.
			connection.login(account.getLoginName(), account.getLoginPWD(), account.getLoginDevice());
		} catch (XMPPException e) {
			errorMessage = e.getMessage();
			return false;
		}
		onAuthorized();
		return true;
	}

	/** Called by ConnectionManager's task and by BeemService.onDestroy, possibly at once. */
	@Override
	public synchronized void disconnect() {
		unregisterReceivers();
		// The connection is closed only while it is still up, and the receivers list is cleared by
		// unregisterReceivers, so a second call does nothing more.
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	public ZHGAccountManager getAccountManager() {
		return accountManager;
	}

	public TrendsManager getTrendsManager() {
		return trendsManager;
	}

	private synchronized void onAuthorized() {
		// Clears the receivers of an earlier login first, so a re-login does not leave two sets
		// listening on two connections.
		unregisterReceivers();
		// Neither object is kept here. Whatever holds on to them is set up by their own
		// constructors.
		new ConnectManager(connection, service);
		new ChatsManager(service, connection);
		accountManager = new ZHGAccountManager(connection.getAccountManager());
		trendsManager = new TrendsManager(connection, service);
		// noticeManager is the only manager that comes from outside, so it survives across logins
		// and is handed each new connection.
		noticeManager.onAuthorized(connection);
		MsgServiceBCReceiver msgReceiver = new MsgServiceBCReceiver(service, connection);
		registerReceiver(msgReceiver, msgReceiver.createIntentFilter());
		GroupServiceBC groupReceiver = new GroupServiceBC(service, connection);
		registerReceiver(groupReceiver, groupReceiver.createIntentFilter());
		TreeServiceBC treeReceiver = new TreeServiceBC(connection);
		registerReceiver(treeReceiver, treeReceiver.createFilter());
		// Only packets that carry the avatar extension reach AvatarListener. A new connection from
		// connect starts without this listener, so each login adds it once.
		connection.addPacketListener(new AvatarListener(), new PacketExtensionFilter(AvatarPacketExtension.ELEMENTNAME,
				AvatarPacketExtension.NAMESPACE));
		connection.addConnectionListener(new ReconnectNotifier());

		// The flag is read before it is set. It is false on the service's first login and true on
		// any later one, which is what counts as a reconnect.
		boolean isReconnect = BeemService.hasBeemLoginSuccessed;
		BeemService.hasBeemLoginSuccessed = true;
		((BeemApplication) service.getApplication()).setConnected(true);
		// Broadcast only after the receivers are registered, so any of them listening for these
		// actions receives them. The presence goes out through here because connect turned off
		// sending it on login.
		service.sendBroadcast(new Intent(TreeServiceBC.AC_GET_TREE_BYIQ));
		service.sendBroadcast(new Intent(TreeServiceBC.AC_PRE_SEND_ONLINE_PRESENCE));
		if (isReconnect) {
			notifyReconnect(BaitaiBaseActivity.ReconnectListener.reconnect_finish);
		}
	}

	private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		service.registerReceiver(receiver, filter);
		receivers.add(receiver);
	}

	private void unregisterReceivers() {
		for (BroadcastReceiver receiver : receivers) {
			service.unregisterReceiver(receiver);
		}
		receivers.clear();
	}

	private void notifyReconnect(int state) {
		// state is reconnect_finish after a re-login, or reconnect_begin when the connection drops
		// on an error.
		Intent it = new Intent(BaitaiBaseActivity.RECONNECTlISTENER_BC);
		it.putExtra(BaitaiBaseActivity.ReconnectListener.RECONNECTlISTENER_PARAMSKEY, state);
		service.sendBroadcast(it);
	}

	/** Tells the screens when a contact's avatar has changed. */
	private class AvatarListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			// The bare address drops the resource, so updates from any of a contact's devices
			// share one entry.
			String jid = StringUtils.parseBareAddress(packet.getFrom());
			String hash = ((AvatarPacketExtension) packet.getExtension(AvatarPacketExtension.ELEMENTNAME,
					AvatarPacketExtension.NAMESPACE)).getHash();
			// put returns the previous hash, which is null on the first sighting. The broadcast
			// therefore fires the first time and on each change. Example: hashes a, a, b from one
			// contact send two broadcasts.
			if (!hash.equals(avatarHashes.put(jid, hash))) {
				Intent it = new Intent(RecentContactsFragment.AC_NEW_AVATAR);
				it.putExtra(MessageModelDao.Properties.FromJID.columnName, jid);
				service.sendBroadcast(it);
			}
		}
	}

	/** A connection lost by error is reconnected by ConnectionManager; the screens hear it begin. */
	private class ReconnectNotifier implements ConnectionListener {
		@Override
		public void connectionClosedOnError(Exception e) {
			L.i("connection lost: %s", e.getMessage());
			// A stream error with the code conflict means another login on the same resource has
			// taken this session over. The screens hear no reconnect-begin then.
			if (!(e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
					&& "conflict".equals(((XMPPException) e).getStreamError().getCode()))) {
				notifyReconnect(BaitaiBaseActivity.ReconnectListener.reconnect_begin);
			}
		}

		@Override
		public void connectionClosed() {
		}

		/**
		 * Left empty because connect turns automatic reconnection off, so Smack's reconnecting
		 * callbacks have nothing to report.
		 */
		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}

		@Override
		public void reconnectionSuccessful() {
		}
	}
}
