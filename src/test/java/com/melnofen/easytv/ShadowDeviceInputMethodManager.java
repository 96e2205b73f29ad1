package com.melnofen.easytv;

import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Robolectric's hideSoftInputFromWindow answers true even when no keyboard is shown; a device
 * answers true only when it hid one, which RemoteControlActivity's back key relies on.
 */
@Implements(InputMethodManager.class)
public class ShadowDeviceInputMethodManager extends ShadowInputMethodManager {
	@Implementation
	@Override
	protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
		boolean shown = isSoftInputVisible();
		super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
		return shown;
	}
}
