/*
 * Checks launch and SMS-code login through toasts, stored preferences and the next started
 * activity, and checks that destroying a home screen ends its banner-scroll thread. Server answers
 * arrive asynchronously, so outcomes are polled with waitUntil rather than read at once. Scroll
 * threads are found by scanning every thread's stack for the task class. The counts are compared
 * with a baseline because homes from earlier logins may still be scrolling.
 */
package com.alvizo.abt;

import com.alvizo.abt.activitys.HomePageActivity;
import com.alvizo.abt.activitys.LoginActivity;
import com.alvizo.abt.tools.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J1 (launch when logged out / in, the account fetched on start) and J2 (login by SMS code). */
public class StartLoginTest extends AbtTestBase {

	@Test
	public void launchOpensLoginThenHomeWhichStoresTheAccount() throws Exception {
		HomePageActivity home = loginAs(newPhone());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());

		// Launching while logged in stays on home, so no activity is started, and the account is
		// fetched again; the test waits for that fetch to write hasPayPassword before reading
		// certificationStatus.
		final HomePageActivity again = launch();
		waitUntil("account stored", new Callable<Boolean>() {
			public Boolean call() {
				return "false".equals(Preference.GetPreference(app(), "hasPayPassword"));
			}
		});
		assertEquals("0", Preference.GetPreference(app(), "certificationStatus"));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void loginRefusesEmptyPhoneBadFormatAndEmptyCode() throws Exception {
		// A logged-out launch leads on to LoginActivity, which next picks up from the launched
		// screen.
		LoginActivity login = next(launch(), LoginActivity.class);
		click(login, R.id.bt_code);
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phone, "12345");
		click(login, R.id.bt_code);
		assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phone, newPhone());
		click(login, R.id.bt_login);
		assertEquals("手机号或验证码不能为空！", ShadowToast.getTextOfLatestToast());
		// The code has the right shape but is wrong; the test waits until the empty-field toast is
		// replaced and then checks that no screen opened.
		type(login, R.id.et_msg, "000000");
		click(login, R.id.bt_login);
		waitUntil("wrong code refused", new Callable<Boolean>() {
			public Boolean call() {
				String toast = ShadowToast.getTextOfLatestToast();
				return !"手机号或验证码不能为空！".equals(toast);
			}
		});
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginTakesNumbersOfEveryMobilePrefix() throws Exception {
		// Keeps all but the first three characters of a fresh number and puts 199 in front, so a
		// number with that prefix must log in too.
		loginAs("199" + newPhone().substring(3));
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingHomeEndsItsBannerScroller() throws Exception {
		loginAs(newPhone());
		Thread.sleep(1500); // the scrollers of the homes opened so far have started (after 1 s)
		// The baseline counts scrollers left from earlier homes, so the checks compare against it
		// rather than against zero.
		int before = scrollers();
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		waitUntil("banner scrolling", scrollers(before + 1));
		home.pause().stop().destroy();
		waitUntil("its scroller ended", scrollers(before));
	}

	/** Threads running a home screen's banner scroll task. */
	private static int scrollers() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// The break counts a thread only once, even when several of its frames belong to
				// the task.
				if (frame.getClassName().endsWith("HomePageActivity$ScrollTask")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	/**
	 * Wraps the count as a condition for waitUntil to poll, since scroll threads start and end
	 * asynchronously.
	 */
	private static Callable<Boolean> scrollers(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return scrollers() == count;
			}
		};
	}
}
