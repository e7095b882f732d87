package com.ixnezo.carlifevehicle.feip;

import f1.s_2;

import kotlin.jvm.functions.Function2;

import i2.c_2;

import kotlin.Unit;

public final class AboutTrail implements Function2 {
  /**
   * The second argument is ignored; both calls get the first one cast to s_2.
   */
  @Override public Object invoke(Object $this$FilledTonalButton, Object it) {
    c_2.m("查看", null, (s_2) $this$FilledTonalButton, 6, 2);
    c_2.b(0, (s_2) $this$FilledTonalButton);
    return Unit.INSTANCE;
  }
}
