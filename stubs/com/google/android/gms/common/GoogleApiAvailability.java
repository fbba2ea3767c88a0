// Stand-in for Google Play services' availability check (the device's Play services are not rebuilt):
// it reads the device's packages and shows a plain dialog that names the problem.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Checks only presence and the enabled flag; the real check also tests version and signature.
	 */
	public int isGooglePlayServicesAvailable(Context context)
	{
		try {
			boolean enabled = context.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
			return enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
		}
		catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public boolean isUserResolvableError(int errorCode)
	{
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED
				|| errorCode == ConnectionResult.SERVICE_INVALID;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		String problem = errorCode == ConnectionResult.SERVICE_MISSING ? "is missing"
				: errorCode == ConnectionResult.SERVICE_DISABLED ? "is disabled"
				: errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? "needs an update"
				: "is not valid";
		// OK just closes and requestCode is ignored; the real dialog leads to a fix.
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services " + problem + " on this device.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
