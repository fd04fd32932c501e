/*
 * Sends each request type through Network to a NewsServer and checks two things: the result
 * reported to a listener, and what lands in the app's DataBase. The answer comes through a
 * callback, so Reply counts down a latch and send waits on it before the fields are read. Dates
 * come from day(offset, pattern). News rows are queried by a yyyyMMdd date and sub-news rows by a
 * yyyy-MM-dd date.
 */
package com.lorvabex.YGLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvabex.DataBase.DataBase;
import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.YGHelpTools.Network;
import com.lorvabex.YGHelpTools.RequestHead;
import com.lorvabex.appProtocol.AppProtocol;
import com.lorvabex.appProtocol.DailyNewsItemProtocol;
import com.lorvabex.appProtocol.DailyNewsProtocol;
import com.lorvabex.appProtocol.LoginProtocol;
import com.lorvabex.appProtocol.ProtocolListener;
import com.lorvabex.appProtocol.SoftwareUpgradingProtocol;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Each protocol sent through Network to the stub server, and the database that the lists fill. */
public class ProtocolTest extends AppTestSupport {

	/**
	 * Each Reply serves one answer, because its latch starts at 1 and never resets; a repeated
	 * send needs a new Reply, as detailIsSavedThenReported shows.
	 */
	static class Reply implements ProtocolListener {
		final CountDownLatch done = new CountDownLatch(1);
		int type;
		boolean flag;
		String err;

		public void onProtocolListener(int type, boolean flag, String err) {
			this.type = type;
			this.flag = flag;
			this.err = err;
			done.countDown();
		}
	}

	private static Reply send(AppProtocol protocol, Reply reply) throws Exception {
		new Network().SendData(protocol);
		// A false await fails the test after ten seconds instead of hanging when no callback
		// arrives.
		assertTrue(reply.done.await(10, TimeUnit.SECONDS));
		return reply;
	}

	private DailyNewsProtocol dailyNewsProtocol(String type, int snum, int mrow, Reply reply) {
		DailyNewsProtocol p = new DailyNewsProtocol();
		p.setOnParseListener(reply);
		p.setRequestParam(app, type, RequestHead.AREA_ID, snum, mrow);
		return p;
	}

	private Reply dailyNews(String type, int snum, int mrow) throws Exception {
		Reply reply = new Reply();
		return send(dailyNewsProtocol(type, snum, mrow, reply), reply);
	}

