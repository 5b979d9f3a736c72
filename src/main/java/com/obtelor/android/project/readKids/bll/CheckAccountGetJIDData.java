/*
 * Holds the connection details for an account: its jid, the chat server's address, domain and
 * port, the FTP server settings, the avatar and general upload and download URLs, and status
 * flags. Every value is stored as a String, ports included, so any numeric use needs parsing
 * first. Two getter and setter pairs, Jid and Bytalkjid, read and write the same jid field, so a
 * write through either pair is seen by both.
 */
package com.obtelor.android.project.readKids.bll;

public class CheckAccountGetJIDData {
	private String jid;// 微聊ID
	private String icag;// 聊天服务器公钥
	private String icsn;// 聊天服务器序列号
	private String otv;// 加密后的时间戳
	/**
	 * The chat server's address, domain and port are each stored as text.
	 */
	private String chatServerIP;
	private String chatServerDomain;
	private String chatServerPort;
	private String loginid;
	private String userStatus;
	/**
	 * privacy and userStatus are stored as received, with no check on their values.
	 */
	private String privacy;
	
	// 用户的服务器端信息
	private String avataruploadurl; // 用户头像上传
	private String avatardownloadurl;// 用户头像下载
	private String uploadurl;
	private String downloadurl;
	
	
	/**
	 * FTP connection settings; the port is text, like the chat server port.
	 */
	private String ftpServerIP;
	private String ftpServerPort;
	private String ftpUserName;
	private String ftpPassword;

	private String bytalkcrowdid;

	private String icantalk;// 是否被封,1未被封为正常，0被封
	
	public String getIcantalk() {
		return icantalk;
	}

	public void setIcantalk(String icantalk) {
		this.icantalk = icantalk;
	}

	public String getOtv() {
		return otv;
	}

	public void setOtv(String otv) {
		this.otv = otv;
	}

	/**
	 * Alias for getJid: both return the jid field.
	 */
	public String getBytalkjid() {
		return jid;
	}

	/**
	 * Writes the same jid field as setJid, so whichever of the two is called last wins.
	 */
	public void setBytalkjid(String bytalkjid) {
		this.jid = bytalkjid;
	}

	public String getChatServerDomain() {
		return chatServerDomain;
	}

	public void setChatServerDomain(String chatServerDomain) {
		this.chatServerDomain = chatServerDomain;
	}

	public String getChatServerIP() {
		return chatServerIP;
	}

	public void setChatServerIP(String chatServerIP) {
		this.chatServerIP = chatServerIP;
	}

	public String getChatServerPort() {
		return chatServerPort;
	}

	public void setChatServerPort(String chatServerPort) {
		this.chatServerPort = chatServerPort;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getFtpServerIP() {
		return ftpServerIP;
	}

	public void setFtpServerIP(String ftpServerIP) {
		this.ftpServerIP = ftpServerIP;
	}

	public String getFtpServerPort() {
		return ftpServerPort;
	}

	public void setFtpServerPort(String ftpServerPort) {
		this.ftpServerPort = ftpServerPort;
	}

	public String getFtpUserName() {
		return ftpUserName;
	}

	public void setFtpUserName(String ftpUserName) {
		this.ftpUserName = ftpUserName;
	}

	public String getFtpPassword() {
		return ftpPassword;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	public String getBytalkcrowdid() {
		return bytalkcrowdid;
	}

	public void setBytalkcrowdid(String bytalkcrowdid) {
		this.bytalkcrowdid = bytalkcrowdid;
	}

	public String getIcag() {
		return icag;
	}

	public void setIcag(String icag) {
		this.icag = icag;
	}

	public String getIcsn() {
		return icsn;
	}

	public void setIcsn(String icsn) {
		this.icsn = icsn;
	}

	/**
	 * Reads the same field as getBytalkjid.
	 */
	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getAvataruploadurl() {
		return avataruploadurl;
	}

	public void setAvataruploadurl(String avataruploadurl) {
		this.avataruploadurl = avataruploadurl;
	}

	public String getAvatardownloadurl() {
		return avatardownloadurl;
	}

	public void setAvatardownloadurl(String avatardownloadurl) {
		this.avatardownloadurl = avatardownloadurl;
	}


	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getUploadurl() {
		return uploadurl;
	}

	public void setUploadurl(String uploadurl) {
		this.uploadurl = uploadurl;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	/**
	 * Prints only jid, icag, icsn and otv; the server addresses, URLs, FTP credentials and status
	 * fields are left out of the text.
	 */
	@Override
	public String toString() {
		return "CheckAccountGetJIDData [jid=" + jid + ", icag=" + icag
				+ ", icsn=" + icsn + ", otv=" + otv  + "]";
	}

}
