/*
 * Tests the favorites tab against rows written straight into DataBase. The list shows each title
 * with the date cut to its day, and an empty table gives a toast. A row opens Favorite_Detail,
 * which fetches the article from the stub server, and its star deletes the row and closes the
 * screen. The edit screen deletes ticked rows, or all rows after a confirmation, and shows toasts
 * when nothing is ticked or nothing is left. Screens are reached as a user would, from HomePage's
 * tab button and the options menu.
 */
package com.lorvabex.YGLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvabex.DataBase.DataBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The favorites list, its detail and its editing. */
public class FavoriteTest extends AppTestSupport {

	private void saveFavorites(String... ids) {
		DataBase db = new DataBase(app);
		db.open();
		for (String id : ids) {
			ContentValues values = new ContentValues();
			values.put("news_id", id);
			values.put("news_title", "条目" + id);
			values.put("news_outline", "概要" + id);
			// A full date and time, so the list test can check that only the yyyy-MM-dd part is
			// shown.
			values.put("news_date", "2026-12-01 08:30:00");
			values.put("news_image_small", "IMAGE");
			db.saveFavorite(values);
		}
		db.close();
	}

	private int favorites() {
		DataBase db = new DataBase(app);
		db.open();
		Cursor c = db.getAllFavorite();
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	private Favorite openFavorites() throws Exception {
		HomePage home = launch();
		// Pressed with touch, which sends both the down and the up.
		touch(home.findViewById(R.id.homepage_imageButton_favorite));
		return open(home);
	}

	private Favorite_Edit openEdit() throws Exception {
		Favorite favorite = openFavorites();
		// The edit screen is opened from the options menu item titled 编辑.
		menu(favorite, "编辑");
		return open(favorite);
	}

	private static ListView list(android.app.Activity screen, int id) {
		ListView list = screen.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void favoritesAreListedWithTheDateCut() throws Exception {
		saveFavorites("101", "102");
		ListView list = list(openFavorites(), R.id.favorite_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("条目101", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_textview_title)).getText().toString());
		assertEquals("2026-12-01", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_textview_date)).getText().toString());
	}

	@Test
	public void emptyFavoritesGiveTheToast() throws Exception {
		openFavorites();
		assertEquals("收藏夹为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowOpensTheFetchedDetailWhoseStarRemovesTheFavorite() throws Exception {
		// The stub holds article 101, so the detail screen can fetch it by the favorite's ID.
		startServer(news(-3, "那天", 101));
		saveFavorites("101");
		Favorite favorite = openFavorites();
		Favorite_Detail detail = openRow(favorite, R.id.favorite_list, 0);
		awaitLoaded();
		WebView web = detail.findViewById(R.id.favoriteDetail_webview);
		assertEquals("<p>详细 101</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		touch(detail.findViewById(R.id.favorite_detail_ImageButton_favorites));
		// Removing the favorite from the detail also finishes that screen.
		assertTrue(detail.isFinishing());
		assertEquals(0, favorites());
	}

	@Test
	public void tickedRowsAreDeleted() throws Exception {
		saveFavorites("101", "102", "103");
		Favorite_Edit edit = openEdit();
		ListView list = list(edit, R.id.favorite_edit_listview);
		// Rows 0 and 2 are ticked, then a second tap unticks 2. Only 101 is deleted, and 102
		// becomes the first row.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(2);
		// A second tap unticks the row.
		shadowOf(list).performItemClick(2);
		touch(edit.findViewById(R.id.favorite_edit_button_selectdelete));
		assertEquals(2, favorites());
		list = list(edit, R.id.favorite_edit_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("条目102", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_edit_adapter_textView_title)).getText().toString());
	}

	@Test
	public void allAreDeletedAfterTheConfirmation() throws Exception {
		saveFavorites("101", "102");
		Favorite_Edit edit = openEdit();
		touch(edit.findViewById(R.id.favorite_edit_button_alldelete));
		// The all-delete button only opens a confirmation; nothing is removed until its positive
		// button is pressed.
		assertEquals(2, favorites());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, favorites());
		assertEquals(0, list(edit, R.id.favorite_edit_listview).getAdapter().getCount());
	}

	@Test
	public void nothingTickedAndEmptyListGiveTheirToasts() throws Exception {
		saveFavorites("101");
		Favorite_Edit edit = openEdit();
		touch(edit.findViewById(R.id.favorite_edit_button_selectdelete));
		assertEquals("没有选中删除内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorites());

		// The rows are removed outside the edit screen, so its all-delete button finds the table
		// empty and gives the empty toast.
		DataBase db = new DataBase(app);
		db.open();
		db.deleteAllFavorite();
		db.close();
		touch(edit.findViewById(R.id.favorite_edit_button_alldelete));
		assertEquals("收藏夹为空", ShadowToast.getTextOfLatestToast());
	}
}
