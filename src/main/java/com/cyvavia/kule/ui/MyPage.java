package com.cyvavia.kule.ui;

import android.app.Activity;

import com.cyvavia.kule.R;

/**
 * Main's my page: local, downloaded and downloading songs and the ringback tones in a ViewPager;
 * a tap on a title shows its page and the title of the page shown is highlighted.
 */
public class MyPage extends MusicListPage {

	public MyPage(Activity act) {
		super(act, R.id.my_list_pager, new int[] { R.id.my_list_pager_local, R.id.my_list_pager_download,
				R.id.my_list_pager_downloading, R.id.my_list_pager_ringtone },
				CommonFragment.newInstance("5"), CommonFragment.newInstance("7"),
				CommonFragment.newInstance("8"), CommonFragment.newInstance("6"));
	}
}
