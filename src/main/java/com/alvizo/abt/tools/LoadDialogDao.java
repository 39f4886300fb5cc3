/*
 * Wraps one ProgressDialog created with its message; show and hide map to show and dismiss.
 */
package com.alvizo.abt.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框。构造时不显示，show()/hide() 可重复调用，未显示过也可以 hide()。
 */
public class LoadDialogDao {
	private ProgressDialog dialog;

	public LoadDialogDao(Context context, String message) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.dismiss();
	}
}
