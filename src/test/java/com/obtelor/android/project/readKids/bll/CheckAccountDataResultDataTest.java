package com.obtelor.android.project.readKids.bll;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.google.gson.Gson;

/** The login reply's resultData, in the web API's field names, read by Gson as the app reads it. */
public class CheckAccountDataResultDataTest {

	@Test
	public void loginReplyFillsTheServerSettings() {
		String json = "{\"ByTalkLoginResult\":{\"jid\":\"t1@chatserver.example\",\"chatServerIP\":\"127.0.0.1\","
				+ "\"chatServerPort\":\"5222\",\"chatServerDomain\":\"chatserver.example\",\"icantalk\":\"1\"}}";
		CheckAccountGetJIDData login = new Gson().fromJson(json, CheckAccountDataResultData.class).getByTalkLoginResult();
		assertEquals("t1@chatserver.example", login.getJid());
		assertEquals(5222, Integer.parseInt(login.getChatServerPort()));
		assertEquals("chatserver.example", login.getChatServerDomain());
	}
}
