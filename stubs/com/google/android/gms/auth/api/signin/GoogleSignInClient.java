// Stand-in for Google sign-in's client (the sign-in service is not rebuilt): the sign-in screen is the
// service's, asked for by an intent; the signed-in account is the one the service remembers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient
{
	private static final int SIGN_IN_REQUIRED = 4;
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options)
	{
		this.options = options;
	}

	public Intent getSignInIntent()
	{
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", options.serverClientId);
	}

	/**
	 * Answers at once from the stored token; the real silentSignIn may complete later.
	 */
	public Task<GoogleSignInAccount> silentSignIn()
	{
		String idToken = GoogleSignIn.rememberedIdToken();
		return idToken == null
				? new Task<>(null, new ApiException(SIGN_IN_REQUIRED))
				: new Task<>(new GoogleSignInAccount(idToken), null);
	}

	public Task<Void> signOut()
	{
		GoogleSignIn.remember(null);
		return new Task<>(null, null);
	}
}
