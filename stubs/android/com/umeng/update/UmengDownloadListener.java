// Stand-in for the Umeng update SDK (not served by any registry): the progress of a package
// download.
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
