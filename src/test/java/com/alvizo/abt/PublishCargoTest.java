/*
 * Drives the cargo publish form with Robolectric, starting from a certified user's home screen,
 * and then reads back what the test server stored. Local helpers keep each test to one readable
 * path. pick and search open the address picker, and answer hands the picker's result back to the
 * form. publish expects a refusal toast, and published fetches the user's stored cargos over HTTP
 * with the saved token. Child screens are not returned to by a real task stack, so every result
 * must go through answer before the form's fields change. The Contacts provider answers the form's
 * contact lookup with one fixed number.
 */
package com.alvizo.abt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvizo.abt.activitys.AddTransinfoActivity;
import com.alvizo.abt.activitys.AddressShowActivity;
import com.alvizo.abt.activitys.DriversActivity;
import com.alvizo.abt.activitys.DriversInfoActivity;
import com.alvizo.abt.activitys.ShipOrderDetailsActivity;
import com.alvizo.abt.activitys.XinxifabuActivity;
import com.alvizo.abt.tools.Preference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 (the publish form) and J19 (publish to chosen nearby drivers, re-send, a driver's card). */
public class PublishCargoTest extends AbtTestBase {

	@Test
	public void publishFormCreatesTheCargo() throws Exception {
		String phone = newPhone();
		AddTransinfoActivity form = form(phone);
		assertEquals(phone, text(form, R.id.et_phone));
		// The start and destination each come from the first row of their picker, yet they are
		// stored with different ids (1001 and 1015 below).
		pick(form, R.id.tv_starting, 0);
		pick(form, R.id.tv_destination, 0);
		assertEquals("山西省小店区武宿综合物流园武宿煤炭集运站", text(form, R.id.tv_starting));
		click(form, R.id.ll_adddate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 0 is January, which the form shows as
		// 2031-01-05.
		date.updateDate(2031, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(form, R.id.ll_addtime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The form shows the hour unpadded as "8:05", but the stored deliverDate is zero-padded as
		// "2031-01-05 08:05".
		time.updateTime(8, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2031-01-05", text(form, R.id.tv_deliverdate));
		assertEquals("8:05", text(form, R.id.tv_delivertime));
		type(form, R.id.et_count, "2");
		type(form, R.id.et_price, "300");
		type(form, R.id.et_beizhu, "小心轻放");
		// The provider must be registered under the contacts authority before the result below
		// arrives, because the form looks the picked contact up right away.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		click(form, R.id.imgv_tongxunlu);
		Intent request = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, request.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, request.getData());
		// The returned URI names contact 7. The provider answers its phone lookup with the number,
		// and the spaces in the number survive both on screen and on the server.
		shadowOf(form).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("139 0000 1111", text(form, R.id.et_xiehuo_phone));
		click(form, R.id.btn_add_transinfo);
		waitForToast("发布成功！");
		// A successful publish finishes the form.
		assertTrue(form.isFinishing());

		// The first item is the cargo just published; the fields below check that each input
		// reached the server.
		JSONObject cargo = published().getJSONArray("items").getJSONObject(0);
		assertEquals("0", cargo.getString("status"));
		// Release type "1" belongs to the main publish button; publishing to chosen drivers stores
		// "2" instead.
		assertEquals("1", cargo.getString("releaseType"));
		assertEquals("2031-01-05 08:05", cargo.getString("deliverDate"));
		assertEquals("1001", cargo.getJSONObject("startingAddress").getString("id"));
		assertEquals("1015", cargo.getJSONObject("destinationAddress").getString("id"));
		assertEquals("2", cargo.getString("carNumber"));
		assertEquals("300", cargo.getString("unit"));
		assertEquals(phone, cargo.getString("contactPhone"));
		assertEquals("139 0000 1111", cargo.getString("xhPhone"));
		assertEquals("小心轻放", cargo.getString("remarks"));
	}

	@Test
	public void formRefusesIncompleteOrWrongEntriesAndKeepsNoRejectedPick() throws Exception {
		String phone = newPhone();
		AddTransinfoActivity form = form(phone);
		publish(form, "请把货运信息填写完整！");
		// A count of "0" passes the completeness check, so the count is only refused later, after
		// both addresses are valid.
		type(form, R.id.et_count, "0");
		type(form, R.id.et_price, "300");
		type(form, R.id.et_xiehuo_phone, "13900001111");
		publish(form, "请重新填写您的出发地，确保是根据提示选择的地址！");
		pick(form, R.id.tv_starting, 0);
		publish(form, "请重新填写您的目的地，确保是根据提示选择的地址！");
		// The search hit is the same yard as the start. The picker refuses it with a toast and the
		// destination stays empty.
		search(form, R.id.tv_destination, "武宿");
		assertEquals("起始地址不能为同一煤场地址", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.tv_destination));
		publish(form, "请重新填写您的目的地，确保是根据提示选择的地址！");
		pick(form, R.id.tv_destination, 0);
		// Once the destination is set, a start in the destination's yard is refused too. The
		// stored start id below proves the old start was kept.
		search(form, R.id.tv_starting, "黄骅");
		assertEquals("起始地址不能为同一煤场地址", ShadowToast.getTextOfLatestToast());
		publish(form, "车辆不能为0");
		type(form, R.id.et_count, "1");
		// A ten-digit publisher number is refused.
		type(form, R.id.et_phone, "1380013800");
		publish(form, "发布者电话电话格式不正确");
		type(form, R.id.et_phone, phone);
		// A number starting with 129 is refused, while the 199 number below is accepted.
		type(form, R.id.et_xiehuo_phone, "12900001111");
		publish(form, "卸货电话格式不正确");
		type(form, R.id.et_xiehuo_phone, "19900001111");
		click(form, R.id.btn_add_transinfo);
		waitForToast("发布成功！");
		JSONObject cargo = published().getJSONArray("items").getJSONObject(0);
		assertEquals("1001", cargo.getJSONObject("startingAddress").getString("id"));
		assertEquals("1015", cargo.getJSONObject("destinationAddress").getString("id"));
	}

	@Test
	public void nearbyDriversGetTheCargoAndItIsResentFromItsDetails() throws Exception {
		String phone = newPhone();
		AddTransinfoActivity form = form(phone);
		// The start row decides which drivers are near. This row yields six drivers, while the row
		// 12 used in the last test yields none.
		pick(form, R.id.tv_starting, 13);
		pick(form, R.id.tv_destination, 0);
		type(form, R.id.et_count, "2");
		type(form, R.id.et_price, "300");
		click(form, R.id.btn_add_point);
		DriversActivity drivers = next(form, DriversActivity.class);
		ListView list = drivers(drivers, 6);
		View nearest = row(list, 0);
		assertEquals("赵永刚（晋A19C77）", text(nearest, R.id.tv_drivername));
		// Distances under a kilometre are shown in metres, and larger ones in kilometres with
		// three decimals.
		assertEquals("距您1594米", text(nearest, R.id.tv_distance));
		assertEquals("距您16.019千米", text(row(list, 1), R.id.tv_distance));

		// Tapping a row, rather than its checkbox, opens that driver's card.
		list.performItemClick(nearest, 0, 0);
		DriversInfoActivity card = next(drivers, DriversInfoActivity.class);
		assertEquals("赵永刚（晋A19C77）", text(card, R.id.tv_drivername));
		assertEquals("距您1594米", text(card, R.id.tv_distance));
		click(card, R.id.ll_call);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您将拨打司机电话", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The CALL intent is started from posted work, so the looper must run before it can be
		// read.
		ShadowLooper.idleMainLooper();
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", dial.getAction());
		assertEquals("tel:18735464504", dial.getDataString());

		// Three drivers are checked, one more than the screen allows, so the confirm button
		// answers with a dialog and sends nothing.
		check(list, 0, 1, 2);
		click(drivers, R.id.btn_driversure);
		assertEquals("您最多只能选2个司机", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Tapping row 2 again unchecks it, leaving rows 0 and 1.
		check(list, 2);
		click(drivers, R.id.btn_driversure);
		waitForToast("发布成功！");
		// The drivers screen was started from the form; handing its result back is what makes the
		// form finish.
		answer(form, drivers);
		assertTrue(form.isFinishing());
		JSONObject cargo = published().getJSONArray("items").getJSONObject(0);
		assertEquals("2", cargo.getString("releaseType"));
		// The ids of the chosen drivers are kept in row order, comma-joined.
		assertEquals("9004,9001", cargo.getString("customerIds"));

		XinxifabuActivity info = next(click(launch(), R.id.ll_huoyunxinxi), XinxifabuActivity.class);
		ListView cargos = (ListView) info.findViewById(R.id.lv_hyxx1);
		waitUntil("published cargos", () -> cargos.getAdapter() != null);
		// Header views come first in the adapter, so the first cargo sits at the header count.
		row(cargos, cargos.getHeaderViewsCount()).findViewById(R.id.rl_item_hyxxlb).performClick();
		ShipOrderDetailsActivity details = next(info, ShipOrderDetailsActivity.class);
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_repoint).getVisibility());
		click(details, R.id.ll_repoint);
		DriversActivity again = next(details, DriversActivity.class);
		// Re-sending from the details screen adds driver 9002 to the ids already stored rather
		// than replacing them.
		check(drivers(again, 6), 2);
		click(again, R.id.btn_driversure);
		waitForToast("发布成功！");
		assertTrue(again.isFinishing());
		assertEquals("9004,9001,9002", published().getJSONArray("items").getJSONObject(0).getString("customerIds"));
	}

	@Test
	public void driversNeedAStartAPositionNearAndAChoice() throws Exception {
		AddTransinfoActivity form = form(newPhone());
		type(form, R.id.et_count, "1");
		type(form, R.id.et_price, "100");
		click(form, R.id.btn_add_point);
		assertEquals("请重新填写您的出发地，确保是根据提示选择的地址！", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.tv_starting, 12);
		click(form, R.id.btn_add_point);
		assertEquals("请重新填写您的目的地，确保是根据提示选择的地址！", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.tv_destination, 0);
		click(form, R.id.btn_add_point);
		DriversActivity drivers = next(form, DriversActivity.class);
		waitForToast("很遗憾，附近没有司机");
		assertEquals(View.VISIBLE, drivers.findViewById(R.id.ll_nodrivers).getVisibility());
		assertEquals(View.GONE, drivers.findViewById(R.id.lv_drivers).getVisibility());
		// With no driver to choose, confirming only toasts and the screen stays open.
		click(drivers, R.id.btn_driversure);
		assertEquals("请选择司机", ShadowToast.getTextOfLatestToast());
		assertFalse(drivers.isFinishing());
	}

	/** A certified user's home tile 找车 opens the form. */
	private static AddTransinfoActivity form(String phone) throws Exception {
		Activity home = certifiedUser(phone);
		click(home, R.id.ll_zhaoche);
		return next(home, AddTransinfoActivity.class);
	}

	/** Opens the address picker from the form's field, taps a row of the catalogue and hands the result back. */
	private static void pick(Activity form, int field, final int row) throws Exception {
		click(form, field);
		AddressShowActivity picker = next(form, AddressShowActivity.class);
		final ListView list = (ListView) picker.findViewById(R.id.lv_addressshow);
		waitUntil("addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		list.performItemClick(null, row, row);
		answer(form, picker);
	}

	/** Searches the picker opened from the field for the words and taps the first hit. */
	private static void search(Activity form, int field, String words) throws Exception {
		click(form, field);
		AddressShowActivity picker = next(form, AddressShowActivity.class);
		type(picker, R.id.input_edit, words);
		final ListView hits = (ListView) picker.findViewById(R.id.complete);
		waitUntil("search hits", () -> hits.getAdapter() != null && hits.getAdapter().getCount() > 0);
		hits.performItemClick(null, 0, 0);
		answer(form, picker);
	}

	/** Taps 发布 and expects the form to refuse with the toast, sending nothing. */
	private static void publish(Activity form, String toast) {
		click(form, R.id.btn_add_transinfo);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/**
	 * Delivers the picker's own start intent as the request, together with its result code and
	 * data, which is how the form would hear back from it.
	 */
	private static void answer(Activity form, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** The nearby drivers list once it holds n rows. */
	private static ListView drivers(DriversActivity drivers, final int n) throws Exception {
		final ListView list = (ListView) drivers.findViewById(R.id.lv_drivers);
		// Waits for exactly n rows, so a list that is still filling does not pass.
		waitUntil("nearby drivers", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/**
	 * Builds a fresh view for position i from the adapter instead of reading an on-screen child,
	 * so it works before the list has laid out.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the checkboxes of the given rows. */
	private static void check(ListView list, int... rows) {
		// The looper runs after each tap so the selection settles before the next row is built.
		for (int i : rows) {
			row(list, i).findViewById(R.id.chb_driver).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	/** The user's published cargos as the server keeps them (what the app's list would show). */
	private static JSONObject published() throws Exception {
		// Asks for page 1 with up to 20 cargos. The request uses POST and the stored token behind
		// the "promulgatorToken " prefix.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/customer/api/v1/cargos/publish?page=1&pageSize=20").openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Authorization", "promulgatorToken " + Preference.GetPreference(app(), "token"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The loop stops when read returns -1 at the end of the stream; the body is then decoded
		// as UTF-8.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return new JSONObject(out.toString("UTF-8"));
	}

	/** The phone's contacts: one contact (id 7) with one number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * A path under /data/phones gets a data1 column holding the number, and every other query
		 * gets an _id column holding 7. So a contact lookup finds id 7, and a phone lookup finds
		 * the number.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			boolean phones = uri.getPath().startsWith("/data/phones");
			MatrixCursor cursor = new MatrixCursor(new String[] {phones ? "data1" : "_id"});
			cursor.addRow(new Object[] {phones ? "139 0000 1111" : "7"});
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing: insert returns null, and delete and update report zero rows.
		 */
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
}
