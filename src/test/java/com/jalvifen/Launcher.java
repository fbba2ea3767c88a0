/*
 * Helpers shared by the test classes. launch resolves the package's launcher intent, checks that
 * it names NWUnityPlayerActivity, and drives that activity through setup to the resumed state.
 * unityMessages idles the main looper first, so that messages posted there get logged, then
 * returns every line logged under Unity in the test so far, not just the new ones.
 */
package com.jalvifen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Starts the activity as Android does, and reads what the game heard. */
final class Launcher
{
	static ActivityController<NWUnityPlayerActivity> launch()
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jalvifen");
		assertEquals(NWUnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NWUnityPlayerActivity.class, intent).setup();
	}

	static List<String> unityMessages()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
