/*
 * Checks Main's music page and the screens it opens: the recommended-chart and album grids, the
 * singer-type list, and SingerListActivity with its singers. tapAndGetPara turns each tap into the
 * MusicListActivity intent it starts and returns the QueryPara that intent carries, whose code,
 * type and name are then checked. setUp clears the image loader's caches when it is already
 * initialised, so cover requests reach the stub server. The last test builds adapters directly to
 * check that recycled rows show their pictures.
 */
package com.cyvavia.kule.ui;

import static org.junit.Assert.*;
import static com.cyvavia.kule.stubs.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.ChartInfo;
import com.cyvavia.kule.common.ListObject;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.stubs.MusicServer;
import com.cyvavia.kule.stubs.StandIns;
import com.cyvavia.kule.widget.AlbumListViewAdapter;
import com.cyvavia.kule.widget.CommonListViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicPageTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		// the image loader keeps its caches across tests: start without them so covers are fetched
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		}
	}

	private static QueryPara tapAndGetPara(Activity act, AbsListView list, int position) {
		// The shadow's performItemClick reports whether a click listener handled the tap, so this
		// also asserts that the tap did something.
		assertTrue(shadowOf(list).performItemClick(position));
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(MusicListActivity.class.getName(), intent.getComponent().getClassName());
		return (QueryPara) intent.getSerializableExtra(MusicListActivity.ARGS_MUSIC_LIST);
	}

	@Test
	public void musicPageOpensAChartAnAlbumAndASingersSongs() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.music_list_pager);

		// recommended charts (querytype 9), sorted by orderid: 经典老歌 (id 2, description "2") first
		AbsListView charts = (AbsListView) pager.findViewById(R.id.hot_list_grid);
		// Six charts come back from the stub server.
		waitFor(() -> charts.getCount() == 6);
		QueryPara chart = tapAndGetPara(main, charts, 0);
		assertEquals("2", chart.getChartCode());
		assertEquals(2, chart.getType());
		assertEquals("经典老歌", chart.getListName());
		// The chart opens at page 1.
		assertEquals(1, chart.getPageNum());
		// the cover pictures are fetched through Universal Image Loader from the server
		waitFor(() -> MusicServer.requests.stream().anyMatch(r -> r.endsWith("/img/chart2.jpg")));

		// albums (querytype 10): 城市旅人 (orderid 1) first, opened by its album id 3002 as type 7
		main.findViewById(R.id.music_list_pager_album).performClick();
		// Once the queued work runs, the album tab has switched the pager to item 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		AbsListView albums = (AbsListView) pager.findViewById(R.id.album_item_grid);
		// Four albums.
		waitFor(() -> albums.getCount() == 4);
		QueryPara album = tapAndGetPara(main, albums, 0);
		assertEquals("3002", album.getChartCode());
		assertEquals(7, album.getType());
		assertEquals("城市旅人", album.getListName());

		// singer types: the nine types; a tap opens SingerListActivity for the type
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView types = (ListView) pager.findViewById(R.id.singer_list);
		// The nine types are checked right after idling, with no wait, unlike the charts and
		// albums loaded from the server.
		assertEquals(9, types.getCount());
		assertTrue(shadowOf(types).performItemClick(0));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SingerListActivity.class.getName(), intent.getComponent().getClassName());

		// the type's singers from getChartByType; a tap opens the singer's songs, type 6 by singer id
		SingerListActivity act = Robolectric.buildActivity(SingerListActivity.class, intent).setup().get();
		ListView singers = (ListView) act.findViewById(R.id.singer_list_act_list);
		// Two singers; the progress view is hidden once they arrive, and the request asked for the
		// type that was tapped.
		waitFor(() -> singers.getCount() == 2);
		assertEquals("华语男歌手", ((TextView) act.findViewById(R.id.singer_list_act_title)).getText().toString());
		assertEquals(View.GONE, act.findViewById(R.id.singer_list_act_progress).getVisibility());
		assertTrue(MusicServer.requests.stream().anyMatch(r -> r.endsWith("t1/getChartByType?querytype=101")));
		// Position 1 is the second singer.
		QueryPara singer = tapAndGetPara(act, singers, 1);
		assertEquals("2002", singer.getChartCode());
		assertEquals(6, singer.getType());
		assertEquals("陈默", singer.getListName());
	}

	@Test
	public void singerListWithNoSingersShowsAnEmptyList() throws Exception {
		// The stub answers the type query with an empty item list.
		MusicServer.answer("t1/getChartByType", "{\"ooo\":{\"items\":[]}}");
		// the intent CommonFragment "1" starts for a singer type
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingerListActivity.class)
				.putExtra("singer_type", "101").putExtra("singer_type_name", "华语男歌手");
		SingerListActivity act = Robolectric.buildActivity(SingerListActivity.class, intent).setup().get();
		View progress = act.findViewById(R.id.singer_list_act_progress);
		// Even with no singers, the progress view must end up hidden and the list empty.
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(0, ((ListView) act.findViewById(R.id.singer_list_act_list)).getCount());
	}

	@Test
	public void recycledRowShowsThePictureOfItsNewItem() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();// 初始化 ImageLoader
		// Each adapter first builds a row for an item with no picture, then reuses it for one with
		// a picture; the picture view must be visible again on the reused row.
		ChartInfo pic = new ChartInfo();
		pic.setChartPicUrl("http://media.music.example/img/chart2.jpg");
		AlbumListViewAdapter albums = new AlbumListViewAdapter(main, Arrays.asList(new ChartInfo(), pic));
		CommonListViewAdapter types = new CommonListViewAdapter(main, Arrays.asList(new ListObject("1", "", "无图"), new ListObject("2", pic.getChartPicUrl(), "有图")));
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(
				albums.getView(1, albums.getView(0, null, null), null).findViewById(R.id.chart_img).getVisibility(),
				types.getView(1, types.getView(0, null, null), null).findViewById(R.id.common_list_pic).getVisibility()));
	}
}
