/*
 * Extends the Unity player activity with lifecycle logging, a static foreground flag and public
 * helpers for Google Play sign-in, sharing, URL checks, clipboard access, and storage and memory
 * queries. Results that arrive later, such as sign-in completion, share completion and the outcome
 * of the Play services dialog, are posted to the main looper as NWUnityMessageDispatcher runnables
 * that carry an object name, a method name and a string argument. The creation time and the
 * foreground flag are static, so they can be read without an activity reference. The Google
 * sign-in helper is created in onCreate and receives every activity result, so the sign-in methods
 * rely on onCreate having run first.
 */
package com.jalvifen;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.math.BigInteger;
import java.util.List;

public class NWUnityPlayerActivity extends UnityPlayerActivity
{
	private static final String TAG = "NWUnityPlayerActivity";
    /**
     * Request code given to the Play services error dialog; its result comes back through
     * onActivityResult like any other.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9005;
	private static final long KILO_BYTE = 1024;
    private static final long MEGA_BYTE = KILO_BYTE * KILO_BYTE;
	/**
	 * Shared buffer for the ActivityManager memory getters; it is created on first use and
	 * refilled on each query, so its fields always hold the latest reading.
	 */
	private ActivityManager.MemoryInfo memoryInfo;
	private GooglePlaySignIn googlePlaySignInUtil;
	/**
	 * Overwritten on every onCreate, so elapsed time is measured from the most recent creation,
	 * not from process start.
	 */
	private static long createTime;
    /**
     * Set true only after super.onResume and cleared before super.onPause, so it is false while
     * the superclass pauses.
     */
    private static boolean isAppInForeground;

	public static boolean IsAppInForeground() {
		return isAppInForeground;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		Log.d(TAG, "onCreate");
		createTime = System.currentTimeMillis();
		// An inherited player that already exists is quit and cleared before super.onCreate, so
		// the superclass builds a fresh one.
		if (mUnityPlayer != null) {
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}
		super.onCreate(savedInstanceState);
		// Built after super.onCreate; the sign-in, token and result-handling methods all
		// dereference this helper.
		googlePlaySignInUtil = new GooglePlaySignIn(this);
    }

    public static long TimeSinceStartMillis()
    {
        // Example: created at 1,000 ms and called at 4,500 ms, this returns 3,500.
        return System.currentTimeMillis() - createTime;
    }

    @Override
    public void onBackPressed() {      
        super.onBackPressed();  
    }
    
    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory: " + level);
        super.onTrimMemory(level);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
	    isAppInForeground = true;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
		isAppInForeground = false;
        super.onPause();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult with requestCode " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		// The helper sees every result before the superclass does, including those from the
		// settings screens opened with request code 0.
		googlePlaySignInUtil.HandleResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("RestrictedApi")
    @Override
	protected void onNewIntent(Intent intent) {
		// forward to message service
		Intent forwardIntent = new Intent(this, MessageForwardingService.class);
		// The new intent's extras and data are copied under the message-receive action, so the
		// Firebase forwarding service handles an intent that reopened the activity as an incoming
		// message.
		forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
		forwardIntent.putExtras(intent);
		forwardIntent.setData(intent.getData());
		MessageForwardingService.enqueueWork(this, forwardIntent);

        // remember the intent
        setIntent(intent);
    }

	static public void GoogleAuthCompletedWithAccessToken(final String accessToken)
	{
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// A null token becomes an empty string, so the receiver always gets a string; the dispatch
		// runs on the main thread whatever thread calls this.
		Runnable myRunnable = new NWUnityMessageDispatcher( "NWGooglePlay", "GooglePlayAuthCompleted", accessToken == null ? "" : accessToken);
		mainHandler.post(myRunnable);
	}

	public void OpenSystemSettings()
	{
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		// Request code 0; the result still passes through onActivityResult and the sign-in helper.
		startActivityForResult(intent, 0);
	}

	public void OpenPrivacySettings()
	{
		Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
		startActivityForResult(intent, 0);
	}

