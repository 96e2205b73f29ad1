package com.melnofen.easytv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.melnofen.easytv.core.KRemoteClient;
import com.melnofen.easytv.launcher.MyTvLauncherActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the tests: what the TV box's stand-in logged, waiting for the box while the
 * main looper runs what the network threads post, and the app's screens joined as on a device.
 */
public class Box {

	/** A fresh start of the app: the singletons are made anew, as in a new process. */
	static void restart() {
		ReflectionHelpers.setStaticField(KRemoteClient.class, "instance", null);
		ReflectionHelpers.setStaticField(DefaultSharedPref.class, "pref", null);
	}

	static String log() {
		try {
			return new String(Files.readAllBytes(Paths.get("target/tvbox.log")), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** How often the box has logged this text after the mark. */
	static int count(int mark, String text) {
		return log().substring(mark).split(Pattern.quote(text), -1).length - 1;
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the box has logged these lines, in this order, after the mark. */
	static void awaitLog(int mark, String... lines) {
		await(() -> {
			int at = mark;
			for (String line : lines) {
				at = log().indexOf(line, at);
				if (at < 0)
					return false;
				at += line.length();
			}
			return true;
		});
	}

	/** The scan screen once it lists a box. */
	static ScanServerActivity scan() {
		ScanServerActivity scan = Robolectric.setupActivity(ScanServerActivity.class);
		ViewGroup list = scan.findViewById(R.id.serverlistView);
		await(() -> list.getChildCount() > 0);
		return scan;
	}

	/** Taps the first box listed and opens the remote screen as a device does, once its launcher has loaded. */
	static RemoteControlActivity remote() {
		ScanServerActivity scan = scan();
		MyTvLauncherActivity.self = null;
		((ViewGroup) scan.findViewById(R.id.serverlistView)).getChildAt(0).performClick();
		ActivityController<RemoteControlActivity> controller = Robolectric.buildActivity(
				RemoteControlActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
		controller.windowFocusChanged(true);
		await(() -> MyTvLauncherActivity.self != null && MyTvLauncherActivity.self.findViewById(R.id.blank)
				.getVisibility() == View.GONE && !MyTvLauncherActivity.self.isFinishing());
		return controller.get();
	}
}
