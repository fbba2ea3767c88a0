// Stand-in for Firebase messaging's forwarding service (the messaging host is not rebuilt): it is started
// with the intent it is handed, and does no more.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service
{
	public static void enqueueWork(Context context, Intent intent)
	{
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
