package com.ixnezo.carlifevehicle.feip;

import androidx.compose.runtime.Composer;

import composeui.Material;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AboutTrail implements Function2 {
  /**
   * The second argument is ignored; both calls get the first one cast to Composer.
   */
  @Override public Object invoke(Object composer, Object changed) {
    Material.text("查看", null, (Composer) composer, 6, 2);
    Material.icon(0, (Composer) composer);
    return Unit.INSTANCE;
  }
}
