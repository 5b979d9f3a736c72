/*
 * Base for message request extensions. Subclasses set ElementName and NameSpace, and the ReqBean
 * values become attributes of an empty element. For example, id "7", type "read" and timestamp
 * "100" produce an element with those three attributes and a closing tag.
 */
package com.obtelor.android.project.readKids.service;

import com.obtelor.android.project.readKids.httpUtils.L;

public abstract class MessageReqExtention  extends MessageExtentionDF{
	
	
	protected String  ElementName;
	protected String NameSpace;
	

	@Override
	public String getElementName() {
		return ElementName;
	}

	@Override
	public String getNamespace() {
		return NameSpace;
	}
	
	/**
	 * A non-static inner class, so a ReqBean can only be created through an existing extension
	 * instance.
	 */
	public class ReqBean extends MessageExtentionBaseBean {

		public String id;
		public String timestamp;
		public String type;
	}
	
	protected ReqBean reqBean;
	
	@Override
	public MessageExtentionBaseBean getEXBean() {
		return reqBean;
	}

	public MessageReqExtention(ReqBean reqBean) {
		this.reqBean = reqBean;
	}
	
	/**
	 * Leaves reqBean null; toXML needs it set first, and any null field is written as "null".
	 */
	public MessageReqExtention() {}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ElementName).append(" xmlns=\"").append(NameSpace).append("\"");
		buf.append(" ").append("id=\"").append(reqBean.id).append("\"");
		buf.append(" ").append("type=\"").append(reqBean.type).append("\"");
		buf.append(" ").append("timestamp=\"").append(reqBean.timestamp).append("\"").append(">");
		buf.append("</").append(ElementName).append(">");
		L.i("message_request_extention", buf.toString());
		return buf.toString();
	}

}
