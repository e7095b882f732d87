/*
 * Runnable that clears FeipHome.restarting and then starts a stored intent; the flag is cleared on
 * failure too, so restartApp can be tried again.
 */
package com.ixnezo.carlifevehicle.feip;

import android.content.Context;
import android.content.Intent;

class RestartStarter implements Runnable {
    final Context context;

    final Intent intent;

    RestartStarter(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            FeipHome.restarting = false;
            context.startActivity(intent);
        } catch (Throwable ignored) {
            FeipHome.restarting = false;
        }
    }
}
