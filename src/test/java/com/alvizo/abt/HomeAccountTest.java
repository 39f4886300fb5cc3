/*
 * Robolectric tests drive the shipper app's first-run guide, about screen, home tiles, banner,
 * notification taps, crash log, personal centre, message centre, settings, feedback, invitation
 * and user-info screens by clicking, typing and replaying push intents, then check texts, dialogs,
 * toasts and the activities each step starts. Each test makes its own account with newPhone and
 * reaches its screen through the base-class helpers (loginAs, certifiedUser, launch, next, click).
 * Operator requests change the account or its cargos between launches, and later assertions read
 * the result. Replies that arrive asynchronously are awaited with waitUntil or waitForToast. The
 * private helpers at the end read views, dialogs and drawable ids, and replay notification content
 * on one home activity.
 */
package com.alvizo.abt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.alvizo.abt.activitys.*;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.myviews.LoopViewPager;
import com.alvizo.abt.tools.DatabaseHelper;
import com.alvizo.abt.tools.Preference;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1 (first-run guide), J3–J14: about, home tiles, calls, banners, pushes, crash log, personal centre, messages,
 *  settings, feedback, invitation, user info / bind phone / partners. */
public class HomeAccountTest extends AbtTestBase {

	@Test
	public void firstRunShowsTheGuideOnceThenLogin() throws Exception {
		// The launcher intent for the app's own package, built once so that the second launch
		// below arrives exactly as the first did.
		Intent start = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		HomePageActivity first = Robolectric.buildActivity(HomePageActivity.class, start).setup().get();
		// On the first run the home activity finishes straight away and starts the guide.
		assertTrue(first.isFinishing());
		GuideActivity guide = next(first, GuideActivity.class);
		assertTrue(click(guide, R.id.btn_guide_start).isFinishing());
		next(next(guide, HomePageActivity.class), LoginActivity.class);
		// A second launch with the same intent goes directly to login, so whatever the first run
		// stored keeps the guide to a single showing.
		next(Robolectric.buildActivity(HomePageActivity.class, start).setup().get(), LoginActivity.class);
	}

	@Test
	public void aboutOpensFromLoginAndSettings() throws Exception {
		LoginActivity login = next(launch(), LoginActivity.class);
		AboutActivity about = next(click(login, R.id.ll_agreement), AboutActivity.class);
		assertEquals("货主版", text(about, R.id.tv_about_name));
		assertEquals("版本号：1.0", text(about, R.id.tv_about_version));
		assertTrue(click(about, R.id.ll_back).isFinishing());
		// The same about screen is also reachable from the settings of a fresh account.
		next(click(settings(newPhone()), R.id.rl_guanyutuotuo), AboutActivity.class);
	}

	@Test
	public void gatedTilesShowTheCertificationDialogs() throws Exception {
		String phone = newPhone();
		HomePageActivity home = loginAs(phone);
		GeRenCenterActivity centre = centre(home);
		assertEquals("未认证", text(centre, R.id.tv_renzheng_status));
		// The customer-manager row in the centre is gated as well and shows its own uncertified
		// message.
		assertEquals("您好，请的信息还未认证。认证通过后才能享受客户经理服务", dialog(click(centre, R.id.kehujingli)));
		tilesSay(home, "您没有填写认证信息，请先认证", true);
		home = underReview();
		assertEquals("审核中", text(centre(home), R.id.tv_renzheng_status));
		tilesSay(home, "您的信息已成功提交！我们将尽快为您审核，并在一个工作日内短信通知您审核结果！感谢等待", false);
		// The operator marks the certification as status 3; the relaunch then has to fetch it, so
		// the wait on the stored preference comes before the centre is opened.
		operator("/operator/certify?cellphone=" + phone + "&status=3");
		home = launch();
		waitUntil("status 3", prefIs("certificationStatus", "3"));
		centre = centre(home);
		assertEquals("已拒绝", text(centre, R.id.tv_renzheng_status));
		// A rejected account shows its phone number in the nickname field.
		assertEquals(phone, text(centre, R.id.tv_nickname));
		tilesSay(home, "您的认证信息没有通过审核，请重新认证", true);
	}