	/**
	 * Closes the cursor after counting, so each caller can count a query in one expression.
	 */
	private int rows(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void dailyListStoresThePageAskedFor() throws Exception {
		startServer(news(0, "今日", 101), news(-1, "It's 昨日", 201, 202), news(-2, "前日", 301));
		// snum 1 with mrow 1 asks for the second item only. With the items sorted newest first,
		// that is yesterday's item, so only yesterday's rows are stored and today's stay empty.
		Reply reply = dailyNews("2", 1, 1);
		assertTrue(reply.flag);
		assertEquals(RequestHead.PROTOCOL_NEWS, reply.type);
		// newsAllCount takes the server's count of all three items, not the size of the one-item
		// page.
		assertEquals(3, DataManagerApp.newsAllCount);

		DataBase db = new DataBase(app);
		db.open();
		Cursor s = db.getTodayNews(day(-1, "yyyyMMdd"));
		s.moveToFirst();
		assertEquals("It's 昨日", s.getString(s.getColumnIndexOrThrow("news_title")));
		assertEquals("S", s.getString(s.getColumnIndexOrThrow("news_category")));
		s.close();
		// Yesterday's item has two sub-items, 201 and 202, and they are stored under category D,
		// separate from its S list row.
		assertEquals(2, rows(db.getTodaySubNews("D", day(-1, "yyyy-MM-dd"))));
		assertEquals(0, rows(db.getTodayNews(day(0, "yyyyMMdd"))));

		// Type 1 keeps the count of type 2.
		assertTrue(dailyNews("1", 0, 10).flag);
		assertEquals(3, DataManagerApp.newsAllCount);
		// The second request stores today's row, which the first page left out.
		assertEquals(1, rows(db.getTodayNews(day(0, "yyyyMMdd"))));
		db.close();
	}

	@Test
	public void aBrokenListReplyStoresNothingAndTheNextIsStored() throws Exception {
		startServer(news(0, "今日", 101));
		// protocolParse is called directly on a hand-written reply; nothing is sent, so the server
		// only answers the later request.
		Reply reply = new Reply();
		// The second item's date is too short for its id.
		dailyNewsProtocol("2", 0, 10, reply).protocolParse("<hog><result>00</result><svcc><count>2</count><info><rq>" + day(-1, "yyyy-MM-dd")
				+ "</rq></info><info><rq>2026-12</rq></info></svcc></hog>");
		assertFalse(reply.flag);
		// -70000 is the same code that unreachableServerIsAFailure gets, so a parse failure and a
		// missing server are reported alike.
		assertEquals("-70000", reply.err);

		assertTrue(dailyNews("1", 0, 10).flag);
		DataBase db = new DataBase(app);
		db.open();
		// The first info carried yesterday's date, yet no row for it exists, so items parsed
		// before the failing one are not kept.
		assertEquals(0, rows(db.getTodayNews(day(-1, "yyyyMMdd"))));
		assertEquals(1, rows(db.getTodayNews(day(0, "yyyyMMdd"))));
		db.close();
	}

	@Test
	public void theDatabaseOpensAgainAfterCloseAndDeletesEverything() throws Exception {
		startServer(news(0, "今日", 101));
		assertTrue(dailyNews("1", 0, 10).flag);
		DataBase db = new DataBase(app);
		db.open();
		db.close();
		// Reopening the same DataBase object after close must work; the count is read through the
		// reopened handle.
		db.open();
		assertEquals(1, rows(db.getNews(day(0, "yyyyMMdd"))));
		ContentValues favorite = new ContentValues();
		favorite.put("news_id", "101");
		db.saveFavorite(favorite);

		// deleteAll is expected to clear both news and favorites, as the two zero counts check.
		db.deleteAll();
		assertEquals(0, rows(db.getNews(day(0, "yyyyMMdd"))));
		assertEquals(0, rows(db.getAllFavorite()));
		db.close();
	}

	@Test
	public void detailIsSavedThenReported() throws Exception {
		startServer(news(0, "今日", 101));
		DailyNewsItemProtocol p = new DailyNewsItemProtocol();
		Reply reply = new Reply();
		p.setOnParseListener(reply);
		p.setRequestParam(app, RequestHead.AREA_ID, "101");
		assertTrue(send(p, reply).flag);
		// The detail body is saved to a file keyed by the news id and read back by
		// readNewsDetailFile.
		assertEquals("<p>详细 101</p>", app.readNewsDetailFile("101"));

		// The protocol object is reused with a new id, and only the listener is replaced, because
		// the old Reply's latch is already spent.
		p.setRequestParam(app, RequestHead.AREA_ID, "999");
		reply = new Reply();
		p.setOnParseListener(reply);
		send(p, reply);
		assertFalse(reply.flag);
		assertEquals("-20014", reply.err);
		// The server has no sub-item 999 and answers -20014. No detail is stored, and reading it
		// back gives an empty string.
		assertEquals("", app.readNewsDetailFile("999"));
	}

	private boolean signIn(String name, String password) throws Exception {
		LoginProtocol p = new LoginProtocol();
		Reply reply = new Reply();
		// LoginProtocol and SoftwareUpgradingProtocol take their listener through setCallback, not
		// setOnParseListener.
		p.setCallback(reply);
		p.setUserInfo(name, password);
		return send(p, reply).flag;
	}

	@Test
	public void signInAcceptsOnlyAKnownUserWithEscapedCharacters() throws Exception {
		startServer();
		// The password contains &, < and ', so it only matches if it reaches the server intact
		// inside the XML request.
		assertTrue(signIn("yglife", "a&b<c'd"));
		// A prefix of the right password fails, and so does an unknown name.
		assertFalse(signIn("yglife", "a&b"));
		assertFalse(signIn("nobody", "a&b<c'd"));
	}

	@Test
	public void versionCheckReadsTheServersEdition() throws Exception {
		startServer();
		SoftwareUpgradingProtocol p = new SoftwareUpgradingProtocol();
		Reply reply = new Reply();
		p.setCallback(reply);
		p.setSoftUpdate(RequestHead.VERSION_ID, RequestHead.PID, RequestHead.CID);
		assertTrue(send(p, reply).flag);
		// A flag of "1" means the server's edition is newer than VERSION_ID.
		assertEquals("1", p.getFalg());
		assertEquals("1.3.0.2600", p.getVersionNum());
		assertEquals("http://127.0.0.1/YGLife.apk", p.getDownloadPath());
	}

	@Test
	public void unreachableServerIsAFailure() throws Exception {
		// This test starts no server, so the list request and the sign-in both find nothing
		// listening and report failure.
		Reply reply = dailyNews("2", 0, 10);
		assertFalse(reply.flag);
		assertEquals("-70000", reply.err);
		assertFalse(signIn("yglife", "a&b<c'd"));
	}
}
