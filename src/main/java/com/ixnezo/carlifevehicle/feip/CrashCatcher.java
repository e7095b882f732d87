/*
 * Records uncaught exceptions to crash.txt under the app's files directory, then passes each one
 * to the handler that was installed before. install must run first: it stores the application
 * context that targetFile reads and chains the earlier handler. Every write appends, and failures
 * while logging are swallowed.
 */
package com.ixnezo.carlifevehicle.feip;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashCatcher {
  private static volatile boolean installed;

  private static Context appCtx;

  /**
   * Installs the handler. Safe to call multiple times (only installed once).
   */
  public static void install(Context ctx) {
    if (installed) return;
    installed = true;
    try {
      // Falls back to the given context when no application context is available.
      appCtx = ctx.getApplicationContext();
      if (appCtx == null) appCtx = ctx;
    } catch (Throwable t) {
      appCtx = ctx;
    }
    Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
    try {
      // The earlier default handler is kept so crashes still reach it after logging.
      Thread.setDefaultUncaughtExceptionHandler(new Handler(prev));
      // Write a startup marker so the file exists and we can verify the
      // handler is alive (helpful when no crash has occurred).
      writeText("CrashCatcher installed at " + now() + "\nmaxMemory=" + (Runtime.getRuntime().maxMemory() / 1024L / 1024L) + "MB\n");
    } catch (Throwable t) {
    }
  }

  private static String now() {
    try {
      // Locale.US keeps the timestamp digits ASCII whatever the device locale.
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    } catch (Throwable t) {
      return "?";
    }
  }

  /**
   * Resolves (and pre-creates the dir for) the crash log file.
   */
  private static File targetFile() {
    // Tries the external files dir, then the internal files dir, then /sdcard; the chosen
    // directory is created if missing.
    File dir = null;
    try {
      dir = appCtx.getExternalFilesDir(null);
    } catch (Throwable t) {
    }
    if (dir == null) {
      try {
        dir = appCtx.getFilesDir();
      } catch (Throwable t) {
      }
    }
    if (dir == null) {
      dir = new File("/sdcard");
    }
    try {
      if (!dir.exists()) dir.mkdirs();
    } catch (Throwable t) {
    }
    return new File(dir, "crash.txt");
  }

  private static void writeText(String s) {
    FileOutputStream fos = null;
    try {
      // True opens in append mode, so markers and crash reports accumulate.
      fos = new FileOutputStream(targetFile(), true);
      fos.write(s.getBytes("UTF-8"));
      fos.flush();
    } catch (Throwable t) {
    } finally {
      try {
        if (fos != null) fos.close();
      } catch (Throwable t2) {
      }
    }
  }

  static final class Handler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler prev;

    Handler(Thread.UncaughtExceptionHandler prev) {
      this.prev = prev;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
      try {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("===== CRASH " + now() + " =====");
        pw.println("thread=" + (t == null ? "?" : t.getName()));
        // Integer division: 268435456 bytes gives 256MB.
        pw.println("maxMemory=" + (Runtime.getRuntime().maxMemory() / 1024L / 1024L) + "MB"
            + " free=" + (Runtime.getRuntime().freeMemory() / 1024L / 1024L) + "MB");
        if (e != null) {
          e.printStackTrace(pw);
          // Also walk the cause chain (up to five levels).
          Throwable cause = e.getCause();
          int depth = 0;
          // Causes are labelled from 0 and at most five are printed, which also ends a cyclic
          // cause chain.
          while (cause != null && depth < 5) {
            pw.println("--- cause " + depth + " ---");
            cause.printStackTrace(pw);
            cause = cause.getCause();
            depth++;
          }
        }
        pw.flush();
        // A trailing blank line separates this report from the next entry.
        writeText(sw.toString() + "\n");
      } catch (Throwable ignored) {
      }
      // Hand over to the previously installed handler.
      if (prev != null) {
        try {
          // Errors from the earlier handler are swallowed too.
          prev.uncaughtException(t, e);
        } catch (Throwable ignored) {
        }
      }
    }
  }
}