	@Test
	public void certifiedTilesOpenPublishDebtsAndWallet() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		next(click(home, R.id.ll_zhaoche), AddTransinfoActivity.class);
		next(click(home, R.id.ll_zhif), PayMoneyActivity.class);
		// Without a pay password, this tile opens SetPwdActivity; once the password is confirmed,
		// the next screen receives "JieSuanActivity" as its toactivity extra.
		SetPwdActivity set = next(click(home, R.id.ll_zhifu), SetPwdActivity.class);
		type(set, R.id.et_pwd1, "123456");
		type(set, R.id.et_pwd2, "123456");
		click(set, R.id.bt_confirm1);
		assertEquals("JieSuanActivity", next(set, LoginPwdActivity.class).getIntent().getStringExtra("toactivity"));
		home = launch();
		// The relaunch refreshes the account, and the wait until hasPayPassword is "true" makes
		// the next tap ask for the password instead of setting one.
		waitUntil("pay password known", prefIs("hasPayPassword", "true"));
		LoginPwdActivity pwd = next(click(home, R.id.ll_zhifu), LoginPwdActivity.class);
		type(pwd, R.id.et_pwd3, "123456");
		next(click(pwd, R.id.bt_confirm2), JieSuanActivity.class);
		// After the password has been entered once, the same tile opens JieSuanActivity with no
		// prompt.
		next(click(home, R.id.ll_zhifu), JieSuanActivity.class);
	}

	@Test
	public void customerServiceCallsOrShowsTheNumber() throws Exception {
		HomePageActivity home = loginAs(newPhone());
		// With a ready SIM, confirming the dialog starts an ACTION_CALL to the service number.
		sim(TelephonyManager.SIM_STATE_READY);
		assertEquals("您将拨打客服电话", dialog(click(home, R.id.ll_kefu)));
		ok();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
		sim(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("您没有SIM卡，客服电话为：4000000000，请用其他手机拨打", dialog(click(home, R.id.ll_kefu)));
		ok();
		// Without a SIM, the dialog only shows the number, and confirming starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void bannerAdvancesWrapsAndOpensEachPicture() throws Exception {
		HomePageActivity home = loginAs(newPhone());
		LoopViewPager vp = (LoopViewPager) home.findViewById(R.id.vp);
		int[] dots = { R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4 };
		// Positions are taken modulo 4, so the checks hold whatever index range the looping pager
		// uses for its four pictures.
		waitUntil("auto-advance", () -> vp.getCurrentItem() % 4 == 1);
		assertEquals(R.drawable.dot_focused, res(home.findViewById(dots[1]).getBackground()));
		// Parallel arrays by page index: page i shows pictures[i], its info screen makes shown[i]
		// visible and titles[i] is that screen's title.
		int[] pictures = { R.drawable.banner4, R.drawable.banner1, R.drawable.bannner2, R.drawable.banner3 };
		int[] shown = { R.id.imgv_scroll4, R.id.imgv_scroll1, R.id.imgv_scroll2, R.id.imgv_scroll3 };
		String[] titles = { "姥姥大数据", "用姥姥拿红包", "姥姥使用指南", "订单跟踪" };
		for (int i = 0; i < 4; i++) {
			vp.setCurrentItem(i);
			assertEquals(R.drawable.dot_focused, res(home.findViewById(dots[i]).getBackground()));
			// (i + 3) % 4 is the previous page's dot, which wraps around: for i = 0 it is dot 3.
			assertEquals(R.drawable.dot_normal, res(home.findViewById(dots[(i + 3) % 4]).getBackground()));
			// The child holding page i's picture is found by its drawable, because the pager's
			// child order need not follow page order.
			for (int c = 0; c < vp.getChildCount(); c++) {
				if (res(((ImageView) vp.getChildAt(c)).getDrawable()) == pictures[i]) {
					vp.getChildAt(c).performClick();
				}
			}
			ScrollpicInfoActivity info = next(home, ScrollpicInfoActivity.class);
			assertEquals(titles[i], text(info, R.id.tv_scrolltitle));
			assertEquals(View.VISIBLE, info.findViewById(shown[i]).getVisibility());
		}
		// Left on page 3 after the loop, auto-advance wraps back to page 0.
		waitUntil("wrapped to the first picture", () -> vp.getCurrentItem() % 4 == 0);
	}

	@Test
	public void notificationTapsOpenTheirScreens() throws Exception {
		String phone = newPhone();
		HomePageActivity home = certifiedUser(phone);
		// Two cargos are published: the first is taken by a driver and the second stays open.
		publish(home);
		publish(home);
		XinxifabuActivity info = next(click(home, R.id.ll_huoyunxinxi), XinxifabuActivity.class);
		ListView list = (ListView) info.findViewById(R.id.lv_hyxx1);
		waitUntil("published cargos", () -> messages(list) == 2);
		TransListInfo taken = cargo(list, 0);
		String open = cargo(list, 1).getCargoId();
		// The order id is captured from the operator's JSON reply; if the key is missing,
		// replaceAll returns the whole reply unchanged.
		String order = operator("/operator/take?cargoId=" + taken.getCargoId() + "&customerId=9001")
				.replaceAll(".*\"orderId\":\"(\\w+)\".*", "$1");
		String bag = operator("/operator/redBag?cellphone=" + phone + "&money=5").replaceAll(".*\"id\":\"(\\w+)\".*", "$1");
		// One controller serves every tap, so each tap goes through pause, setIntent and resume on
		// the same home activity.
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
		for (String t : new String[] { "1", "4", "5" }) {
			Intent i = tap(c, "{type:" + t + ",cargoId:" + taken.getCargoId() + ",cargoNumber:'" + taken.getCargoNum()
					+ "',count:1}", RecOrderDriverActivity.class).getIntent();
			// Cargo id and number are compared as one concatenation, so a single assertion covers
			// both extras.
			assertEquals(taken.getCargoId() + taken.getCargoNum(), i.getStringExtra("cargoId") + i.getStringExtra("cargoNum"));
		}
		assertEquals(bag, tap(c, "{type:3,promulgatorHongbaoId:" + bag + "}", RedPackageInfoActivity.class)
				.getIntent().getStringExtra("promulgatorHongbaoId"));
		for (String t : new String[] { "6", "7", "8" }) {
			assertEquals(order, tap(c, "{type:" + t + ",orderId:" + order + "}", PayDetailsActivity.class)
					.getIntent().getStringExtra("orderId"));
		}
		tap(c, "{type:9}", RedPackageActivity.class);
		// Type 2 opens a different details screen for the open cargo and for the taken one.
		ShipOrderDetailsActivity details = tap(c, "{type:2,cargoId:" + open + "}", ShipOrderDetailsActivity.class);
		assertEquals(open, shown(details).getCargoId());
		assertEquals(taken.getCargoId(), shown(tap(c, "{type:2,cargoId:" + taken.getCargoId() + "}",
				ShipOrderDetails1Activity.class)).getCargoId());
		click(details, R.id.cancel);
		ok();
		waitForToast("取消发布成功！");
		// Once the open cargo has been cancelled, its type 2 tap opens no screen (screen is null)
		// and shows a dialog instead.
		tap(c, "{type:2,cargoId:" + open + "}", null);
		waitUntil("deleted cargo", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您已删除此条货运信息".equals(dialog(null)));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void crashLogIsSentAtStartAndEmptied() throws Exception {
		File log = new File("/sdcard/err.txt");
		// The result of mkdirs is kept, so the finally block removes the directory only when this
		// test created it.
		boolean made = log.getParentFile().mkdirs();
		try {
			FileWriter w = new FileWriter(log);
			w.write("java.lang.NullPointerException\n\tat HomePageActivity.onCreate");
			w.close();
			launch();
			// Launching reads the log; the test only observes that the file ends up empty.
			waitUntil("log emptied", () -> log.length() == 0);
		} finally {
			log.delete();
			if (made) {
				log.getParentFile().delete();
			}
		}
	}

	@Test
	public void personalCentreShowsTheAccountAndOpensItsRows() throws Exception {
		GeRenCenterActivity me = centre(certifiedUser(newPhone()));
		assertEquals("王五", text(me, R.id.tv_nickname));
		assertEquals("已通过", text(me, R.id.tv_renzheng_status));
		// Parallel arrays: clicking rows[i] must open screens[i].
		int[] rows = { R.id.rl_message, R.id.renzheng, R.id.address, R.id.settings, R.id.yaoqinghaoyou, R.id.username };
		Class<?>[] screens = { MessageCenter.class, RenZhengActivity.class, CommonAddressActivity.class,
				SettingsActivity.class, YaoqinghaoyouActivity.class, UserInfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// asSubclass narrows Class<?> to an Activity subclass for next and throws
			// ClassCastException on any other class.
			next(click(me, rows[i]), screens[i].asSubclass(Activity.class));
		}
		sim(TelephonyManager.SIM_STATE_READY);
		assertEquals("您将拨打客服经理电话", dialog(click(me, R.id.kehujingli)));
		ok();
		assertEquals("tel:13903510086", shadowOf(me).getNextStartedActivity().getDataString());
	}

	@Test
	public void messageCentrePagesRefreshesAndSaysNoMore() throws Exception {
		String phone = newPhone();
		HomePageActivity home = loginAs(phone);
		// Eight red bags produce the eight messages expected on the first page.
		for (int i = 0; i < 8; i++) {
			operator("/operator/redBag?cellphone=" + phone + "&money=1");
		}
		MessageCenter mc = next(click(centre(home), R.id.rl_message), MessageCenter.class);
		ListView lv = (ListView) mc.findViewById(R.id.lv_message);
		waitUntil("first page", () -> messages(lv) == 8);
		View row = wrapped(lv).getView(0, null, lv);
		assertEquals("您收到一个红包，快去红包中心领取吧！", text(row, R.id.tv_message_content));
		assertTrue(text(row, R.id.tv_message_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// With every message already shown, a scroll stop at the end yields the no-more-data
		// toast.
		scrollToEnd(lv);
		assertEquals("无新数据", ShadowToast.getTextOfLatestToast());
		// A ninth message is created after the first page has loaded, so only a refresh can show
		// it.
		operator("/operator/redBag?cellphone=" + phone + "&money=1");
		// The adapter is kept so that a refresh can be detected by object identity.
		Object firstPage = wrapped(lv);
		// A drag from y = 10 down to y = 1500 in 20-pixel steps (75 moves), then a release, acts
		// as a pull-down refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 1500; y += 20) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 50, 1500, 0));
		waitUntil("refreshed", () -> wrapped(lv) != firstPage);
		scrollToEnd(lv);
		// After the refresh, all nine messages are listed, and the next scroll stop again reports
		// no more data.
		waitUntil("second page", () -> messages(lv) == 9);
		scrollToEnd(lv);
		assertEquals("无新数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsCheckUpdateClearSwitchFeedbackAndLogout() throws Exception {
		String phone = newPhone();
		GeRenCenterActivity me = centre(loginAs(phone));
		SettingsActivity set = next(click(me, R.id.settings), SettingsActivity.class);
		assertEquals("当前版本号1.0", text(set, R.id.tv_version));
		click(set, R.id.rl_jianchagengxin);
		assertEquals("当前已是最新版", ShadowToast.getTextOfLatestToast());
		click(set, R.id.rl_qingkonghuancun);
		assertEquals("以清空为0k", ShadowToast.getTextOfLatestToast());
		// Each click flips the switch background, first to switch2 and then back to switch1; click
		// returns the activity, so the button is looked up again.
		assertEquals(R.drawable.switch2, res(click(set, R.id.ibtn_switch).findViewById(R.id.ibtn_switch).getBackground()));
		assertEquals(R.drawable.switch1, res(click(set, R.id.ibtn_switch).findViewById(R.id.ibtn_switch).getBackground()));
		next(click(set, R.id.rl_yijianfankui), FeedBackActivity.class);
		assertEquals("确定退出账号吗？", dialog(click(set, R.id.btn_tuichu)));
		ok();
		next(set, LoginActivity.class);
		// Logging out finishes both settings and the centre beneath it.
		assertTrue(set.isFinishing() && me.isFinishing());
		for (String key : new String[] { "id", "token", "cellphone", "certificationStatus", "invitationCode", "hasPayPassword" }) {
			assertEquals("", Preference.GetPreference(app(), key));
		}
		// The account preferences are cleared, yet the local user table still holds this phone in
		// row id 1.
		Cursor row = new DatabaseHelper(app(), "user_db").getReadableDatabase().rawQuery("select phone from user where id=1", null);
		assertTrue(row.moveToNext());
		assertEquals(phone, row.getString(0));
	}

	@Test
	public void feedbackCountsAndSubmits() throws Exception {
		FeedBackActivity fb = next(click(settings(newPhone()), R.id.rl_yijianfankui), FeedBackActivity.class);
		click(fb, R.id.tv_tijiao);
		assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
		// new char[200] holds 200 NUL characters, and replacing them gives 200 copies of one
		// character; the counter reads 0, consistent with a 200-character limit.
		type(fb, R.id.et_yijianfankui, new String(new char[200]).replace('\0', '好'));
		assertEquals("您还可以输入0个字", text(fb, R.id.tishi));
		// The counter follows the current text: the five characters typed here leave 200 - 5 =
		// 195.
		type(fb, R.id.et_yijianfankui, "司机很准时");
		assertEquals("您还可以输入195个字", text(fb, R.id.tishi));
		click(fb, R.id.tv_tijiao);
		waitForToast("提交成功");
		assertTrue(fb.isFinishing());
	}

	@Test
	public void inviteShowsTheAccountsCode() throws Exception {
		HomePageActivity home = loginAs(newPhone());
		// The wait on hasPayPassword being "false" marks the point where the account details have
		// been stored.
		waitUntil("account stored", prefIs("hasPayPassword", "false"));
		YaoqinghaoyouActivity invite = next(click(centre(home), R.id.yaoqinghaoyou), YaoqinghaoyouActivity.class);
		// The code is six characters drawn from capital letters and the digits 2 to 9.
		assertTrue(text(invite, R.id.tv_invitation_code).matches("[A-Z2-9]{6}"));
	}

	@Test
	public void userInfoChangesNicknameBindPhoneCountsDownPartnersAdd() throws Exception {
		UserInfoActivity info = next(click(centre(loginAs(newPhone())), R.id.username), UserInfoActivity.class);
		ChangeUserInfoActivity change = next(click(info, R.id.changePass), ChangeUserInfoActivity.class);
		click(change, R.id.btn_tijiao);
		assertEquals("修改的用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_name, "老王");
		click(change, R.id.btn_tijiao);
		waitForToast("修改成功");
		assertTrue(change.isFinishing());

		BindPhoneActivity bind = next(click(info, R.id.username), BindPhoneActivity.class);
		click(bind, R.id.bt_yanzheng);
		// While the code request is pending, the button shows a waiting text and cannot be
		// clicked.
		assertTrue(text(bind, R.id.bt_yanzheng).startsWith("请等待"));
		assertFalse(bind.findViewById(R.id.bt_yanzheng).isClickable());
		// 61 seconds of main-looper time pass, which is enough for the countdown to end and the
		// button to offer verification again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals("重新验证", text(bind, R.id.bt_yanzheng));
		Intent back = shadowOf(click(bind, R.id.btn_ok)).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), back.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

		// The partners screen is built directly rather than reached through a menu.
		PartnersActivity partners = Robolectric.buildActivity(PartnersActivity.class).setup().get();
		AddPartnersActivity add = next(click(partners, R.id.add_partner), AddPartnersActivity.class);
		assertTrue(click(add, R.id.ll_back).isFinishing());
	}

	// ---- helpers

	private static GeRenCenterActivity centre(HomePageActivity home) throws Exception {
		// Opens the personal centre from its home tile.
		return next(click(home, R.id.ll_geren), GeRenCenterActivity.class);
	}

	private static SettingsActivity settings(String phone) throws Exception {
		return next(click(centre(loginAs(phone)), R.id.settings), SettingsActivity.class);
	}

	/** Each gated tile shows the message; OK opens the certification screen or nothing. */
	private static void tilesSay(HomePageActivity home, String message, boolean toCertification) throws Exception {
		// The three gated tiles; each one must show the same message.
		for (int tile : new int[] { R.id.ll_zhaoche, R.id.ll_zhifu, R.id.ll_zhif }) {
			assertEquals(message, dialog(click(home, tile)));
			ok();
			if (toCertification) {
				next(home, RenZhengActivity.class);
			} else {
				// When a tile does not lead to certification, confirming its dialog starts
				// nothing.
				assertNull(shadowOf(home).getNextStartedActivity());
			}
		}
	}

	/** Submits the certification form (status 1), then relaunches so the home screen asks for the account. */
	private static HomePageActivity underReview() throws Exception {
		// The relaunch makes the home screen load the account again with its status set to under
		// review.
		submitCertification(openCertification(launch()));
		return launch();
	}

	private static void publish(HomePageActivity home) throws Exception {
		AddTransinfoActivity form = next(click(home, R.id.ll_zhaoche), AddTransinfoActivity.class);
		for (int i = 0; i < 2; i++) {
			// Start and destination are set by sending the pickers' results directly, with result
			// codes 1001 and 1002 and fixed address ids.
			click(form, i == 0 ? R.id.tv_starting : R.id.tv_destination);
			shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 1001 + i, new Intent()
					.putExtra("addrId", i == 0 ? "1001" : "1015").putExtra("latitude", "37.7").putExtra("longitude", "112.6"));
		}
		type(form, R.id.et_count, "2");
		type(form, R.id.et_price, "300");
		type(form, R.id.et_xiehuo_phone, "13912345678");
		click(form, R.id.btn_add_transinfo);
		waitForToast("发布成功！");
	}

	private static TransListInfo cargo(ListView list, int i) {
		// Reads the unwrapped data adapter, so index 0 is the first cargo whatever header views
		// the list has.
		return (TransListInfo) wrapped(list).getItem(i);
	}

	@SuppressWarnings("unchecked")
	private static TransListInfo shown(Activity details) {
		// The details screen receives its cargo as the first element of the serialized "list"
		// extra.
		return ((List<TransListInfo>) details.getIntent().getSerializableExtra("list")).get(0);
	}

	/** A notification tap reaching this home screen: its custom content on the intent, then onResume. */
	private static <T extends Activity> T tap(ActivityController<HomePageActivity> c, String content, Class<T> screen) throws Exception {
		// Pausing first lets onResume read the new intent just as it would for a real notification
		// tap.
		c.pause();
		c.get().setIntent(new Intent().putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, content));
		c.resume();
		// A null screen is for taps that should open nothing.
		return screen == null ? null : next(c.get(), screen);
	}

	private static ListAdapter wrapped(ListView lv) {
		// The list's adapter is cast to HeaderViewListAdapter and unwrapped to reach the data
		// adapter; a list with no adapter gives null.
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int messages(ListView lv) {
		return lv.getAdapter() == null ? 0 : wrapped(lv).getCount();
	}

	/** The user scrolls to the end of the list and lets go. */
	private static void scrollToEnd(ListView lv) {
		// Selecting the last position and idling lays the list out at its end; the list, which is
		// itself a scroll listener, then gets a direct idle-state call.
		lv.setSelection(lv.getCount() - 1);
		ShadowLooper.idleMainLooper();
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
	}

	private static void sim(int state) {
		// Sets the SIM state seen through the shadow telephony service, which decides between a
		// call and the number dialog.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
	}

	private static String dialog(Activity shown) {
		// Returns the message of the most recently shown alert dialog, whichever activity showed
		// it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click runs whatever the button's handler posted before the next
		// assertion.
		ShadowLooper.idleMainLooper();
	}

	private static int res(Drawable d) {
		// The resource id the drawable was inflated from, compared against R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
