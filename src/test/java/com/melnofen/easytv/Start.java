package com.melnofen.easytv;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host, Robolectric (not a test: run by "mvn test -Dtest=Start", see the
 * README). The Application is created first, then the launcher activity that the manifest names,
 * in the network namespace where the TV box's stand-in runs; for five seconds it prints what the
 * scan screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(100);
		}
		ViewGroup list = activity.findViewById(R.id.serverlistView);
		System.out.println(list.getChildCount() + " TV box(es) found:");
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.serverNameTv)).getText() + "  "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.serverIpTv)).getText());
	}
}
