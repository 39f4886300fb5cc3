// Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent): update() tells the listener at once that there is
// no update (status 1, the code's "no update" case); the other calls do nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void setSlotId(String slotId) {
	}

	public static void setDefault() {
	}

	public static void forceUpdate(Context context) {
	}

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
