/*
 * Covers the user jobs end to end under Robolectric against the shared server: login and
 * third-party login, registration, password recovery, the user tab's settings, share and logout,
 * score records, topics, favourites, avatar upload and the update check. The helpers start
 * activities, follow the queue of started intents, find views and toasts, and create fresh users
 * through the backend so tests do not collide in the shared store. DB gives direct access to the
 * store for seeding and for checking what the server saved. The update tests depend on the store's
 * android version code; equalVersionShowsNoDialog sets it to 1 and restores 2 afterwards.
 */
package com.example.pengxxad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.activity.Detail;
import com.example.pengxxad.activity.HuatiUpdateListActivity;
import com.example.pengxxad.activity.MainActivity;
import com.example.pengxxad.activity.UserHeadImgActivity;
import com.example.pengxxad.activity.UserLabelsArticleListActivity;
import com.example.pengxxad.activity.UserLogin;
import com.example.pengxxad.activity.UserLoveActicleListActivity;
import com.example.pengxxad.activity.UserOtherBinding;
import com.example.pengxxad.activity.UserOtherLoginConfirmActivity;
import com.example.pengxxad.activity.UserPwdReOneActivity;
import com.example.pengxxad.activity.UserPwdReOverActivity;
import com.example.pengxxad.activity.UserPwdReTwoActivity;
import com.example.pengxxad.activity.UserRegister;
import com.example.pengxxad.activity.UserXianBeiListActivity;
import com.example.pengxxad.activity.XianbeigongluoActivity;
import com.example.pengxxad.dialog.UserHeadImgUploadDialog;
import com.example.pengxxad.dialog.UserSettingDialog;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.service.MultiDownloadService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The user jobs and the update check, one test each. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	static {
		// Forces TestSupport's static initializer so the server runs before any activity is built.
		TestSupport.SERVER.getPort();
	}

	/**
	 * Direct access to the server's store, used to seed data and to check what the server saved.
	 */
	static final Store DB = TestSupport.SERVER.getStore();
	/**
	 * One shared generator for fresh phones and names.
	 */
	private static final Random RND = new Random();

	// ---- helpers shared with UserRulesTest ----

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup drives the activity through create, start and resume, so views and startup
		// requests exist on return.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for the next started activity, checks its class and starts it with that intent. */
	static <T extends Activity> T next(Class<T> c) {
		// Checks the class before starting, so a wrong screen fails here instead of with a
		// confusing view lookup.
		Intent i = nextIntent();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	static Intent nextIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the lambda hand out the intent it got.
		Intent[] got = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call consumes exactly one
		// started activity.
		TestSupport.waitUntil(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
		return got[0];
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles after the click so work the click posted has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The Button showing text, in the activity's window. */
	static Button button(Activity a, String text) {
		// Finds a button by its visible text, for buttons the tests look up by label.
		return find(a.getWindow().getDecorView(), Button.class, text);
	}

	private static <T extends View> T find(View v, Class<T> type, String text) {
		// The cast to TextView assumes type is a TextView subclass; a non-text type that matches
		// would throw.
		if (type.isInstance(v) && text.equals(((TextView) v).getText().toString()))
			return type.cast(v);
		// Depth-first in child order: the first matching view wins, and the result is null if none
		// matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type, text);
			if (t != null)
				return t;
		}
		return null;
	}

	static void waitToast(String text) {
		// showedToast looks at every toast since the last reset, not only the latest, so a later
		// toast does not hide it.
		TestSupport.waitUntil(() -> ShadowToast.showedToast(text));
	}

	static <T extends Dialog> T lastDialog(Class<T> c) {
		T d = null;
		// Keeps the last match, so the newest shown dialog of that class is returned, or null if
		// none was shown.
		for (Dialog x : ShadowDialog.getShownDialogs())
			if (c.isInstance(x))
				d = c.cast(x);
		return d;
	}

	static String freshPhone() {
		// 136 plus eight zero-padded digits gives 11 digits; for example 42 gives 13600000042.
		return "136" + String.format("%08d", RND.nextInt(100000000));
	}

	static String freshName(String prefix) {
		// Appends nanoTime modulo 100000000 in base 36 and a number below 1000; for example 35 and
		// 7 give prefix, then z, then 7.
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36) + RND.nextInt(1000);
	}

	/** Calls the backend directly (setup only): path and query below the server's base. */
	static JSONObject api(String pathAndQuery) throws Exception {
		// A plain GET; the body is read as UTF-8 and parsed as one JSON object.
		try (InputStream in = new URL(TestSupport.SERVER.getBaseUrl() + pathAndQuery).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a fresh user through the backend and returns its row. */
	static JSONObject newUser(String password) throws Exception {
		String name = freshName("u6"), phone = freshPhone();
		// The server keeps the sent code, which the next call reads from DB to register.
		api("user/sendMsg?user.cellPhone=" + phone);
		api("user/register?user.cellPhone=" + phone + "&user.code=" + DB.getSmsCode(phone) + "&user.loginName=" + name + "&user.password=" + password);
		// The tests read server-side changes from this row and write seed values into it, so they
		// treat it as the store's own row.
		return DB.getUserByLoginName(name);
	}

	/** Lets a RecyclerView settle after a scroll, which fires its scroll listener with SCROLL_STATE_IDLE. */
	static void scrollToEnd(RecyclerView rv) {
		// Jumps to the last item, then a 1-pixel smooth scroll makes the view go through a
		// settling scroll that ends in SCROLL_STATE_IDLE.
		rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
		rv.smoothScrollBy(0, 1);
		// A second of looper time lets the smooth scroll finish and the idle state fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Scrolls the row into view and returns it. */
	static View row(RecyclerView rv, int position) {
		rv.scrollToPosition(position);
		// Lets layout run; findViewHolderForAdapterPosition returns null for a row not laid out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	static MainActivity userTab(int userId) {
		// userId 0 means stay logged out.
		if (userId != 0)
			TestSupport.login(RuntimeEnvironment.getApplication(), userId);
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.rb_user);
		if (userId != 0)
			TestSupport.waitUntil(() -> !text(main, R.id.tv_userName).isEmpty());
		return main;
	}

	// ---- the jobs ----

	@Test
	public void loginOpensTheUserTabAndItsLinksWork() {
		MainActivity main = userTab(0);
		click(main, R.id.tv_login);
		UserLogin login = next(UserLogin.class);
		// Seed user 2's credentials.
		type(login, R.id.loginName, "lisi");
		type(login, R.id.loginPassword, "lisi123");
		click(login, R.id.loginSub);
		waitToast("登录成功！");
		assertEquals(2, login.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("id", 0));
		// After login the app opens MainActivity; the user tab there loads the name and 30 points.
		MainActivity tab = next(MainActivity.class);
		TestSupport.waitUntil(() -> "李四".equals(text(tab, R.id.tv_userName)));
		assertEquals("30", text(tab, R.id.tv_xbTotal));
		// the password goes in the request body and is kept neither by the login nor by the user tab's refresh
		assertFalse(DB.getLastQuery("user/login").contains("password"));
		assertFalse(login.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("password"));

		// The login screen still answers taps; forgot password is the link that finishes it.
		click(login, R.id.toRegister);
		next(UserRegister.class);
		click(login, R.id.loginForgetPassword);
		next(UserPwdReOneActivity.class);
		assertTrue(login.isFinishing());
		UserLogin back = start(UserLogin.class, null);
		// The back button finishes the login screen.
		click(back, R.id.tv_back);
		assertTrue(back.isFinishing());
	}

	@Test
	public void thirdPartyLoginConfirmsThenBindsOrRegisters() throws Exception {
		JSONObject user = newUser("pw6");
		String wx = freshName("wx"), wb = freshName("wb");
		try {
			// The id the third-party sign-in reports is read from this property, as the wxId and
			// wbId checks below show.
			System.setProperty("stub.signin.id", wx);
			UserLogin login = start(UserLogin.class, null);
			click(login, R.id.btn_wx_Login);
			UserOtherLoginConfirmActivity confirm = next(UserOtherLoginConfirmActivity.class);
			// Having an account leads to the binding screen.
			click(confirm, R.id.btn_youzhanghao);
			UserOtherBinding bind = next(UserOtherBinding.class);
			type(bind, R.id.loginName, user.getString("loginName"));
			type(bind, R.id.loginPassword, "pw6");
			click(bind, R.id.loginSub);
			waitToast("绑定成功！");
			// Binding writes the sign-in id into the user's row as wxId.
			assertEquals(wx, user.getString("wxId"));
			assertFalse(DB.getLastQuery("user/updateUserByOtherId").contains("password"));
			// currentPagerId 2 is the user tab, the third of the five tabs.
			assertEquals(2, nextIntent().getIntExtra("currentPagerId", 0));
			assertEquals(user.getIntValue("id"), bind.getSharedPreferences("userInfo", 0).getInt("id", 0));

			// Clearing prefs logs out; the now-bound id then logs straight in without the confirm
			// screen.
			bind.getSharedPreferences("userInfo", 0).edit().clear().commit();
			click(start(UserLogin.class, null), R.id.btn_wx_Login);
			waitToast("登录成功！");
			assertEquals(user.getIntValue("id"), bind.getSharedPreferences("userInfo", 0).getInt("id", 0));
			assertEquals(2, nextIntent().getIntExtra("currentPagerId", 0));

			// A new Weibo id is unbound, so the confirm screen appears with otherType wb.
			System.setProperty("stub.signin.id", wb);
			click(start(UserLogin.class, null), R.id.btn_sina_login);
			confirm = next(UserOtherLoginConfirmActivity.class);
			assertEquals("wb", confirm.getIntent().getStringExtra("otherType"));
			// Having no account leads to registration with the Weibo id and an empty wxId.
			click(confirm, R.id.btn_meizhanghao);
			Intent reg = nextIntent();
			assertEquals(UserRegister.class.getName(), reg.getComponent().getClassName());
			assertEquals(wb, reg.getStringExtra("wbId"));
			assertEquals("", reg.getStringExtra("wxId"));

			click(start(UserLogin.class, null), R.id.btn_QQ_login);
			assertEquals("qq", next(UserOtherLoginConfirmActivity.class).getIntent().getStringExtra("otherType"));
		} finally {
			// Cleared in finally so other tests do not sign in with this id.
			System.clearProperty("stub.signin.id");
		}
	}

	@Test
	public void linkedThirdPartyLoginGoesToTheUserTabOrBackToTheCaller() throws Exception {
		JSONObject user = newUser("pw12");
		String wx = freshName("wx");
		// The id is written into the row beforehand, so the WeChat sign-in finds it already
		// linked.
		user.put("wxId", wx);
		try {
			System.setProperty("stub.signin.id", wx);
			click(userTab(0), R.id.tv_login);
			click(next(UserLogin.class), R.id.btn_wx_Login);
			waitToast("登录成功！");
			Intent tab = nextIntent();
			assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
			assertEquals(2, tab.getIntExtra("currentPagerId", 0));
			MainActivity main = start(MainActivity.class, tab);
			TestSupport.waitUntil(() -> !text(main, R.id.tv_userName).isEmpty());

			// loginFrom 2 makes the login return to its caller by finishing instead of opening the
			// user tab.
			UserLogin fromComments = start(UserLogin.class, new Intent().putExtra("loginFrom", "2"));
			click(fromComments, R.id.btn_wx_Login);
			TestSupport.waitUntil(fromComments::isFinishing);
		} finally {
			System.clearProperty("stub.signin.id");
		}
	}

	@Test
	public void registerGetsACodeAndCreatesTheUser() {
		String phone = freshPhone(), name = freshName("r6");
		UserRegister reg = start(UserRegister.class, null);
		type(reg, R.id.r_cellphone, phone);
		click(reg, R.id.codeBtn);
		// The button turns into a 60-second countdown right after the request.
		assertEquals("60秒后可重发", text(reg, R.id.codeBtn));
		TestSupport.waitUntil(() -> DB.getSmsCode(phone) != null);
		type(reg, R.id.r_userName, name);
		type(reg, R.id.r_password, "pw6");
		// No code has been typed yet, so the server rejects registration and no user is created.
		button(reg, "注册").performClick();
		waitToast("短信验证码错误！");
		assertNull(DB.getUserByLoginName(name));
		// Typing the code the server holds lets registration pass.
		type(reg, R.id.r_autoCode, DB.getSmsCode(phone));
		button(reg, "注册").performClick();
		waitToast("注册成功");
		assertTrue(reg.isFinishing());
		assertEquals(phone, DB.getUserByLoginName(name).getString("cellPhone"));
	}

	/** Clicks "下一步" until the SMS code reply has arrived (before it, the screen says to get a code first). */
	static void submitAfterCode(UserPwdReOneActivity one) {
		// Each round resets toasts and taps again, and the loop ends once the tap no longer asks
		// for a code first, that is once the SMS reply has set the code.
		TestSupport.waitUntil(() -> {
			ShadowToast.reset();
			button(one, "下一步").performClick();
			return !ShadowToast.showedToast("请先获取验证码！");
		});
	}

	@Test
	public void passwordRecoveryChangesThePassword() throws Exception {
		JSONObject user = newUser("old6");
		String phone = user.getString("cellPhone");
		UserPwdReOneActivity one = start(UserPwdReOneActivity.class, null);
		type(one, R.id.et_phone, phone);
		click(one, R.id.tv_getCode);
		TestSupport.waitUntil(() -> DB.getSmsCode(phone) != null);
		type(one, R.id.et_code, DB.getSmsCode(phone));
		// Submitting before the code reply has arrived would only show the ask-for-code toast, so
		// the helper repeats the tap until it passes.
		submitAfterCode(one);
		UserPwdReTwoActivity two = next(UserPwdReTwoActivity.class);
		type(two, R.id.et_pwd, "new6");
		type(two, R.id.et_pwd2, "new6");
		button(two, "确定").performClick();
		waitToast("密码修改成功");
		// After the change, logging in with the new password must succeed.
		button(next(UserPwdReOverActivity.class), "立即登录").performClick();
		UserLogin login = next(UserLogin.class);
		type(login, R.id.loginName, user.getString("loginName"));
		type(login, R.id.loginPassword, "new6");
		click(login, R.id.loginSub);
		waitToast("登录成功！");
	}

	@Test
	public void userTabSettingsLogoutAndShare() {
		ShareAction.reset();
		MainActivity main = userTab(2);
		// User 2 has 4 exchanges; waiting for that value ensures the tab's requests have returned.
		TestSupport.waitUntil(() -> "4".equals(text(main, R.id.tv_kdh)));
		assertEquals("李四", text(main, R.id.tv_userName));
		assertEquals("30", text(main, R.id.tv_xbTotal));
		assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());

		click(main, R.id.iv_share);
		// Picking WeChat shares the download URL.
		ShareAction.getLastOpened().pick(SHARE_MEDIA.WEIXIN);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GlobalContants.DOWLOAD_URL, ShareAction.getLastShared().getTargetUrl());

		click(main, R.id.user_setting);
		UserSettingDialog first = lastDialog(UserSettingDialog.class);
		// The toggle stores 1 as send_state in the info prefs.
		first.findViewById(R.id.toggleButton).performClick();
		assertEquals(1, main.getSharedPreferences("info", 0).getInt("send_state", 0));
		first.findViewById(R.id.iv_cancel).performClick();
		assertFalse(first.isShowing());
		click(main, R.id.user_setting);
		UserSettingDialog second = lastDialog(UserSettingDialog.class);
		// Toggling in a fresh dialog writes 0 back.
		second.findViewById(R.id.toggleButton).performClick();
		assertEquals(0, main.getSharedPreferences("info", 0).getInt("send_state", 1));

		// Logout clears the stored id, shows the login link, resets the total to 0 and opens the
		// login screen.
		second.findViewById(R.id.btn_out).performClick();
		assertEquals(0, main.getSharedPreferences("userInfo", 0).getInt("id", 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
		assertEquals("0", text(main, R.id.tv_xbTotal));
		next(UserLogin.class);
		// Logged out, the exchanged-goods entry only toasts and starts nothing.
		click(main, R.id.ll_kdh);
		assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void scoreRecordsListWithTheTotalInItsHeader() {
		// The total is read from the store so the check does not depend on a fixed seed value.
		String total = DB.getUser(1).getString("totalScore");
		MainActivity main = userTab(1);
		assertEquals(total, text(main, R.id.tv_xbTotal));
		click(main, R.id.ll_myxb);
		UserXianBeiListActivity list = next(UserXianBeiListActivity.class);
		ListView lv = list.findViewById(R.id.lv_xianbei);
		int records = DB.getScoreRecords(1).size();
		// The count is one header row plus one row per score record of user 1.
		TestSupport.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + records);
		assertEquals(1, lv.getHeaderViewsCount());
		// Position 0 is the header and shows the total.
		View head = lv.getAdapter().getView(0, null, lv);
		assertEquals(total, ((TextView) head.findViewById(R.id.tv_xbNum)).getText().toString());
		View today = lv.getAdapter().getView(1, null, lv);
		// Today's record is labelled with the word for today and shows +10.
		assertEquals("今日", ((TextView) today.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("+10", ((TextView) today.findViewById(R.id.tv_num)).getText().toString());
		View older = lv.getAdapter().getView(2, null, lv);
		// Older records show a date in the form of four digits, a dot, two digits, a dot, two
		// digits.
		assertTrue(((TextView) older.findViewById(R.id.tv_time)).getText().toString().matches("\\d{4}\\.\\d\\d\\.\\d\\d"));
	}

	@Test
	public void scoreGuideLoadsTheGuidePage() {
		click(userTab(0), R.id.ll_xbgl);
		WebView wv = next(XianbeigongluoActivity.class).findViewById(R.id.wv_xbgl);
		// The guide screen loads the fixed H5_XBGL address.
		assertEquals(GlobalContants.H5_XBGL, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void topicUpdatesOpenTheLabelsArticles() {
		click(userTab(1), R.id.ll_huatiList);
		HuatiUpdateListActivity huati = next(HuatiUpdateListActivity.class);
		RecyclerView rv = huati.findViewById(R.id.rv_huatiList);
		// User 1 follows two labels.
		TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
		View first = row(rv, 0);
		assertEquals("科技", ((TextView) first.findViewById(R.id.tv_labels)).getText().toString());
		assertEquals("今日更新 2", ((TextView) first.findViewById(R.id.tv_updateNum)).getText().toString());
		// Tapping a label opens its articles, with the label shown at the top.
		first.performClick();
		UserLabelsArticleListActivity articles = next(UserLabelsArticleListActivity.class);
		assertEquals("科技", text(articles, R.id.tv_labels));
		RecyclerView lv = articles.findViewById(R.id.lv_articleList);
		TestSupport.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getItemCount() == 5);
		// Five articles fill one page, so the end shows the last-page toast.
		scrollToEnd(lv);
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());
		row(lv, 0).performClick();
		Intent detail = nextIntent();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		// The first article of that label has id 15.
		assertEquals("15", detail.getStringExtra("articleId"));
	}

	@Test
	public void favouritesArePagedAndOpenDetail() throws Exception {
		JSONObject user = newUser("pw6");
		// Adds articles 1 to 12 as favourites, more than one page of 10.
		for (int a = 1; a <= 12; a++)
			api("article/addArticleUser?article.userId=" + user.getIntValue("id") + "&article.id=" + a);
		click(userTab(user.getIntValue("id")), R.id.ll_loveArticle);
		UserLoveActicleListActivity love = next(UserLoveActicleListActivity.class);
		RecyclerView rv = love.findViewById(R.id.rv_artileList);
		TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
		// The page-2 request fails, so the scroll shows the network error.
		DB.setFailing("article/userLoveArticleList", true);
		try {
			scrollToEnd(rv);
			waitToast("网络连接失败，请检查网络！");
		} finally {
			DB.setFailing("article/userLoveArticleList", false);
		}
		// Holding the store's monitor keeps page 2's reply from completing, so the second scroll
		// happens while the request is still running and must show no toast.
		synchronized (DB) { // page 2's reply waits until the second scroll has ended
			scrollToEnd(rv);
			ShadowToast.reset();
			scrollToEnd(rv);
			assertEquals(null, ShadowToast.getTextOfLatestToast());
		}
		// Releasing the monitor lets page 2 arrive, which brings the list to all 12.
		TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 12);
		scrollToEnd(rv);
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());
		row(rv, 0).performClick();
		Intent detail = nextIntent();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		// Row 0 is article 12, the last one added.
		assertEquals("12", detail.getStringExtra("articleId"));
	}

	private static boolean shows(ImageView iv, int width) {
		Drawable d = iv.getDrawable();
		// Width 37 tells the uploaded image apart from any default avatar.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
	}

	@Test
	public void avatarUploadIsStoredAndShown() throws Exception {
		JSONObject user = newUser("pw6");
		MainActivity main = userTab(user.getIntValue("id"));
		click(main, R.id.headimg_center);
		UserHeadImgActivity head = next(UserHeadImgActivity.class);
		ImageView iv = head.findViewById(R.id.iv_userHeadImg);
		assertFalse(shows(iv, 37));

		// A 37 by 23 PNG in the cache dir plays the picked photo.
		File png = new File(head.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The album menu item starts ACTION_PICK for a result.
		assertTrue(shadowOf(head).clickMenuItem(R.id.action_album));
		Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning the file URI starts the upload, with its dialog showing until the reply.
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(lastDialog(UserHeadImgUploadDialog.class).isShowing());
		waitToast("头像上传成功！");
		assertFalse(lastDialog(UserHeadImgUploadDialog.class).isShowing());
		// The server saves the image under upload/ in the user's row, and the app stores the same
		// path in prefs.
		String path = user.getString("headImage");
		assertTrue(path.startsWith("upload/"));
		assertEquals(path, head.getSharedPreferences("userInfo", 0).getString("headImage", null));
		TestSupport.waitUntil(() -> shows(iv, 37));

		// Back reopens MainActivity, whose avatar also shows the new image, as does a freshly
		// started avatar screen.
		head.onBackPressed();
		MainActivity tab = next(MainActivity.class);
		TestSupport.waitUntil(() -> shows((ImageView) tab.findViewById(R.id.headimg_center), 37));
		ImageView again = start(UserHeadImgActivity.class, null).findViewById(R.id.iv_userHeadImg);
		TestSupport.waitUntil(() -> shows(again, 37));
	}

	@Test
	public void updateDialogStartsTheDownloadAndTheInstaller() {
		MainActivity main = start(MainActivity.class, null);
		// The store's android version is 2 here, so startup shows the update dialog.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent svc = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(MultiDownloadService.class.getName(), svc.getComponent().getClassName());
		// The service is built by hand with the started intent; startCommand passes flags 0 and
		// start id 1.
		Robolectric.buildService(MultiDownloadService.class, svc).create().startCommand(0, 1);
		Intent install = nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points to the downloaded file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void equalVersionShowsNoDialog() {
		// With the server's android version set to 1, startup shows no update dialog.
		DB.setVersionCode("android", 1);
		try {
			MainActivity main = userTab(2);
			// Waiting on the exchange count ensures startup requests have returned before checking
			// for a dialog.
			TestSupport.waitUntil(() -> "4".equals(text(main, R.id.tv_kdh)));
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Restored to 2 in finally, which the update dialog test relies on.
			DB.setVersionCode("android", 2);
		}
	}
}
