package com.ixnezo.carlifevehicle.feip;

import androidx.compose.runtime.Composer;

import composeui.Material;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AboutTitle implements Function2 {
  /**
   * Only the first argument is used; it is cast to Composer for both calls.
   */
  @Override public Object invoke(Object composer, Object changed) {
    Material.text("关于", null, (Composer) composer, 6, 2);
    Material.secondaryText("软件介绍 · 免责声明", (Composer) composer, 6);
    return Unit.INSTANCE;
  }
}
