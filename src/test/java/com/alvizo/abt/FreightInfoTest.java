/*
 * Tests the freight info screen's published, current and history tabs and the cargo details
 * screens opened from them. Cargo is created through the publish form by publish, with its two
 * addresses delivered as ready-made picker results. Trucks taking a cargo and order status changes
 * are done through operator calls, and take returns the new order id. Lists are read through their
 * wrapped adapters, building row views with getView, so rows can be checked and clicked without
 * being on screen. Details screens are also opened by building ShipOrderDetailsActivity from a
 * notification extra, and it starts the details screen that fits the cargo.
 */
package com.alvizo.abt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvizo.abt.activitys.AddTransinfoActivity;
import com.alvizo.abt.activitys.DriversActivity;
import com.alvizo.abt.activitys.HistoryOrderInfoActivity;
import com.alvizo.abt.activitys.HomePageActivity;
import com.alvizo.abt.activitys.PayoffInfoActivity;
import com.alvizo.abt.activitys.RecOrderDriverActivity;
import com.alvizo.abt.activitys.ShipOrderDetails1Activity;
import com.alvizo.abt.activitys.ShipOrderDetailsActivity;
import com.alvizo.abt.activitys.XinxifabuActivity;
import com.alvizo.abt.beans.DriversListInfo;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.myviews.MyTopListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 freight info tabs, J21 / J22 the two cargo details screens, J25 history cargo details. */
public class FreightInfoTest extends AbtTestBase {

	@Test
	public void freightInfoListsPublishedCurrentAndHistoryCargos() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		publish(home, "2", false);
		publish(home, "2", false);
		XinxifabuActivity info = next(home, XinxifabuActivity.class, R.id.ll_huoyunxinxi);
		ListView published = list(info, R.id.lv_hyxx1);
		// Two publishes give a total of two orders in the published tab.
		assertEquals("共计：2单", text(info, R.id.tv_total1));
		String kept = cargo(published, 0).getCargoId();
		assertEquals("武宿煤炭集运站(山西省小店区武宿综合物流园)", text(row(published, 0), R.id.tv_addr_qi));
		// No truck has taken the cargo yet, out of the 2 it needs.
		assertEquals("接单：0/2", text(row(published, 0), R.id.tv_jiedan));
		tap(published, 0, R.id.rl_item_hyxxlb);
		next(info, ShipOrderDetailsActivity.class);
		// The delete asks for confirmation; afterwards the tab reloads and its total drops to one.
		tap(published, 1, R.id.btn_del);
		confirm();
		waitForToast("删除成功！");
		waitUntil("published tab reloaded", () -> "共计：1单".equals(text(info, R.id.tv_total1)));

		// Driver 9001 takes the kept cargo, which then shows in the current tab with 1 of 2 taken.
		String orderId = take(kept, "9001");
		click(info, R.id.tv_tab_dangqian);
		ListView current = list(info, R.id.lv_hyxx1);
		assertEquals("接单: 1/2", text(row(current, 0), R.id.tv_count));
		// After btn_details is confirmed, the button disables and the server refuses any further
		// take as having enough cars.
		tap(current, 0, R.id.btn_details);
		confirm();
		waitUntil("enough cars", () -> !row(current, 0).findViewById(R.id.btn_details).isEnabled());
		assertTrue(operator("/operator/take?cargoId=" + kept + "&customerId=9002").contains("has enough cars"));
		tap(current, 0, R.id.rl_item_hydqdd);
		next(info, ShipOrderDetails1Activity.class);

