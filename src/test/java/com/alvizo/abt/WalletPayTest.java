/*
 * Drives the pay-password, wallet, QR-scan, payment, payment-record and arrears screens by their
 * clicks and checks toasts, dialogs, view texts and stored preferences. Private helpers chain the
 * shared steps: wallet sets and enters the pay password, order publishes a 500 cargo and has it
 * taken through the operator endpoint, delivered makes it payable, and scan feeds a QR photo to
 * the capture screen. answer hands each finished screen's result to its caller by hand. order also
 * sets the freight field, which the settlement tests use later in the same test.
 */
package com.alvizo.abt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvizo.abt.activitys.AddBank1Activity;
import com.alvizo.abt.activitys.AddTransinfoActivity;
import com.alvizo.abt.activitys.CaptureActivity;
import com.alvizo.abt.activitys.HomePageActivity;
import com.alvizo.abt.activitys.JieSuanActivity;
import com.alvizo.abt.activitys.LoginPwdActivity;
import com.alvizo.abt.activitys.PayActivity;
import com.alvizo.abt.activitys.PayDetailsActivity;
import com.alvizo.abt.activitys.PayMoneyActivity;
import com.alvizo.abt.activitys.PayRecordsActivity;
import com.alvizo.abt.activitys.PayoffInfoActivity;
import com.alvizo.abt.activitys.RecOrderDriverActivity;
import com.alvizo.abt.activitys.RedPackageActivity;
import com.alvizo.abt.activitys.ResetPassWordActivity;
import com.alvizo.abt.activitys.SetPwdActivity;
import com.alvizo.abt.activitys.ShipOrderDetails1Activity;
import com.alvizo.abt.activitys.ShipOrderInfoActivity;
import com.alvizo.abt.activitys.XinxifabuActivity;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.tools.BitmapUtil;
import com.alvizo.abt.tools.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26 pay password, J27 wallet (bank card, QR scan), J28 paying an order, J29 arrears, J30 settlements, J31 records. */
public class WalletPayTest extends AbtTestBase {
	/**
	 * This is the pay password every helper sets and enters; the tests that change it use 654321
	 * instead.
	 */
	private static final String PWD = "123456";
	/**
	 * The freight-info screen that order() leaves open, so a test can later reach the published
	 * cargo; it is null until order() has run in that test.
	 */
	private XinxifabuActivity freight;

	@Test
	public void payPasswordIsSetChangedAndOpensTheWallet() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		LoginPwdActivity enter = setPassword(home);
		assertEquals("设置支付密码成功！", ShadowToast.getTextOfLatestToast());
		ResetPassWordActivity reset = next(click(enter, R.id.reset_pwd), ResetPassWordActivity.class);
		fill(reset, R.id.et_pwd4, PWD, R.id.et_pwd5, "654321", R.id.et_pwd6, "654321");
		enter = next(click(reset, R.id.btn_ok), LoginPwdActivity.class);
		assertEquals("修改密码成功！！！", ShadowToast.getTextOfLatestToast());
		next(confirm(enter, "654321"), JieSuanActivity.class);

