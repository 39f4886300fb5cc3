/*
 * Robolectric tests drive the common-address screens and the publish form's address picker through
 * their UI, each on a freshly logged-in account, following every started screen with next. The
 * helpers below keep the paused main looper moving. rowsShown polls until a list holds an exact
 * number of data rows. drag and pullUp build slow touch gestures, and tap clicks a row the way the
 * list itself would. returnResult hands a finished screen's result back to its caller. Rows are
 * read from on-screen child views, so frames must run layout before any row lookup.
 */
package com.alvizo.abt;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alvizo.abt.activitys.AddComActivity;
import com.alvizo.abt.activitys.AddTransinfoActivity;
import com.alvizo.abt.activitys.AddressShowActivity;
import com.alvizo.abt.activitys.CommonAddressActivity;
import com.alvizo.abt.activitys.GeRenCenterActivity;
import com.alvizo.abt.activitys.HomePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 (common addresses) and J17 (the address picker of the publish form). */
public class AddressTest extends AbtTestBase {
	/**
	 * The address text expected both in the first row of the add list and as the search hit for
	 * its keyword; several tests compare against it.
	 */
	private static final String WUSU = "山西省小店区武宿综合物流园武宿煤炭集运站";

	@Test
	public void commonAddressAddedFromTheListAndDeleted() throws Exception {
		GeRenCenterActivity me = next(click(loginAs(newPhone()), R.id.ll_geren), GeRenCenterActivity.class);
		CommonAddressActivity common = commonAddresses(me);
		ListView list = (ListView) common.findViewById(R.id.auto_list);
		// A new account has no common addresses, so the list is empty before anything is added.
		assertEquals(0, list.getAdapter().getCount());
		AddComActivity add = next(click(common, R.id.add_address), AddComActivity.class);
		ListView rows = (ListView) add.findViewById(R.id.lv_addcomaddr);
		// The first page of the add list holds 20 rows, and rows are tapped only after that page
		// is bound.
		rowsShown(rows, 20);
		// performItemClick positions count header views, so adding the header count taps the first
		// data row.
		tap(rows, rows.getHeaderViewsCount());
		waitForToast("地址保存成功");
		// A successful save finishes the add screen; delivering its result makes the common list
		// reload, and that reload puts WUSU in row 0.
		returnResult(common, add);
		assertEquals(WUSU, rowText(list, 0));

		row(list, 0).findViewById(R.id.delete).performClick();
		waitForToast("删除成功");
		assertEquals(0, list.getAdapter().getCount());
		// Reopening the screen shows that the delete reached the server, not only the local
		// adapter.
		assertEquals(0, commonAddresses(me).<ListView>findViewById(R.id.auto_list).getAdapter().getCount());
	}

	@Test
	public void addListLoadsMoreAtTheBottomUntilTheLastPageAndRefusesADuplicate() throws Exception {
		GeRenCenterActivity me = next(click(loginAs(newPhone()), R.id.ll_geren), GeRenCenterActivity.class);
		CommonAddressActivity common = commonAddresses(me);
		AddComActivity add = next(click(common, R.id.add_address), AddComActivity.class);
		ListView rows = (ListView) add.findViewById(R.id.lv_addcomaddr);
		rowsShown(rows, 20);
		// A 3000-pixel drag reaches the bottom and loads the next page: 20 rows become 32, so the
		// second page holds 12; the drag after it finds nothing more.
		drag(rows, 3000);
		rowsShown(rows, 32);
		drag(rows, 3000);
		// Read directly, because drag already idled the looper long enough for the toast to show.
		assertEquals("无新数据", ShadowToast.getTextOfLatestToast());
		// Adding 31 taps the last of the 32 data rows, a row that exists only after the second
		// page loaded.
		tap(rows, rows.getHeaderViewsCount() + 31);
		waitForToast("地址保存成功");
		returnResult(common, add);

		// The same row is picked again from a fresh add screen, and the server now answers that it
		// is already saved.
		add = next(click(common, R.id.add_address), AddComActivity.class);
		rows = (ListView) add.findViewById(R.id.lv_addcomaddr);
		rowsShown(rows, 20);
		drag(rows, 3000);
		rowsShown(rows, 32);
		tap(rows, rows.getHeaderViewsCount() + 31);
		waitForToast("该地址已在常用地址中");
		// A refused duplicate leaves the add screen open, unlike a successful save.
		assertFalse(add.isFinishing());
	}

