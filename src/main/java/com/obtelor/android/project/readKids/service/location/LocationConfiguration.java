/*
 * Fixed settings for a Baidu location client: high-accuracy mode, the coordinate type string, a
 * 5000 ms scan interval, address lookup on, and direction, sequencing and geofence initialisation
 * off.
 */
package com.obtelor.android.project.readKids.service.location;

import com.baidu.location.LocationClientOption;

public interface LocationConfiguration
{
  public final static LocationClientOption.LocationMode mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;
  public final static String mCoordType = "gcj02";
  public final static int mScanSpan = 5 * 1000;// 即5s
  public final static boolean mIsNeedAddress = true;
  public final static boolean mIsNeedDirection = false;
  public final static boolean mLocationSequency = false;
  public final static boolean mGeofenceInit = false;
}
