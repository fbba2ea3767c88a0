// Stand-in for Unity's player (the engine is not rebuilt): a plain view, and the bridge to the game's
// scripts, which logs under "Unity" what the game would get.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View
{
	public UnityPlayer(Context context)
	{
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}

	/** Stops the engine; this stand-in runs none. */
	public void quit()
	{
	}
}
