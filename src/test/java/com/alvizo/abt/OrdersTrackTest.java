/*
 * Robolectric tests cover the list of orders taken on a published cargo, namely its rows,
 * three-per-page loading, call and no-SIM dialog, status-dependent buttons and pay flow, as well
 * as the driver-location map. publishCargo must run first, because it stores the freight-info
 * activity and the published cargo in instance fields that take and openOrders read. Operator
 * requests then create orders, report positions and change statuses, after which the test opens
 * the order list through the app's screens or a notification intent. The map checks read the Baidu
 * map overlays in drawing order: markers by icon and position, and the polyline by point count.
 */
package com.alvizo.abt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvizo.abt.activitys.AddTransinfoActivity;
import com.alvizo.abt.activitys.DetailsLocationActivity;
import com.alvizo.abt.activitys.HomePageActivity;
import com.alvizo.abt.activitys.PayActivity;
import com.alvizo.abt.activitys.RecOrderDriverActivity;
import com.alvizo.abt.activitys.SetPwdActivity;
import com.alvizo.abt.activitys.ShipOrderDetails1Activity;
import com.alvizo.abt.activitys.XinxifabuActivity;
import com.alvizo.abt.beans.TransListInfo;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 (the orders of a cargo: rows, paging, call, the driver's place, pay) and J24 (the driver's track on the map). */
public class OrdersTrackTest extends AbtTestBase {
	/**
	 * Set by publishCargo; openOrders switches its tab to reach the cargo.
	 */
	private XinxifabuActivity info;
	/**
	 * The cargo just published, whose id and number feed take and the notification content.
	 */
	private TransListInfo cargo;

	@Test
	public void ordersOfACargoArePagedByThreeAndOpenTheDriversPlace() throws Exception {
		publishCargo(certifiedUser(newPhone()), 4);
		// Order ids come back in the order the drivers took the cargo.
		String[] ids = take(9001, 9002, 9003, 9004);
		RecOrderDriverActivity orders = openOrders();
		ListView list = (ListView) orders.findViewById(R.id.auto_driver);
		assertEquals("货单号：" + cargo.getCargoNum(), text(orders, R.id.tv_cargonum));
		// The first page shows three of the four orders.
		assertEquals(3, rows(list));
		// Rows are listed newest first, so row 0's order number ends with the id of the last
		// driver to take the cargo.
		View newest = row(list, 0);
		assertEquals("赵永刚（晋A19C77）", text(newest, R.id.tv_driver));
		assertEquals("联系电话：18735464504", text(newest, R.id.tv_cellphone));
		assertTrue(text(newest, R.id.tv_ordernum).matches("订单号：DD\\d{8}" + ids[3]));
		assertTrue(text(newest, R.id.tv_date).startsWith("接单时间：20"));
		assertEquals("已接单", text(newest, R.id.notice));

		// A scroll stop at the end loads page 2, bringing the fourth order; a further stop then
		// finds nothing more.
		scrollStop(list);
		waitUntil("page 2", () -> rows(list) == 4);
		assertEquals("王建军（晋A58213）", text(row(list, 3), R.id.tv_driver));
		scrollStop(list);
		assertEquals("无新数据", ShadowToast.getTextOfLatestToast());

		row(list, 3).findViewById(R.id.ll_call).performClick();
		Intent call = shadowOf(orders).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13934561201", call.getDataString());

		row(list, 3).findViewById(R.id.location).performClick();
		// Row 3 is the oldest order, ids[0]; its coordinates arrive as six-decimal strings, and
		// its status is "1".
		Intent place = started(orders, DetailsLocationActivity.class);
		assertEquals("112.564600", place.getStringExtra("x"));
		assertEquals("37.857100", place.getStringExtra("y"));
		assertEquals(ids[0], place.getStringExtra("orderId"));
		assertEquals("1", place.getStringExtra("status"));
	}

	@Test
	public void trackOfADriverOnTheWayEndsAtHisPlace() throws Exception {
		publishCargo(certifiedUser(newPhone()), 1);
		String order = take(9002)[0];
		report(order, "37.91", "112.52");
		report(order, "37.80", "112.60");
		operator("/operator/orderStatus?orderId=" + order + "&status=3");
		List<Overlay> map = openTrack(openOrders());
		// Three overlays in drawing order: a start marker at the first report, the polyline, and a
		// current-place marker at the last report.
		assertEquals(3, map.size());
		marker(map.get(0), R.drawable.icon_start, 37.91, 112.52);
		assertEquals(3, ((Polyline) map.get(1)).getPoints().size());
		marker(map.get(2), R.drawable.icon_marka, 37.80, 112.60);
	}

