// Stand-in for Google sign-in (the sign-in service is not rebuilt): it reads the sign-in screen's answer,
// whose extra "idToken" holds the token, and remembers the signed-in account on the device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn
{
	private static final int SIGN_IN_CANCELLED = 12501;
	private static final String ID_TOKEN = "idToken";
	private static SharedPreferences device;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		// Every getClient call repoints the shared store; the real getClient only builds a client.
		device = activity.getApplicationContext().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		String idToken = data == null ? null : data.getStringExtra(ID_TOKEN);
		if (idToken == null)
			return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
		remember(idToken);
		return new Task<>(new GoogleSignInAccount(idToken), null);
	}

	static void remember(String idToken)
	{
		device.edit().putString(ID_TOKEN, idToken).apply();
	}

	static String rememberedIdToken()
	{
		return device.getString(ID_TOKEN, null);
	}
}
