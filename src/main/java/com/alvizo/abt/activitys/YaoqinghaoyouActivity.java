/*
 * Shows the invitation code saved in preferences under "invitationCode", reading it in onCreate
 * after view injection; the back row only finishes the activity.
 */
package com.alvizo.abt.activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 邀请好友界面：显示用户的邀请码
 *
 */
public class YaoqinghaoyouActivity extends ActionBarActivity {

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	@ViewInject(R.id.tv_invitation_code)
	private TextView tvInvitationCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaoqinghaoyou);
		ViewUtils.inject(this);
		// The code is read once at creation, so a code saved while this screen is open appears
		// only after the screen is reopened.
		tvInvitationCode.setText(Preference.GetPreference(
				getApplicationContext(), "invitationCode"));
	}

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.ll_back)
	public void backClick(View view) {
		finish();
	}

}