	@Test
	public void searchedAddressIsSavedReportedWhenTheSaveFailsAndDeletable() throws Exception {
		GeRenCenterActivity me = next(click(loginAs(newPhone()), R.id.ll_geren), GeRenCenterActivity.class);
		CommonAddressActivity common = commonAddresses(me);
		ListView list = (ListView) common.findViewById(R.id.auto_list);
		AddComActivity add = next(click(common, R.id.add_address), AddComActivity.class);
		ListView hits = search(add, R.id.commonAddress, R.id.search, "秦皇岛");
		// With the server down the save fails and the add screen stays open, so the user can try
		// again.
		serverDown();
		tap(hits, 0);
		waitForToast("地址保存失败，请检查您的网络连接");
		serverUp();
		assertFalse(add.isFinishing());
		// The search is repeated after serverUp rather than reusing the earlier hit list.
		hits = search(add, R.id.commonAddress, R.id.search, "秦皇岛");
		tap(hits, 0);
		waitForToast("地址保存成功");
		returnResult(common, add);
		assertEquals("河北省海港区秦皇岛港煤码头", rowText(list, 0));

		// A failed delete must keep its row; the count check after serverUp shows it is still
		// there.
		serverDown();
		row(list, 0).findViewById(R.id.delete).performClick();
		waitForToast("地址删除失败");
		serverUp();
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.delete).performClick();
		waitForToast("删除成功");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void twoRowsDeletedBeforeTheRepliesArriveAreBothRemoved() throws Exception {
		GeRenCenterActivity me = next(click(loginAs(newPhone()), R.id.ll_geren), GeRenCenterActivity.class);
		CommonAddressActivity common = commonAddresses(me);
		// Two addresses are saved, data rows 0 and 1 of the add list, each through its own add
		// screen.
		for (int i = 0; i < 2; i++) {
			AddComActivity add = next(click(common, R.id.add_address), AddComActivity.class);
			ListView rows = (ListView) add.findViewById(R.id.lv_addcomaddr);
			rowsShown(rows, 20);
			tap(rows, rows.getHeaderViewsCount() + i);
			waitForToast("地址保存成功");
			returnResult(common, add);
		}
		final ListView list = (ListView) common.findViewById(R.id.auto_list);
		// Both delete buttons are taken before either click, because removing a row changes the
		// list's children.
		View first = row(list, 0).findViewById(R.id.delete), second = row(list, 1).findViewById(R.id.delete);
		first.performClick();
		second.performClick();
		// Both delete requests are in flight at once, and the list must end empty once both
		// replies are handled.
		waitUntil("both rows removed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
	}

	@Test
	public void pickerReturnsAStartFromTheListAndADestinationFromTheSearch() throws Exception {
		// The publish form is reached from the home tile, which needs a certified account.
		AddTransinfoActivity form = next(click(certifiedUser(newPhone()), R.id.ll_zhaoche), AddTransinfoActivity.class);
		final AddressShowActivity picker = next(click(form, R.id.tv_starting), AddressShowActivity.class);
		rowsShown((ListView) picker.findViewById(R.id.lv_addressshow), 20);
		// A new account has no common addresses, so the picker must show its empty-state panel.
		waitUntil("no common address", new Callable<Boolean>() {
			public Boolean call() {
				return picker.findViewById(R.id.ll_nocomaddr).getVisibility() == View.VISIBLE;
			}
		});
		tap((ListView) picker.findViewById(R.id.lv_addressshow), 0);
		returnResult(form, picker);
		assertEquals(WUSU, text(form, R.id.tv_starting));

		AddressShowActivity dest = next(click(form, R.id.tv_destination), AddressShowActivity.class);
		// The destination picker searches through its own input box and hit list, not the ones on
		// the add screen.
		tap(search(dest, R.id.input_edit, R.id.complete, "秦皇岛"), 0);
		returnResult(form, dest);
		assertEquals("河北省海港区秦皇岛港煤码头", text(form, R.id.tv_destination));
	}

	@Test
	public void pickerOffersCommonAddressesLoadsMoreOnPullUpAndRefusesTheSameStartAndDestination() throws Exception {
		HomePageActivity home = certifiedUser(newPhone());
		GeRenCenterActivity me = next(click(home, R.id.ll_geren), GeRenCenterActivity.class);
		CommonAddressActivity common = commonAddresses(me);
		AddComActivity add = next(click(common, R.id.add_address), AddComActivity.class);
		// The address is saved without returning to the common list; the picker below loads common
		// addresses from the server itself.
		tap(search(add, R.id.commonAddress, R.id.search, "武宿"), 0);
		waitForToast("地址保存成功");

		AddTransinfoActivity form = next(click(home, R.id.ll_zhaoche), AddTransinfoActivity.class);
		AddressShowActivity picker = next(click(form, R.id.tv_starting), AddressShowActivity.class);
		ListView rows = (ListView) picker.findViewById(R.id.lv_addressshow);
		rowsShown(rows, 20);
		ListView commons = (ListView) picker.findViewById(R.id.lv_addressshowc);
		// The one saved address appears in the picker's separate common-address list.
		rowsShown(commons, 1);
		View pull = picker.findViewById(R.id.pull_addr);
		// A pull past the end loads a second page with a single row: 20 + 1 = 21.
		pullUp(pull);
		rowsShown(rows, 21);
		pullUp(pull);
		assertEquals("无新数据", ShadowToast.getTextOfLatestToast());
		// Resetting between the two pull-ups proves the second no-new-data toast is new and not
		// left over from the first.
		ShadowToast.reset();
		pullUp(pull);
		assertEquals("无新数据", ShadowToast.getTextOfLatestToast());
		tap(commons, 0);
		returnResult(form, picker);
		assertEquals(WUSU, text(form, R.id.tv_starting));

		// Picking the start address again as the destination is refused with a toast, and the
		// destination field stays empty.
		picker = next(click(form, R.id.tv_destination), AddressShowActivity.class);
		rowsShown((ListView) picker.findViewById(R.id.lv_addressshowc), 1);
		tap((ListView) picker.findViewById(R.id.lv_addressshowc), 0);
		returnResult(form, picker);
		assertEquals("起始地址不能为同一煤场地址", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.tv_destination));
	}

