// Stand-in for the Umeng update SDK (not served by any registry): a newer version as the update
// service describes it.
package com.umeng.update;

public class UpdateResponse {

	public String version;
	public String updateLog;
	/** Whether size is that of a patch rather than the whole package (target_size). */
	public boolean delta;
	public String size;
	public String target_size;
}
