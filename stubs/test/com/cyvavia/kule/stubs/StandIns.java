// Sets up the test-side stand-ins for one test: the music server (MusicServer), the media store
// (MediaStoreProvider under authority "media") and media info for every MediaPlayer data source.
// The media scanner stand-in (ShadowMediaScanner) is registered in robolectric.properties.
package com.cyvavia.kule.stubs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;

import com.cmsc.cmmusic.common.UserManagerInterface;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

public class StandIns {
	/** Duration every data source plays for, and every scanned file has, in milliseconds. */
	public static final int DURATION_MS = 200000;

	/**
	 * Starts the server (once) with no answers overridden and no feedback recorded, sets billing
	 * unpaid, registers an empty media store and gives MediaPlayer media info. Call it first in each test (@Before).
	 */
	public static void setUp() throws Exception {
		MusicServer.start();
		MusicServer.reset();
		UserManagerInterface.setPaid(false);
		MediaStoreProvider.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
	}

	/** Runs the main looper until done holds, for at most 5 s, and fails when it does not. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Scrolls list to position and lets it come to rest there, as a list's screen sees a fling that ends at its footer. */
	public static void scrollTo(AbsListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
