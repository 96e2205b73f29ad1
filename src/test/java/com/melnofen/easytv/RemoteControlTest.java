package com.melnofen.easytv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.melnofen.easytv.core.KRemoteClient;
import com.melnofen.easytv.launcher.MyTvLauncherActivity;
import com.melnofen.easytv.launcher.MyTvLauncherApkListActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9 and 12 to 14: the remote screen's touchpad, wheel, buttons, keyboard, About, back and screenshot. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
	RemoteControlActivity remote;

	@Before
	public void setUp() {
		Box.restart();
		remote = Box.remote();
	}

	/**
	 * Sends one pointer at (x, y), with down time and event time both now and no meta state,
	 * straight to the view rather than through the window.
	 */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Runs tasks posted up to millis ahead on the main looper without waiting that long in real
	 * time.
	 */
	static void idleFor(int millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void touchpadDragMovesThePointerHeldBackUntilTheBoxAnswers() {
		View pad = remote.findViewById(R.id.touchpadView);
		int mark = Box.log().length();
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		// Three moves of +20 in x and -10 in y go to (120, 90), (140, 80) and (160, 70), so every
		// sent move must have a positive x and a negative y.
		for (int i = 1; i <= 3; i++)
			touch(pad, MotionEvent.ACTION_MOVE, 100 + 20 * i, 100 - 10 * i);
		touch(pad, MotionEvent.ACTION_UP, 160, 70);
		// The test waits until both sent moves have been answered by the box's mouseEventFinish
		// before it counts them.
		Box.awaitLog(mark, "< moveMouse", "> core.KRemoteClient.mouseEventFinish", "< moveMouse",
				"> core.KRemoteClient.mouseEventFinish");
		idleFor(100);
		// three moves: the first at once, the other two summed once the box has answered
		Matcher moves = Pattern.compile("< moveMouse \\[(-?\\d+),(-?\\d+)\\]").matcher(Box.log().substring(mark));
		int count = 0;
		while (moves.find()) {
			count++;
			// Only the signs are checked, since how the held-back moves are summed depends on when
			// the answer arrives.
			assertTrue(Integer.parseInt(moves.group(1)) > 0 && Integer.parseInt(moves.group(2)) < 0);
		}
		assertEquals(2, count);
	}

	@Test
	public void touchpadTapClicksAndADoubleTapHoldsTheButton() {
		View pad = remote.findViewById(R.id.touchpadView);
		int mark = Box.log().length();
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_UP, 100, 100);
		// After 200 ms the tap counts as single and sends code 272 with 0, then with 1.
		idleFor(200);
		Box.awaitLog(mark, "< keyEvent [272,0]", "< keyEvent [272,1]");
		mark = Box.log().length();
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_UP, 100, 100);
		// A second down 50 ms after a tap turns it into a double tap: the down is sent and held
		// with no release, even 300 ms later.
		idleFor(50);
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		Box.awaitLog(mark, "< keyEvent [272,0]");
		idleFor(300);
		assertEquals(0, Box.count(mark, "< keyEvent [272,1]"));
		touch(pad, MotionEvent.ACTION_UP, 100, 100);
		idleFor(300);
		Box.awaitLog(mark, "< keyEvent [272,0]", "< keyEvent [272,1]");
		// Exactly one 0 for the whole double tap means its first tap sent no click of its own.
		assertEquals(1, Box.count(mark, "< keyEvent [272,0]"));
	}

	@Test
	public void wheelSendsArrowsRepeatsThemWhenHeldAndOkFromTheCentre() {
		remote.findViewById(R.id.modeBtn).performClick();
		// Runs pending work after the switch to wheel mode, before the wheel's size is read.
		idleFor(10);
		View wheel = remote.findViewById(R.id.wheelImageView);
		int w = wheel.getWidth(), h = wheel.getHeight();
		int mark = Box.log().length();
		// The points sit at 90% right, 10% left, 90% down and 10% up, each on the centre line of
		// the other axis. Each side sends its own code: 106, 105, 108 and 103, in this order.
		float[][] sides = { { w * 0.9f, h / 2 }, { w * 0.1f, h / 2 }, { w / 2, h * 0.9f }, { w / 2, h * 0.1f } };
		for (float[] side : sides) {
			touch(wheel, MotionEvent.ACTION_DOWN, side[0], side[1]);
			touch(wheel, MotionEvent.ACTION_UP, side[0], side[1]);
		}
		Box.awaitLog(mark, "< keyEvent [106,0]", "< keyEvent [106,1]", "< keyEvent [105,0]", "< keyEvent [105,1]",
				"< keyEvent [108,0]", "< keyEvent [108,1]", "< keyEvent [103,0]", "< keyEvent [103,1]");
		mark = Box.log().length();
		touch(wheel, MotionEvent.ACTION_DOWN, w * 0.9f, h / 2);
		// Holding the right side for 500 + 160 + 10 = 670 ms must add exactly one repeat, so the
		// 106 pair shows twice in all.
		idleFor(500 + 160 + 10);
		touch(wheel, MotionEvent.ACTION_UP, w * 0.9f, h / 2);
		// The centre sends 97 down at once and holds back the release until the finger lifts.
		touch(wheel, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		Box.awaitLog(mark, "< keyEvent [106,0]", "< keyEvent [106,1]", "< keyEvent [106,0]", "< keyEvent [106,1]",
				"< keyEvent [97,0]");
		assertEquals(0, Box.count(mark, "< keyEvent [97,1]"));
		touch(wheel, MotionEvent.ACTION_UP, w / 2, h / 2);
		idleFor(1000);
		Box.awaitLog(mark, "< keyEvent [97,0]", "< keyEvent [97,1]");
		assertEquals(2, Box.count(mark, "< keyEvent [106,1]"));

		// a held arrow whose gesture is cancelled stops repeating; OK slid off the centre is let go
		mark = Box.log().length();
		touch(wheel, MotionEvent.ACTION_DOWN, w * 0.9f, h / 2);
		// After 510 ms no repeat has fired yet; the cancel must stop it from firing at all, which
		// the 1000 ms wait checks.
		idleFor(500 + 10);
		touch(wheel, MotionEvent.ACTION_CANCEL, w * 0.9f, h / 2);
		idleFor(1000);
		touch(wheel, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		// OK pressed at the centre, slid to the right side and lifted must still release 97 and
		// send no arrow.
		touch(wheel, MotionEvent.ACTION_MOVE, w * 0.9f, h / 2);
		touch(wheel, MotionEvent.ACTION_UP, w * 0.9f, h / 2);
		Box.awaitLog(mark, "< keyEvent [106,0]", "< keyEvent [106,1]", "< keyEvent [97,0]", "< keyEvent [97,1]");
		assertEquals(1, Box.count(mark, "< keyEvent [106,1]"));
	}

	@Test
	public void buttonsSendTheirKeysSwitchModesAndLeave() {
		int mark = Box.log().length();
		// Volume up, volume down, menu and back send 115, 114, 59 and 1 in this order, each as a
		// down and up pair.
		for (int id : new int[] { R.id.volUpBtn, R.id.volDownBtn, R.id.menu_btn, R.id.backBtn })
			remote.findViewById(id).performClick();
		Box.awaitLog(mark, "< keyEvent [115,0]", "< keyEvent [115,1]", "< keyEvent [114,0]", "< keyEvent [114,1]",
				"< keyEvent [59,0]", "< keyEvent [59,1]", "< keyEvent [1,0]", "< keyEvent [1,1]");

		View more = remote.findViewById(R.id.more_menu_view);
		remote.findViewById(R.id.moreBtn).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		// Switching mode also hides the open more menu; a second switch brings the touchpad back.
		remote.findViewById(R.id.modeBtn).performClick();
		assertEquals(View.VISIBLE, remote.findViewById(R.id.wheelView).getVisibility());
		assertEquals(View.GONE, remote.findViewById(R.id.touchpadView).getVisibility());
		assertEquals(View.GONE, more.getVisibility());
		remote.findViewById(R.id.modeBtn).performClick();
		assertEquals(View.VISIBLE, remote.findViewById(R.id.touchpadView).getVisibility());
		assertEquals(View.GONE, remote.findViewById(R.id.wheelView).getVisibility());

		// Connect returns to the scan screen and finishes this one.
		remote.findViewById(R.id.connectBtn).performClick();
		assertEquals(ScanServerActivity.class.getName(),
				shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
		assertTrue(remote.isFinishing());
	}

	@Test
	public void exitFinishes() {
		remote.findViewById(R.id.exitBtn).performClick();
		assertTrue(remote.isFinishing());
	}

	@Test
	public void keyboardSendsKeysWithShiftTextAndTheSendTextMode() {
		remote.findViewById(R.id.keyboardBtn).performClick();
		KeyCaptureEditText field = remote.findViewById(R.id.keyCaptureEt);
		// Gets the field's input connection directly, so committed text and key events go through
		// the field as a soft keyboard would send them.
		InputConnection input = field.onCreateInputConnection(new EditorInfo());
		int mark = Box.log().length();
		// 'a' sends the 30 pair, and 'B' wraps the 48 pair in 42 down and up. The two characters
		// after them go to the box together as one sendText call.
		input.commitText("aB\u00e9!", 1);
		Box.awaitLog(mark, "< keyEvent [30,0]", "< keyEvent [30,1]", "< keyEvent [42,0]", "< keyEvent [48,0]",
				"< keyEvent [48,1]", "< keyEvent [42,1]", "< controller.KeyboardController.sendText [\"\u00e9!\"]");
		// Lets delayed work from the first round finish before the next one starts.
		idleFor(1000);
		input.commitText("\n", 1);
		// A committed newline and a hardware Enter each send the 28 pair; Delete sends the 14
		// pair.
		for (int code : new int[] { KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL }) {
			input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		Box.awaitLog(mark, "< keyEvent [28,0]", "< keyEvent [28,1]", "< keyEvent [28,0]", "< keyEvent [28,1]",
				"< keyEvent [14,0]", "< keyEvent [14,1]");

		mark = Box.log().length();
		// In send-text mode, typed text stays in the field and sends no keys until a newline. The
		// newline sends "hi" as the 35 and 23 pairs and then clears the field, while the button
		// itself stays shown.
		remote.findViewById(R.id.enableSendText).performClick();
		input.commitText("hi", 1);
		assertEquals("hi", field.getText().toString());
		assertEquals(0, Box.count(mark, "keyEvent"));
		input.commitText("\n", 1);
		Box.awaitLog(mark, "< keyEvent [35,0]", "< keyEvent [35,1]", "< keyEvent [23,0]", "< keyEvent [23,1]");
		assertEquals("", field.getText().toString());
		assertEquals(View.VISIBLE, remote.findViewById(R.id.enableSendText).getVisibility());
	}

	@Test
	public void aboutOpensTheDialogAndOkClosesIt() {
		// Menu item 0 is About; its text is the app name, a space and the version.
		shadowOf(remote).clickMenuItem(0);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog && about.isShowing());
		assertEquals("EasyTV 1.0", ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		about.findViewById(R.id.okBtn).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void backClosesTheAppListThenTheChannelsThenAsksThenExits() {
		// Back steps out one layer at a time: first the app list, then the launcher, then the
		// shown keyboard, then a toast asking for a second press, and finally finishing.
		remote.findViewById(R.id.channelsBtn).performClick();
		MyTvLauncherActivity.self.findViewById(R.id.mytv).performClick();
		assertTrue(remote.getLocalActivityManager().getCurrentActivity() instanceof MyTvLauncherApkListActivity);
		remote.onBackPressed();
		assertTrue(remote.getLocalActivityManager().getCurrentActivity() instanceof MyTvLauncherActivity);
		assertEquals(View.VISIBLE, remote.findViewById(R.id.launcherView).getVisibility());
		remote.onBackPressed();
		assertEquals(View.GONE, remote.findViewById(R.id.launcherView).getVisibility());
		assertEquals(View.VISIBLE, remote.findViewById(R.id.touchpadView).getVisibility());
		remote.findViewById(R.id.keyboardBtn).performClick();
		// Closing the shown keyboard must use up this back press with no toast.
		remote.onBackPressed();
		assertFalse(shadowOf(remote.getSystemService(InputMethodManager.class)).isSoftInputVisible());
		assertNull(ShadowToast.getTextOfLatestToast());
		remote.onBackPressed();
		assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(remote.isFinishing());
		remote.onBackPressed();
		assertTrue(remote.isFinishing());
	}

	@Test
	public void aScreenshotComesBackDecodedToTheCallback() {
		Message[] got = new Message[1];
		KRemoteClient client = KRemoteClient.getInstance(remote);
		// A handler on the main looper takes only screenshot events. Message.obtain copies the
		// message, because the original is recycled after handling.
		client.setCallback(new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == KRemoteClient.EVENT_RETURN_SCREEN_SHOT)
					got[0] = Message.obtain(msg);
			}
		});
		// The first request is accepted, and a second one is refused while the first is pending.
		assertTrue(client.getScreenShot(0, 0, 1280, 720, 64, 36, 80));
		assertFalse(client.getScreenShot(0, 0, 1280, 720, 64, 36, 80));
		Box.await(() -> got[0] != null);
		// The payload is an array: the encoded image bytes, then the first six request arguments
		// echoed back.
		Object[] shot = (Object[]) got[0].obj;
		Bitmap image = BitmapFactory.decodeByteArray((byte[]) shot[0], 0, ((byte[]) shot[0]).length);
		assertEquals(64, image.getWidth());
		assertEquals(36, image.getHeight());
		assertArrayEquals(new Object[] { 0, 0, 1280, 720, 64, 36 }, Arrays.copyOfRange(shot, 1, 7));
		// Once the shot is delivered, the client no longer counts as fetching one.
		assertFalse(client.isGettingScreenShot());
	}
}
