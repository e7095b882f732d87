package com.ixnezo.carlifevehicle.feip;

import android.app.Activity;
import android.content.DialogInterface;

public class ExtraUi$2 implements DialogInterface.OnClickListener {

    private final Activity activity;

    public ExtraUi$2(Activity activity) { this.activity = activity; }

    /**
     * Dismisses, finishes the task, then kills the process even when finishAffinity throws.
     */
    public void onClick(DialogInterface i) {
        i.dismiss();
        try {
            activity.finishAffinity();
        } catch (Throwable t) {}
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Interface entry point; delegates to the single-argument handler.
    @Override
    public void onClick(DialogInterface i, int which) {
        onClick(i);
    }
}
