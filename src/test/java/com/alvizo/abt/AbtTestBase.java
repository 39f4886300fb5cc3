package com.alvizo.abt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvizo.abt.activitys.HomePageActivity;
import com.alvizo.abt.activitys.LoginActivity;
import com.alvizo.abt.tools.Preference;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server, points the xUtils stand-in at it and drives the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AbtTestBase {
	protected static StubServer server;
	private static int phones = (int) (System.nanoTime() % 90000);

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("stub.server", "127.0.0.1:" + server.port());
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone number no other test has used. */
	protected static String newPhone() {
		return "138" + String.format("%08d", ++phones);
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static void waitForToast(final String text) throws Exception {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The operator interface of the replacement server: what the other parties do. */
	protected static String operator(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + pathAndQuery).openConnection();
		InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Starts the activity that the last one asked for, after waiting for the request. */
	protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		waitUntil(type.getSimpleName() + " started", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The app's start: the launcher activity. The first-run guide is taken as seen. */
	protected static HomePageActivity launch() {
		app().getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull(intent);
		return Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
	}

	/** Logs in by SMS code through the login screen and returns the home screen it opens. */
	protected static HomePageActivity loginAs(String phone) throws Exception {
		LoginActivity login = next(launch(), LoginActivity.class);
		type(login, R.id.et_phone, phone);
		click(login, R.id.bt_code);
		waitForToast("获取验证码成功，请注意查收");
		String code = operator("/operator/sms?cellphone=" + phone).replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
		type(login, R.id.et_msg, code);
		click(login, R.id.bt_login);
		return next(login, HomePageActivity.class);
	}

	/** Logs in a user whose certification staff have approved (status 2), and returns the home screen. */
	protected static HomePageActivity certifiedUser(String phone) throws Exception {
		loginAs(phone);
		operator("/operator/certify?cellphone=" + phone + "&status=2");
		final HomePageActivity home = launch();
		waitUntil("status 2 stored", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(Preference.GetPreference(app(), "certificationStatus"));
			}
		});
		return home;
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
