/*
 * Level-filtered logging over android.util.Log, with shortcuts for each level and tags given as
 * strings or class names. Each log call bumps a counter, and every 200 calls it re-derives
 * logLevel from which levels Android reports as loggable for the default tag, so a changed system
 * log setting takes effect while running. Messages below logLevel are dropped. The exception
 * methods skip the filter and always write at error priority.
 */
package com.obnoria.erp.helpers;

import android.util.Log;
import android.widget.Toast;

public class Logger {
  public static final String DEFAULT_TAG = "LiteERP";
  private static final int REFRESH_LEVEL_CACHE_EVERY = 200;
  public static Level logLevel = Level.WARNING;
  /**
   * Starts at the refresh limit so the very first log call refreshes the level before filtering.
   */
  private static volatile int levelCacheC = REFRESH_LEVEL_CACHE_EVERY;

  public static void log(Level level, String tag, String msg) {
    // With the counter at 199 the next call makes it 200, refreshes and resets it to 0, so a
    // refresh happens once per 200 calls.
    if (++levelCacheC >= REFRESH_LEVEL_CACHE_EVERY) {
      refreshLevelCache();
      levelCacheC = 0;
    }
    // Logs when the threshold's rank is at most the message's rank; with WARNING (4) as the
    // threshold, ERROR (5) passes and DEBUG (2) is dropped.
    if (logLevel.isEnabled(level)) {
      // A null message is replaced so a line is still written.
      if (msg == null)
        msg = "message is null";
      switch (level) {
        case ERROR:
          Log.e(tag, msg);
          break;
        case WARNING:
          Log.w(tag, msg);
          break;
        case INFO:
          Log.i(tag, msg);
          break;
        case DEBUG:
          Log.d(tag, msg);
          break;
        default:
          Log.v(tag, msg);
      }
    }
  }

  public static void log(Level type, String msg) {
    log(type, DEFAULT_TAG, msg);
  }

  public static void error(String tag, String msg) {
    log(Level.ERROR, tag, msg);
  }

  public static void error(Class<?> clazz, String msg) {
    log(Level.ERROR, clazz.getName(), msg);
  }

  public static void warning(String msg) {
    log(Level.WARNING, DEFAULT_TAG, msg);
  }

  public static void warning(String tag, String msg) {
    log(Level.WARNING, tag, msg);
  }

  public static void warning(Class<?> clazz, String msg) {
    log(Level.WARNING, clazz.getName(), msg);
  }
  public static void error(String msg) {
    log(Level.ERROR, DEFAULT_TAG, msg);
  }

  public static void info(String msg) {
    log(Level.INFO, DEFAULT_TAG, msg);
  }

  public static void info(String tag, String msg) {
    log(Level.INFO, tag, msg);
  }
  
  public static void info(Class<?> clazz, String msg) {
    log(Level.INFO, clazz.getName(), msg);
  }

  public static void debug(String msg) {
    log(Level.DEBUG, DEFAULT_TAG, msg);
  }

  public static void debug(String tag, String msg) {
    log(Level.DEBUG, tag, msg);
  }

  public static void verbose(String msg) {
    log(Level.VERBOSE, DEFAULT_TAG, msg);
  }

  public static void verbose(String tag, String msg) {
    log(Level.VERBOSE, tag, msg);
  }

  public static void exception(Exception e) {
    Log.e(DEFAULT_TAG, Log.getStackTraceString(e));
  }

  public static void exceptionWithToast(Exception e, String toastText) {
    Log.e(DEFAULT_TAG, Log.getStackTraceString(e));
    LiteErp.showToast(toastText, Toast.LENGTH_LONG);
  }

  public static void exception(String tag, Exception e) {
    Log.e(tag, Log.getStackTraceString(e));
  }

  /**
   * Level.values() runs from VERBOSE to ERROR, so the first loggable one is the lowest enabled
   * level; only the default tag is checked, and WARNING is used when no level is loggable.
   */
  private static void refreshLevelCache() {
    //select log level with min value that still enabled
    for (Level level : Level.values()) {
      int androidLevel = levelToAndroidLevel(level);
      if (Log.isLoggable(DEFAULT_TAG, androidLevel)) {
        logLevel = level;
        return;
      }
    }
    logLevel = Level.WARNING;
  }

  private static int levelToAndroidLevel(Level logLevel) {
    int res;
    switch (logLevel) {
      case ERROR:
        res = Log.ERROR;
        break;
      case WARNING:
        res = Log.WARN;
        break;
      case INFO:
        res = Log.INFO;
        break;
      case DEBUG:
        res = Log.DEBUG;
        break;
      case VERBOSE:
        res = Log.VERBOSE;
        break;
      default:
        res = Log.INFO;
    }
    return res;
  }

  /**
   * Ranks run from VERBOSE 1 to ERROR 5; isEnabled is called on the threshold with the message's
   * level.
   */
  public enum Level {
    VERBOSE(1), DEBUG(2), INFO(3), WARNING(4), ERROR(5);

    private int level;

    Level(int i) {
      this.level = i;
    }

    public boolean isEnabled(Level level) {
      return this.level <= level.level;
    }
  }
}
