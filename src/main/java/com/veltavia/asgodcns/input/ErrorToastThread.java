package com.veltavia.asgodcns.input;

import android.os.Looper;
import android.widget.Toast;

/**
 * Thread that shows the message of an exception in a toast
 */
class ErrorToastThread extends Thread 
{
    final CrashReporter reporter;
	final String message;

	ErrorToastThread(CrashReporter reporter, String message) 
	{
		this.reporter = reporter;
		this.message = message;
	}

	@Override
	public void run() 
	{
		// A looper is needed for the Toast on this non-UI thread. loop() then blocks, so the
		// thread lives until the process ends.
		Looper.prepare();
		Toast.makeText(CrashReporter.context,
				XmGamesf.getStringTable(CrashReporter.context).get(EncodedStrings.getToastKey())
						+ message, Toast.LENGTH_LONG).show();
		Looper.loop();
	}
};
