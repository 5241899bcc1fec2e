/*
 * Drives the search and song-detail screens under Robolectric, using the stub server and services
 * that StandIns.setUp prepares before each test. The search test starts SearchActivity with a
 * keyword and pages through the results with synthetic touch drags. It then follows a tapped row
 * into MusicDetailActivity. The detail tests build MusicDetailActivity from a MusicInfo intent and
 * check the fields its query fills in, plus the toasts or service intents its buttons produce.
 * Queued service intents are read from the application's shadow; where playback matters they are
 * replayed into a built MusicService, which that test stops or destroys at its end.
 */
package com.cyvavia.kule.ui;

import static org.junit.Assert.*;
import static com.cyvavia.kule.stubs.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.service.MusicService;
import com.cyvavia.kule.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailSearchTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	/** A finger drag over the list by dy pixels (negative: up, towards the end; positive: a pull). */
	private static void drag(ListView list, int dy) {
		// One start time anchors the whole gesture, so the down, move and up events form a single
		// stream with event times from 0 to 1100 ms after it.
		long t = SystemClock.uptimeMillis();
		// An upward drag starts near the bottom edge and a pull starts near the top, which leaves
		// room to travel; x stays at the middle of the list.
		float x = list.getWidth() / 2f, y = dy < 0 ? list.getHeight() - 10 : 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 100 ms apart, each advance a tenth of dy: for dy = 600 from y = 10 they reach
		// 70, 130, ... 610, so the list sees a steady drag instead of a jump.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		// The up event lands at the final position, 100 ms after the last move at t + 1000.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Advances the main looper's clock by three seconds, so any work the release posted with
		// delays up to that long runs before the caller's checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/**
	 * Runs a MusicDetailActivity through its full start-up for a song that has only the three
	 * fields set here; the other MusicInfo fields keep their defaults.
	 */
	private static MusicDetailActivity detail(String extId, String songName, String price) {
		MusicInfo music = new MusicInfo();
		music.setExtId(extId);
		music.setSongName(songName);
		music.setPrice(price);
		Intent intent = new Intent().putExtra(MusicDetailActivity.ARGS_MUSIC_IN, music);
		return Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();
	}

	/**
	 * The view found by id must be a TextView, or the cast throws.
	 */
	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsPagesRefreshesAndOpensATappedSong() throws Exception {
		// The keyword goes in as an intent extra, so the search runs at start-up without touching
		// the input box.
		Intent start = new Intent().putExtra(SearchActivity.ARGS_KEY_WORD, "城市夜");
		SearchActivity act = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
		ListView list = (ListView) act.findViewById(R.id.search_detail_list);
		// The list wraps its adapter with header and footer views, so song rows start at position
		// 1 and getWrappedAdapter().getCount() counts songs only.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 2);
		assertEquals("城市夜光", ((MusicInfo) list.getItemAtPosition(1)).getSongName());
		assertEquals("城市夜色", ((MusicInfo) list.getItemAtPosition(2)).getSongName());

		EditText box = (EditText) act.findViewById(R.id.search_detail_etSearch);
		View delete = act.findViewById(R.id.search_detail_ivDeleteText);
		// Clearing the box with the delete button must also hide that button.
		delete.performClick();
		assertEquals("", box.getText().toString());
		assertEquals(View.GONE, delete.getVisibility());
		box.setText("林晓"); // 21 songs
		act.findViewById(R.id.search_detail_btnSearch).performClick();
		// Of the 21 matches, only a first page of 20 is loaded, and the footer offers more.
		waitFor(() -> rows.getWrappedAdapter().getCount() == 20);
		assertEquals(act.getString(R.string.load_more), text(act, R.id.listview_foot_more));
		((TextView) act.findViewById(R.id.head_lastUpdatedTextView)).setText(""); // the search's own refresh set it
		drag(list, 600); // pull to refresh: page 1 again
		// The label was blanked just before the pull, so non-empty text here shows that the pull's
		// own refresh has finished.
		waitFor(() -> text(act, R.id.head_lastUpdatedTextView).length() > 0);
		drag(list, -3000); // to the end: page 2
		// Page 2 adds the one remaining song (20 + 1 = 21), and the footer switches to the
		// full-list text.
		waitFor(() -> rows.getWrappedAdapter().getCount() == 21);
		assertEquals(act.getString(R.string.load_full), text(act, R.id.listview_foot_more));

		// Position 1 is the first song after the header row.
		list.performItemClick(list.getChildAt(0), 1, 0);
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(MusicDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The tapped song's extId has to travel to the detail screen in the intent.
		assertEquals("600001", ((MusicInfo) opened.getSerializableExtra(MusicDetailActivity.ARGS_MUSIC_IN)).getExtId());

		// closing the detail before any song played stops a player that has no song
		Application app = RuntimeEnvironment.getApplication();
		// Destroying the detail screen is what queues the stop request read next.
		Robolectric.buildActivity(MusicDetailActivity.class, opened).setup().destroy();
		Intent stop = shadowOf(app).getNextStartedService();
		// create() followed by startCommand delivers the intent through onStartCommand, as the
		// system would.
		MusicService service = Robolectric.buildService(MusicService.class, stop).create().startCommand(0, 1).get();
		// Lets the work the service posted to the main thread run before the service is torn down.
		shadowOf(Looper.getMainLooper()).idle();
		// onDestroy is called directly, so the service releases what it set up before the next
		// test.
		service.onDestroy();
	}

	@Test
	public void emptyKeywordOnlyAsksForOne() {
		// Built without a keyword extra, so no search runs until the button is pressed.
		SearchActivity act = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) act.findViewById(R.id.search_detail_etSearch)).setText("  ");
		// A keyword of only spaces counts as empty: the reminder toast appears and the result list
		// stays hidden.
		act.findViewById(R.id.search_detail_btnSearch).performClick();
		assertEquals("亲，忘记输入东西了吧^_^", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, act.findViewById(R.id.search_detail_list).getVisibility());
	}

	@Test
	public void detailShowsTheQueriedSongAndTryListenFollowsThePlayer() throws Exception {
		// Only the extId is given; the name, singer, price and time checked next come from the
		// stub query for that id.
		MusicDetailActivity act = detail("600003", null, null);
		waitFor(() -> text(act, R.id.music_detail_name).equals("城市夜光"));
		assertEquals("苏雨", text(act, R.id.music_detail_row_singer));
		assertEquals("1.5元", text(act, R.id.music_detail_row_price));
		assertEquals("2026-12-31", text(act, R.id.music_detail_row_time));

		TextView tryListen = (TextView) act.findViewById(R.id.music_action_trylis);
		tryListen.performClick();
		// The button is disabled straight after the tap and stays so until the player reports
		// back.
		assertFalse(tryListen.isEnabled());
		Application app = RuntimeEnvironment.getApplication();
		Intent play = shadowOf(app).getNextStartedService();
		// The play request carries action 1.
		assertEquals(1, play.getIntExtra("action", 0));
		MusicService service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1).get();
		// The button is enabled again once the running service's state reaches the screen, and it
		// then shows the pause drawable.
		waitFor(() -> tryListen.isEnabled());
		assertEquals(R.drawable.music_action_try_pause,
				shadowOf(tryListen.getCompoundDrawables()[1]).getCreatedFromResId());
		service.stop();// its timer thread lives on: stopped, it broadcasts no more progress
	}

	@Test
	public void detailKeepsTheGivenSongWhenTheQueryFindsNone() throws Exception {
		// The query finds nothing for this id, so the given fields stay; the price given as 200 is
		// shown as 2元.
		MusicDetailActivity act = detail("999999", "本地歌", "200");
		waitFor(() -> text(act, R.id.music_detail_name).equals("本地歌"));
		assertEquals("2元", text(act, R.id.music_detail_row_price));
	}

	@Test
	public void unpaidDownloadTellsWhyAndStartsNothing() throws Exception {
		// The stub has song 600001 unpaid.
		MusicDetailActivity act = detail("600001", null, null);
		waitFor(() -> text(act, R.id.music_detail_name).equals("晴天小路"));
		act.findViewById(R.id.music_action_download).performClick();
		assertEquals("未付费，全曲下载失败", ShadowToast.getTextOfLatestToast());
		// A refused download must not queue any service intent.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void savedRingtoneChoiceDownloadsTheRingFile() throws Exception {
		MusicDetailActivity act = detail("600001", null, null);
		waitFor(() -> text(act, R.id.music_detail_name).equals("晴天小路"));
		act.findViewById(R.id.music_action_ring).performClick();
		// Saving the ring popup with no boxes ticked still queues a service whose MusicInfo extra
		// points at the ring file.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup1_save).performClick();
		Intent queued = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://media.music.example/ring/600001.mp3", ((MusicInfo) queued.getSerializableExtra("musicInfo")).getSongUrl());
	}
}
