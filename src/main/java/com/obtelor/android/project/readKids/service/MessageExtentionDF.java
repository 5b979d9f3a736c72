package com.obtelor.android.project.readKids.service;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A message extension whose attributes travel in a bean.
 */
public abstract class MessageExtentionDF implements PacketExtension {

	public abstract MessageExtentionBaseBean getEXBean();
}
