/*
 * Robolectric tests of the input rules behind the user screens: login, registration, two-step
 * password recovery and the logged-out user tab. Each test starts a real activity through
 * UserJobsTest's helpers, types into its fields and clicks its views. It then checks the toast
 * that answers and, where the server is involved, the data read back through DB. The steps in each
 * test are ordered so that each one gets past the rules the earlier steps tripped.
 */
package com.example.pengxxad;

import static com.example.pengxxad.UserJobsTest.DB;
import static com.example.pengxxad.UserJobsTest.button;
import static com.example.pengxxad.UserJobsTest.click;
import static com.example.pengxxad.UserJobsTest.next;
import static com.example.pengxxad.UserJobsTest.start;
import static com.example.pengxxad.UserJobsTest.text;
import static com.example.pengxxad.UserJobsTest.type;
import static com.example.pengxxad.UserJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.pengxxad.activity.HuatiUpdateListActivity;
import com.example.pengxxad.activity.MainActivity;
import com.example.pengxxad.activity.UserLogin;
import com.example.pengxxad.activity.UserLoveActicleListActivity;
import com.example.pengxxad.activity.UserPwdReOneActivity;
import com.example.pengxxad.activity.UserPwdReTwoActivity;
import com.example.pengxxad.activity.UserRegister;
import com.example.pengxxad.activity.UserXianBeiListActivity;
import com.example.pengxxad.dialog.UserSettingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the user jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

	static {
		// Touching this field runs TestSupport's static initialisation once, when this class
		// loads, before any test method runs.
		TestSupport.SERVER.getPort();
	}

	/**
	 * Fills both login fields and submits, then hands the expected toast text to waitToast; the
	 * same activity is reused, so each call overwrites the previous input.
	 */
	private static void login(UserLogin a, String name, String pwd, String says) {
		type(a, R.id.loginName, name);
		type(a, R.id.loginPassword, pwd);
		click(a, R.id.loginSub);
		waitToast(says);
	}

	@Test
	public void loginChecksEmptyFieldsThenTheServersResultCodes() {
		UserLogin a = start(UserLogin.class, null);
		login(a, "", "x", "用户名不能为空");
		login(a, "lisi", "", "密码不能为空");
		// lisi exists with another password, so this gets past the empty-field checks and reaches
		// the wrong-password reply; a fresh name below gives the unknown-user reply instead.
		login(a, "lisi", "wrong", "用户名或密码错误！");
		login(a, UserJobsTest.freshName("nobody"), "x", "用户不存在！");
		// getInt returns the default 0 when no id was saved, so this proves none of the four
		// attempts stored a logged-in user.
		assertEquals(0, a.getSharedPreferences("userInfo", 0).getInt("id", 0));
	}

	private static void register(UserRegister a, String phone, String name, String pwd, String says) {
		type(a, R.id.r_cellphone, phone);
		type(a, R.id.r_userName, name);
		type(a, R.id.r_password, pwd);
		button(a, "注册").performClick();
		waitToast(says);
	}

	@Test
	public void registerSaysWhichFieldIsEmptyOrTaken() {
		UserRegister a = start(UserRegister.class, null);
		String phone = UserJobsTest.freshPhone(), name = UserJobsTest.freshName("r6");
		register(a, "", name, "p", "手机号不能为空");
		register(a, phone, "", "p", "用户名不能为空");
		register(a, phone, name, "", "密码不能为空");
		// The phone 13800000002 is expected to belong to an existing account, as is the name lisi
		// on the next line, so each call trips one uniqueness rule.
		register(a, "13800000002", name, "p", "手机号已注册");
		register(a, phone, "lisi", "p", "用户名已存在");
		// Every attempt failed, so the fresh name must not have been stored.
		assertNull(DB.getUserByLoginName(name));
	}

	@Test
	public void recoveryChecksPhoneFormatCodeAndPasswords() {
		UserPwdReOneActivity one = start(UserPwdReOneActivity.class, null);
		// Seven digits is too short for a phone number, so both the code request and the next step
		// are refused before any server call.
		type(one, R.id.et_phone, "1380000");
		click(one, R.id.tv_getCode);
		assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
		// Clearing the shadow toast makes the next assertion see a newly shown toast, not the one
		// just checked.
		ShadowToast.reset();
		button(one, "下一步").performClick();
		assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());

		String phone = UserJobsTest.freshPhone();
		type(one, R.id.et_phone, phone);
		type(one, R.id.et_code, "000000x");
		button(one, "下一步").performClick();
		// No code has been requested for this phone yet, so the screen refuses at once, without
		// waiting on a reply.
		assertEquals("请先获取验证码！", ShadowToast.getTextOfLatestToast());
		click(one, R.id.tv_getCode);
		UserJobsTest.submitAfterCode(one);
		waitToast("短信验证码错误！");
		// DB.getSmsCode reads the code that was issued for the fresh phone, so only the
		// unregistered-phone rule is left to fail.
		type(one, R.id.et_code, DB.getSmsCode(phone));
		button(one, "下一步").performClick();
		waitToast("该手机号尚未注册");
		// the server checks the code against the phone it was sent to, here and when the password is set
		ShadowToast.reset();
		type(one, R.id.et_phone, "13800000002");
		button(one, "下一步").performClick();
		waitToast("短信验证码错误！");

		// The second screen is started directly with the phone as an extra, skipping step one, so
		// no valid code exists for that phone.
		UserPwdReTwoActivity two = start(UserPwdReTwoActivity.class, new Intent().putExtra("phone", "13800000002"));
		type(two, R.id.et_pwd, "a1");
		type(two, R.id.et_pwd2, "a2");
		button(two, "确定").performClick();
		// The mismatch is caught before any request, which is why no wait is needed.
		assertEquals("两次密码不一样，请检查！", ShadowToast.getTextOfLatestToast());
		type(two, R.id.et_pwd2, "a1");
		ShadowToast.reset();
		button(two, "确定").performClick();
		waitToast("短信验证码错误！");
		// The rejected code must leave user 2's stored password unchanged.
		assertEquals("lisi123", DB.getUser(2).getString("password"));
	}

	private static void opensAndSaysLogin(MainActivity main, int entry, Class<? extends Activity> screen) {
		// Clears the toast first, so the assertion below can only pass if this click raised a new
		// one.
		ShadowToast.reset();
		click(main, entry);
		// The entry still opens its screen; the login prompt is shown there, or on the way there,
		// and not instead of it.
		next(screen);
		assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutUserTabShowsZerosAndItsEntriesAskToLogIn() {
		MainActivity main = UserJobsTest.userTab(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_userName).getVisibility());
		assertEquals("0", text(main, R.id.tv_xbTotal));
		assertEquals("0", text(main, R.id.tv_kdh));
		click(main, R.id.user_setting);
		assertEquals(View.GONE, UserJobsTest.lastDialog(UserSettingDialog.class).findViewById(R.id.btn_out).getVisibility());
		// The head image and the ll_kdh entry only toast and open nothing, so they are checked
		// without next.
		click(main, R.id.headimg_center);
		assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(main, R.id.ll_kdh);
		assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
		opensAndSaysLogin(main, R.id.ll_myxb, UserXianBeiListActivity.class);
		opensAndSaysLogin(main, R.id.ll_huatiList, HuatiUpdateListActivity.class);
		opensAndSaysLogin(main, R.id.ll_loveArticle, UserLoveActicleListActivity.class);
	}
}
