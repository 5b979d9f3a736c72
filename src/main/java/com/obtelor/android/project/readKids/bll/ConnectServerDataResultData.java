package com.obtelor.android.project.readKids.bll;

/**
 * The payload of ConnectServerData; no field of it is read.
 */
public class ConnectServerDataResultData {

}
