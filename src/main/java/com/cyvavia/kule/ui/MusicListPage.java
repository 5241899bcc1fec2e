package com.cyvavia.kule.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvavia.kule.R;

import java.util.Arrays;
import java.util.List;

/**
 * Main's music page: recommended charts, albums and singer types in a ViewPager; a tap on a title
 * shows its page and the title of the page shown is highlighted.
 */
public class MusicListPage {
	private Activity act;
	private ViewPager mPager;
	private TextView[] titleViews;
	private List<Fragment> fragments;

	public MusicListPage(Activity act) {
		this(act, R.id.music_list_pager, new int[] { R.id.music_list_pager_recommend,
				R.id.music_list_pager_album, R.id.music_list_pager_singer },
				new HotListFragment(), new AlbumFragment(), CommonFragment.newInstance("1"));
	}

	/** A page of titles over a ViewPager of fragments, one title a fragment; MyPage is one too. */
	MusicListPage(Activity act, int pagerId, int[] titleIds, Fragment... pages) {
		this.act = act;
		fragments = Arrays.asList(pages);
		init(pagerId, titleIds);
	}

	private void init(int pagerId, int[] titleIds) {
		titleViews = new TextView[titleIds.length];
		for (int i = 0; i < titleViews.length; i++) {
			final int index = i;
			titleViews[i] = (TextView) act.findViewById(titleIds[i]);
			titleViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
		}

		mPager = (ViewPager) act.findViewById(pagerId);
		// Every page keeps its view: CommonFragment registers its download receiver and stops the
		// song it plays when a view is destroyed, so a page must not be rebuilt on a page switch.
		mPager.setOffscreenPageLimit(fragments.size() - 1);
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
