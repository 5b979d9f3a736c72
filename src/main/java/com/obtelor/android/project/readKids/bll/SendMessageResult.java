package com.obtelor.android.project.readKids.bll;

/**
 * The web API's reply to a profile update: status and message only.
 */
public class SendMessageResult extends BaseData {

}