	@Test
	public void pickerWhoseFirstLoadFailedAnswersAPullUpWithNoNewData() throws Exception {
		AddTransinfoActivity form = next(click(certifiedUser(newPhone()), R.id.ll_zhaoche), AddTransinfoActivity.class);
		serverDown();
		// The server is down before the picker opens, so its first load fails.
		AddressShowActivity picker = next(click(form, R.id.tv_starting), AddressShowActivity.class);
		pullUp(picker.findViewById(R.id.pull_addr));
		assertEquals("无新数据", ShadowToast.getTextOfLatestToast());
	}

	private static CommonAddressActivity commonAddresses(GeRenCenterActivity me) throws Exception {
		// Opens the list from the personal centre; a set adapter marks the first load as done.
		final CommonAddressActivity common = next(click(me, R.id.address), CommonAddressActivity.class);
		waitUntil("common addresses", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) common.findViewById(R.id.auto_list)).getAdapter() != null;
			}
		});
		return common;
	}

	/** Types the text into the search box and waits for its hits. */
	private static ListView search(Activity screen, int box, int hitList, String text) throws Exception {
		final ListView hits = (ListView) screen.findViewById(hitList);
		type(screen, box, text);
		waitUntil("hits for " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions must hold, since an adapter alone does not show that the hits
				// are on screen.
				return hits.getAdapter() != null && hits.getVisibility() == View.VISIBLE;
			}
		});
		return hits;
	}

	private static void frames() {
		// Moves the paused main looper on by 100 ms so that posted layout, scroll, network-reply
		// and toast work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger moving up over the view by the distance, slowly (no fling). */
	private static void drag(View v, int distance) {
		long t = SystemClock.uptimeMillis();
		// Starts at the horizontal centre, 5 pixels above the bottom edge, and moves up, so the
		// content scrolls toward its end.
		int x = v.getWidth() / 2, y = v.getHeight() - 5;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Steps 20 pixels per event at 20 ms apart; 3000 pixels gives 150 move events. The up
		// event comes 500 ms after the last move, so there is almost no velocity and no fling
		// starts.
		for (int d = 20; d <= distance; d += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y - d, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + distance + 500, MotionEvent.ACTION_UP, x, y - distance, 0));
		frames();
	}

	/** Scrolls to the end, then pulls up once more. */
	private static void pullUp(View pull) {
		// The first drag reaches the end of the content; the 200-pixel drag after it is the pull
		// past the end that the pull view answers.
		drag(pull, 3000);
		drag(pull, 200);
	}

	private static void rowsShown(final ListView rows, final int n) throws Exception {
		waitUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer views are subtracted, so n counts data rows only.
				return rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount()
						- rows.getFooterViewsCount() == n;
			}
		});
		frames();
	}

	private static View row(ListView list, int position) {
		frames();
		// getChildAt indexes only visible children, so the position is shifted by the first
		// visible one; a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(ListView list, int position) {
		View row = row(list, position);
		return ((android.widget.TextView) row.findViewById(R.id.tv_address)).getText().toString();
	}

	private static void tap(ListView rows, int position) {
		frames();
		// Passes the row view and its id the way a real click does, then idles the looper so the
		// click handler and any request it posts run.
		rows.performItemClick(row(rows, position), position, rows.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	private static void returnResult(Activity caller, Activity callee) {
		// The callee must already be finishing; its result code and result intent reach the caller
		// as the answer to the callee's own starting intent.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		frames();
	}
}
