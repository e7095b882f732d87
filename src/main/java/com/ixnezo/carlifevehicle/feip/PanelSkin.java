/*
 * Tints a dialog's panel with a colour matrix and adds a small pill button that switches between a
 * day look and a night look. apply takes the content's first child as the root, loads the saved
 * mode from the "feip_home" preferences, paints, and then adds the pill. toggle flips the shared
 * static mode, saves it, repaints and relabels the pill. Both views are held weakly, so once they
 * are collected, paint and toggle only change the flag.
 */
package com.ixnezo.carlifevehicle.feip;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

// ───────────────────────────── 面板皮肤：仅对卡片做色彩滤镜（不切区域混合）─────────────────────────────
public final class PanelSkin {
    // 仅切换「色彩」：对面板根视图走 GPU 图层 ColorMatrix 滤镜。用 Paint.setColorFilter 打
    // LAYER_TYPE_HARDWARE，整树受层裁剪。
    private static volatile boolean night = false; // 默认白天
    /**
     * The last panel root and pill seen by apply. A later apply replaces both.
     */
    private static WeakReference<View> viewRef;
    private static WeakReference<TextView> pillRef;

    public static void apply(final Dialog dlg) {
        try {
            Window w = dlg.getWindow();
            if (w == null) return;
            ViewGroup content = (ViewGroup) w.findViewById(android.R.id.content);
            if (content == null || content.getChildCount() <= 0) return;
            View root = content.getChildAt(0);
            if (root == null) return;
            // This must be set before paint runs, because paint reads it.
            viewRef = new WeakReference<View>(root);
            night = content.getContext().getSharedPreferences("feip_home", Context.MODE_PRIVATE).getBoolean("panel_night", false);
            paint();
            float d = content.getResources().getDisplayMetrics().density;
            TextView pill = new TextView(content.getContext());
            // The pill shows the name of the mode a tap switches to, not the current mode.
            pill.setText(label());
            pill.setTextSize(11f);
            pill.setTextColor(0xFF2B2B33);
            pill.setGravity(Gravity.CENTER);
            GradientDrawable g = new GradientDrawable();
            g.setCornerRadius(14 * d);
            g.setColor(0xE6FFFFFF);
            g.setStroke((int) (1 * d), 0x33000000);
            pill.setBackground(g);
            int ph = (int) (8 * d), pv = (int) (3 * d);
            pill.setPadding(ph, pv, ph, pv);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.topMargin = lp.leftMargin = (int) (8 * d);
            // The pill is a sibling of the root inside content, so the filter on the root does not
            // reach it. Because it is added last, it draws on top of the root.
            content.addView(pill, lp);
            pillRef = new WeakReference<TextView>(pill);
        } catch (Throwable t) {} // 皮肤出问题也不影响面板本体
    }

    private static String label() {
        return night ? "白天" : "夜间";
    }

    /**
     * This is a row-major 4×5 matrix: rows are R, G, B, A and the fifth column is an offset in
     * 0–255 units. m[18] = 1 keeps alpha in both modes.
     */
    private static ColorMatrix matrix(boolean night) {
        ColorMatrix cm = new ColorMatrix();
        float[] m = new float[20];
        // Each output channel is 255 minus luminance, and the weights sum to 1. White becomes 0,
        // black becomes 255, and every colour becomes a grey.
        if (night) { // 夜间：亮度反相的灰度
            float r = 0.213f, g = 0.715f, b = 0.072f;
            m[0] = -r;
            m[1] = -g;
            m[2] = -b;
            m[4] = 255;
            m[5] = -r;
            m[6] = -g;
            m[7] = -b;
            m[9] = 255;
            m[10] = -r;
            m[11] = -g;
            m[12] = -b;
            m[14] = 255;
            m[18] = 1;
        } else { // 白天：饱和度 × 0.1
            m[0] = 0.2917f;
            m[1] = 0.6435f;
            m[2] = 0.0648f;
            m[5] = 0.1917f;
            m[6] = 0.7435f;
            m[7] = 0.0648f;
            m[10] = 0.1917f;
            m[11] = 0.6435f;
            m[12] = 0.1648f;
            m[18] = 1;
        }
        cm.set(m);
        return cm;
    }

    private static void paint() {
        try {
            if (viewRef == null) return;
            View root = viewRef.get();
            if (root == null) return;
            ColorMatrix cm = matrix(night);
            Paint p = new Paint();
            p.setColorFilter(new ColorMatrixColorFilter(cm)); // 滤镜只作用于本根视图树
            // With a hardware layer, the paint's colour filter applies to the whole subtree when
            // the layer is composited.
            root.setLayerType(View.LAYER_TYPE_HARDWARE, p); // GPU 层；只滤色，不混合其后窗口
            root.invalidate();
        } catch (Throwable t) {}
    }

    public static void toggle() {
        try {
            night = !night;
            if (pillRef != null) {
                TextView pill = pillRef.get();
                if (pill != null) {
                    // The mode is saved only while the pill is still reachable, because the pill's
                    // context supplies the preferences.
                    pill.getContext().getSharedPreferences("feip_home", Context.MODE_PRIVATE).edit().putBoolean("panel_night", night).apply();
                }
            }
            paint();
            if (pillRef != null) {
                TextView pill2 = pillRef.get();
                if (pill2 != null) pill2.setText(label());
            }
        } catch (Throwable t) {}
    }
}
