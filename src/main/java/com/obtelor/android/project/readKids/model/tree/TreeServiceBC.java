/*
 * Handles three broadcast actions on one XMPP connection: it fetches the group tree from the
 * server on a background thread, forwards a request for offline messages, or sends the online
 * presence. getTreeNodes compares the tree version stored locally with the server version saved in
 * shared preferences, and it sends a tree IQ only when the local copy is older. It then waits up
 * to a minute for any IQTree reply. On success the caller broadcasts a tree-changed event and sets
 * the tree-changed preference. An empty reply after a successful login sends the user back to the
 * login screen.
 */
package com.obtelor.android.project.readKids.model.tree;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.fragment.GroupTreeFragement;

import de.greenrobot.dao.Property;

import java.util.Collection;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

public class TreeServiceBC extends IBroadCastReceiver {
	/**
	 * Each action string routes to one branch of onReceive, and createFilter registers all three.
	 */
	public static final String AC_GET_TREE_BYIQ = "l:D AC_GET_TREE_BYIQ *("+AC_SUFFER;
	public static final String AC_PRE_SEND_ONLINE_PRESENCE = "l:D AC_PRE_SEND_ONLINE_PRESENCE *("+AC_SUFFER;
	public static final String AC_SEND_ONLINE_PRESENCE = "l:D AC_SEND_ONLINE_PRESENCE *("+AC_SUFFER;
    /**
     * May be null; every network step checks for null and for isConnected before using it.
     */
    private Connection connection;
    private Context context;
	public TreeServiceBC(Connection connection) {
		this.connection = connection;
		context = BeemApplication.getContext();
	}

	public IntentFilter createFilter() {
		IntentFilter itf = new IntentFilter();
		itf.addAction(AC_GET_TREE_BYIQ);
		itf.addAction(AC_PRE_SEND_ONLINE_PRESENCE);
		itf.addAction(AC_SEND_ONLINE_PRESENCE);
		return itf;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		if(AC_GET_TREE_BYIQ.equals(action)){
			// getTreeNodes can block for up to 60 seconds on the reply, so it runs on its own
			// thread rather than on the receiver's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean result = getTreeNodes();
					// getTreeNodes also returns true when the version is unchanged and no request
					// was made, so the tree-changed broadcast fires in that case too.
					if(result){
						Intent it = new Intent(GroupTreeFragement.AC_TREE_CHANGED);
						context.sendBroadcast(it);
						SharePreferenceParamsManager.getInstance().setIsTreeChanged(true);
					}
				}
			}).start();
		}else if(AC_PRE_SEND_ONLINE_PRESENCE.equals(action)){
			// 请求获取离线消息
			Intent it = new Intent(MsgServiceBCReceiver.AC_GET_OFFLINEMSG);
			context.sendBroadcast(it);
		}else if(AC_SEND_ONLINE_PRESENCE.equals(action)){
			sendOnlinePresence();
		}
	}
	/**通过IQ获取群组树
	 * @return boolean  true 群组树可用（从服务器获取成功或本地版本未过期）， false 从服务器获取群组树失败
	 */
	public boolean getTreeNodes(){
		boolean result = false;
		if(connection != null && connection.isConnected()){
			String selfJID = AccountManager.getInstance().getSelfJID();
			int serverVersion = SharePreferenceParamsManager.getInstance().getTreeServerVersion();
			// If no local tree row exists or its version is not numeric, the exception is
			// swallowed and -100 remains, which forces a fetch for any server version of -99 or
			// above. For example, server 0 gives -100 < 0, so a fetch follows; local 5 with server
			// 5 skips the fetch and counts as success.
			int localVersion = -100;
			try {
				localVersion = Integer.parseInt(TreeModelDaoImpl.query(new Property[]{TreeModelDao.Properties.OwnerJID}, new String[]{selfJID}).get(0).getVersion());
			} catch (Exception e) {
			}
			if(localVersion < serverVersion){
				// Matches any IQTree packet, not one by packet id, so any tree IQ arriving during
				// the wait is taken as the reply.
				PacketFilter filter = new PacketFilter() {
					@Override
					public boolean accept(Packet packet) {
						return packet instanceof IQTree;
					}

				};
				IQTree treeIQ = new IQTree();
				treeIQ.setType(IQ.Type.GET);
				treeIQ.setFrom(selfJID);
				treeIQ.setTo("organization.chatserver.example");
				// The collector is created before sending so that a fast reply is not missed.
				PacketCollector response = connection.createPacketCollector(filter);
				connection.sendPacket(treeIQ);
				// Returns null after 60000 ms without a reply; cancel then removes the collector
				// from the connection.
				IQTree treeResult = (IQTree) response.nextResult(60000L);
				response.cancel();
				if(treeResult != null){
					// A reply whose node map is null or empty counts as failure, and result stays
					// false.
					if(treeResult.getAllNodesMap() != null && treeResult.getAllNodesMap().size()!=0){
						result = true;
					}else {
						//如果获取the tree 从服务器中发生错误，则登录掉当前账号,登录失败！ 
						if(BeemService.hasBeemLoginSuccessed){
							//已登录成功时返回登录界面
							Intent backToLoginIntent = new Intent(context, LoginActivity.class);
							// Starting an activity from a non-activity context needs NEW_TASK, and
							// CLEAR_TASK drops the existing back stack.
							backToLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							backToLoginIntent.putExtra("account_confict_key", LoginActivity.ACCOUNT_CONFLICT); 
							backToLoginIntent.putExtra("ERROR_MSG",R.string.server_error_grouptree);
							context.startActivity(backToLoginIntent);
						}
					}
				}else{
					result = false;
				}
			}else{
				//群组树版本未变化
				result = true;
			}
			if(result){
				// Relies on the stored tree holding a node for the own JID, because get(0) throws
				// when the query returns no rows; that node's name becomes the display name.
				TreeModel selfNode = TreeModelDaoImpl.query(new Property[]{TreeModelDao.Properties.Bytalkjid}, new String[]{AccountManager.getInstance().getSelfJID()}).get(0);
				AccountManager.getInstance().setSelfDisplyName(selfNode.getNodename());
			}
		}
		// Stays false when the connection is null or disconnected.
		return result;
	}
	/**发送在线状态
	 */
	private void sendOnlinePresence() {
		if(connection != null && connection.isConnected()){
			//clear all presenceExtendions
			Presence ps = new Presence(Presence.Type.available);
			Collection<PacketExtension> extendions = ps.getExtensions();
			if(extendions != null) {
				for(PacketExtension es : extendions){
					ps.removeExtension(es);
				}
			}
			connection.sendPacket(ps);
			Presence presence;
			presence = new Presence(Presence.Type.available);
			presence.setType(Presence.Type.available);
			presence.setTo(SharePreferenceParamsManager.getInstance().getPresenceTO());

			presence.addExtension(new DefaultPacketExtension("x", "http://chatserver.example/protocol/presence#refresh"));
			connection.sendPacket(presence);
		}
	}
}
