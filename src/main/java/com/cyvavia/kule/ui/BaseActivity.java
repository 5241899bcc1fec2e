package com.cyvavia.kule.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyvavia.kule.AppManager;

/**
 * Every screen extends it: the activity joins AppManager's stack when created and leaves it when
 * destroyed, so the app can be closed as a whole.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
