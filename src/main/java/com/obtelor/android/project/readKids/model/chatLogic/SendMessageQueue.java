/*
 * Keeps one process-wide queue of outgoing chat messages and a background thread that posts each
 * one to the web server's sendMessage endpoint. Callers get the queue through getInstance and hand
 * messages to addSendMessage. The thread takes them in order through nextTask, builds form
 * parameters by message type and posts them. Every outcome (HTTP result, no network or exception)
 * ends in updateDB, which rewrites the stored message and broadcasts the result. releaseInstance
 * stops the thread, and the next getInstance starts a fresh one.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import android.content.Context;
import android.content.Intent;

import com.obtelor.android.project.readKids.bll.BaseMessageResultData;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.httpUtils.HttpResponseCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.Connection;

/**
 * 发送消息的任务队列，用于处理消息
 *
 */
public class SendMessageQueue {

	/**
	 * Set only when the instance is first built; later getInstance calls keep the first context.
	 */
	private static Context context;
	/**
	 * Replaced on every getInstance call, so the sending thread checks the most recent connection.
	 */
	private static Connection connection;

	private static Object lock = null;
	/**
	 * Built once at creation from the stored web URL plus "sendMessage". It is logged on each add
	 * and is the post target for every message.
	 */
	private static String sengMsgUrl = "";

	private static SendMessageQueue instance = null;

	/**
	 * 获得任务队列实例
	 */
	public static SendMessageQueue getInstance(Context cxt, Connection con) {
		if (instance == null) {
			// 同步代码块
			lock = new Object();
			synchronized (lock) {
				if (instance == null) {
					context = cxt;
					instance = new SendMessageQueue();
					sengMsgUrl = SharePreferenceParamsManager.getInstance()
							.getWeburl() + "sendMessage";
				}
			}
		}
		// Assigned outside the null check, so a caller with a new connection updates it even when
		// the queue already exists.
		connection = con;
		return instance;
	}

