/*
 * Checks the rules FuliConvertActivity and its dialogs enforce before an exchange: login and
 * points, phone and SMS code validation, the dialog chain chosen by goods type, and address
 * validation. open builds the exchange screen from a good's store row with the same extras the
 * goods tab passes, and convert taps the exchange button and waits for an expected dialog class.
 * click asserts the latest toast right after a tap, so it only fits checks that answer without a
 * request. Tests that need points set user 3's total to 2000 first, because the store is shared.
 */
package com.example.pengxxad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.activity.FuliConvertActivity;
import com.example.pengxxad.dialog.InputAddressDialog;
import com.example.pengxxad.dialog.InputPhoneDialog;
import com.example.pengxxad.dialog.IntegralBzDialog;
import com.example.pengxxad.dialog.IntegralFailDialog;
import com.example.pengxxad.dialog.IntegralGlDialog;
import com.example.pengxxad.dialog.IntegralSuccessXnDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the exchange rests on: login and points check, phone checks, dialog chain per goods type, address checks. */
@RunWith(RobolectricTestRunner.class)
public class RewardsRulesTest {

	static {
		// Forces TestSupport's static initializer, so the server runs and pengxx.server is set
		// before any activity starts.
		TestSupport.SERVER.getPort();
	}

	/** Stores the user as the app does after login (id, cellPhone). */
	private static void login(int userId, String phone) {
		// commit writes synchronously, so the activity reads both id and cellPhone at once.
		TestSupport.login(RuntimeEnvironment.getApplication(), userId);
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("cellPhone", phone).commit();
	}

	/** The exchange screen for a seed good, opened with the extras FuliViewPager puts. */
	private static FuliConvertActivity open(int goodsId) {
		// Extras are taken from the store row, so the screen matches the server's own data for
		// that good.
		JSONObject g = TestSupport.SERVER.getStore().getGoods(goodsId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FuliConvertActivity.class)
				.putExtra("goodsId", goodsId).putExtra("exchangeintegralScore", g.getIntValue("exchangeintegralScore"))
				.putExtra("type", g.getIntValue("type")).putExtra("h5Url", g.getString("url"))
				.putExtra("activityName", g.getString("activityName"));
		return Robolectric.buildActivity(FuliConvertActivity.class, intent).setup().get();
	}

