/*
 * Keeps one Google sign-in client that asks for an ID token for the app's web client, along with
 * the last signed-in account in memory and an auto-sign-in flag in private preferences. SignIn
 * opens the sign-in screen, and the activity must pass its activity results to HandleResult, which
 * ignores every request code but RC_SIGN_IN. SignInForToken tries a silent sign-in instead. Both
 * paths meet in SignInCompleted, so a failed sign-in clears the account and the flag just as
 * SignOut does.
 */
package com.jalvifen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * The activity's Google sign-in helper. Every sign-in, interactive or silent, ends in
 * NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken with the ID token, or null when it failed.
 */
public class GooglePlaySignIn
{
	private static final String TAG = "GooglePlaySignIn";
	private static final int RC_SIGN_IN = 9001;
	private static final String AUTO_SIGN_IN = "autoSignIn";
	private final GoogleSignInClient client;
	private final SharedPreferences preferences;
	/**
	 * Null until a sign-in succeeds, and null again after a sign-out or a failed sign-in;
	 * IsSignedIn and GetIdToken read only this field, never the client.
	 */
	private GoogleSignInAccount account;

	public GooglePlaySignIn(Activity activity)
	{
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestIdToken(activity.getString(R.string.default_web_client_id))
				.build();
		client = GoogleSignIn.getClient(activity, options);
		preferences = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public void SignIn(Activity activity)
	{
		activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
	}

	public void HandleResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode != RC_SIGN_IN)
			return;
		SignInCompleted(GoogleSignIn.getSignedInAccountFromIntent(data));
	}

	public void SignInForToken(Activity activity)
	{
		client.silentSignIn().addOnCompleteListener(this::SignInCompleted);
	}

	public void SignOut(Activity activity)
	{
		client.signOut();
		KeepAccount(null);
	}

	public boolean IsSignedIn()
	{
		return account != null;
	}

	public boolean HasIdToken()
	{
		return GetIdToken() != null;
	}

	public String GetIdToken()
	{
		return account == null ? null : account.getIdToken();
	}

	/** True after a successful sign-in, until a sign-out or a failed sign-in; false on a fresh install. */
	public boolean ShouldAutoSignIn()
	{
		return preferences.getBoolean(AUTO_SIGN_IN, false);
	}

	private void SignInCompleted(Task<GoogleSignInAccount> task)
	{
		try {
			// getResult throws the task's ApiException when it failed, so a cancelled screen lands
			// in the catch below.
			KeepAccount(task.getResult(ApiException.class));
		}
		catch (ApiException e) {
			Log.w(TAG, "Sign-in failed with status " + e.getStatusCode());
			KeepAccount(null);
		}
		NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken(GetIdToken());
	}

	private void KeepAccount(GoogleSignInAccount signedIn)
	{
		account = signedIn;
		// apply writes to disk in the background, but the preferences' in-memory copy changes at
		// once, so ShouldAutoSignIn sees the new flag straight away.
		preferences.edit().putBoolean(AUTO_SIGN_IN, signedIn != null).apply();
	}
}
