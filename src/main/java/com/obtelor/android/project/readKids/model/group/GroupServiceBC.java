/*
 * Broadcast receiver in the service that turns group action intents into XMPP IQ requests over a
 * Smack Connection. Each request runs on a new thread and reports its outcome as a broadcast.
 * Fetching groups takes two round trips: an IQGroupService query finds the group service, then an
 * IQGroups query sent to that service returns the groups, which are stored through
 * GroupModelDaoImpl. Fetching members sends IQGroupMembers to one group JID and stores the
 * returned members under that JID. createIntentFilter registers six actions, but onReceive acts
 * only on the get-groups and get-members actions.
 */
package com.obtelor.android.project.readKids.model.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.GroupModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.GroupMembers;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.groupUI.AC_GroupMembers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class GroupServiceBC extends IBroadCastReceiver {

	/**
	 * Milliseconds that each nextResult call waits for its reply before returning null.
	 */
	private static final int IQ_TIME_OUT = 60000;// Time out

	private BeemService beemService;
	private Connection connection;

	/** 获取群列表,無result */
	public final static String AC_GET_GROUPS = "~! AC_GET_GROUPS #@#"
			+ AC_SUFFER;

	/** 获取群成员 Result(Intent:groupJID),Boolean */
	public final static String AC_GET_GROUPS_MEMBERS = "~! AC_GET_GROUPS_MEMBERS #@#"
			+ AC_SUFFER;

	/** 改变群名称 */
	public final static String AC_CHANGE_GROUPNAME = "~! AC_CHANGE_GROUPNAME #@#"
			+ AC_SUFFER;

	/** create group */
	public final static String AC_CREATE_GROUP = "~! AC_CREATE_GROUP #@#"
			+ AC_SUFFER;

	/** 退出讨论组 */
	public final static String AC_QUIT_GROUP = "~! AC_QUIT_GROUP #@#"
			+ AC_SUFFER;

	/** add members */
	public final static String AC_ADD_MEMBERS = "~! AC_ADD_MEMBERS #@#"
			+ AC_SUFFER;

	/**
	 * The connection may be null or disconnected; each handler checks it and then reports failure
	 * instead of sending.
	 */
	public GroupServiceBC(BeemService beemService, Connection connection) {
		this.beemService = beemService;
		this.connection = connection;
	}

	public IntentFilter createIntentFilter() {
		IntentFilter itf = new IntentFilter();
		itf.addAction(AC_GET_GROUPS);
		itf.addAction(AC_GET_GROUPS_MEMBERS);
		itf.addAction(AC_CHANGE_GROUPNAME);
		itf.addAction(AC_CREATE_GROUP);
		itf.addAction(AC_QUIT_GROUP);
		itf.addAction(AC_ADD_MEMBERS);
		return itf;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AC_GET_GROUPS.equals(action)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int isSuccess = -1;//-1:connection error or no response, 0:server error(groupMUC), 1:success
					if (connection != null && connection.isConnected()) {
						PacketFilter filter = new PacketFilter() {
							@Override
							public boolean accept(Packet packet) {
								return (packet instanceof IQGroupService) ? true : false;
							}
						};
						IQGroupService iqgroupService = new IQGroupService();
						iqgroupService.setType(IQ.Type.GET);
						// The collector is created before sendPacket so that a reply arriving at
						// once is not missed.
						PacketCollector response = connection.createPacketCollector(filter);
						connection.sendPacket(iqgroupService);
						// Returns null on timeout, which leaves isSuccess at -1.
						IQGroupService result = (IQGroupService) response.nextResult(IQ_TIME_OUT);
						// Cancelling removes the collector from the connection so that it stops
						// queuing later packets.
						response.cancel();
						if (result != null) {
							//get groups
							PacketFilter filterGroups = new PacketFilter() {
								@Override
								public boolean accept(Packet packet) {
									return (packet instanceof IQGroups) ? true
											: false;
								}
							};
							PacketCollector responseGroups = connection.createPacketCollector(filterGroups);
							IQGroups iqGroups = new IQGroups();
							iqGroups.setType(IQ.Type.GET);
							// The groups query goes to the service address returned by the
							// discovery reply.
							iqGroups.setTo(result.getServiceName());
							connection.sendPacket(iqGroups);
							IQGroups groups = (IQGroups) responseGroups.nextResult(IQ_TIME_OUT);
							responseGroups.cancel();
							if (groups != null) {
								// Outcome: a non-empty list gives 1 and is stored, an empty list
								// gives 0, and no reply leaves -1.
								if (groups.getGroups().size() > 0) {
									isSuccess = 1;
									GroupModelDaoImpl.insertInTxs(groups.getGroups());
									groups.getGroups().clear();
								}else {
									isSuccess = 0;
								}
							}
						}
					}
					// Result action that AC_GroupMembers.ConferenceInfoBC matches by the same
					// literal; its int "result" extra carries the code set above.
					Intent it = new Intent(")_ %^ AC_GET_GROUPS AA");
					it.putExtra("result", isSuccess);
					beemService.sendBroadcast(it);
				}
			}).start();
		} else if (AC_GET_GROUPS_MEMBERS.equals(action)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					L.e("==================================================");
					boolean isSuccess = false;
					if (connection != null && connection.isConnected()) {
						// The extra is keyed by the GroupJID column name, the same key
						// AC_GroupMembers uses when it sends this action.
						final String groupJID = intent.getStringExtra(GroupModelDao.Properties.GroupJID.columnName);
						//get group members
						final IQGroupMembers iqMembers = new IQGroupMembers();
						PacketFilter filterGroups = new PacketFilter() {
							@Override
							public boolean accept(Packet packet) {
								// only the reply to this request, not one for another group
								return (packet instanceof IQGroupMembers) ? iqMembers.getPacketID().equals(packet.getPacketID())
										: false;
							}
						};
						// Registered before sending, as in the groups request, so that a quick
						// reply is collected.
						PacketCollector responseGroups = connection.createPacketCollector(filterGroups);
						iqMembers.setType(IQ.Type.GET);
						iqMembers.setTo(groupJID);
						connection.sendPacket(iqMembers);
						IQGroupMembers members = (IQGroupMembers) responseGroups.nextResult(IQ_TIME_OUT);
						responseGroups.cancel();
						if (members != null) {
							List<GroupMembers> groupMembers = new ArrayList<GroupMembers>(members.getGroupMembers());
							if (groupMembers.size() > 0) {
								for (GroupMembers m : groupMembers) {
									// Each member row gets a random int id, derived from a fresh
									// UUID, before the batch insert.
									m.setId(UUID.randomUUID().hashCode());
									m.setGroupJID(groupJID);
									L.i("<%s>,<%s>,<%s>", m.getGroupMembName(),m.getId(),System.nanoTime());
								}
								// All members of the reply are inserted in one transaction.
								GreenDaoHelper.getInstance().groupMembersDao.insertInTx(groupMembers);
								isSuccess = true;
								members.getGroupMembers().clear();
							}
						}
					}
					// The boolean is true only when the server returned at least one member and
					// they were stored; disconnection, timeout or an empty list give false.
					Intent it = new Intent(AC_GroupMembers.AC_GET_MEMBERS);
					it.putExtra("result", isSuccess);
					beemService.sendBroadcast(it);
				}
			}).start();
		} 

	}

}
