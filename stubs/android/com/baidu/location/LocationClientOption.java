// Stand-in for the Baidu location SDK (not served by any registry): the location mode constant
// that the app's LocationConfiguration names.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}
}
