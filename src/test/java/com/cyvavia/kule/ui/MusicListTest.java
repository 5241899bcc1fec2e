/*
 * Exercises MusicListActivity, which shows one song list chosen by the QueryPara in its start
 * intent, across several sources: an HTTP chart, an SDK list, a fixed test entry, and local or
 * internal audio from the stub MediaStore provider. open() builds the activity and waits for its
 * first load. click() taps an action inside a visible row, and saveRingtone() completes the
 * ringtone popup. Each open() call replaces the list and act fields, so the helpers act on the
 * most recent screen. Row actions are checked through the service and activity intents they queue
 * and the toasts they show.
 */
package com.cyvavia.kule.ui;

import static org.junit.Assert.*;
import static com.cyvavia.kule.stubs.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicStatus;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.service.DownLoadService;
import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.service.MusicService;
import com.cyvavia.kule.stubs.MediaStoreProvider;
import com.cyvavia.kule.stubs.MusicServer;
import com.cyvavia.kule.stubs.StandIns;
import com.cyvavia.kule.widget.MusicListViewAdapter;
import com.cyvavia.kule.widget.PullToRefreshListView;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicListTest {
	/**
	 * The Robolectric application, through whose shadow the tests read queued services and the
	 * latest popup, and on which they send broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ListView list;
	private MusicListActivity act;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	/** Opens the list as HotListFragment, AlbumFragment and the others do; waits for the first load. */
	private void open(QueryPara para) throws Exception {
		Intent intent = new Intent(app, MusicListActivity.class);
		intent.putExtra(MusicListActivity.ARGS_MUSIC_LIST, para);
		// The activity is recovered from the list's context, so both fields point at the same
		// screen.
		list = (ListView) Robolectric.buildActivity(MusicListActivity.class, intent).setup().get().findViewById(R.id.music_list_view);
		act = (MusicListActivity) list.getContext();
		// The first load is over once the footer leaves its load-more text, or once rows beyond
		// the header and footer appear (count > 2). A normally filled first page keeps the
		// load-more text, which is why the second test is needed.
		waitFor(() -> !footer().equals(act.getString(R.string.load_more)) || list.getAdapter().getCount() > 2);
	}

	private String footer() {
		return ((TextView) act.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	private void click(int position, int action) {
		// Child views cover only the visible rows, so the adapter position is turned into a child
		// index by subtracting the first visible position; the looper is then idled so the
		// action's posted work runs.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks the given boxes of the ringtone popup and saves. */
	private void saveRingtone(int... checks) {
		// Reads the popup that the previous click opened; the dim layer behind it must be visible
		// while it shows.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertEquals(View.VISIBLE, act.findViewById(R.id.bac_dim_layout).getVisibility());
		for (int check : checks)
			pop.getContentView().findViewById(check).performClick();
		pop.getContentView().findViewById(R.id.popup1_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Saving must close the popup and hide the dim layer again.
		assertFalse(pop.isShowing());
		assertEquals(View.GONE, act.findViewById(R.id.bac_dim_layout).getVisibility());
	}

	@Test
	public void httpChartRefreshesAndPagesOnToThe2ndPage() throws Exception {
		open(new QueryPara("1", 1, 2, "华语金曲"));
		assertEquals("华语金曲", ((TextView) act.findViewById(R.id.music_list_head_title)).getText().toString());
		// 22 = the header + 20 songs of page 1 + the footer.
		assertEquals(22, list.getAdapter().getCount());
		assertEquals(act.getString(R.string.load_more), footer());
		MusicInfo first = (MusicInfo) list.getItemAtPosition(1);
		assertEquals("晴天小路", first.getSongName());
		// The song's duration is filled in after its row appears, so the test waits for it to
		// match the stub value.
		waitFor(() -> first.getDuration() == StandIns.DURATION_MS);

		((PullToRefreshListView) list).clickRefresh();
		// The refresh is done once the header's last-updated label shows its update prefix; the
		// count stays 22 because page 1 is reloaded, not appended.
		TextView updated = (TextView) list.findViewById(R.id.head_lastUpdatedTextView);
		waitFor(() -> updated.getText().toString().startsWith(act.getString(R.string.pull_to_refresh_update)));
		assertEquals(22, list.getAdapter().getCount());

		// Scrolling to position 21, the footer, loads page 2, and the last request names chart 1,
		// page 2 and 20 rows.
		StandIns.scrollTo(list, 21);
		waitFor(() -> footer().equals(act.getString(R.string.load_full)));
		assertTrue(MusicServer.requests.get(MusicServer.requests.size() - 1).contains("chartid=1&pageno=2&rows=20"));
		// 27 = the header + 20 + 5 songs + the footer, and the footer now shows the full-list
		// text.
		assertEquals(27, list.getAdapter().getCount());

		// A broadcast in the player's message format, carrying the song and a status, updates the
		// mini player's song name.
		Intent playing = new Intent("com.muffin.cmcc.player.MSG");
		playing.putExtra("musicInfo", first);
		playing.putExtra("playstatus", new MusicStatus(1, StandIns.DURATION_MS, 0));
		app.sendBroadcast(playing);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("晴天小路", ((TextView) act.findViewById(R.id.main_player_music_name)).getText().toString());

		// A null view is enough for this click; position 1 opens the first song's detail.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(MusicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("晴天小路", ((MusicInfo) detail.getSerializableExtra(MusicDetailActivity.ARGS_MUSIC_IN)).getSongName());
	}

	@Test
	public void sdkListsPageAndAnEmptyAnswerSaysTheInterfaceFailed() throws Exception {
		// The SDK list pages like the HTTP chart: 20 songs plus header and footer, and no toast.
		open(new QueryPara("12", 1, 1, "新歌榜"));
		assertEquals(22, list.getAdapter().getCount());
		assertEquals(act.getString(R.string.load_more), footer());
		assertNull(ShadowToast.getLatestToast());

		// An empty answer for an unknown code brings the interface-error toast and the empty
		// footer text.
		open(new QueryPara("9999", 1, 6, "无此歌手"));
		assertEquals("移动接口错误，请返回稍候重试！", ShadowToast.getTextOfLatestToast());
		assertEquals(act.getString(R.string.load_empty), footer());
	}

	@Test
	public void localMp3sOnlyAndTheRingtoneIsSetAtOnce() throws Exception {
		String path = "/sdcard/music/晴空.mp3";
		MediaStoreProvider.addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path, "晴空", "<unknown>", "专辑", 180000, true);
		MediaStoreProvider.addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/music/夜曲.ogg", "夜曲", "林晓", "专辑", 180000, true);
		MediaStoreProvider.addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/record/memo.mp3", "memo", "林晓", "专辑", 9000, false);
		open(new QueryPara("", 1, 5, "本地音乐"));
		// 3 = the header + one song + the footer: the .ogg file and memo.mp3, which is flagged
		// false, are both left out.
		assertEquals(3, list.getAdapter().getCount());
		// An artist stored as <unknown> is shown as the unknown-artist text.
		assertEquals("未知艺术家", ((MusicInfo) list.getItemAtPosition(1)).getSingerName());

		// For a local song, the download action opens the ringtone popup. Ticking boxes 1 and 3
		// sets the ringtone and the notification sound straight from the file, and the alarm stays
		// as it was.
		click(1, R.id.music_action_download);
		saveRingtone(R.id.popup1_check1, R.id.popup1_check3);
		Uri file = Uri.fromFile(new File(path));
		assertEquals(file, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertEquals(file, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		assertNotEquals(file, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		assertEquals("设置铃声成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fixedTestEntryAndInternalSoundsList() throws Exception {
		open(new QueryPara("", 1, 3, "测试"));
		assertEquals("测试音乐订单", ((MusicInfo) list.getItemAtPosition(1)).getSongName());
		// The test entry is a single fixed row, so the footer shows the full-list text at once.
		assertEquals(act.getString(R.string.load_full), footer());
		MediaStoreProvider.addAudio(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "/system/media/audio/叮咚.ogg", "叮咚", "<unknown>", "系统", 3000, false);
		open(new QueryPara("", 1, 0, "系统声音"));
		// The one internal sound plus the header and footer gives 3.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("未知艺术家", ((MusicInfo) list.getItemAtPosition(1)).getSingerName());
		assertTrue(MusicServer.requests.stream().noneMatch(r -> r.contains("203.0.113.10")));
	}

	@Test
	public void onlineRowActions() throws Exception {
		open(new QueryPara("1", 1, 2, "华语金曲"));
		MusicInfo song = (MusicInfo) list.getItemAtPosition(1);

		click(1, R.id.music_action_download);
		// Ticking boxes 1 and 2 for an online song queues a DownLoadService job with action 1 for
		// the ring file, saved under a prefixed song name.
		saveRingtone(R.id.popup1_check1, R.id.popup1_check2);
		Intent queued = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), queued.getComponent().getClassName());
		assertEquals(1, queued.getIntExtra("action", 0));
		DMusicInfo ring = (DMusicInfo) queued.getSerializableExtra("musicInfo");
		assertEquals("http://media.music.example/ring/600001.mp3", ring.getSongUrl());
		assertEquals("振铃_晴天小路.mp3", ring.getLocalPath());
		// The ticks are stored per song id: call and alarm on, notify off, matching boxes 1 and 2.
		Map<String, Object> ticks = new DownloadMusic(app).getRingtoneSet("600001");
		assertEquals(1, ticks.get("is_call"));
		assertEquals(1, ticks.get("is_alarm"));
		assertEquals(0, ticks.get("is_notify"));

		// Ring-back, gift and full download are each refused with a toast for the unpaid stub
		// song, and none of them queues a service.
		click(1, R.id.music_action_ringTone);
		assertEquals("未付费，彩铃订购失败", ShadowToast.getTextOfLatestToast());
		click(1, R.id.music_action_gift);
		assertEquals("未付费，彩铃订购失败", ShadowToast.getTextOfLatestToast());
		click(1, R.id.music_action_zhenling);
		assertEquals("未付费，全曲下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		// Try-listen sends action 1 to MusicService with this same song and marks the row
		// expanded.
		click(1, R.id.music_action_trylis);
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("action", 0));
		assertEquals(song, play.getSerializableExtra("musicInfo"));
		assertTrue(song.isExpanded());

		// Share goes through a chooser whose wrapped intent has the song name in its text.
		click(1, R.id.music_action_share);
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("晴天小路"));
	}

	@Test
	public void recycledRowShowsTheActionsOfItsNewSong() throws Exception {
		open(new QueryPara("1", 1, 2, "华语金曲"));
		MusicListViewAdapter rows = new MusicListViewAdapter(act, Arrays.asList(new MusicInfo(), (MusicInfo) list.getItemAtPosition(1)), null);
		// A row built first for an empty MusicInfo is reused for the real song, so getView must
		// set each action's visibility for the new song rather than keep what the empty one left.
		View row = rows.getView(1, rows.getView(0, null, list), list);
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), Arrays.asList(
				row.findViewById(R.id.music_action_ringTone).getVisibility(), row.findViewById(R.id.music_action_gift).getVisibility(),
				row.findViewById(R.id.music_action_download).getVisibility(), row.findViewById(R.id.music_action_trylis).getVisibility()));
	}
}