	/**
	 * Ends the queue's sending thread. After this, the next getInstance builds a new queue with its
	 * own sending thread and reads the URL again.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.isDone = true;
			synchronized (instance.queue) {
				instance.queue.notifyAll();
			}
		}
		instance = null;
		connection = null;
	}

	// 存储待发送消息的队列
	private BlockingQueue<MessageModel> queue = new LinkedBlockingQueue<MessageModel>(
			500);
	// 主线程是否继续执行
	private boolean isDone = false;
	// 自动执行发送数据的线程
	private Thread sendThread = new Thread() {
		public void run() {
			sendMessage();
		};
	};

	private SendMessageQueue() {
		// 开启执行发送数据的线程
		sendThread.start();
	}

	/**
	 * 发送消息,把消息放入队列中
	 * 
	 * @param sendMsg
	 *            --要发送的消息
	 */
	public void addSendMessage(MessageModel sendMsg) {
		if (isDone)
			return;
		try {
			L.i("sengMsgUrl = %s", sengMsgUrl);
			// put runs outside the lock because it may block on a full queue. The notify that
			// follows wakes nextTask, which waits on this same monitor.
			queue.put(sendMsg);
			// 通知队列中有数据
			synchronized (queue) {
				queue.notifyAll();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * 获取下一条需要发送的消息
	 * 
	 * @throws InterruptedException
	 */
	public MessageModel nextTask() throws InterruptedException {
		// Returns null only when isDone becomes true. Otherwise it waits on the queue until
		// addSendMessage notifies it; the poll holds the queue's lock, so no notify comes between
		// an empty poll and the wait.
		MessageModel msg = null;
		while (!isDone) {
			synchronized (queue) {
				// 若队列有数据则取出，若没有拿到则等待
				msg = queue.poll();
				if (msg != null)
					return msg;
				queue.wait();
			}
		}
		return msg;
	}

	/**
	 * 自动执行的用来发送消息的线程
	 */
	public void sendMessage() {
		while (!isDone) {
			synchronized (lock) {
				MessageModel msg = null;
				try {
					// nextTask returns null only once isDone is set. An interrupt also leaves msg
					// null, so either case reaches the break below and ends the thread.
					msg = nextTask();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (msg != null) {
					final String msgMimeType = msg.getMime();
					final String msgID = msg.getMsgID();
					try {
						if (connection != null && connection.isConnected()
								&& NetTool.isConnected(context)) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("sender", msg.getToJID());
							params.put("nickname", msg.getToNickName());
							params.put("groupname", msg.getGroupName());
							params.put("receiver", msg.getFromJID());
							params.put("body", msg.getBody());
							params.put("messagetype", msg.getMessageType());
							params.put("msgid", msgID);
							params.put("width", msg.getResWidth() + "");
							params.put("height", msg.getResHeight() + "");
							params.put("length", msg.getResLength() + "");

							// Type codes sent to the server: text 0, image 1, video 2, voice 3,
							// face 4, location 5, read receipt 98, and 99 for any other MIME
							// string.
							String mimeType = "99";
							if (msgMimeType
									.equals("MSG_MIME_TEXT")) {
								mimeType = "0";
							} else if (msgMimeType
									.equals("MSG_MIME_IMAGE")) {
								mimeType = "1";
								// Image, video and voice send only the last path part, e.g. a
								// remote name "upload/2/a.jpg" gives filename "a.jpg". Face
								// messages below send the remote name unchanged.
								params.put("filename",
										new File(msg.getRemoteFileName())
												.getName());
							} else if (msgMimeType
									.equals("MSG_MIME_VIDEO")) {
								mimeType = "2";
								params.put("filename",
										new File(msg.getRemoteFileName())
												.getName());
							} else if (msgMimeType
									.equals("MSG_MIME_VOICE")) {
								mimeType = "3";
								params.put("filename",
										new File(msg.getRemoteFileName())
												.getName());
							} else if (msgMimeType
									.equals("MSG_MIME_FACE")) {
								mimeType = "4";
								params.put("filename",
										msg.getRemoteFileName());
							} else if (msgMimeType
									.equals("MSG_MIME_LOCATION")) {
								mimeType = "5";
								params.put("longitude", msg.getLongitude() + "");
								params.put("latitude", msg.getLatitude() + "");
							} else if (msgMimeType
									.equals("MSG_MIME_READ")) {
								mimeType = "98";
							}
							params.put("type", mimeType);

							L.i("SendMessage from<%s> to<%s> body<%s>",
									msg.getFromNickName(), msg.getToNickName(),
									msg.getBody());

							// The ID and MIME type are captured in final locals so the callback
							// can update the right row after the post completes.
							HttpUtils.getInstance().executePost(sengMsgUrl,
									params, new HttpResponseCallBack() {
										@Override
										public void onComplete(Exception e,
												String strResponse) {
											L.i("SendMessage result = %s ",
													strResponse);
											if (e != null) {
												updateDB(msgID, msgID, "true",
														msgMimeType);
											} else {
												BaseMessageResultData baseResultData = new BaseMessageResultData();
												Gson gson = new Gson();
												baseResultData = gson
														.fromJson(
																strResponse,
																BaseMessageResultData.class);
												// Success needs a parsed body, a non-null resultData
												// and status "true". Only then is the local ID
												// swapped for the server's msgid and the error flag
												// cleared.
												if (baseResultData != null && baseResultData.getResultData() != null && "true".equals(
														baseResultData
																.getStatus())) {
													updateDB(
															msgID,
															baseResultData
																	.getResultData()
																	.getMsgid(),
															"false", msgMimeType);
												} else {
													updateDB(msgID, msgID,
															"true", msgMimeType);
												}
											}
										}
									});
						} else {
							// Without a live connection and network the message is not posted, but
							// it is still marked failed so it leaves the sending state.
							updateDB(msg.getMsgID(), msg.getMsgID(), "true",
									msgMimeType);
						}
					} catch (Exception e) {
						e.printStackTrace();
						updateDB(msg.getMsgID(), msg.getMsgID(), "true",
								msgMimeType);
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Writes the send result to the database and broadcasts it; isError is the string "true" or
	 * "false".
	 */
	private void updateDB(String oldMsgID, String newMsgID, String isError,
			String mimeType) {
		L.i("SendMessage oldID<%s> newID<%s> isError<%s>,mimeType<%s>",
				oldMsgID, newMsgID, isError, mimeType);
		// Read receipts change the original message only on success, setting it read and its
		// unread flag to 1. A result broadcast with the old ID goes out either way.
		if (mimeType.equals("MSG_MIME_READ")) {
			if (!isError.equals("true")) {
				MessageModel message = MessageModelDaoImpl.query(oldMsgID);
				message.setIsRead("true");
				message.setUnReadStatisticsFlag(1);
				GreenDaoHelper.getInstance().msgModelDao.update(message);
			}
			Intent it = new Intent(MsgUIBCReceiver.AC_SEND_READED_RESULT);
			it.putExtra(MessageModelDao.Properties.MsgID.columnName, oldMsgID);
			context.sendBroadcast(it);
		} else {
			// Other messages always leave the sending state. The row is found by the old ID and
			// saved under the new one, and the broadcast carries the new ID so listeners look up
			// the updated row.
			MessageModel message = MessageModelDaoImpl.query(oldMsgID);
			message.setMsgID(newMsgID);
			message.setIsSending("false");
			message.setIsError(isError);
			GreenDaoHelper.getInstance().msgModelDao.update(message);
			Intent it = new Intent(MsgUIBCReceiver.AC_SEND_RESULT);
			it.putExtra(MessageModelDao.Properties.MsgID.columnName, newMsgID);
			context.sendBroadcast(it);
		}
	}
}