	@Test
	public void trackOfADeliveredOrderOrNoTrackOrNoPlace() throws Exception {
		publishCargo(certifiedUser(newPhone()), 4);
		// Newest first: row 0 is 9007, row 1 is 9004, row 2 is 9005 (ids[1]) and row 3, on page 2,
		// is 9006 (ids[0]).
		String[] ids = take(9006, 9005, 9004, 9007);
		report(ids[0], "37.90", "113.50");
		report(ids[1], "38.40", "112.70");
		report(ids[1], "38.00", "112.60");
		operator("/operator/orderStatus?orderId=" + ids[0] + "&status=5");
		operator("/operator/orderStatus?orderId=" + ids[1] + "&status=4");
		RecOrderDriverActivity orders = openOrders();
		ListView list = (ListView) orders.findViewById(R.id.auto_driver);

		// delivered (4): start, the line, the end
		List<Overlay> map = track(orders, row(list, 2));
		assertEquals(3, map.size());
		marker(map.get(0), R.drawable.icon_start, 38.40, 112.70);
		// The delivered order's line has two points, one for each report, and ends with the end
		// icon.
		assertEquals(2, ((Polyline) map.get(1)).getPoints().size());
		marker(map.get(2), R.drawable.icon_end, 38.00, 112.60);

		// no track for the order (9004 has a place): one marker there
		map = track(orders, row(list, 1));
		assertEquals(1, map.size());
		marker(map.get(0), R.drawable.icon_gcoding, 37.743, 112.485);

		// no place known (9007): a toast, no map
		nothingStarted();
		row(list, 0).findViewById(R.id.location).performClick();
		waitForToast("暂时没有该司机的位置信息");
		assertNull(nothingStarted());

		// one point only (5, on page 2): no line
		scrollStop(list);
		waitUntil("page 2", () -> rows(list) == 4);
		map = track(orders, row(list, 3));
		assertEquals(2, map.size());
		marker(map.get(0), R.drawable.icon_start, 37.90, 113.50);
		marker(map.get(1), R.drawable.icon_end, 37.90, 113.50);
	}

	@Test
	public void eachStatusSetsItsTextAndButtonsAndNoSimShowsTheNumber() throws Exception {
		publishCargo(certifiedUser(newPhone()), 1);
		String order = take(9003)[0];
		RecOrderDriverActivity orders = openOrders();
		ListView list = (ListView) orders.findViewById(R.id.auto_driver);
		// For status s, texts[s - 1] is its label, and '+' at s - 1 in place or pay means that
		// button is enabled; for example, status 6 disables both.
		String[] texts = {"已接单", "接货中", "送货中", "完成送货", "未支付", "已支付", "已取消", "待支付"};
		String place = "+++++--+", pay = "---++--+";
		for (int s = 1; s <= 8; s++) {
			operator("/operator/orderStatus?orderId=" + order + "&status=" + s);
			// Each status change is only picked up after a pull-down refresh, so the wait targets
			// row 0's label.
			pullDown(list);
			final String want = texts[s - 1];
			waitUntil(want, () -> want.equals(text(row(list, 0), R.id.notice)));
			// assertEquals with the label as its message names the failing status.
			assertEquals(want, place.charAt(s - 1) == '+', row(list, 0).findViewById(R.id.location).isEnabled());
			assertEquals(want, pay.charAt(s - 1) == '+', row(list, 0).findViewById(R.id.pay).isEnabled());
		}

		// no SIM card: the number in a dialog instead of a call
		shadowOf((TelephonyManager) app().getSystemService("phone")).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		nothingStarted();
		row(list, 0).findViewById(R.id.ll_call).performClick();
		assertEquals("您没有SIM卡，该司机电话为：15035463403，请用其他手机拨打",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nothingStarted());
	}

