/*
 * Draws a meteor shower over the top 35% of the view, but only while DayNight.NIGHT is true. Five
 * meteors are kept in parallel arrays, and spawn restarts each one. onDraw draws every meteor and
 * also moves it one step. It then re-posts itself every 50 ms while the view is visible, so each
 * frame is one step of motion and one tick of each meteor's countdown.
 */
package com.ixnezo.carlifevehicle.feip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.Random;

/** 流星动画层：循环流星尾迹（渐变亮段），衰减/淡出。 */
public final class MeteorView extends View {
    private static final int N = 5;
    private static final float SKY = 0.35f;

    /**
     * Per-meteor state: head position, velocity in pixels per frame, and the number of frames left
     * before the meteor starts moving.
     */
    private final float[] x = new float[N], y = new float[N], vx = new float[N], vy = new float[N],
            wait = new float[N];
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG),
            glow = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cached size. Zero means the view has not been measured yet, and onDraw then spawns all the
     * meteors.
     */
    private int vw, vh;
    private final Random rng = new Random();
    private final Rect clip = new Rect();

    public MeteorView(Context c) {
        super(c);
        line.setStrokeCap(Paint.Cap.ROUND);
        glow.setColor(0xFFFFFFFF);
        int i = 0;
        while (i < N) {
            wait[i] = 40f + rng.nextFloat() * 260f;
            i++;
        }
    }

    private void spawn(int i) {
        // Each meteor starts between 12% and 98% of the width and 20 to 140 px above the top edge,
        // heading left and down.
        x[i] = vw * (0.12f + 0.86f * rng.nextFloat());
        y[i] = -(20f + rng.nextFloat() * 120f);
        vx[i] = -(3.2f + rng.nextFloat() * 4.2f);
        vy[i] = 5.2f + rng.nextFloat() * 5.2f;
        wait[i] = 10f + rng.nextFloat() * 220f;
    }

    @Override
    protected void onDraw(Canvas c) {
        try {
            if (!DayNight.NIGHT) return;
            if (vw == 0) {
                vw = getWidth();
                vh = getHeight();
                for (int i = 0; i < N; i++) spawn(i);
            }
            if (vw <= 0 || vh <= 0) return;
            // For example, vh = 720 puts both the clip edge and the respawn line at y = 252.
            float horizon = vh * SKY;
            clip.set(0, 0, vw, (int) horizon);
            int save = c.save();
            try {
                c.clipRect(clip);
            } catch (Throwable ignore) {
            } // 仅天空
            for (int i = 0; i < N; i++) {
                if (wait[i] > 0) {
                    wait[i] -= 1f;
                    continue;
                }
                // The -80 margin lets the tail clear the left edge before the meteor restarts.
                if (y[i] > horizon || x[i] < -80 || y[i] < -300) {
                    spawn(i);
                    continue;
                }
                float vlen = (float) Math.sqrt(vx[i] * vx[i] + vy[i] * vy[i]);
                if (vlen < 0.01f) {
                    spawn(i);
                    continue;
                }
                float ux = vx[i] / vlen, uy = vy[i] / vlen;
                // The tail is 8 overlapping segments, each 13 px long and spaced 12 px apart,
                // about 97 px behind the head. At s = 0 the segment has alpha 226 and width 3.2;
                // at s = 7 it has alpha 16 and width 1.45.
                for (int s = 0; s < 8; s++) {
                    float t0 = s * 12f, t1 = t0 + 13f;
                    // 渐变：近亮远暗（越靠头部越亮）
                    line.setColor(0xFFFFFFFF);
                    line.setAlpha(16 + (7 - s) * 30);
                    line.setStrokeWidth(3.2f - s * 0.25f);
                    c.drawLine(x[i] - ux * t1, y[i] - uy * t1, x[i] - ux * t0, y[i] - uy * t0, line);
                }
                // 弱光晕 + 冷白头
                glow.setAlpha(46);
                c.drawCircle(x[i], y[i], 7.5f, glow);
                glow.setAlpha(235);
                c.drawCircle(x[i], y[i], 2.6f, glow);
                x[i] += vx[i];
                y[i] += vy[i];
            }
            c.restoreToCount(save);
            // Returning early, in day mode or before the view has a size, skips this re-post, so
            // the loop stops until something else invalidates the view.
            if (getVisibility() == View.VISIBLE) postInvalidateDelayed(50);
        } catch (Throwable ignore) {
        } // 即使出错也绝不向上抛
    }
}
