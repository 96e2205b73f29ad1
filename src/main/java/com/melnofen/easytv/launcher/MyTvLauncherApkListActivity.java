/*
 * Lists the apps of the last clicked category and sends the chosen app's launch intent to the
 * server. onCreate looks up DataHolder.lastClickedCategory in DataHolder.categoryNameMap. A
 * missing map or category shows the list layout with no adapter. A multimedia category with
 * exactly one app launches that app without setting any layout. Any other category gets an
 * ApkListAdapter over its apks.
 */
package com.melnofen.easytv.launcher;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.melnofen.easytv.R;
import com.melnofen.easytv.core.KRemoteClient;
import com.melnofen.easytv.launcher.entity.Apk;
import com.melnofen.easytv.launcher.entity.Category;
import com.melnofen.easytv.launcher.util.Constants;
import com.melnofen.easytv.launcher.util.DataHolder;

public class MyTvLauncherApkListActivity extends ListActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (DataHolder.categoryNameMap == null) {
			setContentView(R.layout.listapk);
		} else {
			Category category = DataHolder.categoryNameMap.get(DataHolder.lastClickedCategory.toLowerCase());
			
			if (category == null) {
				setContentView(R.layout.listapk);
				return;
			}
			
			// No content view is set in this branch; the activity only sends the intent.
			if (category.getName().toLowerCase().equals(Constants.MULTIMEDIA_PLAYER_TEXT.toLowerCase()) && category.getApks().size() == 1) {
				Apk apk = category.getApks().get(0);
				Log.d("", "apk launch intent string:" + apk.getLaunchIntentStr());
				KRemoteClient.getInstance(this).sendIntentToServer(apk.getLaunchIntentStr());
			}  else {
				if (category != null) {
					setContentView(R.layout.listapk);
					ApkListAdapter adapter = new ApkListAdapter(this, category.getApks());
					setListAdapter(adapter);
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		registerForContextMenu(l);
		Category category = DataHolder.categoryNameMap.get(DataHolder.lastClickedCategory.toLowerCase());
		// The position indexes the same list the adapter was built on. This holds only while
		// lastClickedCategory is unchanged since onCreate.
		Apk apk = category.getApks().get(position);
		Log.d("", "apk launch intent string:" + apk.getLaunchIntentStr());
		KRemoteClient.getInstance(this).sendIntentToServer(
				apk.getLaunchIntentStr());
	}
	
	@Override
	protected void onDestroy() {
		Log.d("", "appListActivity destroy.");
		super.onDestroy();
	}


}
