/*
 * Declares no fields or methods, so its instances carry no data of their own.
 */
package com.obtelor.android.project.readKids.bll;

public class RegisterFinishResultData {

}
