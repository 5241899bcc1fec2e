package com.cyvavia.kule.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvavia.kule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main's music page: recommended charts, albums and singer types in a ViewPager; a tap on a title
 * shows its page and the title of the page shown is highlighted.
 */
public class MusicListPage {
	private Activity act;
	private ViewPager mPager;
	private TextView[] titleViews;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	public MusicListPage(Activity act) {
		this.act = act;
		init();
	}

	private void init() {
		titleViews = new TextView[] {
				(TextView) act.findViewById(R.id.music_list_pager_recommend),
				(TextView) act.findViewById(R.id.music_list_pager_album),
				(TextView) act.findViewById(R.id.music_list_pager_singer) };
		for (int i = 0; i < titleViews.length; i++) {
			final int index = i;
			titleViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
		}

		fragments.add(new HotListFragment());
		fragments.add(new AlbumFragment());
		fragments.add(CommonFragment.newInstance("1"));

		mPager = (ViewPager) act.findViewById(R.id.music_list_pager);
		mPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) act).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTitleBg(position);
			}
		});
		mPager.setCurrentItem(0);
		setTitleBg(0);
	}

	private void setTitleBg(int index) {
		for (int i = 0; i < titleViews.length; i++) {
			titleViews[i].setBackgroundColor(i == index ? 0xffffca7a : 0xfff0f0f0);
		}
	}
}
