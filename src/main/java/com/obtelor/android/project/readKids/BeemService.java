/*
 * Background service that owns one XmppConnectionAdapter and one NoticeManager, and exposes them
 * to bound clients through the IXmppFacade stub returned by onBind. onCreate builds the notice
 * manager first and then the connection that takes it. It also updates the sending status of
 * stored messages and registers a preference listener and a connectivity receiver. onDestroy
 * unregisters both, disconnects and releases the shared singletons. The receiver broadcasts every
 * network change to the screens and asks ConnectionManager to reconnect once the network is back.
 * sendNotification adds sound and vibration according to NotificationSoundControl.
 */
package com.obtelor.android.project.readKids;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.model.chatLogic.SendMessageQueue;
import com.obtelor.android.project.readKids.model.noticeLogic.INoticeManager;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeManager;
import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.obtelor.android.project.readKids.service.XmppConnectionAdapter;
import com.obtelor.android.project.readKids.service.aidl.IXmppConnection;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.aidl.ITrendsManager;
import com.obtelor.android.project.readKids.service.aidl.IZHGAccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.fragment.RecentContactsFragment;
import com.obtelor.android.project.readKids.utils.MSharePreferencesListener;
import com.obtelor.android.project.readKids.utils.NetTool;

/**
 * The chat service: holds the XMPP connection and everything built on it, and hands the screens
 * the facade they bind to.
 */
public class BeemService extends Service {

	/** Set once a login has reached the server; a later login is then a reconnect. */
	public static boolean hasBeemLoginSuccessed = false;
	public static boolean isFromLogin = true;

	/**
	 * Built in onCreate, which Android runs before onBind, so the stub's methods can dereference
	 * it without a null check.
	 */
	private XmppConnectionAdapter connection;
	private NoticeManager noticeManager;
	private NotificationManager notificationManager;
	private final MSharePreferencesListener preferencesListener = new MSharePreferencesListener();

	/**
	 * The same stub object is handed to every client, whether it binds or calls getBind. Its
	 * account and trends managers are fetched from the connection on each call.
	 */
	private final IXmppFacade.Stub bind = new IXmppFacade.Stub() {
		@Override
		public IXmppConnection createConnection() {
			return connection;
		}

		@Override
		public IZHGAccountManager getAccountManager() {
			return connection.getAccountManager();
		}

		@Override
		public ITrendsManager getTrendsManager() {
			return connection.getTrendsManager();
		}

		@Override
		public INoticeManager getNoticeManager() {
			return noticeManager;
		}
	};

	/** Tells the screens whether the network is there, and reconnects when it comes back. */
	private final BroadcastReceiver netStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isConnected = NetTool.isConnected(context);
			Intent it = new Intent(RecentContactsFragment.AC_NET_CHANGED);
			it.putExtra(RecentContactsFragment.AC_NET_PARAMS_KEY, isConnected);
			sendBroadcast(it);
			// A reconnect needs all three conditions: the network is up, a login has succeeded
			// before, and the connection is not authenticated. So a network change before the
			// first login never starts one.
			if (isConnected && hasBeemLoginSuccessed && !connection.isAuthentificated()) {
				ConnectionManager.getInstance().reconnect();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		noticeManager = new NoticeManager(this);
		// Must follow the NoticeManager construction, because the adapter receives noticeManager
		// and it would otherwise be null.
		connection = new XmppConnectionAdapter(this, noticeManager);
		// Messages left "sending" by an earlier run can no longer be sent.
		MessageModelDaoImpl.updateSendingStatus();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferencesListener);
		registerReceiver(netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		ConnectionManager.getInstance().bindService(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after it is killed, possibly with a
		// null intent. The intent is not read here.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return bind;
	}

	public IXmppFacade getBind() {
		return bind;
	}

	/** Posts a notification with the sound and vibration the settings ask for. */
	public void sendNotification(int id, Notification notification) {
		// The flags are OR-ed into notification.defaults. Bits the caller already set stay on even
		// when a setting is off; for example, a caller's DEFAULT_SOUND survives sound == false.
		NotificationSoundControl control = NotificationSoundControl.getInstance(this);
		if (control.sound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (control.vibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notificationManager.notify(id, notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver goes before the disconnect. Otherwise a network change arriving during
		// shutdown would see an unauthenticated connection and call reconnect.
		unregisterReceiver(netStateReceiver);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferencesListener);
		connection.disconnect();
		PreferencesManager.getInstance().destory();
		SendMessageQueue.releaseInstance();
		GreenDaoHelper.destory();
	}

	/**
	 * The notification settings (Constant.NOTIFICATION_SOUND_KEY, NOTIFICATION_VIBRATE_KEY: "true" or
	 * "false" in the default preferences), read again by readSettings when they change.
	 */
	public static class NotificationSoundControl {
		/**
		 * Lazily created singleton built from the application context, so it never holds on to the
		 * service.
		 */
		private static NotificationSoundControl instance;
		private final SharedPreferences preferences;
		/**
		 * Read directly by the outer sendNotification. These fields hold whatever the last
		 * readSettings call found.
		 */
		private boolean sound;
		private boolean vibrate;

		private NotificationSoundControl(Context context) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			readSettings();
		}

		public static synchronized NotificationSoundControl getInstance(Context context) {
			if (instance == null) {
				instance = new NotificationSoundControl(context.getApplicationContext());
			}
			return instance;
		}

		public void readSettings() {
			// parseBoolean gives true only for "true" in any letter case, so any other stored text
			// means off, while a missing key means on. The values must be stored as strings, since
			// getString throws ClassCastException for a stored boolean.
			sound = Boolean.parseBoolean(preferences.getString(Constant.NOTIFICATION_SOUND_KEY, "true"));
			vibrate = Boolean.parseBoolean(preferences.getString(Constant.NOTIFICATION_VIBRATE_KEY, "true"));
		}
	}
}