	@Test
	public void payAsksForAPayPasswordFirstThenOpensThePayment() throws Exception {
		publishCargo(certifiedUser(newPhone()), 1);
		String order = take(9001)[0];
		operator("/operator/orderStatus?orderId=" + order + "&status=4");
		RecOrderDriverActivity orders = openOrders();
		ListView list = (ListView) orders.findViewById(R.id.auto_driver);

		// A tap before any pay password exists asks for one to be set first.
		row(list, 0).findViewById(R.id.pay).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您没有设置支付密码，请先设置支付密码", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SetPwdActivity setPwd = next(orders, SetPwdActivity.class);
		// The set-password screen opened from here carries ftag "finish" and closes itself after
		// success.
		assertEquals("finish", setPwd.getIntent().getStringExtra("ftag"));
		type(setPwd, R.id.et_pwd1, "135790");
		type(setPwd, R.id.et_pwd2, "135790");
		click(setPwd, R.id.bt_confirm1);
		waitForToast("设置支付密码成功！");
		assertTrue(setPwd.isFinishing());

		row(list, 0).findViewById(R.id.pay).performClick();
		// With the password set, pay opens PayActivity, which receives the order id and the
		// minimum amount as strings.
		Intent pay = started(orders, PayActivity.class);
		assertEquals("1111", pay.getStringExtra("count"));
		assertEquals("0", pay.getStringExtra("idCard"));
		assertEquals(order, pay.getStringExtra("orderId"));
		assertEquals("300.00", pay.getStringExtra("minPayMoney"));
	}

