package com.ixnezo.carlifevehicle.feip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Agree handler for a dialog. It stores only disclaimer_agreed, not disclaimer_ver, then
 * dismisses.
 */
public class ExtraUi$1 implements DialogInterface.OnClickListener {

    private final Activity activity;

    public ExtraUi$1(Activity activity) { this.activity = activity; }

    public void onClick(DialogInterface i) {
        activity.getSharedPreferences("feip_extra", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_agreed", true).apply();
        i.dismiss();
    }

    // Interface entry point; delegates to the single-argument handler.
    @Override
    public void onClick(DialogInterface i, int which) {
        onClick(i);
    }
}
