/*
 * Forwards messages posted to this handler to EmulatorActivity.handleLinkMessage. The activity is
 * held only weakly, so a queued message does not keep it alive, and messages that arrive after it
 * is collected are dropped.
 */
package com.zalvevik.gba;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MessageHandler extends Handler
{
	private final WeakReference activityRef;
	
	public MessageHandler(EmulatorActivity activity
	)
	{
		this.activityRef = new WeakReference(activity);
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		EmulatorActivity activity = (EmulatorActivity) activityRef.get();
        if (activity != null) activity.handleLinkMessage(msg);
	}
}
