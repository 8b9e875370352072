package com.zalvidor.emdk.mxframework.mxxmlmgrcsp;

/**
 * Simple class to enable then disable certain log levels. This way one flag
 * turns them off and on. The main purpose for this type of logging is to allow
 * logging for debugging and troubleshooting, then turn them off for release.
 * 
 * List of Log outputs:
 * 
 * 1. debugPrint: Log.d 2. infoPrint: Log.i 3. warnPrint: Log.w
 */
public class DebugFlags {

	/*
	 * Flags to enable or disable outputs on LogCat. For now we have only 3
	 * trace flags.
	 */
	static boolean debugEnabled = false;

	/**
	 * Only debugEnabled is switched at runtime, by the LogD extra; it then stays set for later
	 * calls.
	 */
	static boolean infoEnabled = false;

	static boolean warnEnabled = false;

}
