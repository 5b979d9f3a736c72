/*
 * Looks up a resource ID from a type and a name at runtime, such as a string or a drawable.
 */
package com.obtelor.android.project.readKids.commonUtils;

import android.content.Context;

import com.obtelor.android.project.angli.R;

public class ResoursecUtils {
	
	public static int getStrID(Context cxt,String resType,String resName){
		String packageName="";
		int resId=0;	
		// The package is taken from the app's own app_name string, so the lookup searches this
		// app's resources; getIdentifier returns 0 when nothing matches.
		packageName=cxt.getResources().getResourcePackageName(R.string.app_name);
		resId = cxt.getResources().getIdentifier(resName, resType, packageName);
		return resId;
	}

}
