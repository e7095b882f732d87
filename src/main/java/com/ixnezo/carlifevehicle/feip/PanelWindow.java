/*
 * Places a dialog window at the top-left with no dim behind it, blurs what lies behind it on API
 * 31 and up, hides the system bars, and adds a drag handle. attachDrag adds an invisible strip at
 * the top centre and gives it a PanelWindow as its touch listener. On touch-down the listener pins
 * the window to TOP|LEFT at its current screen position and records the finger position plus the
 * screen and window sizes. Each move then offsets that snapshot and clamps the result to the
 * screen.
 */
package com.ixnezo.carlifevehicle.feip;

import android.app.Dialog;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** 配置面板窗口行为（位置、背景模糊、沉浸式）并在顶部加拖动区域。 */
public final class PanelWindow implements android.view.View.OnTouchListener {
    private Dialog dlg;
    private float downRawX, downRawY;
    /**
     * Snapshot taken at ACTION_DOWN: window origin (sx, sy), decor size (vw, vh) and display size
     * (sw, sh), all in pixels.
     */
    private int sx, sy, vw, vh, sw, sh;

    public PanelWindow(Dialog d) {
        this.dlg = d;
    }

    public static void apply(Dialog dlg) {
        try {
            Window w = dlg.getWindow();
            if (w == null) return;
            float d = w.getContext().getResources().getDisplayMetrics().density;
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.dimAmount = 0f;
            // x is 24 dp converted to pixels; y is 24 pixels as written.
            lp.x = (int) (24 * d);
            lp.y = 24;
            w.setAttributes(lp);
            if (Build.VERSION.SDK_INT >= 31) {
                w.setAttributes(lp);
                w.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                WindowManager.LayoutParams lp2 = w.getAttributes();
                // The blur radius is 20 dp in pixels, set on attributes read back after the blur
                // flag is added.
                lp2.setBlurBehindRadius((int) (20 * d));
                w.setAttributes(lp2);
            }
            attachDrag(dlg);
            bars(dlg);
        } catch (Throwable t) {}
    }

    public static void attachDrag(Dialog dlg) {
        try {
            Window w = dlg.getWindow();
            if (w == null) return;
            ViewGroup content = (ViewGroup) w.findViewById(android.R.id.content);
            if (content == null) return;
            PanelWindow mgr = new PanelWindow(dlg);
            DisplayMetrics dm = content.getContext().getResources().getDisplayMetrics();
            float d = dm.density;
            final View dragBar = new View(content.getContext());
            // The handle is 110 × 30 dp with no background, so it is an invisible touch target
            // over the top of the panel.
            FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams((int) (110 * d), (int) (30 * d));
            dlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            content.addView(dragBar, dlp);
            dragBar.setOnTouchListener(mgr);
        } catch (Throwable t) {}
    }

    public static void bars(Dialog dlg) {
        try {
            Window w = dlg.getWindow();
            if (w == null) return;
            // These flags apply on all versions. On 30 and up, the insets controller below also
            // hides both bar types, and a swipe shows them only temporarily.
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 30) {
                w.setDecorFitsSystemWindows(false);
                WindowInsetsController wic = w.getInsetsController();
                if (wic != null) {
                    wic.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    wic.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
        } catch (Throwable t) {}
    }

    @Override
    public final boolean onTouch(android.view.View panelView, android.view.MotionEvent event) {
        try {
            switch (event.getActionMasked()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    Window w = dlg.getWindow();
                    // Returning false here means the rest of this gesture is not delivered to the
                    // listener.
                    if (w == null) return false;
                    // Raw coordinates are measured on the screen, so the drag delta stays correct
                    // while the window moves under the finger.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    View v = w.getDecorView();
                    int[] loc = new int[2];
                    v.getLocationOnScreen(loc);
                    sx = loc[0];
                    sy = loc[1];
                    vw = v.getWidth();
                    vh = v.getHeight();
                    DisplayMetrics dm = v.getContext().getResources().getDisplayMetrics();
                    sw = dm.widthPixels;
                    sh = dm.heightPixels;
                    WindowManager.LayoutParams lp = w.getAttributes();
                    // Re-anchoring to TOP|LEFT at the measured screen position makes lp.x and lp.y
                    // absolute, so MOVE can add deltas directly.
                    lp.gravity = Gravity.TOP | Gravity.LEFT;
                    lp.x = sx;
                    lp.y = sy;
                    w.setAttributes(lp);
                    return true;
                case android.view.MotionEvent.ACTION_MOVE:
                    w = dlg.getWindow();
                    if (w == null) return true;
                    int ndx = (int) (event.getRawX() - downRawX);
                    int ndy = (int) (event.getRawY() - downRawY);
                    int nx = sx + ndx, ny = sy + ndy;
                    // These clamps keep the window on screen. With sw = 1920 and vw = 600, a
                    // window starting at 1200 and dragged 500 px right lands at 1320. If the
                    // window is wider than the screen, the upper clamp runs last and nx ends up
                    // negative.
                    if (nx < 0) nx = 0;
                    if (nx > sw - vw) nx = sw - vw;
                    if (ny < 0) ny = 0;
                    if (ny > sh - vh) ny = sh - vh;
                    lp = w.getAttributes();
                    lp.gravity = Gravity.TOP | Gravity.LEFT;
                    lp.x = nx;
                    lp.y = ny;
                    w.setAttributes(lp);
                    return true;
            }
            // All other actions, and any failure, are consumed, so touches on the handle never
            // reach the views below it.
            return true;
        } catch (Throwable t) {
            return true;
        }
    }
}
