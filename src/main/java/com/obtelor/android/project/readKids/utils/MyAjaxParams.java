/*
 * An empty subclass of afinal's AjaxParams that adds no behaviour of its own.
 */
package com.obtelor.android.project.readKids.utils;

import net.tsz.afinal.http.AjaxParams;

public class MyAjaxParams extends AjaxParams {

}
