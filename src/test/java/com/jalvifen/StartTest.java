/*
 * Tests that a launch shows the Unity player as the content view's first child with auto sign-in
 * off, that TimeSinceStartMillis counts from the latest activity creation, and that
 * IsAppInForeground follows resume and pause.
 */
package com.jalvifen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startShowsThePlayerAndCountsFromTheLatestCreate() throws InterruptedException
	{
		NWUnityPlayerActivity activity = Launcher.launch().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertFalse(activity.ShouldAutoSignInGoogleGames());

		Thread.sleep(200);
		assertTrue(NWUnityPlayerActivity.TimeSinceStartMillis() >= 200);
		// A second launch resets the start time, so the count drops below the 200 ms just slept.
		Launcher.launch();
		assertTrue(NWUnityPlayerActivity.TimeSinceStartMillis() < 200);
	}

	@Test
	public void foregroundFollowsResumeAndPause()
	{
		ActivityController<NWUnityPlayerActivity> controller = Launcher.launch();
		assertTrue(NWUnityPlayerActivity.IsAppInForeground());
		controller.pause();
		assertFalse(NWUnityPlayerActivity.IsAppInForeground());
		controller.resume();
		assertTrue(NWUnityPlayerActivity.IsAppInForeground());
	}
}
