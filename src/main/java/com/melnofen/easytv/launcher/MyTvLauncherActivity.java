/*
 * Shows the launcher's nine category buttons and loads category and app data from the remote
 * server in a fixed chain. getDataFromServer sends getAllCategories, and the returnAllCategories
 * reply stores the categories and sends getAllApks. The returnAllApks reply then deserializes the
 * apks on a worker thread, passes both lists to MyTvLauncherUtil.reArrangeCategoriesAndApks, and
 * hides the blank view on the main thread. The static self, categories, apks and client fields
 * connect the activity instance with these static remote callbacks. On each resume, all buttons
 * share one click listener and the view-id-to-category map is refilled; number keys 1 to 9 repeat
 * the same click logic for the matching button.
 */
package com.melnofen.easytv.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.melnofen.easytv.R;
import com.melnofen.easytv.RemoteControlActivity;
import com.melnofen.easytv.core.KRemoteClient;
import com.melnofen.easytv.core.RemoteCall;
import com.melnofen.easytv.launcher.entity.Apk;
import com.melnofen.easytv.launcher.entity.Category;
import com.melnofen.easytv.launcher.util.Constants;
import com.melnofen.easytv.launcher.util.DataHolder;
import com.melnofen.easytv.launcher.util.JsonUtil;
import com.melnofen.easytv.launcher.util.MyTvLauncherUtil;

import java.util.List;

public class MyTvLauncherActivity extends Activity {

	Handler handler;
	
