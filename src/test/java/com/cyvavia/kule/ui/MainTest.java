/*
 * Starts Main and checks that its page group holds four pages and stays in step with the header's
 * radio buttons both ways. A tap on a button checks it and unchecks the other. Moving the pages to
 * screen 0 checks the first button again.
 */
package com.cyvavia.kule.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.cyvavia.kule.R;
import com.cyvavia.kule.stubs.StandIns;
import com.cyvavia.kule.widget.MultiViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	@Test
	public void startsWithFourPagesAndTheHeaderSwitchesThem() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Runs the main-thread work queued during start-up before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		MultiViewGroup pages = (MultiViewGroup) main.findViewById(R.id.main_scrolllayout);
		LinearLayout header = (LinearLayout) main.findViewById(R.id.main_linelayout_header);
		assertEquals(4, pages.getChildCount());
		RadioButton news = (RadioButton) header.getChildAt(0);
		RadioButton my = (RadioButton) header.getChildAt(2);
		assertTrue(news.isChecked());
		my.performClick();
		assertTrue(my.isChecked());
		assertFalse(news.isChecked());
		pages.setToScreen(0);
		assertTrue(news.isChecked());
		assertFalse(my.isChecked());
	}
}
