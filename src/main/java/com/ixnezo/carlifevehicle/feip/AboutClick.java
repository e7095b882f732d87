package com.ixnezo.carlifevehicle.feip;

import android.app.Activity;

import com.ixnezo.carlifevehicle.activity.MainActivity;

import h9.a_2;

import t8.z_2;

public final class AboutClick implements a_2 {
  /**
   * With neither activity available nothing is shown; the click still returns normally.
   */
  @Override public Object invoke() {
    // Prefer MainActivity.y; Home's cached root owner is the fallback.
    Activity host = MainActivity.y != null ? MainActivity.y : FeipHome.rootOwner;
    if (host != null) ExtraUi.showAbout(host);
    return z_2.a;
  }
}
