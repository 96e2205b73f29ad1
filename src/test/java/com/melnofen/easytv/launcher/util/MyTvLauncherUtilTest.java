/*
 * Puts a stub provider in place of the market app's provider, under its authority, then calls
 * MyTvLauncherUtil's two update helpers with the application context. The test checks what reaches
 * the stub: the uri, the selection string and the values. It also checks that each helper returns
 * the stub's row count. The stub keeps only the arguments of the latest call, so the view-count
 * asserts see the second update.
 */
package com.melnofen.easytv.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the market app's content provider gets the favourite and view-count updates. */
@RunWith(RobolectricTestRunner.class)
public class MyTvLauncherUtilTest {

	/** Another app's provider in the test's place: it keeps what it is sent and answers a row count. */
	public static class Market extends ContentProvider {
		Uri uri;
		ContentValues values;
		String selection;

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			this.uri = uri;
			this.values = values;
			this.selection = selection;
			// A fixed 3, not a real row count, so the asserts can tell that the helpers pass back
			// the provider's answer.
			return 3;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void favouriteAndViewCountReachTheMarketProviderWhichAnswersTheRowCount() {
		ProviderInfo info = new ProviderInfo();
		// Robolectric registers the stub under this authority, so the helpers' content-resolver
		// updates reach it.
		info.authority = "com.ascendsolutions.amarket.providers.AMarketDataProvider";
		Market market = Robolectric.buildContentProvider(Market.class).create(info).get();
		Context context = RuntimeEnvironment.getApplication();

		assertEquals(3, MyTvLauncherUtil.updateFavouriteOfApk(context, 7, true));
		assertEquals("content://com.ascendsolutions.amarket.providers.AMarketDataProvider/apk", market.uri.toString());
		// The selection names the action rather than holding a where clause, and its spelling must
		// match what the helper sends.
		assertEquals("favaorite", market.selection);
		assertEquals(7, (int) market.values.getAsInteger("id"));
		assertTrue(market.values.getAsBoolean("favourite"));

		assertEquals(3, MyTvLauncherUtil.incrementViewCountOfApk(context, 8));
		assertEquals("viewcount", market.selection);
		// A view-count update sends only the id.
		assertEquals(1, market.values.size());
		assertEquals(8, (int) market.values.getAsInteger("id"));
	}
}
