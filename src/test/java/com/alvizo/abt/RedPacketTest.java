/*
 * Tests the red-packet centre, opening packets, packet history and withdrawal with Robolectric
 * against the test server. Each test first grants packets through operator calls and then walks
 * the UI. wallet passes the pay-password gate and sets the password on the first visit. centre and
 * openFirst wait until the server's replies show in the views. backOn reruns the centre's onStart
 * so that the balance shown after returning from a screen above can be checked.
 */
package com.alvizo.abt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alvizo.abt.activitys.AddBank1Activity;
import com.alvizo.abt.activitys.GainMoneyActivity;
import com.alvizo.abt.activitys.GainMoneyRecordActivity;
import com.alvizo.abt.activitys.HomePageActivity;
import com.alvizo.abt.activitys.HongbaoHistoryActivity;
import com.alvizo.abt.activitys.JieSuanActivity;
import com.alvizo.abt.activitys.LoginPwdActivity;
import com.alvizo.abt.activitys.RedPackageActivity;
import com.alvizo.abt.activitys.RedPackageInfoActivity;
import com.alvizo.abt.activitys.RedpkgCheckActivity;
import com.alvizo.abt.activitys.SetPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32 red-packet centre, J33 opening red packets and their history, J34 withdrawal and its records. */
public class RedPacketTest extends AbtTestBase {
	/**
	 * The same value both sets and enters the pay password, so the two always match.
	 */
	private static final String PWD = "123456";

	@Test
	public void centreShowsCountTotalBalanceAndUnopened() throws Exception {
		String phone = newPhone();
		HomePageActivity home = certifiedUser(phone);
		// Two packets of 10.5 and 3 give a count of 2 and a total of 13.50. The balance stays 0.00
		// because neither packet is opened.
		operator("/operator/redBag?cellphone=" + phone + "&money=10.5");
		operator("/operator/redBag?cellphone=" + phone + "&money=3");
		RedPackageActivity centre = centre(wallet(home));
		assertEquals("2", text(centre, R.id.rel_hongbao_count));
		assertEquals("13.50", text(centre, R.id.rel_hongbao_money));
		assertEquals("0.00", text(centre, R.id.balance));
		assertEquals("2个", text(centre, R.id.tv_count));
	}

	@Test
	public void openRedPacketThenHistoryShowsIt() throws Exception {
		String phone = newPhone();
		HomePageActivity home = certifiedUser(phone);
		operator("/operator/redBag?cellphone=" + phone + "&money=8.88");
		JieSuanActivity wallet = wallet(home);
		RedPackageActivity centre = centre(wallet);
		RedPackageInfoActivity info = openFirst(centre);
		assertEquals("￥8.88元", text(info, R.id.tv_luckymoney));
		// Once the packet is opened, the open button is hidden and the close area is shown.
		assertEquals(View.GONE, info.findViewById(R.id.imgv_get).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.rl_redpackage_close).getVisibility());
		click(info, R.id.btn_check);
		assertTrue(info.isFinishing());

