package com.zalvitra.message.utils;

import android.util.Log;

public class LoggerUtils {
  /**
   * Uses android.util.Log priorities, Log.VERBOSE through Log.ERROR; the default Log.INFO
   * suppresses verbose and debug.
   */
  public static int logLevel = Log.INFO;

  public LoggerUtils() {
  }

  public static void setLogLevel(int level) {
    logLevel = level;
  }

  public static String getTag(Class clazz) {
    String name = clazz.getName();
    String pack = clazz.getPackage().getName();
    String simple = name.replace(pack + ".", "");
    // Names longer than 72 characters keep only the part from index 72 onward, so an 80-character
    // name yields "Zalvitra-" plus its last 8 characters.
    return simple.length() <= 72 ? "Zalvitra-" + simple : "Zalvitra-" + simple.substring(72);
  }

  public static int verbose(String tag, String msg) {
    // Returns 0 when suppressed, otherwise whatever Log returns.
    return logLevel <= Log.VERBOSE ? Log.v(tag, msg) : 0;
  }

  public static int debug(String tag, String msg) {
    return logLevel <= Log.DEBUG ? Log.d(tag, msg) : 0;
  }

  public static int info(String tag, String msg) {
    return logLevel <= Log.INFO ? Log.i(tag, msg) : 0;
  }

  public static int warn(String tag, String msg) {
    return logLevel <= Log.WARN ? Log.w(tag, msg) : 0;
  }

  public static int warn(String tag, String msg, Throwable tr) {
    return logLevel <= Log.WARN ? Log.w(tag, msg, tr) : 0;
  }

  public static int error(String tag, String msg) {
    return logLevel <= Log.ERROR ? Log.e(tag, msg) : 0;
  }

  public static int error(String tag, String msg, Throwable tr) {
    return logLevel <= Log.ERROR ? Log.e(tag, msg, tr) : 0;
  }
}
