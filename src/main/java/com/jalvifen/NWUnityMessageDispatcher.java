/*
 * Holds the three strings fixed at construction and passes them unchanged to UnitySendMessage;
 * each run resends the same message.
 */
package com.jalvifen;

import com.unity3d.player.UnityPlayer;

/**
 * Sends one message to a game object's method in the game's scripts when run, so it can be posted to
 * the main looper.
 */
public class NWUnityMessageDispatcher implements Runnable
{
	private final String gameObject;
	private final String method;
	private final String message;

	public NWUnityMessageDispatcher(String gameObject, String method, String message)
	{
		this.gameObject = gameObject;
		this.method = method;
		this.message = message;
	}

	@Override
	public void run()
	{
		UnityPlayer.UnitySendMessage(gameObject, method, message);
	}
}
