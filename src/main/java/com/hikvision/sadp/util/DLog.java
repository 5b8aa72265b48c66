/*
 * Static logging facade: each level method writes to Android logcat when DEBUG is set, then passes
 * the same level, tag and message to one shared FileLog. File output starts only after init and
 * stops after closeFileLog; calls outside that window reach logcat only.
 */
package com.hikvision.sadp.util;

import android.util.Log;

public class DLog {
	public static boolean DEBUG = true;
	final public static String TAG = "dmbsystem";
	final public static String I = "I";
	final public static String E = "E";
	final public static String W = "W";
	final public static String D = "D";
	public static boolean LOG_FILE = true;
	private static FileLog fileLog;

	/**
	 * Appends name[value] followed by a comma and space; name "id" with value 5 gives "id[5], ",
	 * and a null value gives "id[], ".
	 */
	public static void outLog(StringBuilder sb, String name, Object value) {
		sb.append(name).append("[").append(value == null ? "" : value.toString()).append("], ");
	}

	public static void init(String fileName) {
		// Creates the file logger at most once; later init calls are ignored until closeFileLog
		// clears the field.
		if(LOG_FILE && fileLog == null) {
			fileLog = new FileLog(fileName);
		}
	}
	
	public static void i(String msg) {
		if(DEBUG) {
			Log.i(TAG, msg);
		}
		log(I, TAG, msg);
	}

	public static void i(String tag, String msg) {
		if(DEBUG) {
			Log.i(tag, msg);
		}
		log(I, tag, msg);
	}

	public static void d(String msg) {
		if(DEBUG) {
			Log.d(TAG, msg);
		}
		log(D, TAG, msg);
	}

	public static void d(String tag, String msg) {
		if(DEBUG) {
			Log.d(tag, msg);
		}
		log(D, tag, msg);
	}

	public static void w(String msg) {
		if(DEBUG) {
			Log.w(TAG, msg);
		}
		log(W, TAG, msg);
	}

	public static void w(String tag, String msg) {
		if(DEBUG) {
			Log.w(tag, msg);
		}
		log(W, tag, msg);
	}

	public static void e(String msg) {
		if(DEBUG) {
			Log.e(TAG, msg);
		}
		log(E, TAG, msg);
	}

	public static void e(String tag, String msg) {
		if(DEBUG) {
			Log.e(tag, msg);
		}
		log(E, tag, msg);
	}

	public static void closeFileLog() {
		if (fileLog == null) {
			return;
		}
		fileLog.onDestroy();
		fileLog = null;
	}

	private static void log(String level, String tag, String msg) {
		if (fileLog == null) {
			return;
		}
		// LOG_FILE is checked again here, so clearing it after init stops file output without
		// closing the writer.
		if (LOG_FILE) {
			fileLog.write(level, tag, msg);
		}
	}
}
