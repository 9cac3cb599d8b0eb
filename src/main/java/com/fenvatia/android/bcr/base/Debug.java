/*
 * Static logging helpers that print to stdout or Logcat only when DEBUG_MODEL is true; because
 * that flag is a compile-time false constant, every call does nothing.
 */
package com.fenvatia.android.bcr.base;

import android.util.Log;

public class Debug {
	public final static boolean DEBUG_MODEL = false;
	
	public static void print(String msg) {
		if (DEBUG_MODEL) {
			System.out.print(msg);
		}
	}
	public static void println( Object msg) {
		if (DEBUG_MODEL) {
			System.out.println(msg);
		}
	}
	public static void println(String msg) {
		if (DEBUG_MODEL) {
			System.out.println(msg);
		}
	}
	/**
	 * The e variants log under the fixed tag YM_BIZCARD and fold any caller tag into the message,
	 * except e(tag, tr), which uses the tag as the message; d, v and i pass the caller's tag
	 * straight to Log.
	 */
	public static void e(String msg) {
		if (DEBUG_MODEL) {
			Log.e("YM_BIZCARD", msg);
		}
	}
	public static void e(String tag, String msg) {
		if (DEBUG_MODEL) {
			Log.e("YM_BIZCARD", "[TAG=" + tag + "] " + msg);
		}
	}
	public static void e(String tag, Throwable tr) {
		if (DEBUG_MODEL) {
			Log.e("YM_BIZCARD", tag, tr);
		}
	}
	public static void e(String tag, String msg, Throwable tr) {
		if (DEBUG_MODEL) {
			Log.e("YM_BIZCARD", "[TAG=" + tag + "] " + msg, tr);
		}
	}
	public static void d(String tag, String msg) {
		if (DEBUG_MODEL) {
			Log.d(tag, msg);
		}
	}
	public static void v(String tag, String msg) {
		if (DEBUG_MODEL) {
			Log.v(tag, msg);
		}
	}		
	public static void i(String tag, String msg) {
		if (DEBUG_MODEL) {
			Log.i(tag, msg);
		}
	}
}
