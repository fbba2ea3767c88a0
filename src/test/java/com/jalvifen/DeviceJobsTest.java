/*
 * Robolectric tests of the device helpers the game calls on the activity: forwarded intents,
 * settings screens, sharing, URL checks, storage, clipboard and memory. JUnit builds a new
 * instance per test, so each test gets its own freshly launched activity from the field. What the
 * activity started is read from its shadow's queues, and every share call is expected to end in
 * one ShareDidComplete message, whether or not a chooser opened.
 */
package com.jalvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest
{
	/**
	 * The logged form of ShareExternalManager's ShareDidComplete called with no text: object, dot,
	 * method, then the message in brackets.
	 */
	private static final String SHARED = "ShareExternalManager.ShareDidComplete()";
	private final NWUnityPlayerActivity activity = Launcher.launch().get();

	/**
	 * Takes the next started activity, checks that it is the chooser titled Title, and unwraps the
	 * send intent inside it; each call uses up one queue entry, so call it once per share.
	 */
	private Intent sharedIntent()
	{
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Title", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
	}

	@Test
	public void newIntentIsForwardedToMessagingAndKept()
	{
		Intent intent = new Intent("push").putExtra("key", "value").setData(Uri.parse("nw://message"));
		activity.onNewIntent(intent);
		Intent forwarded = shadowOf(activity).getNextStartedService();
		assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
		assertEquals("value", forwarded.getStringExtra("key"));
		assertEquals(intent.getData(), forwarded.getData());
		// assertSame requires the activity to keep the very intent it was handed, not a copy.
		assertSame(intent, activity.getIntent());
	}

	@Test
	public void settingsOpen()
	{
		activity.OpenSystemSettings();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		activity.OpenPrivacySettings();
		assertEquals(Settings.ACTION_PRIVACY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void shareWithTextOpensAChooser()
	{
		activity.ShareWithText("Subject", "Text", "Title", "https://example.com");
		Intent send = sharedIntent();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(List.of(SHARED), Launcher.unityMessages());
	}

	@Test
	public void shareWithFileSharesOnlyFilesOfTheCacheDirectory()
	{
		activity.ShareWithFile("Subject", "Text", "Title", activity.GetCacheDir() + "/save.txt", "com.jalvifen");
		Intent send = sharedIntent();
		assertEquals(Uri.parse("content://com.jalvifen.fileprovider/cache/save.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
		assertEquals("*/*", send.getType());
		// Without this flag the receiving app could not read the URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		activity.ShareWithFile("Subject", "Text", "Title", "/outside/save.txt", "com.jalvifen");
		// A path outside the cache starts no chooser and logs an error under FileSelector, yet the
		// game is still told the share completed, hence the two messages.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("FileSelector").stream().anyMatch(log -> log.type == Log.ERROR));
		assertEquals(List.of(SHARED, SHARED), Launcher.unityMessages());
	}

	@Test
	public void canOpenUrlOnlyWhenAnActivityHandlesIt()
	{
		assertFalse(activity.CanOpenUrl("nw://open"));
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "com.example.viewer";
		handler.activityInfo.name = "Viewer";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nw://open")), handler);
		// The resolve info is registered for the same ACTION_VIEW intent, so CanOpenUrl now finds
		// a handler.
		assertTrue(activity.CanOpenUrl("nw://open"));
	}

	@Test
	public void storageFiguresAreInKiBAndMiB()
	{
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 2000, 800, 600);
		// Figures are blocks times the block size over 1024. Used is total minus free blocks, not
		// minus available blocks: 1000 total and 400 free give 600 used, while available stays
		// 300.
		long kib = ShadowStatFs.BLOCK_SIZE / 1024;
		assertEquals(1000 * kib, NWUnityPlayerActivity.GetTotalSpace(true));
		assertEquals(300 * kib, NWUnityPlayerActivity.GetAvailableSpace(true));
		assertEquals(600 * kib, NWUnityPlayerActivity.GetUsedSpace(true));
		assertEquals(2000 * kib, NWUnityPlayerActivity.GetTotalSpace(false));
		assertEquals(600 * kib, NWUnityPlayerActivity.GetAvailableSpace(false));
		assertEquals(1200 * kib, NWUnityPlayerActivity.GetUsedSpace(false));
		// Given the external storage path, the path overload reads the same volume as
		// GetAvailableSpace(true).
		assertEquals(300 * kib, NWUnityPlayerActivity.GetAvailableSpace(Environment.getExternalStorageDirectory().getPath()));
		assertEquals(600 * kib, NWUnityPlayerActivity.GetAvailableSpace(""));

		File cache = activity.getCacheDir();
		assertEquals(cache.getAbsolutePath(), activity.GetCacheDir());
		// The expected cache figure takes the smaller usable space of the cache and files
		// directories and divides it by 1024*1024, truncating.
		long usable = Math.min(cache.getUsableSpace(), activity.getFilesDir().getUsableSpace());
		assertEquals(usable / (1024 * 1024), activity.GetCacheDirAvailableMBytes());
	}

	@Test
	public void clipboardTextComesBack()
	{
		assertEquals("", activity.GetClipboardText());
		activity.SetClipboardText("copied");
		assertEquals("copied", activity.GetClipboardText());
	}

	@Test
	public void memoryFiguresComeFromTheActivityManager()
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 300;
		info.totalMem = 1000;
		info.threshold = 100;
		ShadowActivityManager manager = shadowOf(activity.getSystemService(ActivityManager.class));
		manager.setMemoryInfo(info);
		manager.setIsLowRamDevice(true);
		assertEquals(300, activity.GetAvailableMemory());
		// Used memory is total minus available: 1000 - 300 = 700. The threshold and the low-RAM
		// flag pass through unchanged.
		assertEquals(700, activity.GetUsedMemory());
		assertEquals(1000, activity.GetTotalMemory());
		assertEquals(100, activity.GetLowMemoryThreshold());
		assertTrue(activity.IsLowRamDevice());
		// Heap figures are not set by the test, so only their order is checked.
		assertTrue(activity.GetUsedHeapMemory() > 0);
		assertTrue(activity.GetUsedHeapMemory() <= activity.GetMaxHeapMemory());
	}
}