	/** Taps "立即兑换" and waits for the dialog of that class. */
	private static Dialog convert(FuliConvertActivity a, Class<? extends Dialog> dialog) {
		a.findViewById(R.id.iv_fl_convertBtn).performClick();
		// isInstance is false while no dialog has been shown yet, so a null latest dialog just
		// keeps the wait going.
		TestSupport.waitUntil(() -> dialog.isInstance(ShadowDialog.getLatestDialog()));
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog d, int id, String toast) {
		d.findViewById(id).performClick();
		// The toast is read immediately with no looper pumping, so only synchronous checks pass
		// here.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginAndPointsCheckBeforeTheExchange() {
		FuliConvertActivity a = open(1);
		// No user is stored yet, so the tap is refused with a toast and no dialog.
		a.findViewById(R.id.iv_fl_convertBtn).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		// user 2 has 30 points, goods 1 costs 100
		login(2, "13800000002");
		// User 2 has 30 points against a cost of 100, so the insufficient-points dialog appears.
		Dialog bz = convert(a, IntegralBzDialog.class);
		// Its button opens the points guide dialog on top.
		bz.findViewById(R.id.bt_getXianbi).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof IntegralGlDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void phoneChecksThenRefusedVirtualExchangeShowsFail() {
		TestSupport.SERVER.getStore().getUser(3).put("totalScore", 2000);
		login(3, RewardsJobsTest.PHONE3);
		// Goods 3 is virtual with stock 0, so the server refuses the exchange at the end.
		FuliConvertActivity a = open(3); // virtual, stock 0: the server refuses
		Dialog d = convert(a, InputPhoneDialog.class);
		// Opening the phone dialog stores no password in the user prefs.
		assertFalse(a.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("password"));
		// An empty phone is refused before any request.
		click(d, R.id.btn, "请填写手机号！");
		((EditText) d.findViewById(R.id.et_phone)).setText("1380000");
		// Seven digits fail the format check on both confirm and get-code.
		click(d, R.id.btn, "手机号格式不正确！");
		click(d, R.id.tv_getCode, "手机号格式不正确！");
		((EditText) d.findViewById(R.id.et_phone)).setText(RewardsJobsTest.PHONE3);
		// A valid phone still needs a code to have been requested.
		click(d, R.id.btn, "请先获取验证码！");
		String code = RewardsJobsTest.requestCode(d, RewardsJobsTest.PHONE3);
		// After the request, an empty code field is refused locally.
		click(d, R.id.btn, "请填写验证码！");
		((EditText) d.findViewById(R.id.et_code)).setText(code + "1");
		// A wrong code goes to the server, which replies with the code-error toast; the dialog
		// stays open for a retry.
		d.findViewById(R.id.btn).performClick();
		TestSupport.waitUntil(() -> "短信验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isShowing());
		// the server checks the code against the phone it was sent to
		((EditText) d.findViewById(R.id.et_phone)).setText("13800000002");
		((EditText) d.findViewById(R.id.et_code)).setText(code);
		// Resets toasts so the wait sees a new code-error toast, not the identical one already
		// shown.
		ShadowToast.reset();
		d.findViewById(R.id.btn).performClick();
		TestSupport.waitUntil(() -> "短信验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) d.findViewById(R.id.et_phone)).setText(RewardsJobsTest.PHONE3);
		// The right phone and code pass; the server then refuses because of zero stock and the
		// fail dialog appears.
		d.findViewById(R.id.btn).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof IntegralFailDialog);
		// A refused exchange leaves the 2000 points unchanged.
		assertEquals(2000, TestSupport.SERVER.getStore().getUser(3).getIntValue("totalScore"));
		// The fail dialog's button closes the exchange screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_xianbi).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void physicalGoodsAskForAddressThenExchange() {
		TestSupport.SERVER.getStore().getUser(3).put("totalScore", 2000);
		int stock = TestSupport.SERVER.getStore().getGoods(2).getIntValue("balanceNum");
		login(3, RewardsJobsTest.PHONE3);
		// For a physical good the phone step leads to an address dialog rather than the success
		// dialog.
		FuliConvertActivity a = open(2); // physical, 300 points
		RewardsJobsTest.enterPhoneAndCode(convert(a, InputPhoneDialog.class), RewardsJobsTest.PHONE3);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof InputAddressDialog);
		((EditText) d.findViewById(R.id.et_address)).setText("北京市海淀区1号");
		// Name is checked before address, so a filled address with an empty name gives the name
		// toast.
		click(d, R.id.btn, "请填写收货人姓名！");
		((EditText) d.findViewById(R.id.et_name)).setText("王五");
		((EditText) d.findViewById(R.id.et_address)).setText("  ");
		// An address of only spaces counts as empty, so the check ignores blanks.
		click(d, R.id.btn, "请填写收货地址！");
		((EditText) d.findViewById(R.id.et_address)).setText("北京市海淀区1号");
		d.findViewById(R.id.btn).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof IntegralSuccessXnDialog);
		assertEquals(a.getString(R.string.fuli_integral_success_object_hint),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_successMsg)).getText().toString());
		// 2000 minus goods 2's cost of 300 gives 1700.
		assertEquals(1700, TestSupport.SERVER.getStore().getUser(3).getIntValue("totalScore"));
		assertEquals(stock - 1, TestSupport.SERVER.getStore().getGoods(2).getIntValue("balanceNum"));
		boolean recorded = false;
		// The conversion list holds rows from all tests, so the loop looks for a row with this
		// good, name and address.
		for (JSONObject c : TestSupport.SERVER.getStore().getConversions())
			recorded |= c.getIntValue("goodsId") == 2 && "王五".equals(c.getString("name")) && "北京市海淀区1号".equals(c.getString("address"));
		assertTrue(recorded);
		// The success dialog's button closes the exchange screen, as for virtual goods.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void addressDialogWithoutThemeSubmitsTheExchange() throws Exception {
		TestSupport.SERVER.getStore().getUser(3).put("totalScore", 2000);
		login(3, RewardsJobsTest.PHONE3);
		FuliConvertActivity a = open(2);
		// Asks the server directly for an SMS code so it holds one for this phone.
		UserJobsTest.api("goods/msnCode?goods.telephone=" + RewardsJobsTest.PHONE3);
		// Sets the activity's msnCode to that code, so the hand-built dialog's submit carries a
		// code the server accepts.
		a.msnCode = TestSupport.SERVER.getStore().getSmsCode(RewardsJobsTest.PHONE3);
		// The dialog is built with the four-argument constructor instead of going through the
		// phone dialog.
		Dialog d = new InputAddressDialog(a, R.layout.fuli_input_address_dialog, a, RewardsJobsTest.PHONE3);
		d.show();
		((EditText) d.findViewById(R.id.et_name)).setText("王五");
		((EditText) d.findViewById(R.id.et_address)).setText("北京市海淀区1号");
		d.findViewById(R.id.btn).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof IntegralSuccessXnDialog);
		assertEquals(1700, TestSupport.SERVER.getStore().getUser(3).getIntValue("totalScore"));
	}
}