		// Clearing the flag makes the wallet tile depend on the account fetched at launch, which
		// must write true again.
		Preference.SetPreference(app(), "hasPayPassword", "");
		home = launch();
		waitUntil("account says it has a pay password", prefIs("hasPayPassword", "true"));
		// With a pay password known, the tile goes straight to the wallet instead of the
		// set-password form.
		next(click(home, R.id.ll_zhifu), JieSuanActivity.class);
	}

	@Test
	public void payPasswordRefusesShortDifferentAndWrongPasswords() throws Exception {
		SetPwdActivity set = next(click(certifiedUser(newPhone()), R.id.ll_zhifu), SetPwdActivity.class);
		// Five digits in both fields trip the length rule before the match rule is reached.
		fill(set, R.id.et_pwd1, "12345", R.id.et_pwd2, "12345");
		click(set, R.id.bt_confirm1);
		assertEquals("请输入6位支付密码", ShadowToast.getTextOfLatestToast());
		fill(set, R.id.et_pwd2, "654321", R.id.et_pwd1, PWD);
		click(set, R.id.bt_confirm1);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		type(set, R.id.et_pwd2, PWD);
		LoginPwdActivity enter = next(click(set, R.id.bt_confirm1), LoginPwdActivity.class);

		// The password is checked asynchronously, so the toast is awaited rather than read at
		// once.
		confirm(enter, "000000");
		waitForToast("支付密码错误");
		assertFalse(enter.isFinishing());
		ResetPassWordActivity reset = next(click(enter, R.id.reset_pwd), ResetPassWordActivity.class);
		fill(reset, R.id.et_pwd4, "000000", R.id.et_pwd5, "654321", R.id.et_pwd6, "654321");
		click(reset, R.id.btn_ok);
		waitForToast("原支付密码错误");
		assertFalse(reset.isFinishing());

		next(confirm(enter, PWD), JieSuanActivity.class);
	}

	@Test
	public void walletAddsABankCardAndScansAnOrderCode() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		final JieSuanActivity wallet = wallet(home);
		// For a user with no card, the test expects bank to read -1.
		waitUntil("no card", prefIs("bank", "-1"));
		assertEquals("添加", text(wallet, R.id.tv_add_change));
		AddBank1Activity add = cardForm(wallet);
		fill(add, R.id.et_bank_cardnum, "6222 0212 3456 7890", R.id.et_bank_name, "中国工商银行");
		click(add, R.id.btn_bank_save);
		waitForToast("银行卡保存成功");
		assertTrue(add.isFinishing());
		// Calling onStart again makes the wallet reload the account, so the saved card 6222 0212
		// 3456 7890 shows by its last four digits as 尾号7890.
		new Instrumentation().callActivityOnStart(wallet);
		waitUntil("card shown", () -> "尾号7890/修改".equals(text(wallet, R.id.tv_add_change)));

		next(click(wallet, R.id.rl_hongbao), RedPackageActivity.class);
		// The order has been taken but not delivered, so its pay row must stay disabled.
		final ShipOrderInfoActivity info = scan(wallet, order(home));
		waitUntil("order shown", () -> "订单状态：已接单".equals(text(info, R.id.tv_order_status)));
		assertFalse(info.findViewById(R.id.rl_pay).isEnabled());
	}

	@Test
	public void walletRefusesABadCardNumberAndInvalidCodes() throws Exception {
		final JieSuanActivity wallet = wallet(certifiedUser(newPhone()));
		AddBank1Activity add = cardForm(wallet);
		// Four digits fail the card-number check, so nothing is saved and bank is still -1 after
		// the reload.
		fill(add, R.id.et_bank_cardnum, "6222", R.id.et_bank_name, "中国工商银行");
		click(add, R.id.btn_bank_save);
		waitForToast("银行卡号格式不正确");
		assertFalse(add.isFinishing());
		new Instrumentation().callActivityOnStart(wallet);
		waitUntil("still no card", prefIs("bank", "-1"));

		// A blank photo, a cargoId code and an orderId code with type 1 are each refused, and each
		// refusal must raise a new dialog.
		assertEquals("您当前为无效的二维码！", scanRefused(wallet, null));
		assertEquals("您当前为无效的二维码！", scanRefused(wallet, "cargoId:30001,type:1"));
		assertEquals("您当前为无效的支付二维码！", scanRefused(wallet, "orderId:50001,type:1"));
	}

	@Test
	public void payingAScannedOrderMarksItPaid() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		JieSuanActivity wallet = wallet(home);
		// delivered sets status 4 first, because payScreen waits for the delivered status before
		// it presses pay.
		final ShipOrderInfoActivity info = payScanned(wallet, delivered(order(home)));
		assertEquals("订单状态：已支付", text(info, R.id.tv_order_status));
		assertEquals("已支付", text(info, R.id.tv_pay));
		// The reload proves the paid state came back from the server and not only from the local
		// result: the pay row turns disabled.
		new Instrumentation().callActivityOnStart(info);
		waitUntil("paid on the server", () -> !info.findViewById(R.id.rl_pay).isEnabled());
		assertEquals("订单状态：已支付", text(info, R.id.tv_order_status));
	}

	@Test
	public void anOrderTheServerRefusesCannotBePaid() throws Exception {
		// The server answers id 49999 with an unknown-order toast, so the order screen opens but
		// cannot be paid.
		ShipOrderInfoActivity info = scan(wallet(certifiedUser(newPhone())), "49999");
		waitForToast("订单不存在");
		assertFalse(info.findViewById(R.id.rl_pay).isEnabled());
	}

	@Test
	public void aPaymentWithCentsLeavesTheExactRestInRecordsAndDetails() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		JieSuanActivity wallet = wallet(home);
		String orderId = delivered(order(home));
		// The cargo's details screen is opened before paying, so its driver settlements can be
		// read afterwards.
		click(freight, R.id.tv_tab_dangqian);
		row(list(freight, R.id.lv_hyxx1), 0).findViewById(R.id.rl_item_hydqdd).performClick();
		ShipOrderDetails1Activity cargo = next(freight, ShipOrderDetails1Activity.class);
		PayActivity pay = payScreen(scan(wallet, orderId));
		// Paying 150.04 of 500 leaves 500 − 150.04 = 349.96, and both the record and the
		// settlement detail must show that to the cent.
		type(pay, R.id.et_pay_money, "150.04");
		password(pay, PWD);
		waitForToast("支付成功");

		PayRecordsActivity records = next(click(wallet, R.id.rl_pay_records), PayRecordsActivity.class);
		assertEquals("349.96元", textOf(row(list(records, R.id.lv_pay_records), 0), R.id.pay3));
		PayoffInfoActivity payoff = next(click(cargo, R.id.driver), PayoffInfoActivity.class);
		row(list(payoff, R.id.lv_details), 0).performClick();
		final PayDetailsActivity details = next(payoff, PayDetailsActivity.class);
		waitUntil("details", () -> "银行卡支付".equals(text(details, R.id.type)));
		assertEquals("349.96元", text(details, R.id.pay3));
	}

	@Test
	public void payRefusesLessThanTheLeastOnlineAmount() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		PayActivity pay = payScreen(scan(wallet(home), delivered(order(home))));
		// One cent under the 150.00 minimum is refused, and PayActivity stays open.
		type(pay, R.id.et_pay_money, "149.99");
		password(pay, PWD);
		waitForToast("线上支付金额不能少于150.00元");
		assertFalse(pay.isFinishing());
	}

	@Test
	public void arrearsShowWhatIsOwedToAPickedDriver() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		order(home);
		// The taken order's full 500 is owed to its driver while nothing has been paid.
		assertEquals("您当前欠款为：500.00", arrears(home, "王建军"));
	}

	@Test
	public void settlementsOfACargoShowAPaymentMadeFromTheDriverRow() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		wallet(home);
		delivered(order(home));
		click(freight, R.id.tv_tab_dangqian);
		row(list(freight, R.id.lv_hyxx1), 0).findViewById(R.id.rl_item_hydqdd).performClick();
		ShipOrderDetails1Activity cargo = next(freight, ShipOrderDetails1Activity.class);
		RecOrderDriverActivity orders = next(click(cargo, R.id.order), RecOrderDriverActivity.class);
		// This pays from the driver row of the cargo's orders list rather than from a scanned
		// code, and no amount is typed.
		row(list(orders, R.id.auto_driver), 0).findViewById(R.id.pay).performClick();
		PayActivity pay = next(orders, PayActivity.class);
		password(pay, PWD);
		waitForToast("支付成功");

		PayoffInfoActivity payoff = next(click(cargo, R.id.driver), PayoffInfoActivity.class);
		View row = row(list(payoff, R.id.lv_details), 0);
		assertEquals("共支付：500.00元", textOf(row, R.id.money));
		row.performClick();
		final PayDetailsActivity details = next(payoff, PayDetailsActivity.class);
		waitUntil("details", () -> "银行卡支付".equals(text(details, R.id.type)));
		assertEquals("王建军 (晋A58213)", text(details, R.id.shoukuan));
		assertEquals("500.00元", text(details, R.id.total));
		assertEquals("150.00元", text(details, R.id.pay1));
		// The rest is 500.00 − 150.00, asserted here with one decimal, unlike the two-decimal
		// amounts above.
		assertEquals("350.0元", text(details, R.id.pay3));
	}

	@Test
	public void paymentRecordsListAPayment() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		JieSuanActivity wallet = wallet(home);
		payScanned(wallet, delivered(order(home)));
		PayRecordsActivity records = next(click(wallet, R.id.rl_pay_records), PayRecordsActivity.class);
		View row = row(list(records, R.id.lv_pay_records), 0);
		assertEquals("王五 (五洲物流)", textOf(row, R.id.fukuan));
		assertEquals("500.00元", textOf(row, R.id.total));
		assertEquals("线上支付：150.00元", textOf(row, R.id.pay1));
		assertEquals("支付类型：银行卡支付", textOf(row, R.id.tv_paytype));
	}

	@Test
	public void newUserHasNoRecordsAndOwesNothing() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		PayRecordsActivity records = next(click(wallet(home), R.id.rl_pay_records), PayRecordsActivity.class);
		// An account with no payments gets a dialog, and its positive button closes the records
		// screen.
		waitUntil("no records", () -> "您当前没有支付记录".equals(dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work before the test checks whether the screen is finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(records.isFinishing());
		// A fresh user owes nothing to a driver it has no orders with.
		assertEquals("您当前欠款为：0.00", arrears(home, "李志强"));
	}

	// ---- the app's steps the tests share

	/** Home tile 钱包 without a pay password: set it, enter it, and the wallet opens. */
	private static JieSuanActivity wallet(HomePageActivity home) throws Exception {
		// This only works while the account has no pay password, because with one the tile skips
		// the set form.
		return next(confirm(setPassword(home), PWD), JieSuanActivity.class);
	}

	private static LoginPwdActivity setPassword(HomePageActivity home) throws Exception {
		SetPwdActivity set = next(click(home, R.id.ll_zhifu), SetPwdActivity.class);
		fill(set, R.id.et_pwd1, PWD, R.id.et_pwd2, PWD);
		return next(click(set, R.id.bt_confirm1), LoginPwdActivity.class);
	}

	/** Types the pay password into LoginPwdActivity and confirms it. */
	private static LoginPwdActivity confirm(LoginPwdActivity enter, String pwd) {
		type(enter, R.id.et_pwd3, pwd);
		return click(enter, R.id.bt_confirm2);
	}

	/** The wallet's bank-card row, after the pay password: the card form. */
	private static AddBank1Activity cardForm(JieSuanActivity wallet) throws Exception {
		return next(confirm(next(click(wallet, R.id.bankCard), LoginPwdActivity.class), PWD), AddBank1Activity.class);
	}

	/** A one-car cargo (500 元) published from 找车, its id read in 货运信息, taken by driver 9001: the order id. */
	private String order(HomePageActivity home) throws Exception {
		AddTransinfoActivity form = next(click(home, R.id.ll_zhaoche), AddTransinfoActivity.class);
		// The start and the destination are answered with different result codes, 1001 and 1002,
		// and different place ids.
		pick(form, R.id.tv_starting, 1001, "1001");
		pick(form, R.id.tv_destination, 1002, "1015");
		// One car at 500 gives the 500.00 total that the payments and arrears checks expect.
		fill(form, R.id.et_count, "1", R.id.et_price, "500", R.id.et_xiehuo_phone, "13900000000");
		click(form, R.id.btn_add_transinfo);
		// Waiting for the publish toast keeps the list below from being read before the new cargo
		// exists.
		waitForToast("发布成功！");
		freight = next(click(home, R.id.ll_huoyunxinxi), XinxifabuActivity.class);
		ListView published = list(freight, R.id.lv_hyxx1);
		// Reads the first data row after any header views, which for a fresh user is the cargo
		// just published.
		String cargoId = ((TransListInfo) published.getItemAtPosition(published.getHeaderViewsCount())).getCargoId();
		// The regex keeps the digits of orderId, so an answer containing "orderId":"50012" gives
		// 50012; when nothing matches, the whole answer is returned unchanged.
		return operator("/operator/take?cargoId=" + cargoId + "&customerId=9001").replaceAll(".*\"orderId\":\"(\\d+)\".*", "$1");
	}

	/** The address picker's answer, as AddressShowActivity gives it. */
	private static void pick(Activity form, int field, int resultCode, String addrId) {
		click(form, field);
		// The intent the click started is reused as the request, so the form receives the result
		// as if the picker had answered.
		Intent asked = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(asked, resultCode, new Intent().putExtra("addrId", addrId)
				.putExtra("address", "地址" + addrId).putExtra("latitude", "37.8").putExtra("longitude", "112.5"));
	}

	/** The driver reports the delivery done (status 4), so the order may be paid. */
	private static String delivered(String orderId) throws Exception {
		// The operator's answer is ignored, and the id is returned so calls can nest as
		// delivered(order(home)).
		operator("/operator/orderStatus?orderId=" + orderId + "&status=4");
		return orderId;
	}

	/** 扫一扫: the camera app answers with a picture of the code (null: a picture without one). */
	private static void photograph(JieSuanActivity wallet, String code) throws Exception {
		CaptureActivity capture = next(click(wallet, R.id.wallet), CaptureActivity.class);
		Intent camera = shadowOf(capture).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A blank 240×240 bitmap holds no code; otherwise a 240-pixel QR image encodes the given
		// text.
		Bitmap photo = code == null ? Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888) : BitmapUtil.createQRCode(code, 240);
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Hands CaptureActivity's result back to the wallet, which then acts on what the photo
		// holds.
		answer(wallet, capture);
	}

	private static ShipOrderInfoActivity scan(JieSuanActivity wallet, String orderId) throws Exception {
		// Type 2 is the form the tests treat as a payment code; the refused cases use type 1.
		photograph(wallet, "orderId:" + orderId + ",type:2");
		return next(wallet, ShipOrderInfoActivity.class);
	}

	private static String scanRefused(JieSuanActivity wallet, String code) throws Exception {
		// Keeping the earlier dialog proves that a new one appeared, so a stale message from an
		// earlier scan can't pass.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		photograph(wallet, code);
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
		return dialogMessage();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null before any dialog has been shown.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The order's pay button, confirmed: PayActivity. */
	private static PayActivity payScreen(final ShipOrderInfoActivity info) throws Exception {
		waitUntil("payable", () -> "订单状态：完成送货".equals(text(info, R.id.tv_order_status)));
		click(info, R.id.rl_pay);
		assertEquals("订单状态：完成送货\n您将付款给王建军(晋A58213)", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(info, PayActivity.class);
	}

	/** Scans the order's code and pays the least amount; the 3001 result goes back to the order screen. */
	private static ShipOrderInfoActivity payScanned(JieSuanActivity wallet, String orderId) throws Exception {
		ShipOrderInfoActivity info = scan(wallet, orderId);
		PayActivity pay = payScreen(info);
		// No amount is typed, so the minimum shown, 150.00, is what gets paid.
		assertEquals("最少线上支付：150.00元", text(pay, R.id.tv_pay_minmoney));
		password(pay, PWD);
		waitForToast("支付成功");
		// PayActivity reports success with result code 3001, and the order screen must still be
		// open to receive it.
		assertEquals(3001, shadowOf(pay).getResultCode());
		assertFalse(info.isFinishing());
		answer(info, pay);
		return info;
	}

	/** PayActivity → LoginPwdActivity ("PayActivity") → 2001 with the password back to PayActivity. */
	private static void password(PayActivity pay, String pwd) throws Exception {
		final LoginPwdActivity enter = next(click(pay, R.id.btn_pay_confirm), LoginPwdActivity.class);
		confirm(enter, pwd);
		// Waiting for the password screen to finish shows the password was accepted before its
		// result is handed back.
		waitUntil("password accepted", enter::isFinishing);
		answer(pay, enter);
	}

	/** Home tile 欠款: search the driver, pick the row, the amount owed. */
	private static String arrears(HomePageActivity home, String driver) throws Exception {
		final PayMoneyActivity screen = next(click(home, R.id.ll_zhif), PayMoneyActivity.class);
		type(screen, R.id.input_edit, driver);
		// Position 0 picks the first match for the typed driver name.
		list(screen, R.id.auto_list).performItemClick(null, 0, 0);
		// The amount arrives from a later request, so the text is polled until it carries the owed
		// prefix.
		waitUntil("arrears", () -> text(screen, R.id.qiankuan1).startsWith("您当前欠款为："));
		return text(screen, R.id.qiankuan1);
	}

	private static void answer(Activity caller, Activity finished) {
		// The finished screen must already be finishing, or its result code and data may not be
		// final.
		assertTrue(finished.isFinishing());
		// Its own starting intent serves as the request, and its result code and data go to the
		// caller's onActivityResult.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static ListView list(Activity activity, int id) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		// Rows load asynchronously, so this waits until the adapter holds more items than the
		// headers and footers, meaning at least one data row exists.
		waitUntil("rows", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	private static View row(ListView list, int index) {
		// index counts data rows only, and passing no convert view builds a fresh view of the
		// adapter's current item.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static void fill(Activity activity, Object... idsAndTexts) {
		// Arguments come in id and text pairs and are typed in the order given; an odd count or a
		// non-Integer id throws.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			type(activity, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
		}
	}

	private static String textOf(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
