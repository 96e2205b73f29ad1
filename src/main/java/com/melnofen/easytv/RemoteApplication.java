package com.melnofen.easytv;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class RemoteApplication extends Application
{
	@Override
	public void onCreate()
	{
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		// Runs after ACRA.init, so crash reporting is active for the rest of startup.
		super.onCreate();
	}
}
