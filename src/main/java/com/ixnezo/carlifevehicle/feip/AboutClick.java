/*
 * Click callback that opens the about screen on whichever host activity is available and returns
 * Kotlin's Unit.
 */
package com.ixnezo.carlifevehicle.feip;

import android.app.Activity;

import com.ixnezo.carlifevehicle.activity.MainActivity;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class AboutClick implements Function0 {
  @Override public Object invoke() {
    // Prefer MainActivity.instance; Home's cached root owner is the fallback.
    Activity host = MainActivity.instance != null ? MainActivity.instance : FeipHome.rootOwner;
    // When neither host is set, nothing is shown and Unit is still returned.
    if (host != null) ExtraUi.showAbout(host);
    return Unit.INSTANCE;
  }
}
