/*
 * Starts the app's main service by its fully qualified class name. A null context or any
 * startService failure leaves it silently not started.
 */
package com.ixnezo.carlifevehicle.feip;

import android.content.Context;
import android.content.Intent;

public final class FeipBoot {

    public static void start(Context ctx) {
        if (ctx == null) return;
        try {
            Intent it = new Intent();
            it.setClassName(ctx, "com.ixnezo.carlifevehicle.service.MainService");
            ctx.startService(it);
        } catch (Throwable t) {
        }
    }
}
