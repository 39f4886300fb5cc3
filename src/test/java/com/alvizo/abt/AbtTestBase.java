package com.alvizo.abt;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alvizo.abt.activitys.GeRenCenterActivity;
import com.alvizo.abt.activitys.HomePageActivity;
import com.alvizo.abt.activitys.LoginActivity;
import com.alvizo.abt.activitys.RenZhengActivity;
import com.alvizo.abt.tools.Preference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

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
		if (server != null) {
			server.stop();
		}
		server = StubServer.start(0);
		System.setProperty("stub.server", "127.0.0.1:" + server.port());
	}

	/** The network fails: nothing listens where the requests go. */
	protected static void serverDown() {
		System.setProperty("stub.server", "127.0.0.1:1");
	}

	@After
	public void serverUp() {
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

	/** Waits for the toast, then forgets the toasts shown so far, so that the same text must come again. */
	protected static void waitForToast(final String text) throws Exception {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
		ShadowToast.reset();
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

	/** Logs in by SMS code through the login screen and returns the home screen it opens, once its account reply is stored. */
	protected static HomePageActivity loginAs(String phone) throws Exception {
		LoginActivity login = next(launch(), LoginActivity.class);
		type(login, R.id.et_phone, phone);
		click(login, R.id.bt_code);
		waitForToast("获取验证码成功，请注意查收");
		String code = operator("/operator/sms?cellphone=" + phone).replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
		type(login, R.id.et_msg, code);
		click(login, R.id.bt_login);
		HomePageActivity home = next(login, HomePageActivity.class);
		waitUntil("account stored", () -> !"".equals(Preference.GetPreference(app(), "invitationCode")));
		return home;
	}

	/**
	 * Certifies a user as the app does (home → personal centre → certification: form, two gallery
	 * pictures, submit), has staff approve it, relaunches so the account GET stores status 2, and
	 * returns that home screen.
	 */
	protected static HomePageActivity certifiedUser(String phone) throws Exception {
		submitCertification(openCertification(loginAs(phone)));
		operator("/operator/certify?cellphone=" + phone + "&status=2");
		HomePageActivity home = launch();
		waitUntil("status 2 stored", prefIs("certificationStatus", "2"));
		return home;
	}

	/** Home → personal centre → certification screen. */
	protected static RenZhengActivity openCertification(HomePageActivity home) throws Exception {
		GeRenCenterActivity centre = next(click(home, R.id.ll_geren), GeRenCenterActivity.class);
		return next(click(centre, R.id.renzheng), RenZhengActivity.class);
	}

	/** Fills the certification form, attaches both pictures from the gallery, submits, waits for "under review". */
	protected static RenZhengActivity submitCertification(RenZhengActivity form) throws Exception {
		type(form, R.id.et_realname, "王五");
		type(form, R.id.et_company, "五洲物流");
		type(form, R.id.et_idcard, "11010519491231002X");
		pickPicture(form, R.id.rl_idcard, false);
		pickPicture(form, R.id.ll_photo1, false);
		click(form, R.id.btn_renzheng_tijiao);
		waitUntil("under review", prefIs("certificationStatus", "1"));
		return form;
	}

	protected static Callable<Boolean> prefIs(final String key, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(Preference.GetPreference(app(), key));
			}
		};
	}

	/**
	 * Taps a picture slot of the certification form and answers as the phone does: "相册" → the gallery
	 * returns a media-store row of a small JPEG; "拍照" → the camera writes one into its EXTRA_OUTPUT, EXIF-turned.
	 */
	protected static void pickPicture(Activity form, int slot, boolean camera) throws Exception {
		pickPicture(form, slot, camera, camera);
	}

	/** As above; turned: the picture is the sensor's landscape one, tagged to be turned 90° (a phone held upright). */
	protected static void pickPicture(Activity form, int slot, boolean camera, boolean turned) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(form, slot);
		ShadowAlertDialog.getLatestAlertDialog().getButton(camera ? DialogInterface.BUTTON_POSITIVE
				: DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent asked = shadowOf(form).getNextStartedActivity();
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		Uri picture = camera ? (Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Gallery.row(new File(Environment.getExternalStorageDirectory(), "DCIM/" + Gallery.rows.size() + ".jpg"));
		FileOutputStream out = new FileOutputStream(Gallery.rows.get(picture));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		if (turned) {
			ExifInterface exif = new ExifInterface(Gallery.rows.get(picture).getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
			exif.saveAttributes();
		}
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(picture));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The phone's media store as far as the pictures need it: a row's DATA path and bytes, and the
	 * scan that turns a camera's file:// EXTRA_OUTPUT into a row (apps below targetSdk 30, Android 11+).
	 */
	static class Gallery extends ContentProvider {
		static final Map<Uri, File> rows = new HashMap<Uri, File>();

		static Uri row(final File file) {
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size() + 1);
			rows.put(uri, file);
			file.getParentFile().mkdirs();
			shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
				public InputStream get() {
					try {
						return new FileInputStream(file);
					} catch (FileNotFoundException e) {
						throw new IllegalStateException(e);
					}
				}
			});
			return uri;
		}

		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, row(new File(path)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { rows.get(uri).getPath() });
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected static <T extends Activity> T click(T activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
