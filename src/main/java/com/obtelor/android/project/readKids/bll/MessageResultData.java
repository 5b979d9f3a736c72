/*
 * Holds a message id and its sender time, both kept as text, so the time has whatever format was
 * stored.
 */
package com.obtelor.android.project.readKids.bll;

public class MessageResultData {
    private String msgid;
    private String sendertime;

    public String getSendertime() {
        return sendertime;
    }

    public void setSendertime(String sendertime) {
        this.sendertime = sendertime;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

}
