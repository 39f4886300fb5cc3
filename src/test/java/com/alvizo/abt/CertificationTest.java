/*
 * Tests the certification form through its stages: empty, under review, approved and rejected.
 * Review outcomes are set with operator calls, and the app is launched again so that it stores the
 * new status in preferences; prefIs waits for that stored value. Pictures are checked only by the
 * width of the bitmap an ImageView shows. Dialogs are read and confirmed through the most recent
 * alert dialog.
 */
package com.alvizo.abt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.alvizo.abt.activitys.HomePageActivity;
import com.alvizo.abt.activitys.RenZhengActivity;
import com.alvizo.abt.tools.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: certification (RenZhengActivity) — submit, the states 0/1/2/3 it shows, staff review, customer service. */
public class CertificationTest extends AbtTestBase {

	@Test
	public void submitLocksUnderReviewAndApprovalShowsTheStoredPictures() throws Exception {
		String phone = newPhone();
		HomePageActivity home = loginAs(phone);
		RenZhengActivity form = openCertification(home);
		// For an 11-digit phone, the shown text keeps the first three and last three digits and
		// puts five stars in between.
		assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), text(form, R.id.tv_phone));
		assertEquals(View.GONE, form.findViewById(R.id.tv_shenfenzheng).getVisibility());
		// The server takes only the account's own phone as `cellphone` (the masked tv_phone text was sent before).
		submitCertification(form);
		assertEquals("您的信息已成功提交！我们将尽快为您审核，并在一个工作日内短信通知您审核结果！感谢等待", dialogMessage());
		// After submitting, the button shows the under-review label.
		assertEquals("认证审核中...", text(form, R.id.btn_renzheng_tijiao));

		form = openCertification(home);
		assertEquals("审核中", text(form, R.id.tv_shenfenzheng));
		assertEquals("五洲物流", text(form, R.id.et_company));
		// While under review, the form's fields cannot take focus, so they cannot be edited.
		assertFalse(form.findViewById(R.id.et_realname).isFocusable());
		assertEquals("认证审核中...", text(form, R.id.btn_renzheng_tijiao));

		// status=2 approves; only a fresh launch picks up the new status.
		operator("/operator/certify?cellphone=" + phone + "&status=2");
		home = launch();
		waitUntil("approval stored", prefIs("certificationStatus", "2"));
		final RenZhengActivity approved = openCertification(home);
		assertEquals("已认证", text(approved, R.id.btn_renzheng_tijiao));
		assertEquals("已认证", text(approved, R.id.tv_yingyezheng1));
		assertEquals("11010519491231002X", text(approved, R.id.et_idcard));
		// The approved form loads both stored pictures from URLs asynchronously, so the test waits
		// for them.
		waitUntil("both pictures loaded from their URLs", new Callable<Boolean>() {
			public Boolean call() {
				return isPicture(approved, R.id.imgv_idcardd) && isPicture(approved, R.id.imgv_yingyezhengg);
			}
		});
	}

	@Test
	public void rejectionOpensTheFormAgainAndCameraPicturesResubmit() throws Exception {
		String phone = newPhone();
		submitCertification(openCertification(loginAs(phone)));
		// status=3 rejects the submission.
		operator("/operator/certify?cellphone=" + phone + "&status=3");
		HomePageActivity home = launch();
		waitUntil("rejection stored", prefIs("certificationStatus", "3"));
		// With a rejected status, the publish tile shows a dialog first; confirming it opens the
		// form again.
		click(home, R.id.ll_zhaoche);
		assertEquals("您的认证信息没有通过审核，请重新认证", dialogMessage());
		ok();
		RenZhengActivity form = next(home, RenZhengActivity.class);
		assertEquals("重新认证", text(form, R.id.btn_renzheng_tijiao));
		assertEquals("", text(form, R.id.et_realname));
		assertTrue(form.findViewById(R.id.et_realname).isFocusable());

		type(form, R.id.et_realname, "王五");
		type(form, R.id.et_company, "五洲物流");
		type(form, R.id.et_idcard, "11010519491231002X");
		pickPicture(form, R.id.rl_idcard, true);
		assertTrue("upright", isUpright(form, R.id.imgv_idcardd));
		pickPicture(form, R.id.ll_photo1, true);
		click(form, R.id.btn_renzheng_tijiao);
		waitUntil("under review again", prefIs("certificationStatus", "1"));
		// After upload the stored picture reference is a server path, checked by its files
		// segment.
		assertTrue(Preference.GetPreference(app(), "operationCardImage").contains("/files/"));
	}

	@Test
	public void rotationKeepsTheDraftAndTurnedPicturesAreUploadedUpright() throws Exception {
		HomePageActivity home = loginAs(newPhone());
		ActivityController<RenZhengActivity> screen = Robolectric.buildActivity(RenZhengActivity.class,
				openCertification(home).getIntent()).setup();
		RenZhengActivity form = screen.get();
		type(form, R.id.et_realname, "王五");
		type(form, R.id.et_company, "五洲物流");
		type(form, R.id.et_idcard, "11010519491231002X");
		pickPicture(form, R.id.rl_idcard, false, true);
		pickPicture(form, R.id.ll_photo1, true);
		// recreate destroys and rebuilds the activity as a rotation would; the typed text and
		// picked pictures must survive for the submit to pass.
		form = screen.recreate().get();
		assertEquals("王五", text(form, R.id.et_realname));
		click(form, R.id.btn_renzheng_tijiao);
		waitUntil("under review", prefIs("certificationStatus", "1"));
		final RenZhengActivity review = openCertification(home);
		// The review screen reloads both pictures from their URLs; each must have the width
		// isUpright expects.
		waitUntil("both pictures upright from their URLs", new Callable<Boolean>() {
			public Boolean call() {
				return isUpright(review, R.id.imgv_idcardd) && isUpright(review, R.id.imgv_yingyezhengg);
			}
		});
	}

	@Test
	public void missingFieldsOrPicturesAndIdNotEighteenAreRefusedOnThePhone() throws Exception {
		RenZhengActivity form = openCertification(loginAs(newPhone()));
		String incomplete = "认证信息填写不完整，请补充完整！";
		// With nothing filled in, the phone refuses the submit before any request is sent.
		assertEquals(incomplete, submit(form));
		type(form, R.id.et_realname, "王五");
		type(form, R.id.et_company, "五洲物流");
		type(form, R.id.et_idcard, "11010519491231002X");
		assertEquals(incomplete, submit(form));
		pickPicture(form, R.id.rl_idcard, false);
		assertEquals(incomplete, submit(form));
		pickPicture(form, R.id.ll_photo1, false);
		// Clearing a single field after everything else is set still brings back the incomplete
		// message.
		type(form, R.id.et_company, "");
		assertEquals(incomplete, submit(form));
		type(form, R.id.et_company, "五洲物流");
		// 17 and 19 characters are both refused; the 18-character number used elsewhere passes.
		type(form, R.id.et_idcard, "11010519491231002");
		assertEquals("请检查您的身份证号！", submit(form));
		type(form, R.id.et_idcard, "11010519491231002XX");
		assertEquals("请检查您的身份证号！", submit(form));
	}

	@Test
	public void customerServiceCallsOrShowsTheNumber() throws Exception {
		RenZhengActivity form = openCertification(loginAs(newPhone()));
		// With a SIM ready, confirming the dialog starts a direct call intent to the service
		// number.
		sim(TelephonyManager.SIM_STATE_READY);
		click(form, R.id.ll_tel);
		assertEquals("您将拨打客服电话", dialogMessage());
		ok();
		Intent call = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
		// Without a SIM the dialog only shows the number, and confirming it starts nothing.
		sim(TelephonyManager.SIM_STATE_ABSENT);
		click(form, R.id.ll_tel);
		assertEquals("您没有SIM卡，客服电话为：4001234567，请用其他手机拨打", dialogMessage());
		ok();
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	private static String submit(Activity form) {
		// Resetting first keeps an earlier toast from being taken as this submit's answer.
		ShadowToast.reset();
		click(form, R.id.btn_renzheng_tijiao);
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean isPicture(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
	}

	private static boolean isUpright(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 30;
	}

	private static String dialogMessage() {
		// Only the most recently shown alert dialog is read.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the button handler, and anything it posts, runs before the next
		// assertion.
		ShadowLooper.idleMainLooper();
	}

	private static void sim(int state) {
		// Sets the SIM state on the shadowed telephony service.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
	}
}
