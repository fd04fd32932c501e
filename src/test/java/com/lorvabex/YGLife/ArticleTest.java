/*
 * Tests the article screen SubDailyNews opened from today's list. The detail is fetched, shown in
 * the WebView, and written to a file, so a later visit reads it without the server. An unknown ID
 * shows the mapped error text. A touch on the page hides and shows the title bar. The star adds
 * and removes the favorite row in DataBase and switches its background.
 */
package com.lorvabex.YGLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;

import com.lorvabex.DataBase.DataBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The article of a list row, its full screen and its favorite star. */
public class ArticleTest extends AppTestSupport {

	private static String shown(SubDailyNews article) {
		WebView web = article.findViewById(R.id.newsdetail_webview);
		// The HTML last passed to loadDataWithBaseURL, which is what the page shows.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private int favorites(String id) {
		DataBase db = new DataBase(app);
		db.open();
		Cursor c = db.getFavorite(id);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void articleIsFetchedSavedAndShownThenReadFromItsFile() throws Exception {
		DailyNewsMenu menu = todaysList(news(0, "今日", 101, 102));
		// Position 1 is the second sub item, 102.
		SubDailyNews article = openRow(menu, R.id.dailynews_list, 1);
		assertEquals("今日养生秘诀", text(article, R.id.newsdetial_textview_title));
		awaitLoaded();
		assertEquals("<p>详细 102</p>", shown(article));
		assertEquals("<p>详细 102</p>", app.readNewsDetailFile("102"));

		// With the server gone, the same row can show the detail only from the saved file.
		server.stop();
		server = null;
		assertEquals("<p>详细 102</p>", shown(openRow(menu, R.id.dailynews_list, 1)));
	}

	@Test
	public void unknownArticleShowsTheMappedError() throws Exception {
		startServer(news(0, "今日", 101));
		launch();
		// launch ran StartPage, which filled the error map the toast text comes from. ID 999 is
		// not in the stub's news.
		Intent intent = new Intent(app, SubDailyNews.class).putExtra("NEWSITEM_ID", "999").putExtra("CATEGORY", "home");
		Robolectric.buildActivity(SubDailyNews.class, intent).setup();
		awaitLoaded();
		assertEquals("获取养生秘诀数据为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOnThePageTogglesFullScreen() throws Exception {
		SubDailyNews article = openRow(todaysList(news(0, "今日", 101, 102)), R.id.dailynews_list, 0);
		awaitLoaded();
		View title = article.findViewById(R.id.newsdetail_linearlayout_title);
		touch(article.findViewById(R.id.newsdetail_webview));
		assertEquals(View.GONE, title.getVisibility());
		touch(article.findViewById(R.id.newsdetail_webview));
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	@Test
	public void starAddsThenRemovesTheFavorite() throws Exception {
		SubDailyNews article = openRow(todaysList(news(0, "今日", 101, 102)), R.id.dailynews_list, 0);
		awaitLoaded();
		View star = article.findViewById(R.id.newsdetail_imagebutton_favorites);
		assertEquals(R.drawable.btn_favorite, background(star));
		touch(star);
		// Counts rows for this ID in the favorites table, so 1 means saved once and 0 means
		// removed.
		assertEquals(1, favorites("101"));
		assertEquals(R.drawable.btn_favorite_1, background(star));
		touch(star);
		assertEquals(0, favorites("101"));
		assertEquals(R.drawable.btn_favorite, background(star));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("取消收藏"));
	}
}
