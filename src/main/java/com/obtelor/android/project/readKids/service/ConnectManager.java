/*
 * Watches the XMPP connection and marks the application disconnected whenever it closes. On an
 * error close with a "conflict" stream error, it moves the password to a backup slot and opens the
 * login screen. It also stops the service and cancels all notifications and uploads. Any other
 * error close starts a reconnect through ConnectionManager, but only if a login had already
 * succeeded.
 */
package com.obtelor.android.project.readKids.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.utils.UploadManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

public class ConnectManager {
	public static final String logTag = "ReconnectionServer";
	public static final String NONETWORK = "no netWork exception";
	private BeemService beemService;
	private BeemApplication application;
	public ConnectManager(XMPPConnection mXMPPConnection,
			BeemService beemService) {
		super();
		this.beemService = beemService;
		// The application object comes from the service, so the service must already be attached
		// to it.
		application = ((BeemApplication) this.beemService.getApplication());
		mXMPPConnection.addConnectionListener(new MConnectionListener());
	}

	private class MConnectionListener implements ConnectionListener{

		@Override
		public void connectionClosed() {
			L.i("ConnectionManager.connectionClosed-->"+"断开连接了断开连接了-----");
			// A normal close only clears the connected flag and never reconnects.
			resetApplication();
		}

		@Override
		public void connectionClosedOnError(Exception exception) {

			L.i("ConnectionManager.connectionClosedOnError-->" + exception.toString());
			resetApplication();
			// This flag is set only in the conflict branch, and it keeps a conflict from
			// triggering a reconnect below.
			boolean hasShowTabError = false;
			if (exception instanceof XMPPException) {
				XMPPException xmppEx = (XMPPException) exception;
				StreamError error = xmppEx.getStreamError();
				if (error != null) {
					String reason = error.getCode();
					if ("conflict".equals(reason)) {//设备冲突
						hasShowTabError = true;
						L.i(" your account has been logined in other device-->"+reason);
						// The password is read before it is cleared, so the backup receives the
						// real value and not an empty string.
						String pwd = AccountManager.getInstance().getLoginPWD();
						AccountManager.getInstance().setLoginPWD("");
						AccountManager.getInstance().setLoginPWDBAK(pwd);

						Intent backToLoginIntent = new Intent(beemService, LoginActivity.class);
						backToLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						backToLoginIntent.putExtra("account_confict_key", LoginActivity.ACCOUNT_CONFLICT); 
						backToLoginIntent.putExtra("ERROR_MSG",R.string.string_conflict_info);
						beemService.startActivity(backToLoginIntent);
						beemService.stopSelf();
						// 取消所有的通知 
						NotificationManager mNotificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancelAll();

						// 取消所有上传
						UploadManager.getInstance().cancelAll();

					}
				}
			}
			if(!hasShowTabError && BeemService.hasBeemLoginSuccessed){
				L.i(" ConnectionManager.connectionClosedOnError, reconnection start......");
				ConnectionManager.getInstance().reconnect();
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionFailed(Exception exception) {
		}

		@Override
		public void reconnectionSuccessful() {
			L.i("<--ConnectionManager.reconnectionSuccessful-->");
		}
	}
	private void resetApplication(){
		application.setConnected(false);
	}
}
