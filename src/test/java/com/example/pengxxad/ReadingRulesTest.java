/*
 * Exercises the edge cases of the reading screens with Robolectric against the shared test server.
 * Where the seed data lacks a case, tests add rows straight into the server's store by reflection,
 * holding the store's monitor while they change its lists. One test takes its rows out again in
 * finally, so later tests still see the seed counts. Most checks read toasts, laid-out rows and
 * started intents after TestSupport.waitUntil has seen the load finish.
 */
package com.example.pengxxad;

import static com.example.pengxxad.ReadingJobsTest.accountIntent;
import static com.example.pengxxad.ReadingJobsTest.rows;
import static com.example.pengxxad.ReadingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.activity.Detail;
import com.example.pengxxad.activity.DetailPublishActivity;
import com.example.pengxxad.activity.DusheArticleListActivity;
import com.example.pengxxad.activity.MainActivity;
import com.example.pengxxad.activity.UserLogin;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules the reading jobs rest on: last page, first label, relative time, logged-out branches. */
@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {

	static {
		// As in ReadingJobsTest, reading SERVER makes TestSupport initialise first.
		TestSupport.SERVER.getPort();
	}

	static DetailPublishActivity comments() {
		// Opens article 15's comments without a num extra and waits until at least three rows are
		// laid out.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPublishActivity.class).putExtra("articleId", "15");
		DetailPublishActivity page = Robolectric.buildActivity(DetailPublishActivity.class, intent).setup().get();
		RecyclerView list = page.findViewById(R.id.rv_artileList);
		TestSupport.waitUntil(() -> list.getChildCount() >= 3);
		return page;
	}

	/** Adds a comment by 张三 on article 15 written the given minutes ago (whole minutes), as a row of the server's store. */
	@SuppressWarnings("unchecked")
	static String addComment(long minutesAgo) throws Exception {
		Object store = TestSupport.SERVER.getStore();
		// discussions is a private field of the store, reached by reflection so a row can be given
		// a chosen createtime.
		Field field = store.getClass().getDeclaredField("discussions");
		field.setAccessible(true);
		// Truncated to the whole minute: 90 minutes before 10:45:30 becomes 09:15:00, so the shown
		// age can already read one minute more.
		LocalDateTime at = LocalDateTime.now().withSecond(0).withNano(0).minusMinutes(minutesAgo);
		synchronized (store) {
			List<JSONObject> rows = (List<JSONObject>) field.get(store);
			// The new id is one past the largest, so existing ids up to 7 give 8 and cannot clash.
			int id = 0;
			for (JSONObject r : rows)
				id = Math.max(id, r.getIntValue("id"));
			rows.add(new JSONObject().fluentPut("id", id + 1).fluentPut("articleId", 15).fluentPut("criticId", 1)
					.fluentPut("content", "规则评论" + minutesAgo).fluentPut("createtime", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
		}
		// Returns the yyyy-MM-dd date, the form in which old comments are shown.
		return at.toLocalDate().toString();
	}

	@Test
	public void pagingStopsAtTheLastPage() {
		DusheArticleListActivity account = Robolectric.buildActivity(DusheArticleListActivity.class, accountIntent(1, "科技早知道", "")).setup().get();
		ListView list = account.findViewById(R.id.lv_articleList);
		// Account 1 has five articles, fewer than a page, so the first scroll to the end is
		// already past the last page.
		TestSupport.waitUntil(() -> list.getCount() == 5 && list.getChildCount() > 0);
		TestSupport.scrollToEnd(list);
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(5, list.getCount());

		RecyclerView rows = comments().findViewById(R.id.rv_artileList);
		int count = rows.getAdapter().getItemCount();
		// Reset so that the awaited toast must come from this scroll.
		ShadowToast.reset();
		rows.smoothScrollBy(0, 100000);
		TestSupport.waitUntil(() -> "最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count, rows.getAdapter().getItemCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFailedPageOfAnAccountLoadsOnTheNextScroll() throws Exception {
		Object store = TestSupport.SERVER.getStore();
		Field field = store.getClass().getDeclaredField("articles");
		field.setAccessible(true);
		List<JSONObject> articles = (List<JSONObject>) field.get(store), added = new ArrayList<>();
		// Seven extra articles for account 2, ids 900 to 906, bring it to 11: the first load shows
		// 10, and the 11th needs a second page.
		for (int i = 0; i < 7; i++)
			added.add(new JSONObject().fluentPut("id", 900 + i).fluentPut("title", "旧文" + i).fluentPut("wechatId", 2).fluentPut("pubTime", "2020-01-01 09:00:00"));
		synchronized (store) {
			articles.addAll(added);
		}
		try {
			DusheArticleListActivity account = Robolectric.buildActivity(DusheArticleListActivity.class, accountIntent(2, "读书会", "")).setup().get();
			ListView list = account.findViewById(R.id.lv_articleList);
			TestSupport.waitUntil(() -> list.getCount() == 10 && list.getChildCount() > 0);
			// The failed page must be asked for again by the next scroll.
			ReadingJobsTest.failing("wechat/articleList", () -> TestSupport.scrollToEnd(list));
			TestSupport.scrollToEnd(list);
			TestSupport.waitUntil(() -> list.getCount() == 11);
		} finally {
			synchronized (store) {
				// Removes the added rows so other tests keep the seed counts for account 2.
				articles.removeAll(added);
			}
		}
	}

	@Test
	public void onlyTheFirstLabelIsShown() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = main.findViewById(R.id.lv_articleList);
		View screen = main.getWindow().getDecorView();
		TestSupport.waitUntil(() -> home.getCount() == 12 && text(screen, R.id.tv_topLabelText).length() > 0);
		// The header, the home rows and the account rows each show one label per article.
		assertEquals("文化", text(screen, R.id.tv_topLabelText));
		home.setSelection(1);
		TestSupport.waitUntil(() -> home.getFirstVisiblePosition() == 1);
		assertEquals("科技", text(home.getChildAt(0), R.id.tv_articleType));

		DusheArticleListActivity account = Robolectric.buildActivity(DusheArticleListActivity.class, accountIntent(2, "读书会", "")).setup().get();
		ListView list = account.findViewById(R.id.lv_articleList);
		TestSupport.waitUntil(() -> list.getChildCount() > 0);
		assertEquals("文化", text(list.getChildAt(0), R.id.tv_labels));
	}

	/**
	 * The tall screen lets the detail row and all the comment rows be laid out for reading.
	 */
	@Test
	@Config(qualifiers = "h1200dp")
	public void commentTimesAreRelative() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("articleId", "1");
		ListView detail = Robolectric.buildActivity(Detail.class, intent).setup().get().findViewById(R.id.lv_articleMx);
		TestSupport.waitUntil(() -> detail.getChildCount() == 1 && text(detail.getChildAt(0), R.id.tv_pinglunTime).length() > 0);
		// A comment nine days old is shown as a plain yyyy-MM-dd date.
		assertEquals(LocalDateTime.now().minusDays(9).toLocalDate().toString(), text(detail.getChildAt(0), R.id.tv_pinglunTime));

		// 4320 minutes is three days and shows as the date; 810 minutes is 13.5 hours and shows
		// 13小时前, rounded down to whole hours; 90 minutes shows 90 or 91分钟前, depending on the
		// seconds since the minute began.
		String threeDaysAgo = addComment(3 * 24 * 60);
		addComment(13 * 60 + 30);
		addComment(90);
		RecyclerView list = comments().findViewById(R.id.rv_artileList);
		List<String> contents = rows(list, R.id.tv_pinglunContent), times = rows(list, R.id.tv_pinglunTime);
		assertEquals(threeDaysAgo, times.get(contents.indexOf("规则评论4320")));
		assertEquals("13小时前", times.get(contents.indexOf("规则评论810")));
		assertTrue(times.get(contents.indexOf("规则评论90")).matches("9[01]分钟前"));
	}

	@Test
	public void loggedOutBranchesAskToLogIn() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("articleId", "15");
		Detail detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
		// Nobody logs in during this test, so favouriting only toasts.
		detail.findViewById(R.id.detail_like_imagebtn).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

		DetailPublishActivity page = comments();
		((EditText) page.findViewById(R.id.et_pinglun)).setText("没登录的评论");
		page.findViewById(R.id.iv_submit).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		// Posting also starts the login screen, tagged with loginFrom "2".
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("2", login.getStringExtra("loginFrom"));
		RecyclerView list = page.findViewById(R.id.rv_artileList);
		// Replying to a comment sends a logged-out user to login as well.
		list.getChildAt(0).findViewById(R.id.tv_pinglunMxList).performClick();
		assertEquals(UserLogin.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		DusheArticleListActivity account = Robolectric.buildActivity(DusheArticleListActivity.class, accountIntent(1, "科技早知道", "")).setup().get();
		// While logged out, both subscribe buttons stay hidden.
		assertEquals(View.GONE, account.findViewById(R.id.tv_dingyue).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.tv_dingyueQx).getVisibility());
	}
}
