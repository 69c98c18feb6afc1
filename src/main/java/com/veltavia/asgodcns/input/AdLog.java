package com.veltavia.asgodcns.input;

import android.util.Log;

/**
 * Wraps android.util.Log behind one static switch. Each logging method passes its tag, message and
 * any throwable to the Log method of the same name, but only while showLog is true. showLog starts
 * true, and enableLogging changes it for the whole process. The flag is a plain static field, so
 * another thread may not see a change at once.
 */
public class AdLog { 
	private static boolean showLog = true; 
	  
    public static void d(String tag, String message) { 
        if (showLog) { 
            Log.d(tag, message); 
        } 
    }  
  
    public static void e(String tag, String message) { 
        if (showLog) { 
            Log.e(tag, message); 
        } 
    } 
  
    public static void e(String tag, String message, Throwable e) { 
        if (showLog) { 
            Log.e(tag, message, e); 
        } 
    } 
  
    public static void w(String tag, String message) { 
        if (showLog) { 
            Log.w(tag, message); 
        } 
    } 
  
    public static void i(String tag, String message) { 
        if (showLog) { 
            Log.i(tag, message); 
        } 
    } 
  
    public static void v(String tag, String message) { 
        if (showLog) { 
            Log.v(tag, message); 
        } 
    } 
  
    public static void w(String tag, String message, Throwable e) { 
        if (showLog) { 
            Log.w(tag, message, e); 
        } 
    } 
  
    public static void enableLogging(boolean enable) { 
        showLog = enable; 
    } 
}
