/*
 * Drives the Main activity's news page under Robolectric against MusicServer answers, covering the
 * banner slides, the paged news list, pull-to-refresh, the banner timer's shutdown, the offline
 * panel, the empty state and a failed banner answer. Every test starts from StandIns.setUp().
 * Loads finish on other threads and their results reach the UI through the main looper, so each
 * wait goes through waitFor, which sleeps and idles that looper until a condition holds. List
 * positions count a header at 0 and a footer last.
 */
package com.cyvavia.kule.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.NewInfo;
import com.cyvavia.kule.stubs.MusicServer;
import com.cyvavia.kule.stubs.StandIns;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	/**
	 * Polls up to 100 times, 100 ms apart, so about 10 s in all. Each round idles the main looper
	 * so results posted from background loads get delivered. A condition that is already true
	 * returns at once. The closing assert makes a timeout fail the test instead of falling
	 * through.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The footer's text: the footer is the list's last item. */
	private static String footer(ListView list) {
		// Asks the adapter for the last position (21 when the count is 22) rather than reading the
		// list's children, so the footer does not need to be laid out on screen.
		return text(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), R.id.listview_foot_more);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSlidesAndNewsPagesAndOpensTheDetail() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.banner);
		ListView list = (ListView) main.findViewById(R.id.news_list);
		// Header and footer alone make 2 items, so a count above 2 means the first page of rows
		// has arrived.
		waitFor(() -> banner.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals(3, banner.getAdapter().getCount());
		// header + 20 rows + footer, the newest first
		assertEquals(22, list.getAdapter().getCount());
		// A child's index is its adapter position minus the first visible position; position 1 is
		// the first row after the header.
		assertEquals("新歌首发：第25期", text(list.getChildAt(1 - list.getFirstVisiblePosition()), R.id.news_list_title));
		assertEquals(main.getString(R.string.load_more), footer(list));

		// pull down past the header and release: page 1 again, no duplicates, the time shown
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// The drag from y 10 to y 400 is fed as moves in 20-pixel steps, so the header is pulled
		// past its height gradually before the release.
		for (int y = 30; y <= 400; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 420, MotionEvent.ACTION_UP, 50, 400, 0));
		// The refreshing label is checked right after the release, before the reload completes.
		assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), text(main, R.id.head_tipsTextView));
		waitFor(() -> text(main, R.id.head_lastUpdatedTextView).startsWith(main.getString(R.string.pull_to_refresh_update)));
		// Still 22 after the refresh, so page 1 replaced the rows instead of being appended to
		// them.
		assertEquals(22, list.getAdapter().getCount());

		// the banner advances by itself and the dot indicator follows
		waitFor(() -> banner.getCurrentItem() == 1);
		Spanned dots = (Spanned) ((TextView) main.findViewById(R.id.index)).getText();
		assertEquals("●●●", dots.toString());
		// Only the dot at index 1 carries a colour span, which matches current item 1.
		assertEquals(1, dots.getSpanStart(dots.getSpans(0, 3, ForegroundColorSpan.class)[0]));
		// Pages sit side by side, each one page width apart, so the child whose left edge equals
		// width × currentItem is the slide on screen.
		for (int i = 0; i < banner.getChildCount(); i++)
			if (banner.getChildAt(i).getLeft() == banner.getWidth() * banner.getCurrentItem()) banner.getChildAt(i).performClick();
		NewInfo slide = (NewInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra(NewDetailActivity.ARGS_NEW_INFO);
		assertEquals("新专辑《夏日晴空》上线", slide.getTitle());

		// a failed page 2 tells so and is asked for again at the next scroll to the footer
		MusicServer.answer("news/getData", null);
		// Position 21 is the footer, and reaching it asks for the next page.
		StandIns.scrollTo(list, 21);
		waitFor(() -> main.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the footer returns to load_more, so the same page is asked for again
		// on the next scroll.
		assertEquals(main.getString(R.string.load_more), footer(list));
		MusicServer.reset();

		// scrolling to the footer loads page 2
		StandIns.scrollTo(list, 21);
		assertEquals(main.getString(R.string.load_ing), footer(list));
		// 27 = the 22 items from before plus the 5 rows of page 2.
		waitFor(() -> list.getAdapter().getCount() == 27);
		assertEquals(main.getString(R.string.load_full), footer(list));

		// The idle after setSelection lays out the rows so that position 25 has a child to click.
		list.setSelection(25);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(25 - list.getFirstVisiblePosition()), 25, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, intent).setup().get();
		assertEquals("演唱会预告：第1期", text(detail, R.id.new_detail_title));
		assertEquals("第1期演唱会预告，为你带来本周最值得关注的音乐消息。", text(detail, R.id.new_detail_issue_content));
	}

	@Test
	public void closingMainEndsTheBannerTimer() throws Exception {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		waitFor(() -> ((ViewPager) c.get().findViewById(R.id.banner)).getAdapter() != null);
		// Reflection reads Main's private newsPage and the bannerTimer executor it holds.
		Field page = Main.class.getDeclaredField("newsPage"), timer = NewsListActivity.class.getDeclaredField("bannerTimer");
		page.setAccessible(true);
		timer.setAccessible(true);
		ExecutorService banner = (ExecutorService) timer.get(page.get(c.get()));
		c.get().finish();
		// finish() is followed by the rest of the lifecycle, pause, stop and destroy, driven
		// through the controller.
		c.pause().stop().destroy();
		// awaitTermination returns true only once the executor has been shut down and its tasks
		// have ended within 6 s.
		assertTrue(banner.awaitTermination(6, TimeUnit.SECONDS));
	}

	@Test
	public void offlineShowsThePanelAndRetryLoadsOnceConnected() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The connected network info is kept so that it can be restored later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View panel = main.findViewById(R.id.t1_no_network);
		View content = main.findViewById(R.id.t1_content);
		View retry = main.findViewById(R.id.t1_no_network_refresh);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, content.getVisibility());
		// A retry while still disconnected only shows the toast and leaves the panel in place.
		retry.performClick();
		assertEquals("当前网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, panel.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network restored, the retry swaps the panel for the content and starts the
		// first load.
		retry.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, content.getVisibility());
		ListView list = (ListView) main.findViewById(R.id.news_list);
		waitFor(() -> list.getAdapter().getCount() == 22);
	}

	@Test
	public void noNewsShowsTheEmptyState() throws Exception {
		// An answer with total 0 and no rows.
		MusicServer.answer("news/getData", "{\"total\":0,\"rows\":[]}");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.news_list);
		waitFor(() -> footer(list).equals(main.getString(R.string.load_empty)));
		// Only the header and the footer remain.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void bannerAnswerWithoutSuccessShowsLoadError() throws Exception {
		// msgd is not "SUCCESS", so the answer counts as a failure even though the request itself
		// succeeds.
		MusicServer.answer("t1/getSlides", "{\"msgd\":\"FAIL\",\"ooo\":[]}");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		waitFor(() -> main.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
		// The banner adapter is never set after a failed answer.
		assertNull(((ViewPager) main.findViewById(R.id.banner)).getAdapter());
	}
}
