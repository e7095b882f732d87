package com.ixnezo.carlifevehicle.feip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Moves a window-managed view by the finger's raw screen delta; views without
 * WindowManager.LayoutParams never move.
 */
public class ExtraUi$Drag implements View.OnTouchListener {
    private float sx;
    private float sy;
    private boolean dragging;

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only from a press within the top 90 px and more than 100 px left
                // of the centre. For example, width 600 requires x < 200.
                if (e.getY() < 90) {
                    float x = e.getX();
                    float w = v.getWidth();
                    if (x < (w * 0.5f - 100) && !(x > (w * 0.5f + 100))) {
                        sx = e.getRawX();
                        sy = e.getRawY();
                        dragging = true;
                        // Returns false so the view's own touch handling still receives the press.
                        return false;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    ViewGroup.LayoutParams raw = v.getLayoutParams();
                    if (raw instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) raw;
                        float cx = e.getRawX();
                        float cy = e.getRawY();
                        float dx = cx - sx;
                        float dy = cy - sy;
                        WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
                        p.x = (int) (p.x + dx);
                        p.y = (int) (p.y + dy);
                        // The anchor is reset so each move adds only the delta since the previous
                        // event.
                        sx = e.getRawX();
                        sy = e.getRawY();
                        WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                        wm.updateViewLayout(v, p);
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                return false;
        }
        return false;
    }
}
