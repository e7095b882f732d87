package com.ixnezo.carlifevehicle.feip;

import f1.s_2;

import kotlin.jvm.functions.Function2;

import i2.c_2;

import kotlin.Unit;

public final class AboutTitle implements Function2 {
  /**
   * Only the first argument is used; it is cast to s_2 for both calls.
   */
  @Override public Object invoke(Object $this$FilledTonalButton, Object it) {
    c_2.m("关于", null, (s_2) $this$FilledTonalButton, 6, 2);
    c_2.p("软件介绍 · 免责声明", (s_2) $this$FilledTonalButton, 6);
    return Unit.INSTANCE;
  }
}
