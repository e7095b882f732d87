/*
 * Tries to bring the main activity to the front when FeipHome says it is not in front. It uses
 * three routes in a row, each guarded separately: a direct startActivity, an alarm set 300 ms
 * ahead, and an "am start" shell command. A failure in one route does not stop the others.
 */
package com.ixnezo.carlifevehicle.feip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class LaunchRetry implements Runnable {

    @Override
    public void run() {
        try {
            // Nothing to do when the app is already in the foreground or no context is available.
            if (FeipHome.feipFront()) return;
            Context ctx = FeipHome.feipCtx();
            if (ctx == null) return;
            activity(ctx);
            alarm(ctx);
            shell();
        } catch (Throwable t) {}
    }

    private static void activity(Context ctx) {
        try {
            String pkg = ctx.getPackageName();
            Intent i = new Intent();
            i.setClassName(pkg, "com.ixnezo.carlifevehicle.activity.MainActivity");
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance instead of stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(i);
        } catch (Throwable t) {}
    }

    private static void alarm(Context ctx) {
        try {
            Intent i = new Intent();
            i.setClassName(ctx.getPackageName(), "com.ixnezo.carlifevehicle.activity.MainActivity");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // The fixed request code and FLAG_UPDATE_CURRENT make repeated runs reuse one
            // PendingIntent. Setting an alarm for the same PendingIntent replaces the earlier
            // alarm rather than adding another.
            PendingIntent pi = PendingIntent.getActivity(ctx, 0x46454950, i, flags);
            if (pi == null) return;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            long t = SystemClock.elapsedRealtime() + 300;
            // ELAPSED_REALTIME does not wake the device, so the alarm fires 300 ms later only if
            // the device is awake, or at the next wake-up.
            am.set(AlarmManager.ELAPSED_REALTIME, t, pi);
        } catch (Throwable t) {}
    }

    private static void shell() {
        try {
            // The command runs through sh -c as a single string. The returned Process is not
            // waited on or read.
            String[] command = new String[]{"sh", "-c", "am start -n com.baidu.carlifevehicle/com.ixnezo.carlifevehicle.activity.MainActivity"};
            Runtime.getRuntime().exec(command);
        } catch (Throwable t) {}
    }
}
