package com.ixnezo.carlifevehicle.feip;

import android.content.DialogInterface;

public class ExtraUi$3 implements DialogInterface.OnClickListener {

    /**
     * Only dismisses; nothing is saved and nothing is closed.
     */
    public void onClick(DialogInterface i) {
        i.dismiss();
    }

    // Interface entry point; delegates to the single-argument handler.
    @Override
    public void onClick(DialogInterface i, int which) {
        onClick(i);
    }
}
