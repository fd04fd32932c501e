/*
 * Tests HomePage's card for today's tip and the list behind it. The tip is fetched and shown, and
 * its picture is saved to app storage, so a second launch shows it without the server. With no
 * item for today the cover and the no-data text appear without a toast, and with no network a
 * toast appears. It also checks getConnectNetState over Wi-Fi, mobile and no network. The card
 * link opens today's list only when today's item has sub items.
 */
package com.lorvabex.YGLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Today's tip on HomePage and today's list behind it. */
public class HomeTest extends AppTestSupport {

	@Test
	public void todaysTipIsFetchedStoredAndShown() throws Exception {
		startServer(news(0, "今日养生", 101), news(-1, "昨日", 201));
		HomePage home = launch();
		awaitLoaded();
		assertEquals("今日养生", text(home, R.id.homepage_textView_title));
		assertEquals(day(0, "yyyy-MM-dd"), text(home, R.id.homepage_textView_time));
		assertEquals("今日养生概要", text(home, R.id.homepage_textView_detail));
		ImageView image = home.findViewById(R.id.homepage_imageView_dailyNews);
		until(() -> imageLoaded(image));
		// Stored under the same name as the end of the image URL that startServer wrote.
		assertTrue(Arrays.asList(app.fileList()).contains("tip.png"));

		// A second start shows the stored tip at once, without the server.
		server.stop();
		server = null;
		HomePage again = launch();
		assertEquals("今日养生", text(again, R.id.homepage_textView_title));
		ImageView cached = again.findViewById(R.id.homepage_imageView_dailyNews);
		until(() -> imageLoaded(cached));
	}

	@Test
	public void noTipForTodayShowsTheCover() throws Exception {
		startServer(news(-1, "昨日", 201));
		HomePage home = launch();
		awaitLoaded();
		// A missing item for today is not treated as an error, so no toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("无今日养生数据", text(home, R.id.homepage_textView_clickmore));
		ImageView image = home.findViewById(R.id.homepage_imageView_dailyNews);
		assertEquals(R.drawable.img_frontcover, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void noNetworkGivesTheToast() throws Exception {
		setNetwork(false);
		launch();
		assertEquals("没有网络,请检查网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectionStateFollowsTheActiveNetworkAndItsType() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// setUpApp has reported Wi-Fi up.
		assertTrue(app.getConnectNetState(cm));
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// A connected mobile network as the active one also counts as connected.
		shadowOf(cm).setActiveNetworkInfo(mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		assertTrue(app.getConnectNetState(cm));

		NetworkInfo wifiDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// Wi-Fi active but disconnected counts as not connected and gives the Wi-Fi toast; with no
		// active network at all the result is false too.
		shadowOf(cm).setActiveNetworkInfo(wifiDown);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDown);
		assertFalse(app.getConnectNetState(cm));
		assertEquals("WIFI网络没有连接", ShadowToast.getTextOfLatestToast());
		setNetwork(false);
		assertFalse(app.getConnectNetState(cm));
	}

	@Test
	public void homeCardOpensTodaysList() throws Exception {
		DailyNewsMenu menu = todaysList(news(0, "今日", 101, 102), news(-1, "昨日", 201));
		assertEquals("今日养生秘诀", text(menu, R.id.dailynews_textView_title));
		ListView list = menu.findViewById(R.id.dailynews_list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getChildAt(0);
		assertEquals("条目101", ((TextView) row.findViewById(R.id.dailyNewsList_title)).getText().toString());
		assertEquals("概要101", ((TextView) row.findViewById(R.id.dailyNewsList_driefdesc)).getText().toString());
		assertEquals("标签", ((TextView) row.findViewById(R.id.dailyNewsList_tags)).getText().toString());
		DailyNewsAdapter adapter = (DailyNewsAdapter) list.getAdapter();
		// Thumbnails load in the background, so until() runs the looper until the first row's
		// bitmap arrives.
		until(() -> adapter.DailyNewslist.get(0).bitmap != null);
	}

	@Test
	public void noListForTodayGivesTheToast() throws Exception {
		startServer(news(0, "今日"));
		HomePage home = launch();
		awaitLoaded();
		// Today's item has no sub items, so the link gives a toast and starts nothing.
		home.findViewById(R.id.homepage_textView_clickmore).performClick();
		assertEquals("无今日养生数据", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
