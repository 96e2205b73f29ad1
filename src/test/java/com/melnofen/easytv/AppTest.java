package com.melnofen.easytv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnofen.easytv.core.IP;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 5: start, scan, a box added by IP, renaming, connecting. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void setUp() {
		// Clearing the client and shared-preference singletons makes each test start like a new
		// process; without it a name set in one test would carry into the next.
		Box.restart();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startOpensTheScanScreenWhichListsTheBox() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof RemoteApplication);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melnofen.easytv");
		assertEquals(ScanServerActivity.class.getName(), launch.getComponent().getClassName());
		View row = ((ViewGroup) Box.scan().findViewById(R.id.serverlistView)).getChildAt(0);
		assertTrue(text(row, R.id.serverIpTv).startsWith("10.213.0."));
		assertEquals("Living Room TV", text(row, R.id.serverNameTv));
	}

	@Test
	public void aTypedIpListsTheBoxOnceAndAnEmptyOrWrongOneNothing() throws Exception {
		ScanServerActivity scan = Box.scan();
		ViewGroup list = scan.findViewById(R.id.serverlistView);
		// a stray packet that is no box's answer does not stop the listing of later answers
		DatagramSocket scaner = ReflectionHelpers.getField(ReflectionHelpers.getField(scan.mRemoteClient, "serverScaner"), "udpClient");
		try (DatagramSocket stray = new DatagramSocket()) {
			// A two-byte packet from loopback lands on the scanner's own UDP port, which is read
			// by reflection; later answers must still be listed after it.
			stray.send(new DatagramPacket(new byte[] { 'h', 'i' }, 2, InetAddress.getLoopbackAddress(), scaner.getLocalPort()));
		}
		String own = IP.getLocalIpAddress();
		// Five tries go through the add dialog: an empty text, a five-part address, the IP already
		// listed, and the host's own IP twice. addServer drops a repeated IP, so only one new row
		// may appear, giving two rows in all.
		for (String ip : new String[] { "", "1.2.3.4.5", text(list.getChildAt(0), R.id.serverIpTv), own, own }) {
			scan.findViewById(R.id.controlView).performClick();
			((TextView) scan.findViewById(R.id.textEt)).setText(ip);
			scan.findViewById(R.id.btn).performClick();
		}
		Box.await(() -> list.getChildCount() == 2);
		// The pause and the extra idle let any late answer to the duplicate send arrive, so a
		// second row for the same IP would be caught.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		assertEquals(own, text(list.getChildAt(1), R.id.serverIpTv));
	}

	@Test
	public void aRenameIsShownAndKeptForTheNextStart() {
		ScanServerActivity scan = Box.scan();
		View row = ((ViewGroup) scan.findViewById(R.id.serverlistView)).getChildAt(0);
		row.performLongClick();
		((TextView) scan.findViewById(R.id.textEt)).setText("Bedroom, upstairs");
		scan.findViewById(R.id.btn).performClick();
		Box.await(() -> text(row, R.id.serverNameTv).equals("Bedroom, upstairs"));
		// After a restart the name can only come from what was stored, not from the old client in
		// memory.
		Box.restart();
		View again = ((ViewGroup) Box.scan().findViewById(R.id.serverlistView)).getChildAt(0);
		assertEquals("Bedroom, upstairs", text(again, R.id.serverNameTv));
	}

	@Test
	public void aTappedBoxIsConnectedAndALostConnectionLeadsBackToTheScan() throws Exception {
		int mark = Box.log().length();
		RemoteControlActivity remote = Box.remote();
		// Connecting must make the box log these two requests, in this order, after the mark.
		Box.awaitLog(mark, "< getAllCategories []", "< getAllApks []");
		Socket socket = ReflectionHelpers.getField(remote.server.connection, "socket");
		// Shutting down the client socket's input ends its stream as a dropped connection would.
		// The app then shows an alert, and its positive button must open the scan screen and
		// finish the remote one.
		socket.shutdownInput();
		Box.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent next = shadowOf(remote).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ScanServerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(remote.isFinishing());
	}
}
