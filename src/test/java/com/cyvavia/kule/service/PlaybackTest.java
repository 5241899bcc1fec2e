/*
 * Robolectric tests of playback as the screens show it. A tap in MusicListActivity starts a
 * MusicService intent, run() hands each such intent to a service created in setUp and then
 * delivers what it broadcast, and the assertions read Main's mini player and PlayerFullActivity.
 * setUp resets the shared AppCache, opens Main and a chart list, waits for the list's rows and
 * discards the services started at launch, so each test begins with no song.
 */
package com.cyvavia.kule.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicStatus;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.stubs.StandIns;
import com.cyvavia.kule.ui.Main;
import com.cyvavia.kule.ui.MusicListActivity;
import com.cyvavia.kule.ui.PlayerFullActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private Application app;
	private Main main;
	private MusicListActivity list;
	private MusicService service;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		// AppCache is a process-wide singleton, so the current song and play type left by an
		// earlier test are cleared here.
		AppCache.getInstance().setCurr(null, null);
		AppCache.getInstance().setPlayType(0);
		app = RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(Main.class).setup().get();
		Intent i = new Intent(app, MusicListActivity.class);
		i.putExtra(MusicListActivity.ARGS_MUSIC_LIST, new QueryPara("1", 1, 2, "榜单"));
		list = Robolectric.buildActivity(MusicListActivity.class, i).setup().get();
		waitFor(() -> row("海边的风") != null);
		while (shadowOf(app).getNextStartedService() != null);
		// The loop above drains the services started while the screens opened. The service is
		// created directly, so intents reach it only through run() or direct onStartCommand calls.
		service = Robolectric.buildService(MusicService.class).create().get();
	}

	@After
	public void tearDown() {
		// 结束服务的计时线程，释放播放器
		service.onDestroy();
	}

	@Test
	public void tappedTryListenShowsInMiniPlayerWhichPausesAndResumes() {
		tryListen("晴天小路");
		TextView name = (TextView) main.findViewById(R.id.main_player_music_name);
		View play = main.findViewById(R.id.main_player_play);
		assertEquals("晴天小路", name.getText().toString());
		// The tests expect the play button's tag to be 1 while playing and 2 when paused, with the
		// matching background.
		assertEquals(1, play.getTag());
		assertEquals(R.drawable.main_player_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		run();
		assertEquals(2, play.getTag());
		assertEquals(R.drawable.main_player_play, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		run();
		assertEquals(1, play.getTag());
	}

	@Test
	public void nextAndPreviousStepOverPlayedSongsAndRandomPicksTheOther() {
		TextView name = (TextView) main.findViewById(R.id.main_player_music_name);
		tryListen("晴天小路");
		tryListen("海边的风");
		// After two songs, next returns to the first and rewind in the full player returns to the
		// second. After a switch to random, confirmed by its toast, forward with two songs must
		// pick the other song.
		main.findViewById(R.id.main_player_next).performClick();
		run();
		assertEquals("晴天小路", name.getText().toString());
		PlayerFullActivity full = openFullPlayer();
		full.findViewById(R.id.full_player_rewind).performClick();
		run();
		assertEquals("海边的风", name.getText().toString());
		full.findViewById(R.id.full_player_play_type).performClick();
		run();
		assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
		full.findViewById(R.id.full_player_forward).performClick();
		run();
		assertEquals("晴天小路", name.getText().toString());
		assertEquals("晴天小路", ((TextView) full.findViewById(R.id.full_player_music_name)).getText().toString());
	}

	@Test
	public void seekWhilePlayingKeepsPlayingFromThePosition() {
		tryListen("晴天小路");
		PlayerFullActivity full = openFullPlayer();
		SeekBar bar = (SeekBar) full.findViewById(R.id.full_player_seekbar);
		waitFor(() -> bar.getMax() > 0);
		// Seeks by setting the bar and calling the listener's stop-tracking callback, as the end
		// of a drag would; 60000 ms shows as 01:00.
		bar.setProgress(60000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		run();
		TextView at = (TextView) full.findViewById(R.id.full_player_duration_start);
		waitFor(() -> "01:00".equals(at.getText().toString()));
		// Seeking must not pause playback, so both play buttons still hold tag 1.
		assertEquals(1, full.findViewById(R.id.full_player_play).getTag());
		assertEquals(1, main.findViewById(R.id.main_player_play).getTag());
	}

	@Test
	public void lyricsHighlightTheLineAtThePosition() {
		tryListen("晴天小路");
		PlayerFullActivity full = openFullPlayer();
		View lrc = full.findViewById(R.id.full_player_lrcview);
		waitFor(() -> lrc.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, full.findViewById(R.id.full_player_nolrc).getVisibility());
		// 播放 10 秒后：第三句 [00:09.20] 高亮
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		String[] lit = new String[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// A Canvas that records only the text drawn in yellow, LyricView's paint for the
			// current line; the view is redrawn after each 50 ms of looper time until the expected
			// line is lit.
			lrc.draw(new Canvas() {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					if (paint.getColor() == Color.YELLOW) lit[0] = text;
				}
			});
			return "风把云吹成你的模样".equals(lit[0]);
		});
	}

	@Test
	public void songWithoutLyricsOrWithUnreadableLyricsShowsNoLrcPanel() {
		tryListen("海边的风");// 无歌词地址
		PlayerFullActivity full = openFullPlayer();
		View nolrc = full.findViewById(R.id.full_player_nolrc);
		View lrc = full.findViewById(R.id.full_player_lrcview);
		// Each switch of song must toggle the no-lyrics panel and the lyric view together, in both
		// directions.
		waitFor(() -> nolrc.getVisibility() == View.VISIBLE && lrc.getVisibility() == View.GONE);
		tryListen("晴天小路");
		waitFor(() -> nolrc.getVisibility() == View.GONE && lrc.getVisibility() == View.VISIBLE);
		tryListen("青春纪念册");// 歌词地址在服务器上不存在
		waitFor(() -> nolrc.getVisibility() == View.VISIBLE && lrc.getVisibility() == View.GONE);
		tryListen("晴天小路");// 回到有歌词的歌
		waitFor(() -> nolrc.getVisibility() == View.GONE && lrc.getVisibility() == View.VISIBLE);
	}

	@Test
	public void miniAndFullPlayerKeepTheirSongWhenABroadcastCarriesNone() {
		tryListen("晴天小路");
		// With the service stopped, only the broadcast sent by hand arrives; it carries a status
		// but no song, and AppCache must keep the current song both with and without the full
		// player open.
		service.stop();// 不再有带歌曲的进度广播
		Intent none = new Intent("com.muffin.cmcc.player.MSG").putExtra("playstatus", new MusicStatus(5, 200000, 1000));
		app.sendBroadcast(none);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("晴天小路", AppCache.getInstance().getCurrMusic().getSongName());
		openFullPlayer();
		app.sendBroadcast(none);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("晴天小路", AppCache.getInstance().getCurrMusic().getSongName());
	}

	@Test
	public void nextBeforeAnySongPlayedPlaysFromTheList() {
		MusicInfo song = new MusicInfo();
		song.setSongName("晴天小路");
		song.setSongUrl("http://media.music.example/mp3/600001.mp3");
		// Action 11 gives the service a song before anything has played; action 24 with no song
		// must then start that song in the mini player.
		service.onStartCommand(new Intent().putExtra("action", 11).putExtra("musicInfo", song), 0, 1);
		service.onStartCommand(new Intent().putExtra("action", 24), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("晴天小路", ((TextView) main.findViewById(R.id.main_player_music_name)).getText().toString());
		assertEquals(1, main.findViewById(R.id.main_player_play).getTag());
	}

	/** Taps the row's try-listen action in MusicListActivity and hands the intent to the service. */
	private void tryListen(String song) {
		row(song).findViewById(R.id.music_action_trylis).performClick();
		run();
	}

	private View row(String song) {
		ViewGroup lv = (ViewGroup) list.findViewById(R.id.music_list_view);
		// Only rows currently laid out as children of the list are searched, so a song that is not
		// on screen gives null.
		for (int k = 0; k < lv.getChildCount(); k++) {
			TextView t = (TextView) lv.getChildAt(k).findViewById(R.id.music_info_songname);
			if (t != null && song.equals(t.getText().toString())) return lv.getChildAt(k);
		}
		return null;
	}

	/** Runs every MusicService intent the screens started, then delivers what it broadcast. */
	private void run() {
		Intent i;
		// Intents for other services are dropped; idling afterwards delivers the broadcasts and
		// posted work that the commands produced.
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (MusicService.class.getName().equals(i.getComponent().getClassName()))
				service.onStartCommand(i, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PlayerFullActivity openFullPlayer() {
		main.findViewById(R.id.main_player_music_name).performClick();
		// Tapping the mini player's song name only records the started intent, and the activity is
		// then built from that intent.
		Intent i = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(PlayerFullActivity.class, i).setup().get();
	}

	private static void waitFor(BooleanSupplier cond) {
		// Up to 100 polls 50 ms apart, about five seconds, each one made after idling the main
		// looper.
		for (int n = 0; n < 100; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}
}
