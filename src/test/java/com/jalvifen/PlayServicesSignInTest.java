/*
 * Robolectric tests of Play services availability and Google sign-in, as the game reaches them
 * through the activity. Play services' presence is set by installing, or not installing, a package
 * named com.google.android.gms with the enabled flag wanted. Sign-in is answered by the test
 * itself: it returns an intent whose idToken extra carries the token, then checks the sign-in
 * state and the messages the game received.
 */
package com.jalvifen;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesSignInTest
{
	/**
	 * Installing again under the same name replaces the earlier package, so a test can switch from
	 * disabled to enabled.
	 */
	private static void installPlayServices(boolean enabled)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.enabled = enabled;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static NWUnityPlayerActivity launchWithPlayServices()
	{
		installPlayServices(true);
		return Launcher.launch().get();
	}

	/**
	 * Checks that the sign-in request carries the web client id from resources, then answers it as
	 * an OK result with the given token.
	 */
	private static void signIn(NWUnityPlayerActivity activity, String idToken)
	{
		activity.SignInGoogleGames();
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
		assertEquals(activity.getString(R.string.default_web_client_id), signIn.getStringExtra("serverClientId"));
		shadowOf(activity).receiveResult(signIn, RESULT_OK, new Intent().putExtra("idToken", idToken));
	}

	@Test
	public void playServicesAvailability()
	{
		NWUnityPlayerActivity activity = Launcher.launch().get();
		// Missing means unavailable, but a disabled package still counts as available.
		assertFalse(activity.IsGooglePlayAvailable());
		installPlayServices(false);
		assertTrue(activity.IsGooglePlayAvailable());
		installPlayServices(true);
		assertTrue(activity.IsGooglePlayAvailable());
	}

	@Test
	public void checkPlayServicesShowsTheErrorDialogAndTellsTheGameWhenItCloses()
	{
		NWUnityPlayerActivity activity = Launcher.launch().get();
		assertFalse(activity.CheckPlayServices("Obj", "Method"));
		// Idles the main looper before the dialog is looked up; the returned messages are not
		// used.
		Launcher.unityMessages();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		// Dismissing the dialog, not showing it, sends the game the given object and method with
		// no text.
		assertEquals(List.of("Obj.Method()"), Launcher.unityMessages());

		assertFalse(activity.CheckPlayServices(null, null));
		Launcher.unityMessages();
		Dialog unanswered = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, unanswered);
		assertTrue(unanswered.isShowing());
		unanswered.dismiss();
		// With a null object and method a new dialog still shows, but dismissing it adds no
		// message, so the log still holds only the first.
		assertEquals(List.of("Obj.Method()"), Launcher.unityMessages());

		activity.SignInGoogleGames();
		// While Play services are missing, sign-in starts no screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		installPlayServices(true);
		assertTrue(activity.CheckPlayServices("Obj", "Method"));
	}

	@Test
	public void signInTellsTheGameTheToken()
	{
		NWUnityPlayerActivity activity = launchWithPlayServices();
		signIn(activity, "token-1");
		assertTrue(activity.IsGoogleGamesSignedIn());
		assertEquals("token-1", activity.GetGoogleSignInIdToken());
		assertTrue(activity.ShouldAutoSignInGoogleGames());
		assertEquals(List.of("NWGooglePlay.GooglePlayAuthCompleted(token-1)"), Launcher.unityMessages());
	}

	@Test
	public void cancelledSignInTellsTheGameNothingAndOtherResultsAreIgnored()
	{
		NWUnityPlayerActivity activity = launchWithPlayServices();
		activity.SignInGoogleGames();
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		activity.OpenSystemSettings();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A result for another request is dropped, even an OK one that carries a token: no sign-in
		// and no message.
		shadowOf(activity).receiveResult(settings, RESULT_OK, new Intent().putExtra("idToken", "token-1"));
		assertFalse(activity.IsGoogleGamesSignedIn());
		assertEquals(List.of(), Launcher.unityMessages());

		shadowOf(activity).receiveResult(signIn, RESULT_CANCELED, null);
		assertFalse(activity.IsGoogleGamesSignedIn());
		// The cancelled screen still ends in one message, with no token in it.
		assertEquals(List.of("NWGooglePlay.GooglePlayAuthCompleted()"), Launcher.unityMessages());
	}

	@Test
	public void signInForTokenTellsTheGameTheTokenOnlyAfterASignIn()
	{
		NWUnityPlayerActivity activity = launchWithPlayServices();
		activity.SignInForToken();
		signIn(activity, "token-1");
		activity.SignInForToken();
		// A silent sign-in before any interactive one finds no token; after one, it reuses the
		// remembered token, so the game hears nothing, then token-1, then token-1.
		assertEquals(List.of("NWGooglePlay.GooglePlayAuthCompleted()", "NWGooglePlay.GooglePlayAuthCompleted(token-1)",
				"NWGooglePlay.GooglePlayAuthCompleted(token-1)"), Launcher.unityMessages());
	}

	@Test
	public void signOutForgetsTheUser()
	{
		NWUnityPlayerActivity activity = launchWithPlayServices();
		signIn(activity, "token-1");
		activity.SignOutGoogleGames();
		assertFalse(activity.IsGoogleGamesSignedIn());
		assertNull(activity.GetGoogleSignInIdToken());
		assertFalse(activity.ShouldAutoSignInGoogleGames());
		activity.SignInForToken();
		// Index 1 skips the sign-in's own message; after the sign-out, the silent sign-in finds no
		// remembered token.
		assertEquals("NWGooglePlay.GooglePlayAuthCompleted()", Launcher.unityMessages().get(1));
	}
}