	@Test
	public void emptyFirstPageThenAScrollStopSaysNoMore() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		publishCargo(home, 2);
		// the notification of a cargo's orders (type 1) opens the list
		Intent tap = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())
				.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"type\":\"1\",\"cargoId\":\"" + cargo.getCargoId()
						+ "\",\"cargoNumber\":\"" + cargo.getCargoNum() + "\"}");
		home = Robolectric.buildActivity(HomePageActivity.class, tap).setup().get();
		RecOrderDriverActivity orders = next(home, RecOrderDriverActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.auto_driver);
		// The test waits for an adapter, not for rows, because no driver has taken this cargo and
		// zero rows are expected.
		waitUntil("empty list", () -> list.getAdapter() != null);
		assertEquals(0, rows(list));
		scrollStop(list);
		assertEquals("无新数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNotificationsOrdersSayWhenLoadingMoreFailsInARunWithoutFreightInfo() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		publishCargo(home, 4);
		take(9001, 9002, 9003, 9004);
		// Clearing the static context field matches a run in which the freight-info screen was
		// never opened.
		XinxifabuActivity.context = null; // a new run: freight info not opened yet
		Intent tap = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())
				.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"type\":\"4\",\"cargoId\":\"" + cargo.getCargoId()
						+ "\",\"cargoNumber\":\"" + cargo.getCargoNum() + "\"}");
		home = Robolectric.buildActivity(HomePageActivity.class, tap).setup().get();
		ListView list = (ListView) next(home, RecOrderDriverActivity.class).findViewById(R.id.auto_driver);
		waitUntil("first page", () -> rows(list) == 3);
		// Once the server is down, loading page 2 fails and the network toast appears.
		serverDown();
		scrollStop(list);
		waitForToast("请检查您的网络连接");
	}

	// ---- the app's ways there

	/** Home → 找车发货 → the form, start and destination as AddressShowActivity returns them → 货运信息 for its id. */
	private void publishCargo(HomePageActivity home, int cars) throws Exception {
		click(home, R.id.ll_zhaoche);
		AddTransinfoActivity form = next(home, AddTransinfoActivity.class);
		pick(form, R.id.tv_starting, 1001, "1001");
		pick(form, R.id.tv_destination, 1002, "1015");
		type(form, R.id.et_count, String.valueOf(cars));
		type(form, R.id.et_price, "1000");
		type(form, R.id.et_xiehuo_phone, "13900000000");
		click(form, R.id.btn_add_transinfo);
		waitForToast("发布成功！");
		click(home, R.id.ll_huoyunxinxi);
		info = next(home, XinxifabuActivity.class);
		ListView published = (ListView) info.findViewById(R.id.lv_hyxx1);
		waitUntil("published", () -> rows(published) > 0);
		// Position 1 of the list's own adapter, which unlike rows counts header views.
		cargo = (TransListInfo) published.getAdapter().getItem(1);
	}

	private static void pick(AddTransinfoActivity form, int id, int resultCode, String addrId) {
		click(form, id);
		// The request intent is taken from the for-result queue and then also removed from the
		// plain started queue, so later next or started calls do not see the picker.
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(asked, resultCode, new Intent().putExtra("addrId", addrId)
				.putExtra("address", "地址" + addrId).putExtra("latitude", "37.8").putExtra("longitude", "112.5"));
	}

	/** Drivers take the cargo; the order ids. */
	private String[] take(int... drivers) throws Exception {
		String[] ids = new String[drivers.length];
		for (int i = 0; i < drivers.length; i++) {
			// Each order id is captured from the operator's JSON reply; a reply without the key is
			// returned unchanged.
			ids[i] = operator("/operator/take?cargoId=" + cargo.getCargoId() + "&customerId=" + drivers[i])
					.replaceAll(".*\"orderId\":\"(\\w+)\".*", "$1");
		}
		return ids;
	}

	private static void report(String order, String latitude, String longitude) throws Exception {
		operator("/operator/position?orderId=" + order + "&latitude=" + latitude + "&longitude=" + longitude);
	}

	/** 货运信息 → 当前订单 → the cargo → 接单司机. */
	private RecOrderDriverActivity openOrders() throws Exception {
		click(info, R.id.tv_tab_dangqian);
		ListView current = (ListView) info.findViewById(R.id.lv_hyxx1);
		// The current-orders tab reloads the list, so the test waits before clicking the first
		// cargo.
		waitUntil("current cargos", () -> rows(current) > 0);
		row(current, 0).findViewById(R.id.rl_item_hydqdd).performClick();
		ShipOrderDetails1Activity details = next(info, ShipOrderDetails1Activity.class);
		click(details, R.id.order);
		RecOrderDriverActivity orders = next(details, RecOrderDriverActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.auto_driver);
		// Returns only once at least one order row is shown.
		waitUntil("orders", () -> rows(list) > 0);
		return orders;
	}

	/** The first row's 司机位置 → the map's overlays. */
	private static List<Overlay> openTrack(RecOrderDriverActivity orders) throws Exception {
		return track(orders, row((ListView) orders.findViewById(R.id.auto_driver), 0));
	}

	private static List<Overlay> track(RecOrderDriverActivity orders, View row) throws Exception {
		row.findViewById(R.id.location).performClick();
		DetailsLocationActivity map = next(orders, DetailsLocationActivity.class);
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.bmap)).getMap().getOverlays();
		// Overlays are drawn after the screen opens, so the test waits and then returns the live
		// overlay list.
		waitUntil("track drawn", () -> !overlays.isEmpty());
		return overlays;
	}

	// ---- reading the screen

	private static int rows(ListView list) {
		// Data rows only: the adapter's count minus header and footer views; zero when no adapter
		// is set yet.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The on-screen row of adapter item i, scrolled into view. */
	private static View row(ListView list, int i) {
		// Adds the header count to turn a data index into a list position.
		int at = i + list.getHeaderViewsCount();
		// Scrolls only when that position is off screen, then idles so the list lays out its
		// children.
		if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
			list.setSelection(at);
			ShadowLooper.idleMainLooper();
		}
		// Children are indexed from the first visible position, not from 0.
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolled to the bottom and let go: the list reports the scroll stop. */
	private static void scrollStop(ListView list) {
		// Same steps as the home tests' scrollToEnd: move to the end, lay out, then report an idle
		// scroll state directly to the list.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pullDown(ListView list) throws Exception {
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		// A negative top padding on the first child means the refresh header is hidden again, so
		// the previous refresh has finished.
		waitUntil("last refresh done", () -> list.getChildAt(0).getPaddingTop() < 0);
		// A press at y = 10, a move to y = 600 and a release there make a single long pull-down.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 600, 0));
		ShadowLooper.idleMainLooper();
	}

	private static Intent started(android.app.Activity from, Class<?> type) throws Exception {
		// peek waits without consuming; the following get consumes the intent and its class is
		// checked.
		waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Empties the record of started activities; what was last started, if anything. */
	private static Intent nothingStarted() {
		// Drains the application's record of started activities and returns the first intent
		// removed, or null when there was none.
		Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return last;
	}

	private static void marker(Overlay overlay, int icon, double latitude, double longitude) {
		Marker marker = (Marker) overlay;
		// Marker icons are compared by resource id, and positions to within 1e-9 degrees.
		assertEquals(icon, marker.getIcon().getResourceId());
		LatLng at = marker.getPosition();
		assertEquals(latitude, at.latitude, 1e-9);
		assertEquals(longitude, at.longitude, 1e-9);
	}
}