		click(centre, R.id.rel_hongbao_history);
		HongbaoHistoryActivity history = next(centre, HongbaoHistoryActivity.class);
		View row = row(history, R.id.list_hongbaohistory);
		assertEquals("￥8.88元", text(row, R.id.tv_hbhistory_money));
		assertTrue(text(row, R.id.tv_hbhistory_time).length() > 0);
		// The centre is opened again from the wallet so that it reads fresh values: the opened
		// amount moves into the balance and no packet is left unopened.
		centre = centre(wallet);
		assertEquals("8.88", text(centre, R.id.balance));
		assertEquals("0个", text(centre, R.id.tv_count));
	}

	@Test
	public void noRedPacketAndOpenedTwiceRefused() throws Exception {
		String phone = newPhone();
		HomePageActivity home = certifiedUser(phone);
		JieSuanActivity wallet = wallet(home);
		RedPackageActivity centre = centre(wallet);
		click(centre, R.id.rel_check_hongbao);
		next(centre, RedpkgCheckActivity.class);
		waitForToast("您没有红包");
		click(centre, R.id.rel_hongbao_history);
		next(centre, HongbaoHistoryActivity.class);
		waitForToast("您没有历史红包");

		// opened from the list, then the push notification of the same packet is tapped
		String id = operator("/operator/redBag?cellphone=" + phone + "&money=2").replaceAll(".*\"id\":\"?(\\w+)\"?.*", "$1");
		openFirst(centre(wallet));
		// A push with type "3" and the packet id makes the home screen open that packet's screen
		// directly, as the next step shows.
		Intent push = new Intent(app(), HomePageActivity.class)
				.putExtra("xg_custom_content", "{\"type\":\"3\",\"promulgatorHongbaoId\":\"" + id + "\"}");
		HomePageActivity pushed = Robolectric.buildActivity(HomePageActivity.class, push).setup().get();
		RedPackageInfoActivity again = next(pushed, RedPackageInfoActivity.class);
		click(again, R.id.imgv_get);
		// The server refuses a second opening. After the dialog's positive button, the screen
		// finishes without ever showing an amount.
		waitUntil("already opened dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& "您已领取过该红包，不可重复领取。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(again.isFinishing());
		assertEquals("", text(again, R.id.tv_luckymoney));
	}

	@Test
	public void withdrawAddsCardThenIsRecordedAndListed() throws Exception {
		String phone = newPhone();
		HomePageActivity home = certifiedUser(phone);
		operator("/operator/redBag?cellphone=" + phone + "&money=20.5");
		RedPackageActivity centre = centre(wallet(home));
		openFirst(centre);
		// Opening the 20.5 packet gives a balance of 20.50.
		backOn(centre, "20.50");
		// Without a bound card, withdrawing shows a dialog whose positive button leads to the
		// add-card screen.
		click(centre, R.id.ll_tixian);
		AlertDialog noCard = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定银行卡，请先去绑定银行卡再提现", shadowOf(noCard).getMessage().toString());
		noCard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		save(next(centre, AddBank1Activity.class));
		backOn(centre, "20.50");
		GainMoneyActivity gain = gainMoney(centre);
		type(gain, R.id.et_gainmoney, "5.5");
		click(gain, R.id.btn_next2);
		waitUntil("withdrawal accepted", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && "您的提现申请已成功提交！审核通过后提现金额将在24小时内转入您绑定的银行账户"
						.equals(String.valueOf(shadowOf(latest).getMessage()));
			}
		});

		// A withdrawal of 5.5 leaves 20.50 − 5.50 = 15.00.
		backOn(centre, "15.00");
		click(centre, R.id.rel_tixian_record);
		GainMoneyRecordActivity records = next(centre, GainMoneyRecordActivity.class);
		View row = row(records, R.id.list_gainmoney);
		assertEquals("5.50元", text(row, R.id.tv_gainmoney));
		// The record names the card by the last four digits of the number saved in save, and the
		// status shows the request is still under review.
		assertEquals("尾号7890", text(row, R.id.tv_gainway));
		assertEquals("(审核中)", text(row, R.id.tv_gaintime1));
	}

	@Test
	public void withdrawalRefusedOnThePhone() throws Exception {
		String phone = newPhone();
		HomePageActivity home = certifiedUser(phone);
		operator("/operator/redBag?cellphone=" + phone + "&money=3");
		JieSuanActivity wallet = wallet(home);
		openFirst(centre(wallet));
		click(wallet, R.id.bankCard);
		// From the wallet, the card entry asks for the pay password before the add-card screen.
		// saveCard then reopens the wallet to see the card.
		wallet = saveCard(next(password(next(wallet, LoginPwdActivity.class)), AddBank1Activity.class), home);
		GainMoneyActivity gain = gainMoney(centre(wallet));
		// The refusals below only toast, while an accepted withdrawal shows a dialog. If the
		// latest dialog is still this one at the end, no withdrawal went through.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The cases are an empty amount, zero, 3.01 against a balance of 3.00, and a non-numeric
		// amount.
		String[][] refusals = {{"", "请输入余额"}, {"0", "输入余额不能为0"}, {"3.01", "余额不足，请重新输入"},
				{"5元", "提现金额必须为数字"}};
		for (String[] r : refusals) {
			type(gain, R.id.et_gainmoney, r[0]);
			click(gain, R.id.btn_next2);
			// The typed amount is the failure message, so a failing case names its input.
			assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
		}
		assertSame("no request sent", before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Home → wallet tile: sets the pay password the first time, then enters it; returns the wallet. */
	private static JieSuanActivity wallet(HomePageActivity home) throws Exception {
		click(home, R.id.ll_zhifu);
		// peek looks at the started intent without taking it, so next can still take it in
		// whichever of the three branches applies.
		Intent started = shadowOf(home).peekNextStartedActivity();
		if (started != null && started.getComponent().getClassName().equals(SetPwdActivity.class.getName())) {
			SetPwdActivity set = next(home, SetPwdActivity.class);
			type(set, R.id.et_pwd1, PWD);
			type(set, R.id.et_pwd2, PWD);
			click(set, R.id.bt_confirm1);
			return next(password(next(set, LoginPwdActivity.class)), JieSuanActivity.class);
		}
		if (started != null && started.getComponent().getClassName().equals(LoginPwdActivity.class.getName())) {
			return next(password(next(home, LoginPwdActivity.class)), JieSuanActivity.class);
		}
		return next(home, JieSuanActivity.class);
	}

	private static LoginPwdActivity password(LoginPwdActivity login) {
		type(login, R.id.et_pwd3, PWD);
		click(login, R.id.bt_confirm2);
		return login;
	}

	/** Wallet → red packets and waits for both of its replies. */
	private static RedPackageActivity centre(JieSuanActivity wallet) throws Exception {
		click(wallet, R.id.rl_hongbao);
		final RedPackageActivity centre = next(wallet, RedPackageActivity.class);
		waitUntil("centre filled", new Callable<Boolean>() {
			public Boolean call() {
				// One condition per reply: the count ends with 个, and the balance contains a
				// decimal point.
				return text(centre, R.id.tv_count).endsWith("个") && text(centre, R.id.balance).contains(".");
			}
		});
		return centre;
	}

	/** Centre → unopened list → the first row → tap the packet; returns the opened packet's screen. */
	private static RedPackageInfoActivity openFirst(RedPackageActivity centre) throws Exception {
		click(centre, R.id.rel_check_hongbao);
		RedpkgCheckActivity check = next(centre, RedpkgCheckActivity.class);
		// The click goes to the item layout inside the first row, which is what opens the packet.
		row(check, R.id.lv_redpackage).findViewById(R.id.rl_item_redpackage).performClick();
		final RedPackageInfoActivity info = next(check, RedPackageInfoActivity.class);
		click(info, R.id.imgv_get);
		waitUntil("packet opened", new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.tv_luckymoney).startsWith("￥");
			}
		});
		return info;
	}

	/** Back on the centre from a screen above it: its onStart shows the balance again. */
	private static void backOn(final RedPackageActivity centre, final String balance) throws Exception {
		// The activity is not resumed by a real task stack, so onStart is called directly to make
		// the centre ask for the balance again.
		new Instrumentation().callActivityOnStart(centre);
		waitUntil("balance " + balance, new Callable<Boolean>() {
			public Boolean call() {
				return text(centre, R.id.balance).equals(balance);
			}
		});
	}

	/** Saves a card on the add-card screen. */
	private static void save(AddBank1Activity bank) throws Exception {
		type(bank, R.id.et_bank_cardnum, "6222 0212 3456 7890");
		type(bank, R.id.et_bank_name, "工商银行");
		click(bank, R.id.btn_bank_save);
		waitForToast("银行卡保存成功");
		assertTrue(bank.isFinishing());
	}

	/** Saves a card; back on home, the wallet tile again: the wallet then shows the card. */
	private static JieSuanActivity saveCard(AddBank1Activity bank, HomePageActivity home) throws Exception {
		save(bank);
		final JieSuanActivity wallet = wallet(home);
		waitUntil("card shown", new Callable<Boolean>() {
			public Boolean call() {
				// The card number ends in 7890, so the wallet shows 尾号7890/修改 once it has the
				// card.
				return text(wallet, R.id.tv_add_change).equals("尾号7890/修改");
			}
		});
		return wallet;
	}

	/** Centre → withdraw → wallet password → the amount screen. */
	private static GainMoneyActivity gainMoney(RedPackageActivity centre) throws Exception {
		click(centre, R.id.ll_tixian);
		return next(password(next(centre, LoginPwdActivity.class)), GainMoneyActivity.class);
	}

	private static View row(Activity activity, int listId) throws Exception {
		final ListView list = (ListView) activity.findViewById(listId);
		waitUntil("list filled", new Callable<Boolean>() {
			public Boolean call() {
				// populateItems makes the shadow list create children from its adapter. Polling
				// repeats until at least one child exists.
				shadowOf(list).populateItems();
				return list.getChildCount() > 0;
			}
		});
		return list.getChildAt(0);
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
