/*
 * Builds Main after StandIns.setUp(), waits for the news list's first page, and prints the visible
 * text of the header, the news page and the mini player to standard output. It asserts nothing.
 */
package com.cyvavia.kule.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: builds Main as the launcher would, against the stand-ins, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StandIns.setUp();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// the news page's first load: header, rows and footer (at most 10 s)
		ListView news = (ListView) main.findViewById(R.id.news_list);
		// More than 2 items means rows have arrived besides header and footer. Up to 100 rounds of
		// 100 ms, each one idling the main looper.
		for (int i = 0; i < 100 && news.getCount() <= 2; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(main.findViewById(R.id.main_linelayout_header), "header");
		print(main.findViewById(R.id.t1), "news page");
		print(main.findViewById(R.id.main_linearlayout_player), "mini player");
	}

	private static void print(View view, String title) {
		System.out.println("== " + title);
		print(view);
	}

	private static void print(View view) {
		// A null view or one that is not visible is skipped together with all its children.
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		// Only TextViews with non-empty text are printed, and groups are walked depth-first in
		// child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
