/*
 * Builds a dialog in its own style that shows the app name followed by the package's versionName,
 * and shows itself at once, so creating an instance is enough to display it; OK dismisses it.
 */
package com.melnofen.easytv;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the app's name and version until its OK button is pressed.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.about);
		// If the package lookup fails, version stays empty and the text ends in a bare space after
		// the name.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.textView1)).setText(context.getString(R.string.app_name) + " " + version);
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show();
	}
}
