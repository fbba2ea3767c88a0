/*
 * Runs as a test for trying the activity by hand: the shared and copied text comes from the system
 * property text, defaulting to a greeting, and results are printed to standard output rather than
 * asserted.
 */
package com.jalvifen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays the game's part: calls the activity as the game's scripts do and prints what the game heard. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run()
	{
		String text = System.getProperty("text", "Hello from the game");
		NWUnityPlayerActivity activity = Launcher.launch().get();
		activity.SetClipboardText(text);
		System.out.println("GetClipboardText() = " + activity.GetClipboardText());
		System.out.println("GetCacheDir() = " + activity.GetCacheDir());
		System.out.println("GetCacheDirAvailableMBytes() = " + activity.GetCacheDirAvailableMBytes());
		activity.ShareWithText("Shared", text, "Share with", "https://example.com");
		for (String message : Launcher.unityMessages())
			System.out.println("Unity heard: " + message);
	}
}
