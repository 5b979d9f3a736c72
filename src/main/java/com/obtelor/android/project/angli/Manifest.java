package com.obtelor.android.project.angli;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	/**
	 * Permission name string; its prefix differs from this app's package.
	 */
	public static final class permission {
		public static final String BEEM_SERVICE="com.obtelor.android.project.mayday.BEEM_SERVICE";
	}
}
