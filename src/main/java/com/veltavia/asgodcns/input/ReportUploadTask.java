package com.veltavia.asgodcns.input;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Async task used to upload the saved crash report and delete it once the
 * server accepts it
 */
class ReportUploadTask extends AsyncTask<Void, Void, Boolean> 
{
    final CrashReporter reporter;

    ReportUploadTask(CrashReporter reporter) 
    {
        this.reporter = reporter;
    }

    protected Boolean doInBackground(Void... params) 
    {
        // Only one report file is read, and an empty result skips the upload.
        String exceptionString = reporter.loadReport();
        String res = "";
        if (!WebUrlHandler.isBlank(exceptionString))
        {
            try 
            {
                res = CrashReporter.requestSender.sendCompressedPost(ApiConfig.getReportServerUrl()+ApiConfig.getReportPath()+reporter.urlSuffix, exceptionString);
                // Files are deleted only when the trimmed response equals the success marker. Any
                // other reply keeps them for the next retry.
                if (!WebUrlHandler.isBlank(res) && EncodedStrings.getSuccessResponse().equals(res.trim())) 
                {
					Log.w(EncodedStrings.getLogTag(), EncodedStrings.getUploadedMessage());
					
					File reportFileInMemoryCard = 
						new File(Environment.getExternalStorageDirectory().toString() + 
										EncodedStrings.getReportDirectory() + 
										"/" + 
										reporter.reportFileName);
					File reportFileInLocalStorage = 
						CrashReporter.context.getFileStreamPath(reporter.reportFileName);
					
					// Both copies are removed because the report may have been saved to either
					// location.
					if(Environment.getExternalStorageState().equals(EncodedStrings.getMountedState()) &&
							reportFileInMemoryCard.exists())
					{
						reportFileInMemoryCard.delete();
					}
					
					if(reportFileInLocalStorage.exists())
					{
						reportFileInLocalStorage.delete();
					}

                } 
            }
            catch (Exception e) 
            {
            }
        }
        // Always true; the result does not reflect whether the upload succeeded.
        return true;
    }
}
