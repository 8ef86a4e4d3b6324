/*
 * Drives the rewards flows of the goods tab under Robolectric against the server held in
 * TestSupport.SERVER, checking both the screens and the server's store. The helpers build the
 * steps the tests share: log user 3 in, open the goods tab and wait for its rows, deliver a
 * scroll-idle event to a list, and fill the phone dialog with a code read from the store. The
 * store is a single static instance, so tests mutate shared data (user 3's totalScore, goods
 * stock, failing flags). Tests that depend on points set totalScore themselves, and failing flags
 * are turned off again in finally blocks.
 */
package com.example.pengxxad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.activity.FuliConvertActivity;
import com.example.pengxxad.activity.FuliKdhConvertListActivity;
import com.example.pengxxad.activity.MainActivity;
import com.example.pengxxad.activity.WBShareActivity;
import com.example.pengxxad.bean.FuliListBean;
import com.example.pengxxad.dialog.InputPhoneDialog;
import com.example.pengxxad.dialog.IntegralSuccessXnDialog;
import com.example.pengxxad.pager.FuliViewPager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The rewards jobs, one test each; user 3 (wangwu) is this class's user. */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

	static {
		// Reading SERVER runs TestSupport's static initializer, which starts the server and sets
		// pengxx.server before any activity of this class is built.
		TestSupport.SERVER.getPort();
	}

	/**
	 * The store keeps SMS codes keyed by this exact string, so the dialog input and the store
	 * lookup must use the same value.
	 */
	static final String PHONE3 = "13800000003";

	/** MainActivity logged in as user 3 on the goods tab, its list loaded (4 goods and the footer). */
	static MainActivity goodsTab() {
		// The id goes into prefs before the activity is built, so MainActivity starts already
		// logged in.
		TestSupport.login(RuntimeEnvironment.getApplication(), 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switching to the goods tab is what starts the list request; without the click the
		// adapter stays empty.
		main.findViewById(R.id.rb_fuli).performClick();
		ListView lv = main.findViewById(R.id.lv_fuliList);
		// The reply arrives on a worker thread, and waitUntil pumps the main looper until the
		// adapter is filled; callers would otherwise see an empty list.
		TestSupport.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		return main;
	}

	/** Scrolls the list to its footer and ends the scroll, as a fling to the bottom does. */
	static void scrollToEnd(ListView lv) {
		// The last position is the footer; idling runs the layout pass so the list really sits at
		// its end before the listener reads positions.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// setSelection alone delivers no scroll-state change, so the listener is read from
		// AbsListView's private mOnScrollListener field and called by hand with SCROLL_STATE_IDLE.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** In the phone dialog: types the phone, asks for the code and returns the code the SMS carried (the reply has none). */
	static String requestCode(Dialog d, String phone) {
		((EditText) d.findViewById(R.id.et_phone)).setText(phone);
		// Sends the SMS request; the reply is stored by the dialog in its private msnCodeBean
		// field, which stays null until it arrives.
		d.findViewById(R.id.tv_getCode).performClick();
		TestSupport.waitUntil(() -> ReflectionHelpers.getField(d, "msnCodeBean") != null);
		// The reply's code field is null, so the code cannot be taken from the reply and is read
		// from the store for that phone instead.
		assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(d, "msnCodeBean"), "code"));
		return TestSupport.SERVER.getStore().getSmsCode(phone);
	}

	/** In the phone dialog: gets a code for the phone, types it and confirms. */
	static void enterPhoneAndCode(Dialog d, String phone) {
		((EditText) d.findViewById(R.id.et_code)).setText(requestCode(d, phone));
		// Only taps confirm; callers wait for whichever dialog follows, because the next step
		// depends on goods type and server reply.
		d.findViewById(R.id.btn).performClick();
	}

	@Test
	public void goodsTabListsGoodsPagedAndOpensTheExchange() {
		// No login has been stored in this test, so the tab must not load anything.
		MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
		loggedOut.findViewById(R.id.rb_fuli).performClick();
		// Runs any posted work first, so a load started by the click would already have set an
		// adapter.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ListView) loggedOut.findViewById(R.id.lv_fuliList)).getAdapter());

		MainActivity main = goodsTab();
		ListView lv = main.findViewById(R.id.lv_fuliList);
		// Row 0 is goods 1 in the seed order.
		assertEquals("仙贝换话费", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_activityName)).getText().toString());
		ImageView image = lv.getChildAt(0).findViewById(R.id.tv_goods);
		// Waits for the row image to load from the server, which happens asynchronously after the
		// row is shown.
		TestSupport.waitUntil(() -> image.getDrawable() != null);
		// The goods fit on one page, so reaching the end shows the last-page toast instead of
		// asking for more.
		scrollToEnd(lv);
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());
		// The footer is the last adapter position; tapping it must start nothing.
		lv.performItemClick(lv.getChildAt(lv.getChildCount() - 1), lv.getCount() - 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Row 1 is goods 2; its extras below are copied from that row (id 2, 300 points, type 0,
		// relative h5Url, name).
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FuliConvertActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("goodsId", 0));
		assertEquals(300, intent.getIntExtra("exchangeintegralScore", 0));
		assertEquals(0, intent.getIntExtra("type", -1));
		assertEquals("h5/goods/2.html", intent.getStringExtra("h5Url"));
		assertEquals("帆布包免费领", intent.getStringExtra("activityName"));
	}

	/**
	 * Fixed to 2000 here because the store is shared and other tests change user 3's points.
	 */
	@Test
	public void exchangeVirtualGoodsDeductsPointsAndClosesTheScreen() {
		TestSupport.SERVER.getStore().getUser(3).put("totalScore", 2000);
		// Stock is read before the exchange so the check below is relative: stock - 1.
		int stock = TestSupport.SERVER.getStore().getGoods(1).getIntValue("balanceNum");
		MainActivity main = goodsTab();
		ListView lv = main.findViewById(R.id.lv_fuliList);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The goods tab starts the exchange for a result, so the intent comes from the result
		// queue and the activity is built by hand with it.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		FuliConvertActivity a = Robolectric.buildActivity(FuliConvertActivity.class, intent).setup().get();
		WebView wv = a.findViewById(R.id.wv_fl_convert_bg);
		// The relative h5Url of goods 1 is joined to the server base URL before loading.
		assertEquals(TestSupport.SERVER.getBaseUrl() + "h5/goods/1.html", shadowOf(wv).getLastLoadedUrl());
		// Clears recorded share calls so getLastOpened refers to this click only.
		ShareAction.reset();
		a.findViewById(R.id.iv_fl_convert_share).performClick();
		// Choosing Sina in the opened panel shares with the good's activity name as title.
		ShareAction.getLastOpened().pick(SHARE_MEDIA.SINA);
		assertEquals("仙贝换话费", ShareAction.getLastShared().getTitle());

		// With 2000 points against a cost of 100, the points check passes and the phone dialog
		// follows.
		a.findViewById(R.id.iv_fl_convertBtn).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof InputPhoneDialog);
		enterPhoneAndCode(ShadowDialog.getLatestDialog(), PHONE3);
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof IntegralSuccessXnDialog);
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.fuli_integral_success_xn_hint),
				((TextView) ok.findViewById(R.id.tv_successMsg)).getText().toString());
		// 2000 minus goods 1's cost of 100 gives 1900.
		assertEquals(1900, TestSupport.SERVER.getStore().getUser(3).getIntValue("totalScore"));
		assertEquals(stock - 1, TestSupport.SERVER.getStore().getGoods(1).getIntValue("balanceNum"));
		boolean recorded = false;
		// The conversion list holds rows from every test, so the loop ORs over all rows looking
		// for this user, good and phone.
		for (JSONObject c : TestSupport.SERVER.getStore().getConversions())
			recorded |= c.getIntValue("userId") == 3 && c.getIntValue("goodsId") == 1 && PHONE3.equals(c.getString("telephone"));
		assertTrue(recorded);
		List<JSONObject> records = TestSupport.SERVER.getStore().getScoreRecords(3);
		// The newest score record is the exchange's debit of 100.
		assertEquals(-100, records.get(records.size() - 1).getIntValue("integralNum"));

		ok.findViewById(R.id.bt_ok).performClick();
		assertTrue(a.isFinishing());
		// Delivers RESULT_CANCELED to MainActivity with the original intent; the user tab must
		// then show the new total fetched from the server.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		main.findViewById(R.id.rb_user).performClick();
		TextView score = main.findViewById(R.id.tv_xbTotal);
		TestSupport.waitUntil(() -> "1900".equals(score.getText().toString()));
	}

	/** With a next page and the goods list down, each scroll to the end shows the network error and asks that same page again. */
	static void failedLoadMoreAsksThatPageAgain(ListView lv, FuliListBean bean) {
		// Forces the bean to report a second page even though the server has one, so scrolling to
		// the end requests page 2.
		bean.totalPage = 2;
		// Every goods/listAll request now fails until the finally block turns it off.
		TestSupport.SERVER.getStore().setFailing("goods/listAll", true);
		try {
			// Two rounds show a failed page is asked again as page 2, not skipped to page 3.
			for (int i = 0; i < 2; i++) {
				// Counting toasts before the scroll lets the wait detect a new toast, even one
				// with the same text as before.
				int toasts = ShadowToast.shownToastCount();
				scrollToEnd(lv);
				TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
				assertEquals("网络连接失败，请检查网络！", ShadowToast.getTextOfLatestToast());
				// The store records the last query string; both rounds must carry pageNo=2.
				assertTrue(TestSupport.SERVER.getStore().getLastQuery("goods/listAll").contains("&pageNo=2&"));
			}
		} finally {
			// Restored in finally so a failed assertion does not leave the endpoint failing for
			// later tests.
			TestSupport.SERVER.getStore().setFailing("goods/listAll", false);
		}
	}

	@Test
	public void failedLoadMoreOfGoodsIsShownAndRetried() {
		MainActivity main = goodsTab();
		// Index 4 of pageList is the goods pager, matching the goods tab's position in the
		// ViewPager.
		List<?> pages = ReflectionHelpers.getField(main, "pageList");
		failedLoadMoreAsksThatPageAgain(main.findViewById(R.id.lv_fuliList), ((FuliViewPager) pages.get(4)).fuliListBean);
		// The exchanged-goods list reads the same endpoint and bean type, so the same retry rule
		// is checked there.
		Intent intent = new Intent(main, FuliKdhConvertListActivity.class).putExtra("userId", 3);
		FuliKdhConvertListActivity list = Robolectric.buildActivity(FuliKdhConvertListActivity.class, intent).setup().get();
		ListView lv = list.findViewById(R.id.lv_fuliList);
		TestSupport.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		failedLoadMoreAsksThatPageAgain(lv, list.fuliListBean);
	}

	@Test
	public void weiboShareCallbackStarts() {
		// Only checks the share callback screen does not finish itself right after setup.
		WBShareActivity a = Robolectric.buildActivity(WBShareActivity.class).setup().get();
		assertFalse(a.isFinishing());
	}

	@Test
	public void exchangedCodesFromTheUserTabOpenTheExchange() {
		TestSupport.login(RuntimeEnvironment.getApplication(), 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_user).performClick();
		// Tapping the exchanged-goods entry passes the logged-in user's id as userId.
		main.findViewById(R.id.ll_kdh).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(3, intent.getIntExtra("userId", 0));
		FuliKdhConvertListActivity list = Robolectric.buildActivity(FuliKdhConvertListActivity.class, intent).setup().get();
		ListView lv = list.findViewById(R.id.lv_fuliList);
		// Five rows: the four goods plus the footer, as on the goods tab.
		TestSupport.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		assertEquals("仙贝换话费", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_activityName)).getText().toString());
		scrollToEnd(lv);
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Unlike the goods tab, this list starts the exchange with plain startActivity, so it is
		// read from the normal started queue.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("goodsId", 0));
		FuliConvertActivity a = Robolectric.buildActivity(FuliConvertActivity.class, open).setup().get();
		assertEquals(TestSupport.SERVER.getBaseUrl() + "h5/goods/1.html",
				shadowOf((WebView) a.findViewById(R.id.wv_fl_convert_bg)).getLastLoadedUrl());
	}
}
