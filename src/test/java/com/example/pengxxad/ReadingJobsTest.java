/*
 * Drives the app's reading screens end to end under Robolectric against the test server held by
 * TestSupport, asserting on views, started intents, toasts and the server's own replies. Each test
 * builds its activities with buildActivity(...).setup(), logs in through TestSupport when it needs
 * a user, and waits on asynchronous loads with TestSupport.waitUntil before asserting. Small
 * static helpers read a TextView, click an adapter row, follow the last started intent into a new
 * activity and make a server path fail for a single step; ReadingRulesTest reuses text, rows and
 * accountIntent. Tests that post comments or favourites use unique texts or server replies, so
 * rows left by other tests do not break them.
 */
package com.example.pengxxad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.activity.Detail;
import com.example.pengxxad.activity.DetailPublishActivity;
import com.example.pengxxad.activity.DiscussActivity;
import com.example.pengxxad.activity.DusheArticleListActivity;
import com.example.pengxxad.activity.KaiyanSetXingqiuActivity;
import com.example.pengxxad.activity.MainActivity;
import com.example.pengxxad.activity.UserLogin;
import com.example.pengxxad.activity.UserLoveActicleListActivity;
import com.example.pengxxad.activity.ZhuankanListActivity;
import com.example.pengxxad.global.GlobalContants;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reading jobs, one test each, on the seed data, and the faults mended in them. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {

	static {
		// Reading SERVER forces TestSupport to initialise before any test in this class reaches
		// the network.
		TestSupport.SERVER.getPort();
	}

	static String text(View root, int id) {
		// Fails with ClassCastException if id is not a TextView, and with NullPointerException if
		// root does not contain it.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the item at position of an adapter view, through its laid-out child. */
	static void tap(AdapterView<?> list, int position) {
		// Turns the adapter position into a child index: position 1 with first visible 1 gives
		// child 0. The row must be laid out, or getChildAt returns null.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Pops the next started intent, so two calls on the same activity read two different
		// starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Builds the target with the intent that was actually sent, so it sees exactly the extras
		// the source put on it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void waitToast(String text) {
		// Looks only at the latest toast, so an earlier toast with the same text can already
		// satisfy the wait.
		TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs step while the server answers path with HTTP 503, and waits for the app's network-error toast. */
	static void failing(String path, Runnable step) {
		TestSupport.SERVER.getStore().setFailing(path, true);
		try {
			step.run();
			waitToast("网络连接失败，请检查网络！");
		} finally {
			// Restored in finally, so a failing step cannot leave the path broken for later tests.
			TestSupport.SERVER.getStore().setFailing(path, false);
		}
	}

	/** What the server lists for an article's comments (the oracle for counts and order). */
	static JSONObject serverComments(int articleId) throws Exception {
		// Asks the server for the same list the app reads, so the checks follow live counts rather
		// than fixed numbers; the reply carries total and page.data.
		try (InputStream in = new URL(GlobalContants.ARTICLE_DISSCUSS_LIST + "?discuss.articleId=" + articleId).openStream()) {
			return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void tabsAndPagesFollowEachOtherAndAUrlOpensTheMagazine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the home title bar's 开眼 calls MainActivity.occccc
		((ViewGroup) main.findViewById(R.id.iv_xingqu).getParent()).getChildAt(0).performClick();
		// The magazine shortcut in the title bar starts an activity carrying articleId 15.
		assertEquals("15", shadowOf(main).getNextStartedActivity().getStringExtra("articleId"));
		ViewPager pager = main.findViewById(R.id.vp_content);
		int[] tabs = { R.id.rb_kaiyan, R.id.rb_dushe, R.id.rb_user, R.id.rb_zhuankan, R.id.rb_fuli };
		// Clicking the tabs from last to first shows that each button selects its own page, rather
		// than merely advancing the pager.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
		}
		RadioGroup group = main.findViewById(R.id.rg_mainBottomG);
		for (int i = 0; i < tabs.length; i++) {
			// The reverse direction: moving the pager to page i must check the matching radio
			// button.
			pager.setCurrentItem(i);
			assertEquals(tabs[i], group.getCheckedRadioButtonId());
		}
		// the user page rebuilt on its tab after logging in is the one shown
		main.findViewById(R.id.rb_zhuankan).performClick();
		// The login happens while another tab is showing, so the user page must pick up the new
		// user when its tab is chosen.
		TestSupport.login(main, 1);
		main.findViewById(R.id.rb_user).performClick();
		TestSupport.waitUntil(() -> "张三".equals(text(main.getWindow().getDecorView(), R.id.tv_userName)));
		String url = GlobalContants.SERVER_URL + "zhuankan/issue/3.html";
		// currentPagerId 3 together with a url opens straight onto the magazine page, with that
		// url loaded in its WebView.
		Intent intent = new Intent(main, MainActivity.class).putExtra("currentPagerId", 3).putExtra("url", url);
		MainActivity magazine = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(3, ((ViewPager) magazine.findViewById(R.id.vp_content)).getCurrentItem());
		assertEquals(url, shadowOf((WebView) magazine.findViewById(R.id.wv_zk)).getLastLoadedUrl());
	}

	@Test
	public void homeListsPagesPinsAndOpensArticles() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.lv_articleList);
		LinearLayout dots = main.findViewById(R.id.dot_layout);
		View screen = main.getWindow().getDecorView();
		// Waits for the first page of 12 articles, three carousel dots and both header texts
		// before any assertion reads them.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12 && dots.getChildCount() == 3
				&& text(screen, R.id.tv_articleTitleTop).length() > 0 && text(screen, R.id.tv_kaiyan_imageBottom_right).length() > 0);
		assertEquals("5篇更新", text(screen, R.id.tv_kaiyan_imageBottom_right));
		// The header names today's weekday in Chinese, for example 星期三 on a Wednesday.
		assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date()), text(screen, R.id.tv_kaiyan_imageBottom_left));
		assertEquals("重读经典：为什么我们还在读红楼梦", text(screen, R.id.tv_articleTitleTop));

		// Scrolls so that row 1 becomes the first laid-out child, which both text and tap rely on.
		list.setSelection(1);
		TestSupport.waitUntil(() -> list.getFirstVisiblePosition() == 1);
		assertEquals("今日科技快讯", text(list.getChildAt(0), R.id.tv_articleTitle));
		assertEquals("科技早知道", text(list.getChildAt(0), R.id.tv_articleWechat));
		tap(list, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("15", detail.getStringExtra("articleId"));
		assertEquals("今日科技快讯", detail.getStringExtra("artileTitle"));

		// The first load-more fails; the next scroll must ask again and add the second page,
		// giving 12 + 5 = 17.
		failing("article/getArticleListUser", () -> TestSupport.scrollToEnd(list));
		TestSupport.scrollToEnd(list);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 17);
		TestSupport.scrollToEnd(list);
		// One more scroll finds no further page and only toasts.
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());

		// iv_xingqu depends on login: logged out it only toasts, logged in it opens the interests
		// screen.
		main.findViewById(R.id.iv_xingqu).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		TestSupport.login(main, 1);
		main.findViewById(R.id.iv_xingqu).performClick();
		assertEquals(KaiyanSetXingqiuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		list.setSelection(1);
		TestSupport.waitUntil(() -> list.getFirstVisiblePosition() == 1);
		tap(list, 1);
		// After login, the article row passes the user's id as the String "1".
		assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void carouselStopsWhenTheHomeScreenCloses() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager carousel = home.get().findViewById(R.id.vp_kaiyanViewPager);
		LinearLayout dots = home.get().findViewById(R.id.dot_layout);
		TestSupport.waitUntil(() -> dots.getChildCount() == 3);
		// Tears the activity down completely before any time is advanced.
		home.pause().stop().destroy();
		int at = carousel.getCurrentItem();
		// Nine seconds of main-looper time runs every page flip due in that window; an unchanged
		// item shows that no flip still fires after destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(at, carousel.getCurrentItem());
	}

	/** The followed flag ("0"/"1") of each cell of an interests grid. */
	static String flags(AdapterView<?> grid) {
		StringBuilder sb = new StringBuilder();
		// Only laid-out children are read, so the grid must show every cell; for example "1010"
		// means cells 0 and 2 are followed.
		for (int i = 0; i < grid.getChildCount(); i++)
			sb.append(text(grid.getChildAt(i), R.id.tv_isChecked));
		return sb.toString();
	}

	@Test
	public void interestsFollowLabelsAndOpenAnAccount() {
		TestSupport.login(RuntimeEnvironment.getApplication(), 1);
		// A first build while the user's labels fail must toast the network error; the next build
		// then loads normally.
		failing("label/queryUserLabel", () -> Robolectric.buildActivity(KaiyanSetXingqiuActivity.class).setup());
		KaiyanSetXingqiuActivity xq = Robolectric.buildActivity(KaiyanSetXingqiuActivity.class).setup().get();
		GridView topics = xq.findViewById(R.id.gv_xingquhuati), tastes = xq.findViewById(R.id.gv_kouwei), media = xq.findViewById(R.id.gv_lables);
		TestSupport.waitUntil(() -> topics.getChildCount() == 4 && tastes.getChildCount() == 3 && media.getChildCount() == 4);
		// Seed state: only the first topic and the first taste are followed, and media cells 0 and
		// 2.
		assertEquals("1000", flags(topics));
		assertEquals("100", flags(tastes));
		assertEquals("科技早知道", text(media.getChildAt(0), R.id.tv_labels));
		assertEquals("1010", flags(media));

		// Following topic 1 updates its cell in place and toasts success.
		tap(topics, 1);
		waitToast("关注话题标签成功");
		assertEquals("1100", flags(topics));
		xq.findViewById(R.id.iv_back).performClick();
		assertTrue(xq.isFinishing());

		// A fresh screen reads the follow back from the server, which shows it was stored;
		// unfollowing then restores the seed state.
		KaiyanSetXingqiuActivity again = Robolectric.buildActivity(KaiyanSetXingqiuActivity.class).setup().get();
		GridView topics2 = again.findViewById(R.id.gv_xingquhuati), media2 = again.findViewById(R.id.gv_lables);
		TestSupport.waitUntil(() -> topics2.getChildCount() == 4 && media2.getChildCount() == 4);
		assertEquals("1100", flags(topics2));
		tap(topics2, 1);
		waitToast("取消话题标签成功");
		assertEquals("1000", flags(topics2));

		// A media cell opens that account's page with its wechatId and closes the interests
		// screen.
		tap(media2, 2);
		DusheArticleListActivity account = follow(again, DusheArticleListActivity.class);
		assertEquals("3", account.getIntent().getStringExtra("wechatId"));
		assertEquals("美食地图", text(account.getWindow().getDecorView(), R.id.tv_name));
		assertTrue(again.isFinishing());
	}

	@Test
	public void aRecycledCellShowsItsOwnItem() {
		TestSupport.login(RuntimeEnvironment.getApplication(), 1);
		KaiyanSetXingqiuActivity xq = Robolectric.buildActivity(KaiyanSetXingqiuActivity.class).setup().get();
		GridView topics = xq.findViewById(R.id.gv_xingquhuati), tastes = xq.findViewById(R.id.gv_kouwei), media = xq.findViewById(R.id.gv_lables);
		TestSupport.waitUntil(() -> topics.getChildCount() == 4 && tastes.getChildCount() == 3 && media.getChildCount() == 4);
		// each grid's first cell shows a followed item; scrolling hands it to the unfollowed second one
		for (GridView grid : new GridView[] { topics, tastes, media }) {
			// Hands the followed first cell back as convertView for item 1, as scrolling would;
			// the adapter must reset both the flag and the background to the unfollowed look.
			View cell = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
			assertEquals("0", text(cell, R.id.tv_isChecked));
			assertEquals(Color.WHITE, ((GradientDrawable) cell.findViewById(R.id.tv_labels).getBackground()).getColor().getDefaultColor());
		}
	}

	/** The texts a view id shows across the laid-out rows of a RecyclerView, top to bottom. */
	static java.util.List<String> rows(RecyclerView list, int id) {
		java.util.List<String> out = new java.util.ArrayList<>();
		// Reads laid-out children only, so a row scrolled off screen is missing; tests that need
		// more rows use a taller screen qualifier.
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(text(list.getChildAt(i), id));
		return out;
	}

	static Intent accountIntent(int id, String name, String introduce) {
		// Every extra is a String, including wechatId; the same intent serves both to open the
		// page and as the expected extras of a row tap.
		return new Intent(RuntimeEnvironment.getApplication(), DusheArticleListActivity.class).putExtra("wechatId", id + "")
				.putExtra("headImg", "images/wechat/" + id + ".png").putExtra("name", name).putExtra("introduce", introduce)
				.putExtra("url", GlobalContants.SERVER_URL + "wechat/site/" + id + ".html");
	}

	@Test
	public void accountsTabSortedByPinyinOpensTheAccountPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_dushe).performClick();
		ListView list = main.findViewById(R.id.lv_dusheList);
		TestSupport.waitUntil(() -> list.getChildCount() == 4);
		// Rows are sorted by the pinyin of the name, and each shows its initial letter; with four
		// distinct initials, every row starts its own group, so every index is visible.
		String[] names = { "读书会", "科技早知道", "旅行家", "美食地图" }, letters = { "D", "K", "L", "M" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(list.getChildAt(i), R.id.tv_name));
			assertEquals(letters[i], text(list.getChildAt(i), R.id.tv_index));
			assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.tv_index).getVisibility());
		}
		tap(list, 0);
		Intent sent = shadowOf(main).getNextStartedActivity(), expected = accountIntent(2, "读书会", "和你一起读好书。");
		assertEquals(DusheArticleListActivity.class.getName(), sent.getComponent().getClassName());
		// Compares the String value of each expected key with what the tapped row sent.
		for (String key : expected.getExtras().keySet())
			assertEquals(expected.getStringExtra(key), sent.getStringExtra(key));
	}

	@Test
	public void accountPageSubscribesAndShowsHowToFollow() {
		TestSupport.login(RuntimeEnvironment.getApplication(), 1);
		DusheArticleListActivity page = Robolectric.buildActivity(DusheArticleListActivity.class, accountIntent(2, "读书会", "和你一起读好书。")).setup().get();
		ListView list = page.findViewById(R.id.lv_articleList);
		View subscribe = page.findViewById(R.id.tv_dingyue), unsubscribe = page.findViewById(R.id.tv_dingyueQx);
		// Waits for the four articles and the subscribe button before acting.
		TestSupport.waitUntil(() -> list.getCount() == 4 && list.getChildCount() > 0 && subscribe.getVisibility() == View.VISIBLE);
		TestSupport.settle(); // the follow check's reply also shows 订阅, so wait for it before tapping
		assertEquals("读书会", text(list.getRootView(), R.id.tv_name));
		assertEquals("和你一起读好书。", text(list.getRootView(), R.id.tv_introduce));
		assertEquals("睡前读一首小诗", text(list.getChildAt(0), R.id.tv_title));
		// Subscribing swaps the two buttons: subscribe hides and unsubscribe shows.
		subscribe.performClick();
		waitToast("订阅成功");
		assertEquals(View.GONE, subscribe.getVisibility());
		assertEquals(View.VISIBLE, unsubscribe.getVisibility());

		// A new page for the same account reads the stored subscription and starts with
		// unsubscribe showing.
		DusheArticleListActivity again = Robolectric.buildActivity(DusheArticleListActivity.class, accountIntent(2, "读书会", "和你一起读好书。")).setup().get();
		View unsubscribe2 = again.findViewById(R.id.tv_dingyueQx);
		TestSupport.waitUntil(() -> unsubscribe2.getVisibility() == View.VISIBLE);
		unsubscribe2.performClick();
		waitToast("取消订阅成功");
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_dingyue).getVisibility());
		assertEquals(View.GONE, unsubscribe2.getVisibility());

		((ViewGroup) page.findViewById(R.id.iv_fl_convert_back).getParent()).getChildAt(2).performClick();
		// The third child of the title bar opens the how-to-follow dialog, which shows the account
		// name and its site address.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("读书会", text(dialog.getWindow().getDecorView(), R.id.tv_name));
		assertEquals(GlobalContants.SERVER_URL + "wechat/site/2.html", text(dialog.getWindow().getDecorView(), R.id.tv_wangzhi));
		dialog.findViewById(R.id.tv_copyXin).performClick();
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
		// Copy puts the account name, not the address, on the clipboard.
		assertEquals("读书会", ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		dialog.findViewById(R.id.tv_fangwenwangzhi).performClick();
		// Visit hands the site address to whatever handles ACTION_VIEW.
		Intent site = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(GlobalContants.SERVER_URL + "wechat/site/2.html", site.getDataString());
	}

	@Test
	public void articleShowsCommentsFavouritesSharesAndOpensComments() throws Exception {
		TestSupport.login(RuntimeEnvironment.getApplication(), 1);
		// userId is sent as the four-letter String "null", not left out.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("userId", "null")
				.putExtra("articleId", "15").putExtra("artileTitle", "今日科技快讯");
		Detail detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
		ListView list = detail.findViewById(R.id.lv_articleMx);
		// The detail is a single row holding the web view and the comment preview; rl_plh2 turning
		// visible marks the second preview comment as filled in.
		TestSupport.waitUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.rl_plh2).getVisibility() == View.VISIBLE);
		View row = list.getChildAt(0);
		JSONObject server = serverComments(15);
		// The expected count, names and contents all come from the server reply, so comments added
		// by other tests do not break these checks.
		JSONArray data = server.getJSONObject("page").getJSONArray("data");
		assertEquals(GlobalContants.GET_ARTICLE_WEBVIEW + "15", shadowOf((WebView) row.findViewById(R.id.detail_webview)).getLastLoadedUrl());
		assertEquals("评论(" + server.getString("total") + ")", text(row, R.id.tv_pinglunNum));
		assertEquals(server.getString("total"), text(detail.getWindow().getDecorView(), R.id.detail_disList_size_tv));
		assertEquals(data.getJSONObject(0).getString("name"), text(row, R.id.tv_userName));
		assertEquals(data.getJSONObject(0).getString("content"), text(row, R.id.tv_pinglunContent));
		assertEquals(data.getJSONObject(1).getString("name"), text(row, R.id.tv_userName2));
		assertEquals(data.getJSONObject(1).getString("content"), text(row, R.id.tv_pinglunContent2));
		assertTrue(text(row, R.id.tv_pinglunTime).length() > 0 && text(row, R.id.tv_pinglunTime2).length() > 0);

		detail.findViewById(R.id.detail_like_imagebtn).performClick();
		waitToast("收藏成功");
		UserLoveActicleListActivity loved = Robolectric.buildActivity(UserLoveActicleListActivity.class).setup().get();
		RecyclerView lovedList = loved.findViewById(R.id.rv_artileList);
		// Waits for at least three laid-out rows, then looks for the title among them.
		TestSupport.waitUntil(() -> lovedList.getChildCount() >= 3);
		assertTrue(rows(lovedList, R.id.tv_articleTitle).contains("今日科技快讯"));

		// Clearing the share recorder first makes getLastOpened and getLastShared refer to this
		// click.
		ShareAction.reset();
		detail.findViewById(R.id.detail_share_imagebtn).performClick();
		// Picking a target in the opened panel shares the article title and its web view address.
		ShareAction.getLastOpened().pick(SHARE_MEDIA.WEIXIN);
		assertEquals("今日科技快讯", ShareAction.getLastShared().getTitle());
		assertEquals(GlobalContants.GET_ARTICLE_WEBVIEW + "15", ShareAction.getLastShared().getTargetUrl());

		detail.findViewById(R.id.detail_disList_imagebtn).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(DetailPublishActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("15", comments.getStringExtra("articleId"));
		// The comments screen receives the count as a String extra named num.
		assertEquals(server.getString("total"), comments.getStringExtra("num"));
	}

	/**
	 * The tall h1200dp screen lets enough rows be laid out for rows() to see the new comment and
	 * its reply.
	 */
	@Test
	@Config(qualifiers = "h1200dp")
	public void commentsListPostAndReply() {
		TestSupport.login(RuntimeEnvironment.getApplication(), 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPublishActivity.class).putExtra("articleId", "15").putExtra("num", "3");
		DetailPublishActivity page = Robolectric.buildActivity(DetailPublishActivity.class, intent).setup().get();
		RecyclerView list = page.findViewById(R.id.rv_artileList);
		TestSupport.waitUntil(() -> list.getChildCount() >= 3);
		assertTrue(rows(list, R.id.tv_pinglunContent).contains("回复@李四：谢谢支持"));
		assertTrue(rows(list, R.id.tv_pinglunContent).contains("写得真好，学到了"));

		// An empty box is refused locally with a toast.
		page.findViewById(R.id.iv_submit).performClick();
		assertEquals("评论不可为空！", ShadowToast.getTextOfLatestToast());
		// nanoTime makes each text unique, so indexOf finds this test's rows even if other
		// comments on article 15 are present.
		String comment = "第八号评论" + System.nanoTime(), reply = "第八号回复" + System.nanoTime();
		((EditText) page.findViewById(R.id.et_pinglun)).setText(comment);
		page.findViewById(R.id.iv_submit).performClick();
		waitToast("评论成功");
		TestSupport.waitUntil(() -> rows(list, R.id.tv_pinglunContent).contains(comment));
		// The position of the new comment among the laid-out rows; its author must be the
		// logged-in user.
		int at = rows(list, R.id.tv_pinglunContent).indexOf(comment);
		assertEquals("张三", text(list.getChildAt(at), R.id.tv_userName));

		// Tapping a comment's reply area opens a dialog, and its text is posted as a reply to that
		// comment.
		list.getChildAt(at).findViewById(R.id.tv_pinglunMxList).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_pinglunDia)).setText(reply);
		dialog.findViewById(R.id.iv_submitDia).performClick();
		waitToast("回复成功");
		assertTrue(!dialog.isShowing());
		TestSupport.waitUntil(() -> rows(list, R.id.tv_pinglunContent).contains("回复@张三：" + reply));
		// The reply shows with the "回复@name：" prefix, directly under the comment it answers.
		assertEquals(at + 1, rows(list, R.id.tv_pinglunContent).indexOf("回复@张三：" + reply));
	}

	@Test
	public void postAndFavouriteAfterLoggingInFromThePrompt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("articleId", "13").putExtra("artileTitle", "芯片是怎样造出来的");
		Detail detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
		// The user stays logged out here: opening comments is allowed, posting is not.
		detail.findViewById(R.id.detail_disList_imagebtn).performClick();
		DetailPublishActivity page = follow(detail, DetailPublishActivity.class);
		String comment = "登录后评论" + System.nanoTime();
		((EditText) page.findViewById(R.id.et_pinglun)).setText(comment);
		page.findViewById(R.id.iv_submit).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		UserLogin login = follow(page, UserLogin.class);
		// The comments screen tags its login request with loginFrom "2".
		assertEquals("2", login.getIntent().getStringExtra("loginFrom"));
		((EditText) login.findViewById(R.id.loginName)).setText("zhangsan");
		((EditText) login.findViewById(R.id.loginPassword)).setText("123456");
		login.findViewById(R.id.loginSub).performClick();
		waitToast("登录成功！");

		// The same comments page, still alive after login, now posts the text it kept.
		page.findViewById(R.id.iv_submit).performClick();
		waitToast("评论成功");
		// The first entry of the server's list is expected to be this post by 张三.
		assertEquals("张三", serverComments(13).getJSONObject("page").getJSONArray("data").getJSONObject(0).getString("name"));
		// The detail screen built before login must also use the new session when favouriting.
		detail.findViewById(R.id.detail_like_imagebtn).performClick();
		waitToast("收藏成功");
	}

	@Test
	public void postingAfterPagingShowsTheFirstPageWithTheComment() throws Exception {
		// Seeds 11 comments by user 2 on article 12 through the server API, so the list has a
		// second page.
		for (int i = 1; i <= 11; i++)
			UserJobsTest.api("discuss/addDis?discuss.articleId=12&discuss.user.id=2&discuss.content=c" + i);
		TestSupport.login(RuntimeEnvironment.getApplication(), 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPublishActivity.class).putExtra("articleId", "12").putExtra("num", "11");
		DetailPublishActivity page = Robolectric.buildActivity(DetailPublishActivity.class, intent).setup().get();
		RecyclerView list = page.findViewById(R.id.rv_artileList);
		// The first page holds 10 items, and scrolling to the end adds the 11th.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
		UserJobsTest.scrollToEnd(list);
		TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 11);
		String comment = "翻页后评论" + System.nanoTime();
		((EditText) page.findViewById(R.id.et_pinglun)).setText(comment);
		page.findViewById(R.id.iv_submit).performClick();
		waitToast("评论成功");
		// Posting reloads from the first page, so the list drops back to 10 items with the new
		// comment on top.
		TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 10);
		assertEquals(comment, text(UserJobsTest.row(list, 0), R.id.tv_pinglunContent));
	}

	@Test
	public void loadMoreAsksForEachPageOnceAndRetriesAFailedOne() throws Exception {
		// 21 comments make three pages of 10, 10 and 1.
		for (int i = 1; i <= 21; i++)
			UserJobsTest.api("discuss/addDis?discuss.articleId=11&discuss.user.id=2&discuss.content=c" + i);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPublishActivity.class).putExtra("articleId", "11").putExtra("num", "21");
		RecyclerView list = Robolectric.buildActivity(DetailPublishActivity.class, intent).setup().get().findViewById(R.id.rv_artileList);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
		// The first request for page 2 fails; the loader must let it be asked for again.
		TestSupport.SERVER.getStore().setFailing("discuss/list", true);
		try {
			UserJobsTest.scrollToEnd(list);
			waitToast("网络连接失败，请检查网络！");
		} finally {
			TestSupport.SERVER.getStore().setFailing("discuss/list", false);
		}
		// two flings that stop at the end while page 2 is on its way
		for (int i = 0; i < 2; i++) {
			// Each scroll stop at the end triggers load-more while page 2 is pending; ending at 20
			// rather than 30 items shows the page was fetched once.
			list.smoothScrollBy(0, 1);
			list.stopScroll();
		}
		TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 20);
		UserJobsTest.scrollToEnd(list);
		TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 21);
		// Past the last page, a further scroll only toasts and the count stays at 21.
		UserJobsTest.scrollToEnd(list);
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(21, list.getAdapter().getItemCount());
	}

	@Test
	public void discussShowsTheCountAndFavourites() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class).putExtra("userId", "1").putExtra("articleId", "1");
		DiscussActivity discuss = Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
		TextView count = discuss.findViewById(R.id.detail_disList_size_tv);
		// Waits for the count to load before favouriting.
		TestSupport.waitUntil(() -> count.getText().toString().equals("1"));
		discuss.findViewById(R.id.detail_like_imagebtn).performClick();
		waitToast("收藏成功");
		// A second favourite of the same article is refused with its own toast.
		discuss.findViewById(R.id.detail_like_imagebtn).performClick();
		waitToast("您已经收藏过这篇文章了");
	}

	@Test
	public void titleBarGoesBackAndSearches() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class).putExtra("userId", "1").putExtra("articleId", "1");
		DiscussActivity discuss = Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
		// Search reopens DiscussActivity with the same articleId and userId extras; back finishes
		// the screen.
		discuss.findViewById(R.id.titlebar_search_imagebtn).performClick();
		Intent next = shadowOf(discuss).getNextStartedActivity();
		assertEquals(DiscussActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("articleId"));
		assertEquals("1", next.getStringExtra("userId"));
		discuss.findViewById(R.id.titlebar_back_imagebtn).performClick();
		assertTrue(discuss.isFinishing());
	}

	@Test
	public void magazineTabShelfPagesAndCovers() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_zhuankan).performClick();
		WebView web = main.findViewById(R.id.wv_zk);
		String latest = GlobalContants.SERVER_URL + "zhuankan/issue/15.html";
		// Opening the tab loads the newest issue, number 15, in the web view.
		TestSupport.waitUntil(() -> latest.equals(shadowOf(web).getLastLoadedUrl()));
		main.findViewById(R.id.iv_shujia).performClick();
		ZhuankanListActivity shelf = follow(main, ZhuankanListActivity.class);
		ListView list = shelf.findViewById(R.id.gv_zhuankan);
		TestSupport.waitUntil(() -> list.getCount() == 12 && list.getChildCount() > 0);
		// Issue dates show as yy-MM-dd, and the first issue is dated today.
		assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date()), text(list.getChildAt(0), R.id.tv_date));
		// Same retry pattern as the home list: a failed page, then 12 + 3 = 15, then the last-page
		// toast.
		failing("zhuankan/list", () -> TestSupport.scrollToEnd(list));
		TestSupport.scrollToEnd(list);
		TestSupport.waitUntil(() -> list.getCount() == 15);
		TestSupport.scrollToEnd(list);
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());
		list.setSelection(0);
		TestSupport.waitUntil(() -> list.getFirstVisiblePosition() == 0);
		// Tapping a cover returns to MainActivity on page 3, carrying that issue's address.
		tap(list, 0);
		Intent cover = shadowOf(shelf).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), cover.getComponent().getClassName());
		assertEquals(3, cover.getIntExtra("currentPagerId", 0));
		assertEquals(latest, cover.getStringExtra("url"));
	}
}
