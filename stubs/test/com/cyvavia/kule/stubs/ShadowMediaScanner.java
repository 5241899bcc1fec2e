// Stands in for the device's media scanner (Robolectric's own MediaScannerConnection shadow only
// records paths): scanFile adds each existing file to MediaStoreProvider's external volume (title
// from the file name, artist MediaStore.UNKNOWN_STRING) and calls the listener back at once.
// Registered by the line shadows=com.cyvavia.kule.stubs.ShadowMediaScanner in robolectric.properties
// (or a test's @Config(shadows = ShadowMediaScanner.class)).
package com.cyvavia.kule.stubs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		for (String path : paths) {
			Uri uri = null;
			File file = new File(path);
			if (file.isFile()) {
				String name = file.getName();
				MediaStoreProvider.remove(path);
				uri = MediaStoreProvider.addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path,
						name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name,
						MediaStore.UNKNOWN_STRING, MediaStore.UNKNOWN_STRING, StandIns.DURATION_MS, true);
			}
			if (callback != null) callback.onScanCompleted(path, uri);
		}
	}
}
