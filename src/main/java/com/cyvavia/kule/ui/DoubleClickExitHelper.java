/*
 * Two-state back-key handler. The first press arms a flag, shows a toast and schedules a reset on
 * the main looper; a press while armed cancels that reset and the toast, then finishes all
 * activities through AppManager.
 */
package com.cyvavia.kule.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cyvavia.kule.AppManager;
import com.cyvavia.kule.R;

/**
 * Back twice to leave: the first press shows back_exit_tips, a second one within 2 s finishes
 * every open activity.
 */
public class DoubleClickExitHelper {
	private static final int EXIT_DELAY = 2000;
	private Activity act;
	private Handler handler;
	private boolean isOnKeyBacking = false;
	private Toast backToast;

	private Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs when EXIT_DELAY passes with no second press, disarming so the next press starts
			// over.
			isOnKeyBacking = false;
			if (backToast != null) {
				backToast.cancel();
			}
		}
	};

	public DoubleClickExitHelper(Activity act) {
		this.act = act;
		handler = new Handler(Looper.getMainLooper());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isOnKeyBacking) {
			// The pending reset is removed so it cannot fire after closing has begun.
			handler.removeCallbacks(onBackTimeRunnable);
			isOnKeyBacking = false;
			if (backToast != null) {
				backToast.cancel();
			}
			AppManager.getAppManager().finishAllActivity();
		} else {
			isOnKeyBacking = true;
			backToast = Toast.makeText(act, R.string.back_exit_tips, Toast.LENGTH_SHORT);
			backToast.show();
			handler.postDelayed(onBackTimeRunnable, EXIT_DELAY);
		}
		// Always reports the key as consumed, so the system never handles back itself.
		return true;
	}
}
