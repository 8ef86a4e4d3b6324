/*
 * Smoke tests for launch: MainActivity runs under CommonApplication with five radio tabs over a
 * five-page ViewPager, and clicking the goods tab moves the pager to its page. The second test
 * waits for the home article list to fill from the server, lays out the window at a fixed 480 by
 * 800 and writes it as target/screen.png. Native graphics mode is set on the class so the drawn
 * bitmap holds real pixels.
 */
package com.example.pengxxad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.pengxxad.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: README's start command runs this class and looks at target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	static {
		// Forces TestSupport's static initializer so the server runs before MainActivity starts.
		TestSupport.SERVER.getPort();
	}

	@Test
	public void startShowsFiveTabsOverThePager() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getApplication() instanceof CommonApplication);
		RadioGroup tabs = activity.findViewById(R.id.rg_mainBottomG);
		ViewPager pager = activity.findViewById(R.id.vp_content);
		assertEquals(5, pager.getAdapter().getCount());
		int[] ids = { R.id.rb_kaiyan, R.id.rb_dushe, R.id.rb_user, R.id.rb_zhuankan, R.id.rb_fuli };
		for (int id : ids)
			assertTrue(tabs.findViewById(id) instanceof RadioButton);
		// The first tab is checked at start.
		assertEquals(R.id.rb_kaiyan, tabs.getCheckedRadioButtonId());
		((RadioButton) activity.findViewById(R.id.rb_fuli)).performClick();
		// The goods tab is the fifth tab, so its click selects pager index 4.
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void startShowsTheHomeTabFilledFromTheServerAndWritesScreenPng() throws Exception {
		// visible() attaches the window, which the drawing below needs.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ListView articles = activity.findViewById(R.id.lv_articleList);
		// At least 10 articles shows the first page arrived, so the image has content.
		TestSupport.waitUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() >= 10);

		View screen = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly the bitmap size, so drawing fills the
		// 480 by 800 canvas.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the JVM working directory.
		File png = new File("target/screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// compress returns false if encoding fails, which fails the test.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}
}
