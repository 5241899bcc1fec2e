/*
 * Checks pieces of the UI and SDK layer on their own, outside Main's flow: the news/activity tab
 * pager, the recommend slots, the lyrics refresh, the chart list, two fragments, the background
 * threads, the JSON client, a search adapter and a clickable header view. host() supplies an
 * activity with a layout, addFragment() attaches a fragment and returns its view, and opened()
 * checks that a MusicListActivity was started and returns its QueryPara. Asynchronous results are
 * awaited with StandIns.waitFor after StandIns.setUp() in every test.
 */
package com.cyvavia.kule.ui;

import static org.junit.Assert.*;
import static com.cyvavia.kule.stubs.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.ChartInfo;
import com.cyvavia.kule.common.HotSearch;
import com.cyvavia.kule.common.HttpJsonClient;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicStatus;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.sdk.BackendLoadThread;
import com.cyvavia.kule.sdk.InitThread;
import com.cyvavia.kule.sdk.LoadUserInfoThread;
import com.cyvavia.kule.sdk.LoginThread;
import com.cyvavia.kule.sdk.QueryStatusThread;
import com.cyvavia.kule.service.AppCache;
import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.service.DurationLoader;
import com.cyvavia.kule.stubs.MusicServer;
import com.cyvavia.kule.stubs.StandIns;
import com.cyvavia.kule.widget.HeadTextView;
import com.cyvavia.kule.widget.HotSearchAdapter;
import com.cyvavia.kule.widget.MainUIHandler;
import com.cyvavia.kule.widget.PullToRefreshListView;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicPiecesTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	/** A caller's activity showing the piece's layout; Main is built first, as it initialises ImageLoader. */
	private static FragmentActivity host(int layout) {
		Robolectric.buildActivity(Main.class).setup();
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A layout of 0 leaves the activity empty, for the fragment tests that add their fragment
		// into android.R.id.content.
		if (layout != 0) act.setContentView(layout);
		// Idling runs any work the activities posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static View addFragment(FragmentActivity act, Fragment f) {
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// commit() only schedules the transaction, and executing it here makes f.getView()
		// non-null on return.
		act.getSupportFragmentManager().executePendingTransactions();
		return f.getView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	private static QueryPara opened(Activity act) {
		Intent i = shadowOf(act).getNextStartedActivity();
		// The target class is checked before the extra is read, so a start of the wrong screen
		// fails here rather than on a null cast.
		assertEquals(MusicListActivity.class.getName(), i.getComponent().getClassName());
		return (QueryPara) i.getSerializableExtra(MusicListActivity.ARGS_MUSIC_LIST);
	}

	@Test
	public void newsAndActivityListsBothAndSwitchesTabsAndPagesOnAfterRefresh() throws Exception {
		FragmentActivity act = host(R.layout.frame_news_and_activity);
		new NewsAndActivity(act);
		ViewPager pager = (ViewPager) act.findViewById(R.id.news_activity_pager);
		// Both tabs live as pager children, and each must have its own list of header, 20 rows and
		// footer.
		waitFor(() -> pager.getChildCount() == 2
				&& ((ListView) pager.getChildAt(0).findViewById(R.id.news_list)).getAdapter().getCount() == 22
				&& ((ListView) pager.getChildAt(1).findViewById(R.id.news_list)).getAdapter().getCount() == 22);
		TextView news = (TextView) act.findViewById(R.id.news_activity_pager_news);
		TextView acts = (TextView) act.findViewById(R.id.news_activity_pager_activity);
		acts.performClick();
		assertEquals(1, pager.getCurrentItem());
		// The chosen tab gets the 0xffffca7a background and the other tab 0xfff0f0f0.
		assertEquals(0xffffca7a, ((ColorDrawable) acts.getBackground()).getColor());
		assertEquals(0xfff0f0f0, ((ColorDrawable) news.getBackground()).getColor());

		// a pull-to-refresh, then the next page is page 2, not page 1 again
		PullToRefreshListView list = (PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.news_list);
		// clickRefresh() reloads page 1, the same as a pull.
		list.clickRefresh();
		waitFor(() -> text(list, R.id.head_lastUpdatedTextView).startsWith(act.getString(R.string.pull_to_refresh_update)));
		MusicServer.answer("news/getData", null); // a failed page 2 tells so and is asked for again
		StandIns.scrollTo(list, 21);
		waitFor(() -> act.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
		MusicServer.reset();
		// Clearing the log makes the filter below find the retried request, not one sent earlier.
		MusicServer.requests.clear();
		StandIns.scrollTo(list, 21);
		waitFor(() -> list.getAdapter().getCount() == 27);
		String req = MusicServer.requests.stream().filter(r -> r.contains("news/getData")).findFirst().get();
		// The trailing "&" keeps values such as page=20 from matching. Page 2 here shows that the
		// refresh reset the page count and that the failed page was asked for again instead of
		// being skipped.
		assertTrue(req, req.contains("page=2&"));
	}

	@Test
	public void recommendListFillsFiveSlotsInOrderAndOpensAChart() throws Exception {
		FragmentActivity act = host(R.layout.frame_recom);
		new RecommendList(act);
		// r5 is the last slot, so a filled r5 title means all five slots are filled.
		waitFor(() -> text(act, R.id.r5_title).length() > 0);
		assertEquals(Arrays.asList("经典老歌", "轻音乐", "华语金曲", "情歌对唱", "影视金曲"), Arrays.asList(
				text(act, R.id.r1_title), text(act, R.id.r2_title), text(act, R.id.r3_title),
				text(act, R.id.r4_title), text(act, R.id.r5_title)));
		act.findViewById(R.id.r1_img).performClick();
		QueryPara para = opened(act);
		assertEquals("2", para.getChartCode());
		assertEquals("经典老歌", para.getListName());
	}

	@Test
	public void recommendListWithFewerThanFiveChartsLeavesItsSlots() throws Exception {
		FragmentActivity act = host(R.layout.frame_recom);
		// The answer lists only one chart.
		MusicServer.answer("t1/getChartByType", "{\"ooo\":{\"items\":[{\"id\":2,\"name\":\"经典老歌\",\"picUrl\":\"\",\"orderid\":1,\"description\":\"\"}]}}");
		// Running AsyncTask work directly on the calling thread lets a single idle deliver the
		// result, without polling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new RecommendList(act);
		shadowOf(Looper.getMainLooper()).idle();
		// With fewer than five charts no slot is filled, not even r1 for the one chart given.
		assertEquals("", text(act, R.id.r1_title));
	}

	@Test
	public void lrcLoaderStopsItsRefreshOnUninit() throws Exception {
		Activity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		act.setContentView(R.layout.full_player);
		LrcLoader loader = new LrcLoader(act);
		MusicInfo song = new MusicInfo();
		song.setSongName("晴天小路");
		song.setLrcUrl("http://media.music.example/lrc/600001.lrc");
		// The player broadcast carries the song and a MusicStatus, and the loader is expected to
		// schedule its refresh runnable in answer.
		act.sendBroadcast(new Intent("com.muffin.cmcc.player.MSG").putExtra("musicInfo", song).putExtra("playstatus", new MusicStatus(5, 200000, 0)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loader.mHandler.hasCallbacks(loader.mRunnable));
		loader.uninit();
		// After uninit() the runnable is no longer queued on the handler.
		assertFalse(loader.mHandler.hasCallbacks(loader.mRunnable));
	}

	@Test
	public void cmccChartListListsChartsWithSongPreviews() throws Exception {
		FragmentActivity act = host(R.layout.frame_chart_list);
		new CmccChartList(act);
		ListView list = (ListView) act.findViewById(R.id.cmcc_chart_list);
		// The chart list holds 3 charts.
		waitFor(() -> list.getAdapter().getCount() == 3);
		ChartInfo first = (ChartInfo) list.getItemAtPosition(0);
		assertEquals("新歌速递榜", first.getChartName());
		// Each chart id from 23 to 25 must have been asked for its first page of 5 songs.
		for (int id = 23; id <= 25; id++)
			assertTrue(MusicServer.requests.toString().contains("chartid=" + id + "&pageno=1&rows=5"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新歌速递榜", text(row, R.id.chart_name));
		assertNotNull(((ImageView) row.findViewById(R.id.chart_img)).getDrawable());
		// A null view is enough, as the click is resolved by position.
		list.performItemClick(null, 0, 0);
		assertEquals("12", opened(act).getChartCode());
	}

	@Test
	public void circleFragmentShowsThreeOrTwoSlots() throws Exception {
		FragmentActivity act = host(0);
		// Argument "1" gives three slots and "0" gives two. Both fragments are added into the same
		// content view.
		View three = addFragment(act, CircleFragment.newInstance("1"));
		View two = addFragment(act, CircleFragment.newInstance("0"));
		waitFor(() -> text(three, R.id.more_item_text3).length() > 0 && text(two, R.id.more_item_text2).length() > 0);
		assertEquals("经典老歌 轻音乐 华语金曲", text(three, R.id.more_item_text1) + " "
				+ text(three, R.id.more_item_text2) + " " + text(three, R.id.more_item_text3));
		assertEquals("新歌速递榜 热歌风云榜", text(two, R.id.more_item_text1) + " " + text(two, R.id.more_item_text2));
		// With two slots the third slot's layout is gone.
		assertEquals(View.GONE, two.findViewById(R.id.linearLayout3).getVisibility());
	}

	@Test
	public void geDanFragmentFillsItsGrid() throws Exception {
		FragmentActivity act = host(0);
		GridView grid = (GridView) addFragment(act, new GeDanFragment()).findViewById(R.id.ge_dan_grid);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("运动节拍", text(grid.getAdapter().getView(0, null, grid), R.id.hot_list_item_text));
	}

	@Test
	public void loginThreadSavesStateAndCallsTheOperatorOnlyAfterASuccessfulLogin() throws Exception {
		Activity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DownloadMusic dm = new DownloadMusic(act);
		// The saved flag is reset and the cache marked logged out, so the first thread starts from
		// a logged-out state.
		dm.setSavedConfig("SAVED_IS_LOGIN", "");
		AppCache.getInstance().setIsLogined(false);
		MainUIHandler handler = new MainUIHandler(act);
		AtomicInteger calls = new AtomicInteger();

		// With no phone number set, the login saves "false". The 200 ms pause gives a late call to
		// the operator time to show up before the count is checked.
		new LoginThread(act, handler, calls::incrementAndGet).start();
		waitFor(() -> "false".equals(dm.getSavedConfig().get("SAVED_IS_LOGIN")));
		Thread.sleep(200);
		assertEquals(0, calls.get());

		// Setting a line-1 number is what lets the second login succeed.
		shadowOf(act.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");
		new LoginThread(act, handler, calls::incrementAndGet).start();
		waitFor(() -> calls.get() == 1 && AppCache.getInstance().isLogined());
		assertEquals("true", dm.getSavedConfig().get("SAVED_IS_LOGIN"));
		assertEquals("13800138000", dm.getSavedConfig().get("SAVED_LOGIN_PHONE"));
	}

	@Test
	public void backgroundThreadsEndOnceTheirWorkIsDone() throws Exception {
		Activity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MainUIHandler handler = new MainUIHandler(act);
		MusicInfo song = new MusicInfo();
		song.setSongUrl("http://media.music.example/mp3/600001.mp3");
		// Also covers LoginThread with a null operator.
		Thread[] threads = { new InitThread(act, handler), new QueryStatusThread(act, handler, "0"),
				new LoadUserInfoThread(act, handler), new BackendLoadThread(act, handler),
				new LoginThread(act, handler, null), new DurationLoader(song, new Handler(Looper.getMainLooper())) };
		for (Thread t : threads) t.start();
		for (Thread t : threads) {
			// Each thread gets up to 5 s, and the failure message names the thread's class.
			t.join(5000);
			assertFalse(t.getClass().getSimpleName(), t.isAlive());
		}
	}

	@Test
	public void jsonClientStillAnswersAfterErrorAnswers() throws Exception {
		// A null answer makes the server reply with an error status.
		MusicServer.answer("t1/getSlides", null);
		// Three error answers in a row must each surface as an IOException cause, and the client
		// must still return a success afterwards.
		for (int i = 0; i < 3; i++) {
			try {
				HttpJsonClient.execute(() -> HttpJsonClient.get(HttpJsonClient.SLIDES_URL)).get(5, TimeUnit.SECONDS);
				fail("status 500 answered as success");
			} catch (ExecutionException e) {
				assertTrue(e.getCause() instanceof IOException);
			}
		}
		MusicServer.reset();
		assertEquals("SUCCESS", HttpJsonClient.execute(() -> HttpJsonClient.get(HttpJsonClient.SLIDES_URL)).get(5, TimeUnit.SECONDS).getString("msgd"));
	}

	@Test
	public void hotSearchAdapterShowsTheHitCount() {
		Activity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// getView is called with a null convertView and a null parent.
		View row = new HotSearchAdapter(act, Arrays.asList(new HotSearch("晴天", 12))).getView(0, null, null);
		assertEquals("晴天", text(row, R.id.hot_search_key_word));
		assertEquals("12次", text(row, R.id.hot_search_hit_count));
	}

	@Test
	public void headTextViewTogglesItsColourOnClick() {
		Activity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Both constructors must toggle: the first click turns the text red and the second turns
		// it back to black.
		for (HeadTextView v : new HeadTextView[] { new HeadTextView(act),
				new HeadTextView(act, Robolectric.buildAttributeSet().build()) }) {
			v.performClick();
			assertEquals(Color.rgb(255, 0, 0), v.getCurrentTextColor());
			v.performClick();
			assertEquals(Color.rgb(0, 0, 0), v.getCurrentTextColor());
		}
	}
}
