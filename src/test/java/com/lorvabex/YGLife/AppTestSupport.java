/*
 * Base for the app's Robolectric tests. Before each test it resets static settings in RequestHead
 * and DataManagerApp, points Network at a port with nothing listening and reports Wi-Fi up; after
 * each test it stops any stub server. Helpers write the stub's news file, launch the app through
 * StartPage to HomePage, and follow each started activity by building it from its intent. until()
 * drives the main looper while Network's threads finish. A typical test calls startServer, then
 * launch, then awaitLoaded before inspecting a screen.
 */
package com.lorvabex.YGLife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.YGHelpTools.Network;
import com.lorvabex.YGHelpTools.RequestHead;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.NewsServer;

/** The app under Robolectric with the device's network up, against the stub server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected DataManagerApp app;
	protected NewsServer server;
	protected int port;
	protected StartPage startPage;
	protected HomePage home;

	@Before
	public void setUpApp() {
		app = (DataManagerApp) RuntimeEnvironment.getApplication();
		// Static fields keep their values between tests in one JVM, so each test starts from the
		// same settings, including a two-digit 09:00 that YGLifeService can parse.
		RequestHead.IS_FIRST = 0;
		RequestHead.SEETING_HOUR = "09";
		RequestHead.SEETING_MINUTE = "00";
		DataManagerApp.newsAllCount = 0;
		// Nothing listens there until a test starts the stub server.
		Network.SERVER_URL = "http://127.0.0.1:1/";
		setNetwork(true);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	protected void setNetwork(boolean connected) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, connected, connected);
		// When connected is false there is no active network at all, and the Wi-Fi entry itself is
		// also marked disconnected.
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** Starts the stub server on news written by {@link #news}, with its image beside the data. */
	protected void startServer(String... news) throws Exception {
		File dir = folder.newFolder();
		new File(dir, "images").mkdir();
		// Every image URL in the news points at this one copied file, so all thumbnails and
		// pictures are the same image.
		Files.copy(Paths.get("stubs/images/day0_big.png"), new File(dir, "images/tip.png").toPath());
		File data = new File(dir, "news.xml");
		// Binding to port 0 gets a free port from the system. The socket is closed so the stub can
		// bind that port. The port is needed before the file is written, because the image URLs
		// carry it.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The news items go inside a server element after a user and an edition element. IMAGE is
		// then replaced by the image URL on the stub's port.
		Files.write(data.toPath(), ("<server><user name=\"yglife\" pwd=\"a&amp;b&lt;c'd\"/>"
				+ "<edition id=\"1.3.0.2600\" path=\"http://127.0.0.1/YGLife.apk\"/>" + String.join("", news)
				+ "</server>").replace("IMAGE", "http://127.0.0.1:" + port + "/images/tip.png")
				.getBytes(StandardCharsets.UTF_8));
		server = new NewsServer(data);
		server.start(port);
		// Set last, so nothing reaches the stub before it is listening.
		Network.SERVER_URL = "http://127.0.0.1:" + port + "/";
	}

	/** A news item of the given day (days from today) with its sub-items, their details "详细 id". */
	protected static String news(int day, String title, int... subIds) {
		// Example: news(-1, "昨日", 201) gives an item dated -1 titled 昨日 with one sub 201. The
		// sub's CDATA body is <p>详细 201</p>, the HTML the tests later expect in the WebView.
		StringBuilder xml = new StringBuilder("<news date=\"" + day + "\" title=\"" + title
				+ "\" author=\"编辑\" outline=\"" + title + "概要\" small=\"IMAGE\" big=\"IMAGE\" tags=\"标签\">");
		for (int id : subIds)
			xml.append("<sub id=\"" + id + "\" title=\"条目" + id + "\" outline=\"概要" + id
					+ "\" small=\"IMAGE\"><![CDATA[<p>详细 " + id + "</p>]]></sub>");
		return xml.append("</news>").toString();
	}

	protected static String day(int days, String pattern) {
		// e.g. day(-1, "yyyy-MM-dd") is yesterday's date, to compare with dates the screens show.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern(pattern));
	}

	/** Runs the main looper until cond holds, while Network's and the image tasks' threads work. */
	protected static void until(Callable<Boolean> cond) throws Exception {
		// Gives up after ten seconds of wall-clock time. Each round first runs all work posted to
		// the main thread, so results posted from background threads are delivered before cond is
		// checked.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Waits for the reply that closes the screen's loading dialog. */
	protected static void awaitLoaded() throws Exception {
		// Looks at the most recently shown dialog, so it must be called after the screen has shown
		// its loading dialog.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Starts the app from the launcher activity, as a device does, and follows it to HomePage. */
	protected HomePage launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		startPage = Robolectric.buildActivity(StartPage.class, launcher).setup().get();
		// Advances the paused main looper by the splash delay, so StartPage's posted jump to
		// HomePage runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartPage.START_DELAY));
		home = (HomePage) open(startPage);
		return home;
	}

	/** Today's list, opened from the home card once today's tip has come from the server. */
	protected DailyNewsMenu todaysList(String... news) throws Exception {
		startServer(news);
		launch();
		awaitLoaded();
		// The link starts DailyNewsMenu only when today's item has sub items, so the news must
		// include such a day-0 item.
		home.findViewById(R.id.homepage_textView_clickmore).performClick();
		return open(home);
	}

	/** Builds the activity that from started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Activity from) throws Exception {
		// Robolectric records started intents instead of starting them. Each call consumes the
		// next recorded intent and builds its activity through setup, which creates, starts and
		// resumes it.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps the row at position in the screen's list and builds the screen that it opens. */
	protected static <T extends Activity> T openRow(Activity screen, int listId, int position) throws Exception {
		ListView list = screen.findViewById(listId);
		// Lays the rows out, so the click reaches a real row view.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		return open(screen);
	}

	/** Presses and releases the view, as a finger does. */
	protected static void touch(View view) {
		// Sends a press at time 0 and a release at time 10, both at (0,0), so handlers acting on
		// either event fire.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Picks the options-menu item with this title. */
	protected static void menu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().equals(title)) {
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		// Fails the test when no item has the title, rather than doing nothing.
		throw new AssertionError("no menu item " + title);
	}

	/** Whether the home image shows a downloaded picture rather than the cover. */
	protected static boolean imageLoaded(ImageView image) {
		// img_frontcover is what shows before a picture arrives; any other drawable counts as
		// downloaded.
		return image.getDrawable() != null
				&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.img_frontcover;
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static int background(View view) {
		// The resource ID the background was created from, for comparing with R.drawable values.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
