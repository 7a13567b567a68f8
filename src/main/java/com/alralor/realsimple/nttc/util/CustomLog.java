package com.alralor.realsimple.nttc.util;

import android.util.Log;

/**
 * Wrapper for the Log class in the framework.  This class is intended to provide a single
 * point from which all logging operations are executed so that it can be turned on/off
 * as a whole.  To ease the tedium of execution a copy and replace into each class 
 * will suffice.  Log.[etc] => CustomLog.[etc]
 * <br>
 * Simply update the {@link #LOG_LEVEL} to a value from {@link android.util.Log}
 * above or equal which the output is required to appear in the dalvik (logcat) output.
 * <br>
 * For example: Given the level to be Log.WARN, Log.VERBOSE, Log.DEBUG and Log.INFO
 * would be invisible whereas Log.WARN and Log.ERROR would be displayed.
 * <br>
 * SAMPLE USAGE: <code>CustomLog.i(TAG, "onCreate() starting...");</code>
 * <br>
 */
public class CustomLog {
	
	/**
	 * Defines the internal LOG_LEVEL to which only those verbosity levels 
	 * will appear in the logcat output.  A change to any value here will
	 * show/hide any logs of the corresponding level to and above the given
	 * value. 
	 */
	protected static int LOG_LEVEL = Log.INFO;
		
	/**
	 * All flags start false, so nothing is logged, whatever LOG_LEVEL holds, until setLogLevel
	 * runs.
	 */
	private static boolean verboseFlag 	= false;
	private static boolean debugFlag 	= false;
	private static boolean infoFlag 	= false;
	private static boolean warningFlag 	= false;
	private static boolean errorFlag 	= false;
	
	/**
	 * Sets the output level for all logging after the last change.
	 * @return the previous setting before assignment
	 */
	public static int setLogLevel(int nNewLevel) {
		// Flags are cached so each log call tests one boolean. Log.VERBOSE through Log.ERROR rise
		// in value, so a level enables itself and every level above it. For example,
		// setLogLevel(Log.WARN) turns on only warningFlag and errorFlag.
		int nOldLevel = LOG_LEVEL;
		LOG_LEVEL = nNewLevel;
		verboseFlag 	= (LOG_LEVEL <= Log.VERBOSE);
		debugFlag 		= (LOG_LEVEL <= Log.DEBUG);
		infoFlag 		= (LOG_LEVEL <= Log.INFO);
		warningFlag 	= (LOG_LEVEL <= Log.WARN);
		errorFlag 		= (LOG_LEVEL <= Log.ERROR);
		return nOldLevel;
	}
	
	/**
	 * Send a VERBOSE log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *           the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int v(String tag, String msg) {
		// A suppressed message returns 0 in place of the byte count Log would report.
		return (verboseFlag) ? Log.v(tag, msg) : 0;
	}
	
	/**
	 * Send a DEBUG log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *           the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int d(String tag, String msg) {
		return (debugFlag) ? Log.d(tag, msg) : 0;
	}
	
	/**
	 * Send an INFO log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *           the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int i(String tag, String msg) {
		return (infoFlag) ? Log.i(tag, msg) : 0;
	}
	
	/**
	 * Send a WARNING log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *           the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int w(String tag, String msg) {
		return (warningFlag) ? Log.w(tag, msg) : 0;
	}

	/**
	 * Send a WARNING log message and log the exception.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *           the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int w(String tag, String msg, Throwable tr) {
		return (warningFlag) ? Log.w(tag, msg, tr) : 0;
	}
	
	/**
	 * Send an ERROR log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *           the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int e(String tag, String msg) {
		return (errorFlag) ? Log.e(tag, msg) : 0;
	}
	
	/**
	 * Send a ERROR log message and log the exception.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *           the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int e(String tag, String msg, Throwable tr) {
		return (errorFlag) ? Log.e(tag, msg, tr) : 0;
	}
}
