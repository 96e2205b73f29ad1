/*
 * Checks the launcher shown inside the remote screen: the categories and apps the box sends, a
 * category's app list, and starting an app on the box. Each test restarts the app, connects
 * through Box.remote and presses the channels button, so DataHolder is filled before the test body
 * runs.
 */
package com.melnofen.easytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melnofen.easytv.launcher.MyTvLauncherActivity;
import com.melnofen.easytv.launcher.MyTvLauncherApkListActivity;
import com.melnofen.easytv.launcher.entity.Apk;
import com.melnofen.easytv.launcher.entity.Category;
import com.melnofen.easytv.launcher.util.DataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 and 11: the box's channels, a category's app list, starting an app on the box. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	RemoteControlActivity remote;

	@Before
	public void setUp() {
		Box.restart();
		remote = Box.remote();
		remote.findViewById(R.id.channelsBtn).performClick();
	}

	/**
	 * Builds the log line for a start request as the box records it: a JSON array holding one
	 * intent URI with its slash escaped. For example, launch("tv.box.guide") ends in
	 * component=tv.box.guide\/tv.box.guide.Main;end"].
	 */
	static String launch(String pkg) {
		return "< startActivityFromUri [\"#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component="
				+ pkg + "\\/" + pkg + ".Main;end\"]";
	}

	@Test
	public void theBoxsCategoriesAndAppsLandInDataHolderEachAppUnderItsCategory() {
		// Name-map keys are lower case, since the click listener looks them up with toLowerCase.
		assertEquals(9, DataHolder.categories.size());
		Category other = DataHolder.categoryNameMap.get("other channels");
		// The same Category object must be reached both by name and by id 8.
		assertSame(other, DataHolder.categoryMap.get(8));
		assertEquals("Weather", other.getApks().get(0).getName());
		assertEquals(2, DataHolder.categoryNameMap.get("tv").getApks().size());
		// Apps are keyed by id too, and each keeps a link back to its category.
		Apk player = DataHolder.apkMap.get(10);
		assertSame(DataHolder.categoryNameMap.get("multimedia"), player.getCategory());
		assertEquals("tv.box.player", player.getPkg());
		assertEquals("Plays any file", player.getDesc());
	}

	@Test
	public void aCategoryOrItsKeyListsItsAppsWithIconsAndATapStartsOne() {
		int mark = Box.log().length();
		MyTvLauncherActivity.self.findViewById(R.id.mytv).performClick();
		// The app list runs as the current child of the remote screen's LocalActivityManager, not
		// as a separately started activity.
		MyTvLauncherApkListActivity list = (MyTvLauncherApkListActivity) remote.getLocalActivityManager().getCurrentActivity();
		ListAdapter adapter = list.getListAdapter();
		assertEquals(2, adapter.getCount());
		// Icons are asked for one per app, in list order; the row is read only once the second
		// icon has come back.
		Box.awaitLog(mark, "< getAppIcon [\"tv.box.live\"]", "< getAppIcon [\"tv.box.guide\"]");
		Box.await(() -> ((Apk) adapter.getItem(1)).getIcon() != null);
		View row = adapter.getView(1, null, list.getListView());
		assertEquals("TV Guide", ((TextView) row.findViewById(R.id.apk_name)).getText().toString());
		assertEquals("What is on tonight", ((TextView) row.findViewById(R.id.apk_description)).getText().toString());
		// Clicks position 1 with row id 2.
		list.getListView().performItemClick(row, 1, 2);
		Box.awaitLog(mark, launch("tv.box.guide"));

		remote.closeAppList();
		// Key 2 on the launcher opens another category's list without a button tap; its first app
		// must be Cinema.
		MyTvLauncherActivity.self.onKeyUp(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
		list = (MyTvLauncherApkListActivity) remote.getLocalActivityManager().getCurrentActivity();
		assertEquals("Cinema", ((Apk) list.getListAdapter().getItem(0)).getName());
	}

	@Test
	public void theMultimediaCategoryWithOneAppStartsItAtOnce() {
		int mark = Box.log().length();
		MyTvLauncherActivity.self.findViewById(R.id.multimedia).performClick();
		Box.awaitLog(mark, launch("tv.box.player"));
		// The multimedia category has a single app, so the click sends its intent to the box and
		// no list replaces the launcher.
		assertTrue(remote.getLocalActivityManager().getCurrentActivity() instanceof MyTvLauncherActivity);
	}
}
