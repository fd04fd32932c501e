/*
 * Drives the app's screens through Robolectric and checks three things: the About entry of each
 * options menu, the exit confirmation on Home, and the four-button tab bar. TABS, SCREENS and
 * HIGHLIGHTS are parallel arrays indexed by tab. checkTabs builds each tab's view-id name from a
 * screen prefix plus a TABS entry and resolves it at run time through getId.
 */
package com.lorvabex.YGLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** About, leaving the app, and the tab bar of each screen. */
public class NavigationTest extends AppTestSupport {

	/**
	 * Index i in TABS, SCREENS and HIGHLIGHTS describes the same tab, so the three arrays must
	 * keep this order and the same length.
	 */
	private static final String[] TABS = { "homepage", "healthSpecial", "favorite", "setting" };
	private static final Class<?>[] SCREENS = { HomePage.class, HealthSpecial.class, Favorite.class, Setting.class };
	private static final int[] HIGHLIGHTS = { R.drawable.btn_tb01_home_2, R.drawable.btn_tb01_column_2,
			R.drawable.btn_tb01_favor_2, R.drawable.btn_tb01_setting_2 };

	@Test
	public void aboutFromEachScreensMenuShowsTheVersion() throws Exception {
		DailyNewsMenu list = todaysList(news(0, "今日", 101));
		SubDailyNews article = openRow(list, R.id.dailynews_list, 0);
		awaitLoaded();
		// Adding the article to favorites first gives the Favorite list a row 0 to open below.
		touch(article.findViewById(R.id.newsdetail_imagebutton_favorites));
		// home is the inherited field, not a local, so it must already hold the HomePage when
		// these touches run.
		touch(home.findViewById(R.id.homepage_imageButton_favorite));
		Favorite favorite = open(home);
		Favorite_Detail detail = openRow(favorite, R.id.favorite_list, 0);
		touch(home.findViewById(R.id.homepage_imageButton_healthSpecial));
		HealthSpecial topics = open(home);
		// All six screens, from the tab roots down to the detail pages, must offer About in their
		// menus and show the same version text.
		for (Activity screen : new Activity[] { home, list, article, favorite, detail, topics }) {
			menu(screen, "关于");
			About about = open(screen);
			assertEquals("版本信息 V 1.2.0", text(about, R.id.about_textview_version));
		}
	}

	@Test
	public void backKeyAndExitAskBeforeClosingHome() throws Exception {
		HomePage home = launch();
		// A true return means Back was consumed, so the confirmation dialog appears instead of the
		// default finish.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出天天养生？", shadowOf(ask).getMessage().toString());
		// The negative button declines, so home must stay open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the callbacks posted by the click before isFinishing is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());

		menu(home, "退出");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	/** Own tab highlighted; every other tab opens its screen. */
	private void checkTabs(Activity screen, String prefix, int own) {
		// The screen's own tab must show its highlighted drawable from HIGHLIGHTS.
		assertEquals(HIGHLIGHTS[own], background(screen.findViewById(getId(screen, prefix + "_imageButton_" + TABS[own]))));
		for (int i = 0; i < TABS.length; i++) {
			if (i != own) {
				touch(screen.findViewById(getId(screen, prefix + "_imageButton_" + TABS[i])));
				// Robolectric only records started intents, so the screen under test never changes
				// in this loop, and each touch is checked by popping the next intent.
				assertEquals(SCREENS[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void eachScreensTabsOpenTheOthersAndHighlightItsOwn() throws Exception {
		DailyNewsMenu list = todaysList(news(0, "今日", 101));
		checkTabs(home, "homepage", 0);
		for (int i = 1; i < TABS.length; i++) {
			touch(home.findViewById(getId(home, "homepage_imageButton_" + TABS[i])));
			// For i = 2 the opened Favorite screen is checked with prefix favorite, so its ids are
			// names like favorite_imageButton_homepage.
			checkTabs(open(home), i == 1 ? "healthSpecial" : TABS[i], i);
		}
		// The daily list has no tab of its own, so it is expected to highlight Home, index 0.
		checkTabs(list, "dailynews", 0);
	}

	private static int getId(Activity screen, String name) {
		// getIdentifier returns 0 when no id of that name exists.
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}
}
