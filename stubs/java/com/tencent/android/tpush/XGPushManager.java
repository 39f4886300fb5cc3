// Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushManager): registering succeeds at once and nothing is
// ever pushed. A notification tap is the string extra EXTRA_CUSTOM_CONTENT ("xg_custom_content") on the activity's
// intent, holding the notification's custom content: onActivityStarted returns it (once; the extra is then removed),
// else null.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {

	public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";

	public static void registerPush(Context context, String account) {
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		callback.onSuccess("stub-xg-token", 0);
	}

	public static void unregisterPush(Context context) {
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (!intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
			return null;
		}
		String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		intent.removeExtra(EXTRA_CUSTOM_CONTENT);
		return new XGPushClickedResult(customContent);
	}

	public static void onActivityStoped(Activity activity) {
	}
}
