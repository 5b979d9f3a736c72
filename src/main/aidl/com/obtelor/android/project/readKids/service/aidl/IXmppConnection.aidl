package com.obtelor.android.project.readKids.service.aidl;

/** The XMPP connection that ConnectionManager drives. */
interface IXmppConnection {
	boolean isAuthentificated();
	boolean connect();
	boolean login();
	void disconnect();
	String getErrorMessage();
}