	/**
	 * Set in onCreate; the static callbacks reach the views only through this field.
	 */
	public static MyTvLauncherActivity self;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		handler = new Handler(Looper.getMainLooper());
		self = this;
	}
	
	/**
	 * These are static, so they outlive an activity instance. clearData nulls both so the next
	 * getDataFromServer fetches again.
	 */
	static List<Category> categories;
	static List<Apk> apks;

	public static void clearData() {
		categories = null;
		apks = null;
	}
	
	public static void getDataFromServer() {
		// When both lists are cached, no request is sent and only the blank view is hidden.
		// Failures, such as self not being set yet, are ignored.
		if (categories != null && apks != null) {
			try {
				self.findViewById(R.id.blank).setVisibility(View.GONE);
			} catch (Exception ex) { }
			return;
		}
		client = KRemoteClient.getInstance(null);
		// Starts the chain; the next steps run only when the server's replies arrive.
		client.sendCommand("getAllCategories");
	}

	private static KRemoteClient client;

	@RemoteCall
	public static void returnAllCategories(final String json) {
		// Uses the client field set in getDataFromServer to ask for the apks only after the
		// categories are stored.
		categories = (List) JsonUtil.deserialize(json, Category.class);
		client.sendCommand("getAllApks");
	}

	@RemoteCall
	public static void returnAllApks(final String json) {
		// Deserializing and rearranging run off the main thread. Only the view change is posted to
		// the main looper, because Android views may be touched only on the UI thread.
		new Thread() {
			public void run() {
				apks = (List) JsonUtil.deserialize(json, Apk.class);
				// Needs categories from the earlier returnAllCategories reply; the order of the
				// two replies matters.
				MyTvLauncherUtil.reArrangeCategoriesAndApks(categories, apks);
				try{
					self.handler.post(new Runnable() {

						@Override
						public void run() {
							self.findViewById(R.id.blank).setVisibility(View.GONE);
						}
					});
				} catch (Exception ex) {}

			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returns at once with cached data; otherwise it only sends the first request and does not
		// wait.
		getDataFromServer();
		
		
		CategoryButtonClickListener mylistener = new CategoryButtonClickListener(this);
		
		
		ImageButton mytv = (ImageButton) findViewById(R.id.mytv);
		mytv.setOnClickListener(mylistener);

		ImageButton movie = (ImageButton) findViewById(R.id.local_movie);
		movie.setOnClickListener(mylistener);

		ImageButton game = (ImageButton) findViewById(R.id.international_movie);
		game.setOnClickListener(mylistener);

		ImageButton sports = (ImageButton) findViewById(R.id.sports);
		sports.setOnClickListener(mylistener);
		
		ImageButton news = (ImageButton) findViewById(R.id.news);
		news.setOnClickListener(mylistener);

		ImageButton music = (ImageButton) findViewById(R.id.music);
		music.setOnClickListener(mylistener);

		ImageButton kids = (ImageButton) findViewById(R.id.kids);
		kids.setOnClickListener(mylistener);

		ImageButton otherchannel = (ImageButton) findViewById(R.id.otherchannel);
		otherchannel.setOnClickListener(mylistener);

		ImageButton multimedia = (ImageButton) findViewById(R.id.multimedia);
		multimedia.setOnClickListener(mylistener);
		
		// Keys are lowercased to match the lowercased lookup into DataHolder.categoryNameMap.
		fillDataInMap();

	}

	private void fillDataInMap() {
		DataHolder.categoryImageMap.put(R.id.mytv, Constants.TV_TEXT.toLowerCase());
		DataHolder.categoryImageMap.put(R.id.local_movie, Constants.LOCAL_MOVIE_TEXT.toLowerCase());
		DataHolder.categoryImageMap.put(R.id.international_movie, Constants.INTERNATIONAL_MOVIE_TEXT.toLowerCase());
		DataHolder.categoryImageMap.put(R.id.sports, Constants.SPORTS_TEXT.toLowerCase());
		DataHolder.categoryImageMap.put(R.id.news, Constants.NEWS_TEXT.toLowerCase());
		DataHolder.categoryImageMap.put(R.id.music, Constants.MUSIC_TEXT.toLowerCase());
		DataHolder.categoryImageMap.put(R.id.kids, Constants.KIDS_TEXT.toLowerCase());
		DataHolder.categoryImageMap.put(R.id.otherchannel, Constants.OTHER_CHANNELS_TEXT.toLowerCase());
		DataHolder.categoryImageMap.put(R.id.multimedia, Constants.MULTIMEDIA_PLAYER_TEXT.toLowerCase());
	}

	// Number keys 1-9 select the matching category button
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		int id = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_1:
			id = R.id.mytv;
			break;
		case KeyEvent.KEYCODE_2:
			id = R.id.local_movie;
			break;
		case KeyEvent.KEYCODE_3:
			id = R.id.international_movie;
			break;
		case KeyEvent.KEYCODE_4:
			id = R.id.sports;
			break;
		case KeyEvent.KEYCODE_5:
			id = R.id.news;
			break;
		case KeyEvent.KEYCODE_6:
			id = R.id.music;
			break;
		case KeyEvent.KEYCODE_7:
			id = R.id.kids;
			break;
		case KeyEvent.KEYCODE_8:
			id = R.id.otherchannel;
			break;
		case KeyEvent.KEYCODE_9:
			id =  R.id.multimedia;
			break;
		}
		// id stays 0 for any other key, since Android resource ids are positive, and that event
		// goes to the superclass.
		if (id > 0) {
			View v = findViewById(id);
			if (v != null) {
				v.requestFocus();
				String key = DataHolder.categoryImageMap.get(id);
				DataHolder.lastClickedCategory = key;
				DataHolder.lastClickedMenu = id;
				// This repeats CategoryButtonClickListener.onClick, but the button's own listener
				// is not invoked. Example: key 9 focuses the multimedia button, and if that
				// category holds one app, its intent is sent directly.
				if (DataHolder.categoryNameMap != null) {
					Category category = DataHolder.categoryNameMap.get(DataHolder.lastClickedCategory.toLowerCase());
					
					if (category.getName().toLowerCase().equals(Constants.MULTIMEDIA_PLAYER_TEXT.toLowerCase()) && category.getApks().size() == 1) {
						Apk apk = category.getApks().get(0);
						KRemoteClient.getInstance(this).sendIntentToServer(apk.getLaunchIntentStr());
					} else {
						try {
							RemoteControlActivity.instance.showAppList(new Intent(this, MyTvLauncherApkListActivity.class));
						} catch (Exception e) {
						}	
					}
				}

			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

}
