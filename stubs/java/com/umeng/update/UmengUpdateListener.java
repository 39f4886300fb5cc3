// Stand-in for Umeng update (com.umeng.update.UmengUpdateListener): told the result of UmengUpdateAgent.update.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
