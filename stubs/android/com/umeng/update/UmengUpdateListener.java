// Stand-in for the Umeng update SDK (not served by any registry): the answer of an update check,
// status 0 with a newer version, 1 with none.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
