/*
 * Tests the health-topics tab. After HomePage loads, its tab button opens HealthSpecial, which
 * fetches the past days from the stub server a page at a time; a footer loads more while any
 * remain. A refresh from the options menu reloads the first page from a restarted server. A row
 * opens that day's DailyNewsMenu, whose row opens the article titled for this tab.
 */
package com.lorvabex.YGLife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Health topics: the past days page by page, the refresh, and a day's list and article. */
public class HealthSpecialTest extends AppTestSupport {

	private HealthSpecial openTopics() throws Exception {
		HomePage home = launch();
		awaitLoaded();
		touch(home.findViewById(R.id.homepage_imageButton_healthSpecial));
		HealthSpecial topics = open(home);
		awaitLoaded();
		return topics;
	}

	private static ListView list(HealthSpecial topics) {
		ListView list = topics.findViewById(R.id.healthSpecial_list);
		shadowOf(list).populateItems();
		return list;
	}

	/** Rows of the list, the footer left out. */
	private static int rows(HealthSpecial topics) {
		// The footer counts as a list item, so it is subtracted.
		return list(topics).getCount() - list(topics).getFooterViewsCount();
	}

	@Test
	public void firstEntryListsThePastDaysAndTheFooterLoadsTheNextPage() throws Exception {
		// Twelve items dated from today back to eleven days ago, one sub item each.
		String[] days = new String[12];
		for (int i = 0; i < days.length; i++)
			days[i] = news(-i, "第" + i + "天", 100 + i);
		startServer(days);
		HealthSpecial topics = openTopics();
		// Today's item is left out, so the first page shows 9 of the 11 past days, newest first,
		// starting with yesterday, and the footer stays because more remain.
		assertEquals(9, rows(topics));
		View row = list(topics).getChildAt(0);
		assertEquals("第1天", ((TextView) row.findViewById(R.id.healthSpecialList_title)).getText().toString());
		assertEquals(day(-1, "yyyy-MM-dd"), ((TextView) row.findViewById(R.id.healthSpecialList_time)).getText().toString());
		View more = topics.findViewById(R.id.footview_button);
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());

		touch(more);
		awaitLoaded();
		// The second page adds the other 2, and with none left the footer is removed.
		assertEquals(11, rows(topics));
		assertEquals(0, list(topics).getFooterViewsCount());
	}

	@Test
	public void refreshReloadsTheFirstPage() throws Exception {
		startServer(news(0, "今日"), news(-2, "前日"));
		HealthSpecial topics = openTopics();
		// Only day -2 is in the past here, so there is one row and no footer.
		assertEquals(1, rows(topics));
		assertEquals(0, list(topics).getFooterViewsCount());

		server.stop();
		// Restarted on a new port with yesterday added, so showing 2 rows proves the refresh
		// fetched again.
		startServer(news(0, "今日"), news(-1, "昨日"), news(-2, "前日"));
		menu(topics, "刷新");
		awaitLoaded();
		assertEquals(2, rows(topics));
	}

	@Test
	public void rowOpensThatDaysListWhoseRowOpensTheArticle() throws Exception {
		startServer(news(0, "今日", 101), news(-1, "昨日", 201, 202));
		HealthSpecial topics = openTopics();
		// Row 0 is yesterday, the newest past day.
		DailyNewsMenu menu = openRow(topics, R.id.healthSpecial_list, 0);
		assertEquals("昨日", text(menu, R.id.dailynews_textView_title));
		ListView dayList = menu.findViewById(R.id.dailynews_list);
		shadowOf(dayList).populateItems();
		assertEquals(2, dayList.getAdapter().getCount());

		SubDailyNews article = openRow(menu, R.id.dailynews_list, 1);
		awaitLoaded();
		// Opened from this tab the title is 养生专题, where today's list gives 今日养生秘诀.
		assertEquals("养生专题", text(article, R.id.newsdetial_textview_title));
		WebView web = article.findViewById(R.id.newsdetail_webview);
		assertEquals("<p>详细 201</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}
}
