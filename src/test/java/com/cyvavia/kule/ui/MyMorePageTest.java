/*
 * Covers Main's My and More pages, and the About and Feedback screens, against the stub
 * MediaStore, telephony state and server. start() builds Main and waits until its start-up threads
 * have stored the local song count, so tests that use it begin after that save. saved() reads the
 * stored values back through DownloadMusic. My pages are looked up by the tags the fragment pager
 * gives them, and their lists are checked by tapping rows and reading the service intents this
 * queues. dialogMessage() returns null until an alert dialog exists, so wait conditions can poll
 * it safely.
 */
package com.cyvavia.kule.ui;

import static org.junit.Assert.*;
import static com.cyvavia.kule.stubs.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.service.MusicService;
import com.cyvavia.kule.stubs.MediaStoreProvider;
import com.cyvavia.kule.stubs.MusicServer;
import com.cyvavia.kule.stubs.StandIns;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyMorePageTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	/**
	 * Returns the configuration map that Main's start threads write, with keys such as
	 * SAVED_LOCAL_MUSIC.
	 */
	private static Map<String, String> saved() {
		return new DownloadMusic(RuntimeEnvironment.getApplication()).getSavedConfig();
	}

	/** Starts Main and waits until its start threads have saved the counts. */
	private static Main start() throws InterruptedException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		waitFor(() -> saved().containsKey("SAVED_LOCAL_MUSIC"));
		return main;
	}

	private static ListView myList(Main main, int page) {
		// A FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position,
		// so page 0 is the first My tab and page 3 the fourth; each is expected to be a
		// CommonFragment with a singer_list view.
		CommonFragment f = (CommonFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.my_list_pager + ":" + page);
		return (ListView) f.getView().findViewById(R.id.singer_list);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null means no alert dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void localSongsAreListedAndATapPlaysOne() throws Exception {
		MediaStoreProvider.addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/rain.mp3", "雨", "歌手甲", "专辑", 180000, true);
		ListView list = myList(start(), 0);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("雨", ((TextView) row.findViewById(R.id.set_ringtone_songname)).getText().toString());
		// A song of 180000 ms shows its length as 03:00 until it is tapped.
		assertEquals("03:00", ((TextView) row.findViewById(R.id.set_ringtone_setter)).getText().toString());

		list.performItemClick(row, 0, 0);
		// The tap turns the row's second label into the set-ringtone text and plays the file by
		// its path.
		assertEquals("设置铃声", ((TextView) row.findViewById(R.id.set_ringtone_setter)).getText().toString());
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("action", 0));
		assertEquals("/sdcard/Music/rain.mp3", ((MusicInfo) play.getSerializableExtra("musicInfo")).getSongUrl());
	}

	@Test
	public void ringbackTonesAreListedAndATapOffersDefault() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With a line number set and the SMS login done before start(), the ring-back page lists
		// three tones.
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");
		UserManagerInterface.smsAuthLogin(app, r -> { });
		ListView list = myList(start(), 3);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		// Tapping a tone offers to make it the default and starts a service with action 1.
		assertEquals("设为默认彩铃", ((TextView) row.findViewById(R.id.set_ringtone_setter)).getText().toString());
		assertEquals(1, shadowOf((Application) app).getNextStartedService().getIntExtra("action", 0));
	}

	@Test
	public void startThreadsSaveTheLocalAndDownloadedCounts() throws Exception {
		MediaStoreProvider.addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/a.mp3", "a", "x", "y", 1000, true);
		MediaStoreProvider.addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SystemConstants.DEFAULT_SAVE_MUSIC_PATH + "music/b.mp3", "b", "x", "y", 1000, true);
		MediaStoreProvider.addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/ring.ogg", "r", "x", "y", 1000, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		// The two .mp3 files count as local songs, and ring.ogg, flagged false, is left out. Only
		// b.mp3, under the default save path, also counts as downloaded. Both counts are stored as
		// text with a unit.
		assertEquals("2 首", saved().get("SAVED_LOCAL_MUSIC"));
		assertEquals("1 首", saved().get("SAVED_MY_DOWNLOADED"));
	}

	@Test
	public void loginFromMoreShowsTheDevicesNumber() throws Exception {
		Main main = start();
		TextView user = (TextView) main.findViewById(R.id.more_download);
		// Before login, the label shows the not-logged-in prompt; after the tap and login, it
		// shows the device's line number.
		assertEquals("未登录，点击登录", user.getText().toString());
		shadowOf(main.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");
		main.findViewById(R.id.more_download_ly).performClick();
		waitFor(() -> user.getText().toString().equals("13800138000"));
	}

	@Test
	public void membershipIsAnsweredUnpaid() throws Exception {
		Main main = start();
		main.findViewById(R.id.more_migu_ly).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog message also serves as the failure text of this assertion.
		assertTrue(dialogMessage(), dialogMessage().contains("未付费"));
	}

	@Test
	public void aboutShowsTheVersionName() throws Exception {
		Main main = start();
		main.findViewById(R.id.more_about_ly).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		AboutActivity act = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The About screen shows the version name after a prefix.
		assertEquals("版本:1.0", ((TextView) act.findViewById(R.id.about_app_version)).getText().toString());
	}

	@Test
	public void feedbackChecksBothFieldsThenSubmits() throws Exception {
		FeedbackActivity act = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
		View submit = act.findViewById(R.id.feedback_submit);
		// Submit checks the content first and the contact second, and sends nothing to the server
		// until both are filled.
		submit.performClick();
		assertEquals("亲，忘记填写你的反馈意见了吧～", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.feedback_content)).setText("很好听");
		submit.performClick();
		assertEquals("亲，忘记填写你联系方式了吧～", ShadowToast.getTextOfLatestToast());
		assertTrue(MusicServer.feedback.isEmpty());

		((EditText) act.findViewById(R.id.feedback_contact)).setText("a@b.example");
		submit.performClick();
		waitFor(() -> "感谢您的反馈信息，祝您使用愉快！".equals(dialogMessage()));
		// With both fields filled, the thank-you dialog appears and the server holds the content
		// and the contact, in that order.
		assertArrayEquals(new String[] { "很好听", "a@b.example" }, MusicServer.feedback.get(0));
	}

	@Test
	public void feedbackFailureShowsTheFailureDialog() throws Exception {
		// A null answer for the feedback insert makes the submission fail, and the failure
		// dialog's message starts with the apology.
		MusicServer.answer("feedback/insert", null);
		FeedbackActivity act = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) act.findViewById(R.id.feedback_content)).setText("很好听");
		((EditText) act.findViewById(R.id.feedback_contact)).setText("a@b.example");
		act.findViewById(R.id.feedback_submit).performClick();
		waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("对不起"));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		Main main = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first Back only shows the exit tip.
		assertEquals(main.getString(R.string.back_exit_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// After 2.1 s the tip has expired, so this Back again counts as a first press.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// A second press straight after the first finishes Main.
		assertTrue(main.isFinishing());
	}

	@Test
	public void storageScanIsReported() throws Exception {
		Main main = start();
		// A scanner-finished broadcast for the sdcard shows the scan-complete toast once the main
		// looper runs.
		main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("扫描完成", ShadowToast.getTextOfLatestToast());
	}
}