	public void ShareWithText(String subject, String text, String title, String address) {
        // Text and address are joined with one space; "Join" and "now" give "Join now".
        String url = String.format("%s %s", text, address);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,subject);

		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, title));
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// Completion is posted as soon as the chooser is started, not when the user picks a target
		// or finishes sharing.
		Runnable myRunnable = new NWUnityMessageDispatcher( "ShareExternalManager", "ShareDidComplete", "");
		mainHandler.post(myRunnable);
	}

	public void ShareWithFile(String subject, String text, String title, String filePath, String name) {
		// The authority is the name plus ".fileprovider": a name of "a.b" gives
		// "a.b.fileprovider". getUriForFile throws IllegalArgumentException when the file lies
		// outside that provider's configured paths, and the catch below handles it.
		final String URI_PATH_FORMAT = "%s.fileprovider";
		try {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			// Lets the app that receives the share read the content URI.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(filePath);

            Uri uri = FileProvider.getUriForFile(getApplicationContext(), String.format(URI_PATH_FORMAT, name), file);
            Log.d("FileSelector", String.format("SHARE uri %s",uri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("*/*");

            startActivity(Intent.createChooser(shareIntent, title));
		}
		catch (IllegalArgumentException e) {
			Log.e("FileSelector", "The selected file can't be shared: " + filePath + ". Exception: " + e.toString());
		}
		// Posted on both the success and the failure path, so the caller always gets the same
		// completion message.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new NWUnityMessageDispatcher( "ShareExternalManager", "ShareDidComplete", "");
		mainHandler.post(myRunnable);
    }

	public boolean CanOpenUrl(String url)
	{
		Log.d( TAG, String.format( "CanOpenUrl %s", url) );

		Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( url) ); // look for an app that can handle the URL
		i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		PackageManager packageManager = getPackageManager();
		// Only queries for matching activities and launches nothing; the result is true when at
		// least one activity can handle the view intent as a default handler.
		List<ResolveInfo> activities = packageManager.queryIntentActivities( i, PackageManager.MATCH_DEFAULT_ONLY ); // get apps list
		return ( activities.size() > 0 );
	}

	public String GetCacheDir()
	{
		return getApplicationContext().getCacheDir().getAbsolutePath();
	}

	public boolean IsGoogleGamesSignedIn() {
		// Both conditions must hold; a signed-in state without an ID token counts as not signed
		// in.
		return googlePlaySignInUtil.IsSignedIn() && googlePlaySignInUtil.HasIdToken();
	}

	public String GetGoogleSignInIdToken() {
		// Returns null rather than a stale token when the check above fails.
		return IsGoogleGamesSignedIn() ? googlePlaySignInUtil.GetIdToken() : null;
	}

	public void SignInGoogleGames() {
		// Sign-in starts only when Play services are ready. Otherwise CheckPlayServices shows the
		// resolution dialog or reports back at once, using the same message target that the auth
		// completion uses.
		if (CheckPlayServices("NWGooglePlay", "GooglePlayAuthCompleted"))
            googlePlaySignInUtil.SignIn(this);
	}

	public void SignInForToken() {
	    googlePlaySignInUtil.SignInForToken(this);
    }

	public void SignOutGoogleGames() {
	    googlePlaySignInUtil.SignOut(this);
    }

	public boolean ShouldAutoSignInGoogleGames() {
		return googlePlaySignInUtil.ShouldAutoSignIn();
	}

	public boolean IsGooglePlayAvailable() {
		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		int status = api.isGooglePlayServicesAvailable(this);
		// && binds tighter than ||, so this is true on SUCCESS, or when the error is
		// user-resolvable and is neither SERVICE_MISSING nor SERVICE_INVALID.
		return status == ConnectionResult.SUCCESS
				|| status != ConnectionResult.SERVICE_MISSING
				&& status != ConnectionResult.SERVICE_INVALID
				&& api.isUserResolvableError(status);
	}

	public boolean CheckPlayServices(final String unityObject, final String unityMethod) {
		final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		final int status = availability.isGooglePlayServicesAvailable(this);
		// Only the ready case returns true; both the dialog path and the unsupported path return
		// false at once, and their outcome arrives later as a message.
		if (status == ConnectionResult.SUCCESS) {
			return true;
		}
		if (availability.isUserResolvableError(status)) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// The dialog is built and shown inside a main-looper runnable, so this method
					// may be called off the UI thread.
					final Dialog dialog = availability.getErrorDialog(NWUnityPlayerActivity.this, status, PLAY_SERVICES_RESOLUTION_REQUEST);
					// With a null object or method name, no dismiss listener is attached and
					// closing the dialog sends nothing.
					if (unityObject != null && unityMethod != null) {
						// dispatch ok/cancel message to unity
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
									// Dismissal by any means, whether a button, back or an outside
									// tap, posts the message with an empty argument.
									Handler mainHandler = new Handler(Looper.getMainLooper());
									Runnable dispatcher =
											new NWUnityMessageDispatcher(unityObject, unityMethod, "");
									mainHandler.post(dispatcher);
								}
						});
                    }
					dialog.show();
				}
			};
			mainHandler.post(myRunnable);
		}
		else {
			Log.i(TAG, "This device is not supported.");
			Handler mainHandler = new Handler(Looper.getMainLooper());
			// Without a resolvable error there is no dialog, so the caller is told straight away
			// with an empty argument.
			Runnable dispatcher = new NWUnityMessageDispatcher(unityObject, unityMethod, "");
			mainHandler.post(dispatcher);
		}
		return false;
	}
	public int GetCacheDirAvailableMBytes() {
		// Starting at Integer.MAX_VALUE means a null directory never lowers the result; if both
		// directories are null, MAX_VALUE is returned.
		int usableSpace = Integer.MAX_VALUE;
		File cacheDir = getApplicationContext().getCacheDir();
		if(cacheDir != null)
			usableSpace = Math.min(usableSpace, (int)(cacheDir.getUsableSpace() / MEGA_BYTE));
		File filesDir = getApplicationContext().getFilesDir();
		if(filesDir != null)
			usableSpace = Math.min(usableSpace, (int)(filesDir.getUsableSpace() / MEGA_BYTE));
		return usableSpace;
	}

	public static long GetTotalSpace(boolean internal_storage)
	{
		StatFs s = GetStats(internal_storage);
		// BigInteger keeps the block count times block size from overflowing a long; the result is
		// in kilobytes. For example, 1,000 blocks of 4,096 bytes give 4,096,000 bytes, or 4,000
		// KB.
		BigInteger numberOfBlocks = BigInteger.valueOf(s.getBlockCountLong());
		BigInteger sizeOfBlocks = BigInteger.valueOf(s.getBlockSizeLong());
		BigInteger totalBytes = numberOfBlocks.multiply(sizeOfBlocks);
		return totalBytes.divide(BigInteger.valueOf(KILO_BYTE)).longValue();
	}

	public static long GetAvailableSpace(String path)
	{
		if (path == null || path.isEmpty())
			path = Environment.getRootDirectory().getAbsolutePath();
		StatFs s = new StatFs(path);
		// Available blocks count only space that apps can use, unlike the free-block count used in
		// GetUsedSpace.
		BigInteger numberOfBlocks = BigInteger.valueOf(s.getAvailableBlocksLong());
		BigInteger sizeOfBlocks = BigInteger.valueOf(s.getBlockSizeLong());
		BigInteger freeBytes = numberOfBlocks.multiply(sizeOfBlocks);
		return freeBytes.divide(BigInteger.valueOf(KILO_BYTE)).longValue();
	}

	public static long GetAvailableSpace(boolean internal_storage)
	{
		StatFs s = GetStats(internal_storage);
		BigInteger numberOfBlocks = BigInteger.valueOf(s.getAvailableBlocksLong());
		BigInteger sizeOfBlocks = BigInteger.valueOf(s.getBlockSizeLong());
		BigInteger freeBytes = numberOfBlocks.multiply(sizeOfBlocks);
		return freeBytes.divide(BigInteger.valueOf(KILO_BYTE)).longValue();
	}

	public static long GetUsedSpace(boolean internal_storage)
	{
		StatFs s = GetStats(internal_storage);

		BigInteger totalNumberOfBlocks = BigInteger.valueOf(s.getBlockCountLong());
		BigInteger sizeOfBlock = BigInteger.valueOf(s.getBlockSizeLong());
		BigInteger totalBytes = totalNumberOfBlocks.multiply(sizeOfBlock);

		// Free blocks include any space reserved from apps, so used space here is total minus all
		// free space, in kilobytes.
		BigInteger freeNumberOfBlocks = BigInteger.valueOf(s.getFreeBlocksLong());
		BigInteger freeBytes = freeNumberOfBlocks.multiply(sizeOfBlock);

		totalBytes = totalBytes.subtract(freeBytes);
		return totalBytes.divide(BigInteger.valueOf(KILO_BYTE)).longValue();
	}
	
	private static StatFs GetStats(boolean internal_storage)
	{
		String storagePath;
		// true selects the external storage directory and false selects the system root directory.
		if (internal_storage)
			storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			storagePath = Environment.getRootDirectory().getAbsolutePath();
		return new StatFs(storagePath);
	}

	public void SetClipboardText(String text)
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The label only describes the clip; GetClipboardText reads the text and ignores it.
            clipboard.setPrimaryClip(ClipData.newPlainText("legBattleBoard", text));
	}

	public String GetClipboardText()
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		String data = "";
		if (clipboard.hasPrimaryClip()) {
			// Only plain-text or HTML clips are read; any other type, an empty clipboard or a
			// first item with no text leaves the empty string.
			if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
					|| clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {

				CharSequence coercedData = clipboard.getPrimaryClip().getItemAt(0).getText();
				if (coercedData != null) {
					data = coercedData.toString();
				}
			}
		}
		// The clipboard contents are written to the debug log in full.
		Log.d(TAG, String.format("Getting Data from clipboard:\n%s", data));
		return data;
	}

	public long GetAvailableMemory()
	{
		if (memoryInfo == null)
			memoryInfo = new ActivityManager.MemoryInfo();

		final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryInfo overwrites the shared buffer, so every getter reports a fresh system-wide
		// value in bytes.
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	public long GetUsedMemory()
	{
		if (memoryInfo == null)
			memoryInfo = new ActivityManager.MemoryInfo();

		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		// Example: with a total of 4,000,000,000 and 1,500,000,000 available, this returns
		// 2,500,000,000 bytes.
		return memoryInfo.totalMem - memoryInfo.availMem;
	}

	public long GetTotalMemory()
	{
		if (memoryInfo == null)
			memoryInfo = new ActivityManager.MemoryInfo();

		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.totalMem;
	}

	public long GetUsedHeapMemory()
	{
		Runtime rt = Runtime.getRuntime();
		// Heap the runtime has allocated minus its free part gives the bytes in use; unlike the
		// getters above, this covers only this process's managed heap.
		return rt.totalMemory() - rt.freeMemory();
	}

	public long GetMaxHeapMemory()
	{
		Runtime rt = Runtime.getRuntime();
		// The ceiling in bytes that the managed heap may grow to, not the amount currently
		// allocated.
		return rt.maxMemory();
	}

	/**
	 * Get the available memory threshold below which the system
	 * considers itself to be in a low memory state
	 * @return the result
	 */
	public long GetLowMemoryThreshold()
	{
		if (memoryInfo == null)
			memoryInfo = new ActivityManager.MemoryInfo();

		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		// Uses the same shared buffer, so calling this also refreshes the values the other memory
		// getters read.
		return memoryInfo.threshold;
	}

	/**
	 * Determine if the device is a low-RAM device or not
	 * @return the result
	 */
	public boolean IsLowRamDevice()
	{
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		return activityManager.isLowRamDevice();
	}
}
