/*
 * Streams this process's log into a file. run first writes a header line with the pid and the
 * wall-clock and elapsed milliseconds, then starts logcat filtered to that pid and copies its
 * merged output and error stream into the file, flushing after every chunk. logcat keeps
 * streaming, so run blocks until the stream ends or an error occurs, and the logcat process is
 * destroyed on the way out.
 */
package com.zc1.h5style;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

class RuntimeLogCopier implements Runnable {
    final File output;
    /**
     * True adds to an existing file; false truncates it before the header is written.
     */
    final boolean append;

    RuntimeLogCopier(File output, boolean append) {
        this.output = output;
        this.append = append;
    }

    @Override
    public void run() {
        Process process = null;
        try (FileOutputStream stream = new FileOutputStream(output, append)) {
            stream.write(("\n=== H5 CarLife runtime pid="
                    + android.os.Process.myPid()
                    + " wallMs=" + System.currentTimeMillis()
                    + " elapsedMs=" + SystemClock.elapsedRealtime()
                    + " ===\n").getBytes("UTF-8"));
            stream.flush();
            process = new ProcessBuilder("logcat", "-v", "threadtime",
                    "--pid=" + android.os.Process.myPid())
                    .redirectErrorStream(true)
                    .start();
            try (InputStream input = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) >= 0) {
                    if (count == 0) continue;
                    stream.write(buffer, 0, count);
                    stream.flush();
                }
            }
        } catch (Throwable t) {
            Log.w("H5OemStyle", "persistent runtime diagnostics stopped", t);
        } finally {
            if (process != null) process.destroy();
        }
    }
}