		// Status 7 moves the order into the history tab.
		operator("/operator/orderStatus?orderId=" + orderId + "&status=7");
		click(info, R.id.tv_tab_lishi);
		ListView history = list(info, R.id.lv_hyxx2);
		assertEquals("共计：1单", text(info, R.id.tv_total));
		assertEquals(kept, cargo(history, 0).getCargoId());
		tap(history, 0, R.id.rl_item_hylsdd);
		next(info, HistoryOrderInfoActivity.class);
		tap(history, 0, R.id.del);
		waitForToast("删除成功！");
		// Deleting from history shows no confirmation dialog and empties the list.
		assertEquals(0, adapter(history).getCount());
	}

	@Test
	public void publishedCargoDetailsShowTheCargoAndItsQrCodeResendAndCancel() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		publish(home, "2", true);
		XinxifabuActivity info = next(home, XinxifabuActivity.class, R.id.ll_huoyunxinxi);
		String cargoId = cargo(list(info, R.id.lv_hyxx1), 0).getCargoId();
		tap(list(info, R.id.lv_hyxx1), 0, R.id.rl_item_hyxxlb);
		ShipOrderDetailsActivity details = next(info, ShipOrderDetailsActivity.class);
		assertEquals("出发地：山西省小店区武宿综合物流园", text(details, R.id.tv_source));
		assertEquals("需要车辆：2", text(details, R.id.tv_trucks));
		assertEquals("运费：300元", text(details, R.id.price));
		assertEquals("卸货电话：13912345678", text(details, R.id.tv_xhphone));
		assertEquals("备注：小心轻放", text(details, R.id.tv_beizhu));
		// qr decodes the code image, which holds the cargo id and type 1.
		assertEquals("cargoId:" + cargoId + ",type:1", qr(details));

		DriversActivity drivers = next(details, DriversActivity.class, R.id.ll_repoint);
		// With no truck taken yet, the resend offers all 2 cars.
		assertEquals("2", drivers.getIntent().getStringExtra("carNumber"));
		// Resetting makes sure the success toast comes from this resend and not from the publish.
		ShadowToast.reset();
		choose(drivers, 1);
		waitForToast("发布成功！");
		click(details, R.id.cancel);
		confirm();
		waitForToast("取消发布成功！");
		// A successful cancel closes the details screen.
		assertTrue(details.isFinishing());
	}

	@Test
	public void cargoWithOrdersDetailsOpenDriversSettlementsAndResendForTheCarsLeft() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		String first = publish(home, "2", true);
		XinxifabuActivity info = next(home, XinxifabuActivity.class, R.id.ll_huoyunxinxi);
		TransListInfo cargo = cargo(list(info, R.id.lv_hyxx1), 0);
		// The driver chosen at publish takes the cargo, leaving 1 of the 2 cars open.
		take(cargo.getCargoId(), first);
		click(info, R.id.tv_tab_dangqian);
		tap(list(info, R.id.lv_hyxx1), 0, R.id.rl_item_hydqdd);
		ShipOrderDetails1Activity details = next(info, ShipOrderDetails1Activity.class);
		assertEquals("出发地：山西省小店区武宿综合物流园", text(details, R.id.tv_source));
		assertEquals("需要车辆：2", text(details, R.id.tv_trucks));

		Intent orders = next(details, RecOrderDriverActivity.class, R.id.order).getIntent();
		assertEquals(cargo.getCargoId(), orders.getStringExtra("cargoId"));
		assertEquals(cargo.getCargoNum(), orders.getStringExtra("cargoNum"));
		assertEquals(cargo.getCargoId(), next(details, PayoffInfoActivity.class, R.id.driver).getIntent().getStringExtra("cargoid"));

		DriversActivity drivers = next(details, DriversActivity.class, R.id.ll_repoint);
		// The resend offers only the car still open: 2 − 1 = 1.
		assertEquals("1", drivers.getIntent().getStringExtra("carNumber"));
		String second = choose(drivers, 1);
		waitForToast("发布成功！");
		// The second chosen driver can then take the remaining car.
		take(cargo.getCargoId(), second);
	}

	@Test
	public void historyCargoDetailsShowTheCargoAndOpenItsSettlements() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		publish(home, "1", false);
		XinxifabuActivity info = next(home, XinxifabuActivity.class, R.id.ll_huoyunxinxi);
		TransListInfo cargo = cargo(list(info, R.id.lv_hyxx1), 0);
		// Taking the cargo and setting its order to status 7 moves it straight into history.
		operator("/operator/orderStatus?orderId=" + take(cargo.getCargoId(), "9002") + "&status=7");
		click(info, R.id.tv_tab_lishi);
		tap(list(info, R.id.lv_hyxx2), 0, R.id.rl_item_hylsdd);
		HistoryOrderInfoActivity history = next(info, HistoryOrderInfoActivity.class);
		assertEquals("货单号：" + cargo.getCargoNum(), text(history, R.id.tv_ordernum));
		assertEquals("目的地：河北省黄骅市港城区", text(history, R.id.tv_desnity));
		assertEquals("需要车辆：1", text(history, R.id.tv_trucks));
		assertEquals(cargo.getCargoId(), next(history, PayoffInfoActivity.class, R.id.rl_order).getIntent().getStringExtra("cargoid"));
	}

	@Test
	public void detailsFetchedByIdFollowTheCargoStatusOrSayItWasDeleted() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		for (int i = 0; i < 3; i++) {
			publish(home, "2", false);
		}
		XinxifabuActivity info = next(home, XinxifabuActivity.class, R.id.ll_huoyunxinxi);
		ListView published = list(info, R.id.lv_hyxx1);
		// The three rows give three cases: one to be deleted, one a truck takes, and one left
		// open.
		String deleted = cargo(published, 0).getCargoId(), taken = cargo(published, 1).getCargoId(), open = cargo(published, 2).getCargoId();
		take(taken, "9001");
		tap(published, 2, R.id.rl_item_hyxxlb);
		// The intent that opens the no-order details screen is captured and used below as the base
		// for the pushed notifications.
		Intent screen = shadowOf(info).getNextStartedActivity();
		tap(published, 0, R.id.btn_del);
		confirm();
		waitForToast("删除成功！");

		// A type 2 push about a taken cargo, opened on the no-order screen, starts the with-orders
		// screen and finishes itself.
		Activity stale = push(screen, "2", taken, ShipOrderDetailsActivity.class);
		ShipOrderDetails1Activity withOrders = next(stale, ShipOrderDetails1Activity.class);
		assertTrue(stale.isFinishing());
		waitUntil("cargo with orders shown", () -> "需要车辆：2".equals(text(withOrders, R.id.tv_trucks)));
		// The reverse case: a type 1 push about a cargo nobody took, opened on the with-orders
		// screen, switches to the no-order screen.
		Activity early = push(screen, "1", open, ShipOrderDetails1Activity.class);
		ShipOrderDetailsActivity noOrder = next(early, ShipOrderDetailsActivity.class);
		assertTrue(early.isFinishing());
		waitUntil("QR code", () -> ((ImageView) noOrder.findViewById(R.id.iv_code)).getDrawable() != null);
		assertEquals("cargoId:" + open + ",type:1", qr(noOrder));

		// On both details screens, a deleted cargo produces the same dialog, and confirming it
		// closes the screen.
		deletedDialogFinishes(push(screen, "2", deleted, ShipOrderDetailsActivity.class));
		deletedDialogFinishes(push(screen, "1", deleted, ShipOrderDetails1Activity.class));
	}

	@Test
	public void cargoATruckTookCanNoLongerBeCancelledOrDeleted() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		publish(home, "2", false);
		XinxifabuActivity info = next(home, XinxifabuActivity.class, R.id.ll_huoyunxinxi);
		ListView published = list(info, R.id.lv_hyxx1);
		take(cargo(published, 0).getCargoId(), "9003");
		tap(published, 0, R.id.btn_del);
		confirm();
		// Once a truck has taken the cargo, deleting it is refused and the row stays in the list.
		waitForToast("已有司机接单，不能取消发布");
		assertEquals(1, adapter(published).getCount());
		tap(published, 0, R.id.rl_item_hyxxlb);
		ShipOrderDetailsActivity details = next(info, ShipOrderDetailsActivity.class);
		ShadowToast.reset();
		click(details, R.id.cancel);
		confirm();
		waitForToast("已有司机接单，不能取消发布");
		// A refused cancel leaves the details screen open.
		assertFalse(details.isFinishing());
	}

	@Test
	public void historyLoadsTheNextPageAtTheBottomUntilTheLast() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		// History's first page holds 6 of the seven cargos, so one scroll loads the 7th and a
		// further scroll gets the no-new-data toast.
		for (int i = 0; i < 7; i++) {
			publish(home, "1", false);
		}
		XinxifabuActivity info = next(home, XinxifabuActivity.class, R.id.ll_huoyunxinxi);
		MyTopListView published = (MyTopListView) list(info, R.id.lv_hyxx1);
		scrollToBottom(published);
		// The published tab pages too, so it is scrolled until all 7 cargos are loaded before each
		// one is taken.
		waitUntil("published second page", () -> adapter(published).getCount() == 7);
		for (int i = 0; i < 7; i++) {
			operator("/operator/orderStatus?orderId=" + take(cargo(published, i).getCargoId(), "9004") + "&status=7");
		}
		click(info, R.id.tv_tab_lishi);
		MyTopListView history = (MyTopListView) list(info, R.id.lv_hyxx2);
		assertEquals("共计：7单", text(info, R.id.tv_total));
		assertEquals(6, adapter(history).getCount());
		scrollToBottom(history);
		waitUntil("second page", () -> adapter(history).getCount() == 7);
		scrollToBottom(history);
		waitForToast("无新数据");
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < adapter(history).getCount(); i++) {
			ids.add(cargo(history, i).getCargoId());
		}
		// Seven distinct ids show that the second page did not repeat a row from the first.
		assertEquals(7, ids.size());
	}

	// ---- helpers

	/** Publishes a cargo 1001 → 1015 with the form (home tile ll_zhaoche), to a chosen driver (returned) when asked. */
	private static String publish(HomePageActivity home, String cars, boolean toDriver) throws Exception {
		AddTransinfoActivity form = next(home, AddTransinfoActivity.class, R.id.ll_zhaoche);
		// The picker is never shown: pick delivers the result it would give, under request codes
		// 1001 for the start and 1002 for the destination.
		pick(form, R.id.tv_starting, 1001, "1001", "武宿煤炭集运站", "37.764700", "112.629300");
		pick(form, R.id.tv_destination, 1002, "1015", "黄骅港煤炭港区", "38.325000", "117.864000");
		type(form, R.id.et_count, cars);
		type(form, R.id.et_price, "300");
		type(form, R.id.et_xiehuo_phone, "13912345678");
		type(form, R.id.et_beizhu, "小心轻放");
		if (!toDriver) {
			click(form, R.id.btn_add_transinfo);
			waitForToast("发布成功！");
			return null;
		}
		click(form, R.id.btn_add_point);
		// The request is peeked before next consumes it, so the drivers' result can be delivered
		// against it afterwards.
		Intent request = shadowOf(form).peekNextStartedActivity();
		DriversActivity drivers = next(form, DriversActivity.class);
		String driver = choose(drivers, 0);
		waitForToast("发布成功！");
		// The drivers' result comes back under request code 1003, and the form finishes once it
		// receives it.
		shadowOf(form).receiveResult(request, 1003, shadowOf(drivers).getResultIntent());
		assertTrue(form.isFinishing());
		return driver;
	}

	/** Ticks a driver row in DriversActivity and confirms; returns the driver's id. */
	private static String choose(DriversActivity drivers, int position) throws Exception {
		ListView lv = (ListView) drivers.findViewById(R.id.lv_drivers);
		waitUntil("nearby drivers", () -> lv.getAdapter() != null);
		((CheckBox) lv.getAdapter().getView(position, null, lv).findViewById(R.id.chb_driver)).setChecked(true);
		ShadowLooper.idleMainLooper();
		click(drivers, R.id.btn_driversure);
		return ((DriversListInfo) lv.getAdapter().getItem(position)).getId();
	}

	/** Taps the field and returns what the address picker sets on its result (AddressShowActivity.setResult). */
	private static void pick(Activity form, int field, int code, String id, String name, String lat, String lng) {
		click(form, field);
		Intent data = new Intent().putExtra("addrId", id).putExtra("address", name)
				.putExtra("latitude", lat).putExtra("longitude", lng);
		// getNextStartedActivity takes the intent the tap started and uses it as the request this
		// result answers.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), code, data);
	}

	/** A tapped notification (the XG stand-in's extra) of a type about a cargo, on a details screen; returns what it opens. */
	private static <T extends Activity> T push(Intent screen, String type, String cargoId, Class<T> opens) throws Exception {
		// The extra carries the type, the cargoId and a count of 0 in a JSON-like text.
		Intent tapped = new Intent(screen).putExtra("xg_custom_content", "{type:" + type + ",cargoId:" + cargoId + ",count:0}");
		// The notification always opens ShipOrderDetailsActivity, which then starts the screen
		// given by opens.
		return next(Robolectric.buildActivity(ShipOrderDetailsActivity.class, tapped).setup().get(), opens);
	}

	private static void deletedDialogFinishes(Activity details) throws Exception {
		waitUntil("deleted dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您已删除此条货运信息".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		confirm();
		assertTrue(details.isFinishing());
		// The reset keeps the next wait for a dialog from matching this one.
		ShadowAlertDialog.reset();
	}

	/** A fling to the last row. */
	private static void scrollToBottom(MyTopListView lv) {
		// setSelection moves to the last row; the idle scroll state is then passed straight to the
		// list, and that call is what makes it load more.
		lv.setSelection(lv.getCount() - 1);
		ShadowLooper.idleMainLooper();
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
	}

	private static String qr(Activity details) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		// The pixels are copied as ARGB ints, the form RGBLuminanceSource takes; HybridBinarizer
		// turns them into black and white for QRCodeReader.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type, int tap) throws Exception {
		click(from, tap);
		return next(from, type);
	}

	private static String take(String cargoId, String driver) throws Exception {
		String reply = operator("/operator/take?cargoId=" + cargoId + "&customerId=" + driver);
		assertTrue(reply, reply.contains("\"orderId\""));
		// The regex replaces the whole reply with the word characters captured as the orderId
		// value.
		return reply.replaceAll(".*\"orderId\":\"(\\w+)\".*", "$1");
	}

	private static ListView list(Activity activity, int id) throws Exception {
		// Waits until both the view and its adapter exist, because tab content is built only after
		// it loads.
		waitUntil("list loaded", () -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getAdapter() != null);
		return (ListView) activity.findViewById(id);
	}

	private static ListAdapter adapter(ListView lv) {
		// These lists wrap their data adapter in a HeaderViewListAdapter; unwrapping it makes
		// positions count data rows only.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static View row(ListView lv, int position) {
		// A new row view built by the adapter for that position, whatever the list currently
		// shows.
		return adapter(lv).getView(position, null, lv);
	}

	private static void tap(ListView lv, int position, int id) {
		row(lv, position).findViewById(id).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static TransListInfo cargo(ListView lv, int position) {
		return (TransListInfo) adapter(lv).getItem(position);
	}

	private static void confirm() {
		// Idles the looper so the positive button's handler and the request it posts run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
