/*
 * Thin wrapper over android.util.Log with one global on/off switch. Every method returns -1
 * instead of logging when isPrint is false. The String-message overloads also skip a null message.
 * The varargs overloads join their arguments into one message, and the Object-first overloads use
 * the object's simple class name as the tag.
 */
package com.dalreren.sdk.utils;

public final class Log {
	/**
	 * Used only by the one-argument i overloads; setTag changes it for all later calls.
	 */
	private static String defaultTag = "Log";
	/**
	 * Public and mutable, so any caller can silence or re-enable all output from this class.
	 */
	public static boolean isPrint = true;

	private Log() {
	}
	public static void setTag(String tag) {
		defaultTag = tag;
	}
	/**
	 * Logs msg.toString() under defaultTag. A plain String argument binds to the more specific
	 * i(String) overload instead.
	 */
	public static int i(Object msg) {
		return (isPrint && msg!=null) ? android.util.Log.i(defaultTag, msg.toString()) : -1;
	}
	public static int i(String msg) {
		return (isPrint && msg!=null) ? android.util.Log.i(defaultTag, msg) : -1;
	}
	/**
	 * When both arguments are Strings, Java picks this overload over the Object... form because it
	 * is more specific. A null msg therefore returns -1 rather than logging an empty line.
	 */
	public static int v(String tag, String msg) {
		return (isPrint && msg!=null) ? android.util.Log.v(tag, msg) : -1;
	}
	public static int d(String tag, String msg) {
		return (isPrint && msg!=null) ? android.util.Log.d(tag, msg) : -1;
	}
	public static int i(String tag, String msg) {
		return (isPrint && msg!=null) ? android.util.Log.i(tag, msg) : -1;
	}
	public static int w(String tag, String msg) {
		return (isPrint && msg!=null) ? android.util.Log.w(tag, msg) : -1;
	}
	public static int e(String tag, String msg) {
		return (isPrint && msg!=null) ? android.util.Log.e(tag, msg) : -1;
	}
	/**
	 * Unlike the String overloads, this form still logs when no arguments are given, writing the
	 * empty string.
	 */
	public static int v(String tag, Object... msg) {
		return isPrint ? android.util.Log.v(tag, getLogMessage(msg)) : -1;
	}
	public static int d(String tag, Object... msg) {
		return isPrint ? android.util.Log.d(tag, getLogMessage(msg)) : -1;
	}
	public static int i(String tag, Object... msg) {
		return isPrint ? android.util.Log.i(tag, getLogMessage(msg)) : -1;
	}
	public static int w(String tag, Object... msg) {
		return isPrint ? android.util.Log.w(tag, getLogMessage(msg)) : -1;
	}
	public static int e(String tag, Object... msg) {
		return isPrint ? android.util.Log.e(tag, getLogMessage(msg)) : -1;
	}
	/**
	 * Concatenates the toString() of each non-null argument with no separator. For example, ("a",
	 * null, 3) gives "a3". Null or empty input gives "".
	 */
	private static String getLogMessage(Object... msg) {
		if (msg == null || msg.length <= 0) return "";
		StringBuilder sb = new StringBuilder();
		for (Object obj : msg) {
			if (msg != null && obj != null) {
				sb.append(obj.toString());
			}
		}
		return sb.toString();
	}
	public static int v(String tag, String msg, Throwable tr) {
		return (isPrint && msg!=null) ? android.util.Log.v(tag, msg, tr) : -1;
	}
	public static int d(String tag, String msg, Throwable tr) {
		return (isPrint && msg!=null) ? android.util.Log.d(tag, msg, tr) : -1;
	}
	public static int i(String tag, String msg, Throwable tr) {
		return (isPrint && msg!=null) ? android.util.Log.i(tag, msg, tr) : -1;
	}
	public static int w(String tag, String msg, Throwable tr) {
		return (isPrint && msg!=null) ? android.util.Log.w(tag, msg, tr) : -1;
	}
	public static int e(String tag, String msg, Throwable tr) {
		return (isPrint && msg!=null) ? android.util.Log.e(tag, msg, tr) : -1;
	}

	/**
	 * Tag comes from obj.getClass().getSimpleName(). A String first argument with a String message
	 * still binds to v(String, String), not to this method.
	 */
	public static int v(Object obj, String msg) {
		return (isPrint) ? android.util.Log.v(obj.getClass().getSimpleName(), msg) : -1;
	}
	public static int d(Object obj, String msg) {
		return (isPrint) ? android.util.Log.d(obj.getClass().getSimpleName(), msg) : -1;
	}
	public static int i(Object obj, String msg) {
		return (isPrint) ? android.util.Log.i(obj.getClass().getSimpleName(), msg) : -1;
	}
	public static int w(Object obj, String msg) {
		return (isPrint) ? android.util.Log.w(obj.getClass().getSimpleName(), msg) : -1;
	}
	public static int e(Object obj, String msg) {
		return (isPrint) ? android.util.Log.e(obj.getClass().getSimpleName(), msg) : -1;
	}
}
