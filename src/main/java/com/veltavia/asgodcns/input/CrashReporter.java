package com.veltavia.asgodcns.input;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide crash handler that saves a trimmed stack trace and uploads it in the background.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler
{
	// Application context shared with the toast thread and the upload task
	static Context context;

	private static CrashReporter instance;

    String urlSuffix = "";
    private String stackTrace = "";
    String reportFileName = "";

	static RequestSender requestSender = null;

	// Previous default exception handler and upload task
	private Thread.UncaughtExceptionHandler defaultHandler;
	private ReportUploadTask uploadTask;

	
	private CrashReporter(Context aContext, RequestSender requestSender, String reportUrlSuffix)
	{
		context = aContext;
		CrashReporter.requestSender = requestSender;
		this.urlSuffix = reportUrlSuffix;
		reportFileName = EncodedStrings.getReportPrefix() + context.getPackageName() + EncodedStrings.getReportSuffix();
	}
	/**
	 * The first call fixes the context, sender and suffix. Later arguments are ignored.
	 */
	public static CrashReporter getInstance(Context aContext, RequestSender requestSender, String reportUrlSuffix)
	{
		if (instance == null)
		{
			instance = new CrashReporter(aContext, requestSender, reportUrlSuffix);
		}
		return instance;
	}

	/**
	 * Shows the exception message in a toast, saves the report locally and,
	 * if a request sender is available, starts uploading saved reports.
	 * 
	 * @param ex
	 *            - throwable / caught exception
	 * @return always true
	 */
	private boolean handleException(Throwable ex)
	{
		if (ex != null)
		{
			// The toast runs on its own looper thread because the crashing thread may be unable to
			// show UI.
			new ErrorToastThread(this, ex.getLocalizedMessage()).start();
			saveReport(ex);
			
			if(requestSender != null)
			{
				uploadReports(context);
			}
		}
		// Because this always returns true, uncaughtException never falls back to the previous
		// handler.
		return true;
	}

	/**
	 * Writes the stack trace to LogCat and saves the report locally, so it
	 * can be sent later.
	 * 
	 * @param ex
	 *            - throwable / caught exception
	 */
	private void saveReport(Throwable ex)
	{

		String stamp;
		SimpleDateFormat formatter = new SimpleDateFormat(EncodedStrings.getDateFormat());
		stamp = formatter.format(new Date(System.currentTimeMillis()));

		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each cause is printed again after the main trace, so nested causes may appear more than
		// once.
		while (cause != null)
		{
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		stackTrace = result.toString();
		Log.v(EncodedStrings.getStackTraceTag(), stackTrace);

		printWriter.close();

		// Save report content
		try
		{
			// Capped at 5000 chars before the timestamp is appended, so the saved text can be
			// slightly longer.
			if (stackTrace.length() > 5000) // truncate data before saving
			{
				stackTrace = stackTrace.substring(0, 5000);
			}
			stackTrace = stackTrace + "[" + stamp + "]";
			new XmGamesi(context).saveDataToLocal(stackTrace, reportFileName,
					EncodedStrings.getReportDirectory(), true);
		} catch (Exception e)
		{
		}

	}

	/**
	 * Loads a crash report from memory if one is found
	 * 
	 * @return string
	 */
	final String loadReport()
	{
		String report = "";
		try
		{
			report = new XmGamesi(context).loadStringFromLocal(reportFileName,
					EncodedStrings.getReportDirectory());
		} catch (Exception ex)
		{
		}
		return report;
	}
	
	/**
	 * Installs this uncaught exception handler and, if a request sender is
	 * available, sends any crash reports previously saved for this app
	 */
	public void install()
	{
		// Register default exception handler
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous handler is kept for the unhandled branch in uncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(this);

		// Try to send any existing bug reports

		if(requestSender != null)
		{
			// Reports saved by an earlier crash are retried at each install.
			uploadReports(context);
		}
	}
	
	/**
	 * Starts a background task that uploads the saved crash report
	 */
	protected void uploadReports(Context context)
	{
		uploadTask = new ReportUploadTask(this);
		uploadTask.execute();
	}
	


	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if (!handleException(ex) && defaultHandler != null)
		{
			// If the exception was not handled, pass it to the previous
			// default handler
			defaultHandler.uncaughtException(thread, ex);
		} else
		{
			// Sleep so that shutdown can be completed
			try
			{
				// Gives the toast and the upload task up to 3 seconds before the process is
				// killed.
				Thread.sleep(3000);
			} catch (InterruptedException e)
			{
			}

			android.os.Process.killProcess(android.os.Process.myPid());
			// Reached only if killProcess returns.
			System.exit(10);
		}
	}

}
