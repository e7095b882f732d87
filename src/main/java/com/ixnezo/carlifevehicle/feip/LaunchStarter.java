/*
 * Runnable that starts a stored intent from a stored context and ignores any failure, so a launch
 * can be posted to a handler.
 */
package com.ixnezo.carlifevehicle.feip;

import android.content.Context;
import android.content.Intent;

class LaunchStarter implements Runnable {
    final Context context;

    final Intent intent;

    LaunchStarter(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        try { context.startActivity(intent); } catch (Throwable ignored) {}
    }
}
