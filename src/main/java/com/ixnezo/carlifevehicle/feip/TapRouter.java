/*
 * Turns raw Activity touch events into single taps and routes each tap to the mode button under
 * it. onTouch arms on a one-finger down and calls hit on the matching up only if the up came
 * within 800 ms and moved at most 36 px on each axis. hit finds the modes row and passes the
 * tapped button's tag suffix to FeipHome.feipApplyMode.
 */
package com.ixnezo.carlifevehicle.feip;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

// ───────────────────────────── 单击路由：把 Activity 上的单击转给模式按钮 ─────────────────────────────
public final class TapRouter {
    /**
     * Gesture state shared across calls, so only one gesture is tracked at a time.
     */
    private static boolean armed;
    private static float downX, downY;
    private static long downT;
    private TapRouter() {}

    /** 识别单击后分发给模式行。 */
    public static void onTouch(Activity act, MotionEvent ev) {
        if (ev == null) return;
        try {
            int a = ev.getActionMasked();
            // Any second pointer cancels the tap, even if it lifts first, because only a new down
            // re-arms it.
            if (ev.getPointerCount() > 1) { armed = false; return; }
            if (a == MotionEvent.ACTION_DOWN) {
                downX = ev.getX(); downY = ev.getY(); downT = SystemClock.uptimeMillis();
                armed = true;
            } else if (a == MotionEvent.ACTION_CANCEL) {
                armed = false;
            } else if (a == MotionEvent.ACTION_UP && armed) {
                armed = false;
                if (SystemClock.uptimeMillis() - downT > 800) return; // 长按不算单击
                float x = ev.getX(), y = ev.getY();
                // The axes are checked separately, so a drift of 30 px on both axes still counts
                // as a tap.
                if (Math.abs(x - downX) > 36 || Math.abs(y - downY) > 36) return; // 移动过大不算点击
                hit(x, y);
            }
        } catch (Throwable ignore) {}
    }

    /** 点击命中 → 找模式行内对应 tag 的模式按钮 → feipApplyMode。 */
    private static void hit(float rx, float ry) {
        View root = FeipHome.getRootLayer();
        if (root == null) return;
        View row = root.findViewWithTag("feip_modes_row");
        if (!(row instanceof ViewGroup)) return;
        ViewGroup rg = (ViewGroup) row;
        int[] loc = new int[2];
        for (int i = 0; i < rg.getChildCount(); i++) {
            View c = rg.getChildAt(i);
            if (c == null || c.getVisibility() != View.VISIBLE) continue;
            // The tap's x and y are compared against these window coordinates.
            c.getLocationInWindow(loc); // 窗口坐标
            if (rx >= loc[0] && rx <= loc[0] + c.getWidth() && ry >= loc[1] && ry <= loc[1] + c.getHeight()) {
                Object tg = c.getTag();
                if (tg instanceof String && ((String) tg).startsWith("feip_mode_")) {
                    // A tag "feip_mode_X" applies mode "X". A hit child without such a tag still
                    // ends the search.
                    FeipHome.feipApplyMode(((String) tg).substring("feip_mode_".length()));
                }
                return;
            }
        }
    }
}
