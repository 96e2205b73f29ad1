/*
 * Handles a tap on a category button. It maps the view id to a category key through
 * DataHolder.categoryImageMap and records that key and the id as the last click. Once
 * DataHolder.categoryNameMap is loaded, a multimedia category holding exactly one app sends that
 * app's launch intent straight to the server. Any other category opens the app list through
 * RemoteControlActivity.
 */
package com.melnofen.easytv.launcher;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnofen.easytv.RemoteControlActivity;
import com.melnofen.easytv.core.KRemoteClient;
import com.melnofen.easytv.launcher.entity.Apk;
import com.melnofen.easytv.launcher.entity.Category;
import com.melnofen.easytv.launcher.util.Constants;
import com.melnofen.easytv.launcher.util.DataHolder;

public class CategoryButtonClickListener implements View.OnClickListener {
	
	private Activity activity;
	
	public CategoryButtonClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		v.requestFocus();
		int id = v.getId();
		// The view id must be a key put in by MyTvLauncherActivity.fillDataInMap, which runs on
		// each resume.
		String key = DataHolder.categoryImageMap.get(id);
		DataHolder.lastClickedCategory = key;
		DataHolder.lastClickedMenu = v.getId();
		
		if (DataHolder.categoryNameMap != null) {
			Category category = DataHolder.categoryNameMap.get(DataHolder.lastClickedCategory.toLowerCase());
			
			// A multimedia category with a single app launches it directly
			if (category.getName().toLowerCase().equals(Constants.MULTIMEDIA_PLAYER_TEXT.toLowerCase()) && category.getApks().size() == 1) {
				Apk apk = category.getApks().get(0);
				KRemoteClient.getInstance(activity).sendIntentToServer(apk.getLaunchIntentStr());
			} else {
				try {
					// Any exception, including one from a null RemoteControlActivity.instance, is
					// swallowed, and the tap then does nothing more.
					RemoteControlActivity.instance.showAppList(new Intent(activity, MyTvLauncherApkListActivity.class));
				} catch (Exception e) {
				}	
			}
		}
	}
	
}
