// Stand-in for a Google sign-in account (the sign-in service is not rebuilt).
package com.google.android.gms.auth.api.signin;

/**
 * Only the ID token here; the real account also carries email, name and ids.
 */
public class GoogleSignInAccount
{
	private final String idToken;

	GoogleSignInAccount(String idToken)
	{
		this.idToken = idToken;
	}

	public String getIdToken()
	{
		return idToken;
	}
}
