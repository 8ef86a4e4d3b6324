package com.example.pengxxad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.pengxxad.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static {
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
		assertEquals(R.id.rb_kaiyan, tabs.getCheckedRadioButtonId());
		((RadioButton) activity.findViewById(R.id.rb_fuli)).performClick();
		assertEquals(4, pager.getCurrentItem());
	}
}
