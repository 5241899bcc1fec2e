/*
 * Robolectric tests that drive DownLoadService through onStartCommand and check the results as the
 * app shows them: downloading and downloaded list rows, toasts, saved files, DownloadMusic records
 * and ringtone settings. Each test starts with a newly created service and an emptied save folder.
 * Downloads take real time, so waitFor runs the main looper and polls until a condition holds.
 * Helpers build songs, read the first row of a downloading list and load the lists the way the
 * screens do.
 */
package com.cyvavia.kule.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.DownloadStatus;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.stubs.MusicServer;
import com.cyvavia.kule.stubs.StandIns;
import com.cyvavia.kule.ui.DownloadActivity;
import com.cyvavia.kule.ui.Main;
import com.cyvavia.kule.widget.DownloadingListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Created in setUp and destroyed in tearDown, so no service outlives its test.
	 */
	private ServiceController<DownLoadService> service;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		MusicServer.mp3PauseMs = 100; // 16 pieces: a download takes over a second
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the folder is fixed for the whole sandbox: drop what earlier tests saved
		File[] old = new File(SystemConstants.DEFAULT_SAVE_MUSIC_PATH + "music").listFiles();
		// listFiles returns null when the folder does not exist yet, and the loop guard covers
		// that case.
		for (int i = 0; old != null && i < old.length; i++) old[i].delete();
		service = Robolectric.buildService(DownLoadService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** A song as the list adapters ask for it: copied into a DMusicInfo, saved as "<name>.mp3". */
	private DMusicInfo song(String extId, String name) {
		MusicInfo music = new MusicInfo();
		music.setExtId(extId);
		music.setSongName(name);
		music.setSongUrl("http://media.music.example/mp3/" + extId + ".mp3");
		DMusicInfo dmusic = new DMusicInfo(music);
		// Only a bare file name is set here; saved() looks for the file under the music folder of
		// the save path.
		dmusic.setLocalPath(name + ".mp3");
		return dmusic;
	}

	private void send(int action, DMusicInfo music) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class);
		intent.putExtra("musicInfo", music);
		intent.putExtra("action", action);
		// Calls onStartCommand directly instead of going through startService, so the command
		// begins at once on the test thread.
		service.get().onStartCommand(intent, 0, 1);
	}

	private void waitFor(String what, BooleanSupplier done) throws Exception {
		// Up to 200 rounds 50 ms apart, about ten seconds in all; each round first runs queued
		// main-looper work such as broadcasts and toasts, then checks the condition.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	private File saved(String name) {
		return new File(SystemConstants.DEFAULT_SAVE_MUSIC_PATH + "music/" + name + ".mp3");
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static ListView list(View root) {
		return (ListView) root.findViewById(R.id.singer_list);
	}

	/** The first row of a downloading list as its adapter shows it. */
	private static View row(ListView list) {
		return list.getAdapter().getView(0, null, list);
	}

	/** The status code and size the first row of a downloading list holds (0, 0 when it is empty). */
	@SuppressWarnings("unchecked")
	private static int[] state(ListView list) {
		// An empty list yields {0, 0}, so a wait for status 3 simply keeps polling.
		if (list.getAdapter().getCount() == 0) return new int[2];
		// Each adapter item is a one-entry map from the song to its DownloadStatus, and only the
		// first value is read.
		DownloadStatus status = ((Map<DMusicInfo, DownloadStatus>) list.getAdapter().getItem(0)).values().iterator().next();
		return new int[] { status.getStatus(), status.getSize() };
	}

	/** DownloadActivity's downloading list once its first query has filled it. */
	private ListView downloadingList() throws Exception {
		DownloadActivity act = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.download_downloading_list);
		// The list's visibility is taken as the sign that its first query has finished.
		waitFor("list loaded", () -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void requestedSongIsSavedWhileItsRowShowsProgressThenListedAsDownloaded() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// FragmentPagerAdapter tags fragments "android:switcher:<pager id>:<position>", so
		// positions 1 and 2 of MyPage's pager are the downloaded and downloading pages.
		String pager = "android:switcher:" + R.id.my_list_pager + ":";
		Fragment done = main.getSupportFragmentManager().findFragmentByTag(pager + 1);
		Fragment loading = main.getSupportFragmentManager().findFragmentByTag(pager + 2);
		// MusicListPage sets the offscreen limit to one less than the page count, so every MyPage
		// page keeps its view and both getView calls return live views.
		final ListView downloaded = list(done.getView());
		final ListView downloading = list(loading.getView());
		waitFor("lists loaded", () -> downloading.getVisibility() == View.VISIBLE && downloaded.getVisibility() == View.VISIBLE);

		send(1, song("600001", "晴天小路"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("成功加入下载列表！", toast());
		assertEquals(1, downloading.getAdapter().getCount());
		// The test treats status 3 as in progress; the size must be partial, above 0 and below
		// MusicServer.MP3_LENGTH.
		waitFor("progress", () -> state(downloading)[0] == 3);
		assertTrue(state(downloading)[1] > 0 && state(downloading)[1] < MusicServer.MP3_LENGTH);

		waitFor("completion", () -> downloaded.getAdapter().getCount() > 0);
		assertEquals("亲，晴天小路已经下载完成了！", toast());
		assertEquals(0, downloading.getAdapter().getCount());
		assertEquals(MusicServer.MP3_LENGTH, saved("晴天小路").length());
		assertEquals(1, downloaded.getAdapter().getCount());
		assertEquals("晴天小路", ((MusicInfo) downloaded.getAdapter().getItem(0)).getSongName());
		// The downloaded row's song URL holds the local file path.
		assertEquals(saved("晴天小路").getPath(), ((MusicInfo) downloaded.getAdapter().getItem(0)).getSongUrl());
	}

	@Test
	public void downloadingPageWhoseViewIsRemadeListsANewSongOnce() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment loading = fm.findFragmentByTag("android:switcher:" + R.id.my_list_pager + ":2");
		// Detaching and then attaching destroys and rebuilds the downloading page's view while the
		// fragment lives on; the new song must then be listed once, not twice.
		fm.beginTransaction().detach(loading).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(loading).commit();
		fm.executePendingTransactions();
		final ListView downloading = list(loading.getView());
		waitFor("list loaded", () -> downloading.getVisibility() == View.VISIBLE);
		send(1, song("600003", "城市夜光"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, downloading.getAdapter().getCount());
	}

	@Test
	public void recycledDownloadingRowShowsTheTotalOfItsOwnSong() {
		DMusicInfo other = song("600002", "海边的风");
		other.setTotalSize(3 * 1024 * 1024);
		DownloadingListAdapter rows = new DownloadingListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				Map.of(song("600001", "晴天小路"), new DownloadStatus(2, 1024 * 1024)), Map.of(other, new DownloadStatus(3, 1024 * 1024))), null);
		// Row 1 is built by recycling row 0's view, so its size label must come from the second
		// song: 1 MB done of a 3 MB total shows as 1.0MB/3.0MB.
		View row = rows.getView(1, rows.getView(0, null, null), null);
		assertEquals("1.0MB/3.0MB", ((TextView) row.findViewById(R.id.download_downloading_size)).getText().toString());
	}

	@Test
	public void pausedDownloadResumesFromTheLoggedLength() throws Exception {
		final ListView downloading = downloadingList();
		DMusicInfo music = song("600002", "海边的风");
		send(1, music);
		waitFor("progress", () -> state(downloading)[0] == 3);
		ProgressBar bar = (ProgressBar) row(downloading).findViewById(R.id.download_downloading_progress);
		// The progress bar's maximum is the file length, and its progress is the size the row
		// holds.
		assertEquals(MusicServer.MP3_LENGTH, bar.getMax());
		assertEquals(state(downloading)[1], bar.getProgress());

		send(2, music);
		// The pause is detected by the row's status text changing to the paused label.
		waitFor("pause", () -> "暂停中".equals(((TextView) row(downloading).findViewById(R.id.download_downloading_status_text)).getText().toString()));
		// The byte count DownloadMusic logged for the URL must equal the bytes already on disk.
		int logged = new DownloadMusic(RuntimeEnvironment.getApplication()).getData(music.getSongUrl()).get(1);
		assertTrue(logged > 0 && logged < MusicServer.MP3_LENGTH);
		assertEquals(logged, saved("海边的风").length());

		send(2, music);
		waitFor("completion", () -> downloading.getAdapter().getCount() == 0);
		assertEquals("亲，海边的风已经下载完成了！", toast());
		// The resumed request must ask for a byte range that starts at the logged length, and the
		// joined file must match the whole song byte for byte.
		assertTrue(MusicServer.requests.contains(music.getSongUrl() + " bytes=" + logged + "-"));
		byte[] whole = new URL(music.getSongUrl()).openStream().readAllBytes();
		assertArrayEquals(whole, Files.readAllBytes(saved("海边的风").toPath()));
	}

	@Test
	public void secondRequestForTheSameSongIsRefused() throws Exception {
		downloadingList();
		send(1, song("600003", "城市夜光"));
		// The same song is requested twice in a row; the second request is refused with a toast,
		// and only one unfinished record remains.
		send(1, song("600003", "城市夜光"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("亲，城市夜光已经下载过了！", toast());
		assertEquals(1, new DownloadMusic(RuntimeEnvironment.getApplication()).getUnfinishMusic().size());
	}

	@Test
	public void deleteRemovesTheRow() throws Exception {
		final ListView downloading = downloadingList();
		DMusicInfo music = song("600004", "青春纪念册");
		send(1, music);
		waitFor("progress", () -> state(downloading)[0] == 3);
		// Action 3 on the running song removes both its row and its unfinished record.
		send(3, music);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, downloading.getAdapter().getCount());
		assertTrue(new DownloadMusic(RuntimeEnvironment.getApplication()).getUnfinishMusic().isEmpty());
	}

	@Test
	public void deletingAQueuedSongLeavesTheRunningDownload() throws Exception {
		DownloadMusic dm = new DownloadMusic(RuntimeEnvironment.getApplication());
		DMusicInfo running = song("600006", "城市夜色");
		DMusicInfo queued = song("600007", "时光信笺");
		send(1, running);
		// No screen is open in this test, so it polls DownloadMusic's status record instead of a
		// list.
		waitFor("progress", () -> dm.getMusicStatus(running) == 3);
		send(1, queued);
		// Queuing a second song and deleting it at once must not stop the first song, which still
		// completes at full length.
		send(3, queued);
		waitFor("completion", () -> dm.getMusicStatus(running) == 9);
		assertEquals(MusicServer.MP3_LENGTH, saved("城市夜色").length());
	}

	@Test
	public void ringtoneChoiceSavedForTheSongIsAppliedWhenItCompletes() throws Exception {
		// The choice is saved under the song's ext id before the download starts; once the file
		// completes, it must become the default ringtone and notification sound but not the alarm.
		new DownloadMusic(RuntimeEnvironment.getApplication()).saveRingtoneSet("600005", true, false, true);
		send(1, song("600005", "振铃_时光信笺"));
		final File file = saved("振铃_时光信笺");
		waitFor("ringtone", () -> RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE) != null);
		assertEquals(MusicServer.MP3_LENGTH, file.length());
		assertEquals(Uri.fromFile(file), RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
		assertEquals(Uri.fromFile(file), RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_NOTIFICATION));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_ALARM));
	}
}
