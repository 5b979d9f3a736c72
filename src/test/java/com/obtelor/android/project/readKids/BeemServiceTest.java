package com.obtelor.android.project.readKids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.dao.GroupMembersDao;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.GroupMembersDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.GroupModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.model.chatLogic.MessageModelBuilder;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.model.group.GroupServiceBC;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chat service against the stand-in server, driven as the app drives it. */
@RunWith(RobolectricTestRunner.class)
public class BeemServiceTest {

	private static final String TEACHER = "teacher1@chatserver.example";
	private static final String PARENT = "parent1@chatserver.example";

	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	private ContactList login(String name, String password) throws Exception {
		if (host == null) {
			host = new Host();
		}
		return host.login(name, password, ContactList.class);
	}

	/** Posts to the web API as another client of the school would. */
	private String post(String action, String... fields) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		return HttpUtils.post(host.server.webUrl() + action, form);
	}

	private boolean broadcast(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loginReachesTheServerAndAWrongPasswordTheServersRefusal() throws Exception {
		login("teacher1", "t123456");
		assertTrue(BeemService.hasBeemLoginSuccessed);
		host.waitFor("the own tree node", () -> !AccountManager.getInstance().getSelfDisplayName().isEmpty());
		host.waitFor("online presence", () -> host.server.isOnline("teacher1"));

		final String[] error = new String[2];
		ConnectionManager.ConnectionListener listener = new ConnectionManager.ConnectionListener() {
			@Override
			public void onAuthorized() {
			}

			@Override
			public void onDisconnect() {
				error[1] = "disconnected";
			}

			@Override
			public void onError(String errorMsg) {
				error[0] = errorMsg;
			}
		};
		ConnectionManager.getInstance().addListener(listener);
		ConnectionManager.getInstance().disconnect();
		host.waitFor("the disconnect", () -> error[1] != null);
		AccountManager.getInstance().setLoginPWD("wrong");
		ConnectionManager.getInstance().addListener(listener);
		ConnectionManager.getInstance().connect();
		host.waitFor("the refusal", () -> error[0] != null);
		assertTrue(error[0], error[0].contains("not-authorized"));
	}

	@Test
	public void aMessageFromAnotherAccountIsStoredAndAnnounced() throws Exception {
		login("teacher1", "t123456");
		String reply = post("sendMessage", "sender", PARENT, "nickname", "张家长", "receiver", TEACHER, "body", "老师好",
				"messagetype", "1", "msgid", "1", "type", "0");
		final String msgID = reply.replaceAll(".*\"msgid\":\"([^\"]*)\".*", "$1");
		host.waitFor("the stored message", () -> MessageModelDaoImpl.query(msgID) != null);
		MessageModel message = MessageModelDaoImpl.query(msgID);
		assertEquals(PARENT, message.getFromJID());
		assertEquals("老师好", message.getBody());
		assertEquals("0", message.getSendOrRcv());
		host.waitFor("the announcement", () -> broadcast(ContactList.AC_NEW_MESSAGE));
	}

	@Test
	public void aReadReceiptMarksTheSentMessageRead() throws Exception {
		login("teacher1", "t123456");
		MessageModel sent = new MessageModelBuilder().createTextMessageForSend(true, "请查收", PARENT, "张家长");
		GreenDaoHelper.getInstance().msgModelDao.insert(sent);
		Intent send = new Intent(MsgServiceBCReceiver.AC_MESSAGE_SEND);
		send.putExtra(MessageModelDao.Properties.MsgID.columnName, sent.getMsgID());
		RuntimeEnvironment.getApplication().sendBroadcast(send);
		host.waitFor("the server's message id", () -> !host.server.messages().isEmpty()
				&& MessageModelDaoImpl.query(host.server.messages().get(0).get("msgid")) != null);
		final String msgID = host.server.messages().get(0).get("msgid");
		assertEquals("false", MessageModelDaoImpl.query(msgID).getIsRead());
		post("sendMessage", "sender", PARENT, "receiver", TEACHER, "body", "MSG_MIME_READ", "messagetype", "1",
				"msgid", msgID, "type", "98");
		host.waitFor("the read mark", () -> "true".equals(MessageModelDaoImpl.query(msgID).getIsRead()));
	}

	@Test
	public void aMessageSentWhileOfflineArrivesAtTheNextLogin() throws Exception {
		host = new Host();
		post("sendMessage", "sender", TEACHER, "nickname", "王老师", "receiver", PARENT, "body", "明天开家长会",
				"messagetype", "1", "msgid", "7", "type", "0");
		login("parent1", "p123456");
		host.waitFor("the offline message", () -> !MessageModelDaoImpl.query(
				new Property[] { MessageModelDao.Properties.Body }, new String[] { "明天开家长会" }).isEmpty());
	}

	@Test
	public void groupsAndTheirMembersAreFetchedAndStored() throws Exception {
		login("teacher1", "t123456");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GroupServiceBC.AC_GET_GROUPS));
		host.waitFor("the groups", () -> !GroupModelDaoImpl.query(new Property[] { GroupModelDao.Properties.GroupOwnerJID },
				new String[] { TEACHER }).isEmpty());
		final String group = GroupModelDaoImpl.query(new Property[] { GroupModelDao.Properties.GroupOwnerJID },
				new String[] { TEACHER }).get(0).getGroupJID();
		Intent members = new Intent(GroupServiceBC.AC_GET_GROUPS_MEMBERS);
		members.putExtra(GroupModelDao.Properties.GroupJID.columnName, group);
		RuntimeEnvironment.getApplication().sendBroadcast(members);
		host.waitFor("the members", () -> GroupMembersDaoImpl.query(new Property[] { GroupMembersDao.Properties.GroupJID },
				new String[] { group }).size() == 3);
	}

	@Test
	public void aBoardPushIsAnsweredWithItsReceipt() throws Exception {
		login("teacher1", "t123456");
		final String board = host.server.pushBoard("运动会通知");
		host.waitFor("the receipt", () -> host.server.receiptsOf(board).contains("teacher1"));
		host.waitFor("the new boards badge", () -> broadcast(ContactList.AC_NEW_BOARDS));
	}

	@Test
	public void aSecondLoginElsewhereLogsTheFirstOut() throws Exception {
		login("teacher1", "t123456");
		XMPPConnection elsewhere = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", host.server.xmppPort(),
				"chatserver.example"));
		elsewhere.connect();
		elsewhere.login("teacher1", "t123456", "elsewhere");
		LoginActivity login = host.follow(LoginActivity.class);
		assertEquals(4097, login.getIntent().getIntExtra("account_confict_key", 0));
		assertEquals(login.getString(R.string.string_conflict_info),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		elsewhere.disconnect();
	}

	@Test
	public void aChangedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
		login("teacher1", "t123456");
		assertTrue(host.service().getBind().getAccountManager().changePassword("n654321"));
		assertTrue(post("userManageAction!checkAccount", "loginname", "teacher1", "password", "t123456").contains("\"status\":\"false\""));
		assertTrue(post("userManageAction!checkAccount", "loginname", "teacher1", "password", "n654321").contains("\"status\":\"true\""));
	}

	@Test
	public void aDroppedConnectionIsReconnectedAndTheScreensAreTold() throws Exception {
		login("teacher1", "t123456");
		final List<Integer> states = new ArrayList<Integer>();
		RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra(BaitaiBaseActivity.ReconnectListener.RECONNECTlISTENER_PARAMSKEY, 0));
			}
		}, new android.content.IntentFilter(BaitaiBaseActivity.RECONNECTlISTENER_BC));
		host.server.dropConnections();
		host.waitFor("the reconnect", () -> states.size() == 2);
		assertEquals(BaitaiBaseActivity.ReconnectListener.reconnect_begin, (int) states.get(0));
		assertEquals(BaitaiBaseActivity.ReconnectListener.reconnect_finish, (int) states.get(1));
		host.waitFor("online again", () -> host.server.isOnline("teacher1"));
	}

	@Test
	public void aLostNetworkShowsTheDialogOnAScreenPausedAndResumedOnce() throws Exception {
		ContactList main = login("teacher1", "t123456");
		host.current().pause().resume();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(main.getString(R.string.error_network_a),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
