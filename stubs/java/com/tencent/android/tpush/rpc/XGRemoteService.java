// Stand-in for Tencent XG push (com.tencent.android.tpush.rpc.XGRemoteService): an empty service.
package com.tencent.android.tpush.rpc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGRemoteService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
