/*
 * Keeps one day/night mode (auto, day or night) for the whole process in static fields, restores
 * it from SharedPreferences and saves it back, and pushes the resulting night flag to
 * FeipHome.applyNight before redrawing the view stored in icon. load() sets MODE and NIGHT at
 * startup. setMode() is the single write path used by toggle(), the menu rows and onClick: it
 * saves the mode, works out the effective flag and calls apply(). tick() is meant to be called
 * repeatedly and acts only in auto mode, posting apply() to the main thread when the system
 * setting changes. showMenu() builds a three-row popup inside FeipHome's root layer, and the
 * nested Icon view draws each mode's symbol on a Canvas.
 */
package com.ixnezo.carlifevehicle.feip;

import android.os.Handler;
import android.os.Looper;

/**
 * 白天/夜间模式:模式常量、全局状态、持久化、应用切换与三段式弹出菜单。
 * 外部触发按钮调用 showMenu()/toggle();按钮视图放在 icon 字段,由 refreshIcon() 重绘。
 */
public final class DayNight implements android.view.View.OnClickListener {

    /**
     * The values also serve as row indices in showMenu and as the kind codes Icon draws, so their
     * order 0, 1, 2 must match the labels array there.
     */
    public static final int MODE_AUTO = 0, MODE_DAY = 1, MODE_NIGHT = 2;

    public static final DayNight INSTANCE = new DayNight();

    /**
     * MODE is the user's choice and NIGHT the effective result; in auto mode NIGHT follows the
     * system setting. Both are volatile because tick() reads them on the caller's thread, while
     * its write goes through the main looper.
     */
    public static volatile int MODE = MODE_AUTO;
    public static volatile boolean NIGHT = false;

    /** 触发按钮(状态切换后重绘)。 */
    public static android.view.View icon;

    /**
     * Bound to the main looper so tick() can hand the state change to the main thread, whatever
     * thread it is called on.
     */
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private static boolean applying = false;

    private DayNight() {}

    /** 当前是否是「自动」模式。 */
    public static boolean auto() { return MODE == MODE_AUTO; }

    /* -------- 持久化与模式计算 -------- */

    public static void load(android.content.Context ctx) {
        // With no context nothing is loaded, and MODE and NIGHT keep their current values.
        if (ctx == null) return;
        try {
            android.content.SharedPreferences csp =
                    ctx.getSharedPreferences("feip_extra", android.content.Context.MODE_PRIVATE);
            // -1 marks a missing key. Any stored value outside 0..2 falls through to the boolean
            // below.
            int m = csp.getInt("day_mode", -1);
            if (m < MODE_AUTO || m > MODE_NIGHT) {
                // Fallback: the boolean "day" in feip_home maps true to MODE_NIGHT and false or
                // absent to MODE_DAY, so this path never yields auto.
                m = ctx.getSharedPreferences("feip_home", android.content.Context.MODE_PRIVATE)
                        .getBoolean("day", false) ? MODE_NIGHT : MODE_DAY;
            }
            MODE = m;
            NIGHT = (m == MODE_NIGHT);
            // Auto mode takes its flag from the current system configuration instead of from
            // storage.
            if (m == MODE_AUTO) NIGHT = sysNight(ctx);
        } catch (Throwable ignored) { NIGHT = false; }
    }

    private static boolean sysNight(android.content.Context ctx) {
        try {
            // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES, so
            // "no" and "undefined" both count as day; any exception also returns day.
            return (ctx.getResources().getConfiguration().uiMode
                    & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                    == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        } catch (Throwable e) { return false; }
    }

    /**
     * Written asynchronously with apply(). Exceptions are swallowed, so the caller gets no signal
     * if storage fails.
     */
    public static void save(android.content.Context ctx, int mode) {
        if (ctx == null) return;
        try {
            ctx.getSharedPreferences("feip_extra", android.content.Context.MODE_PRIVATE)
                    .edit().putInt("day_mode", mode).apply();
        } catch (Throwable ignored) {}
    }

    /**
     * uptimeMillis of the last system check made by tick(); the initial 0 lets the first call
     * through.
     */
    private static long lastTick = 0L;

    /* -------- 自动跟随系统 --------
     * 仅在「自动」模式下生效:每秒最多检查一次系统夜间设置,
     * 与当前状态不同时在主线程应用。
     */
    public static void tick(final android.content.Context c) {
        if (c == null || MODE != MODE_AUTO) return;
        final long now = android.os.SystemClock.uptimeMillis();
        // Throttle example: with lastTick at 5000, a call at 5600 returns early, while one at 6000
        // goes on and records 6000.
        if (now - lastTick < 1000L) return;
        lastTick = now;
        final boolean n = sysNight(c);
        // 与当前状态相同 → 不动
        if (n == NIGHT) return;
        // The Runnable captures c and n, so it applies the value read here even if the system
        // setting changes again before it runs; a day or night picked meanwhile stays.
        UI.post(new Runnable() { @Override public void run() { if (MODE == MODE_AUTO) apply(c, n); } });
    }

    public static void setMode(android.content.Context ctx, int mode) {
        // The mode is not range-checked: any value other than MODE_AUTO or MODE_NIGHT gives a day
        // flag on the next line, but it is still stored as given.
        MODE = mode;
        save(ctx, mode);
        final boolean eff = (mode == MODE_AUTO) ? sysNight(ctx) : (mode == MODE_NIGHT);
        apply(ctx, eff);
    }

    /**
     * NIGHT is set before the FeipHome call and the redraw, so an Icon with kind -1 drawn
     * afterwards sees the new flag. If applyNight throws, the error is ignored and the icon is
     * still refreshed.
     */
    private static void apply(android.content.Context ctx, boolean night) {
        NIGHT = night;
        try { FeipHome.applyNight(night); } catch (Throwable ignored) {}
        refreshIcon();
    }

    /** 重绘触发按钮(icon 字段)。 */
    public static void refreshIcon() {
        try {
            android.view.View v = DayNight.icon;
            // invalidate only schedules a redraw; an Icon in this field with kind -1 then picks
            // its symbol from NIGHT.
            if (v != null) v.invalidate();
        } catch (Throwable ignored) {}
    }

    /* -------- 触发接口(供状态栏按钮调用) -------- */

    /** 点一下在「夜间 / 白天」之间切换。 */
    public static void toggle(android.content.Context ctx) {
        // A toggle always leaves auto mode: from night it goes to day, and otherwise (including
        // auto while the system is in day mode) to night.
        setMode(ctx, NIGHT ? MODE_DAY : MODE_NIGHT);
    }

    /** 点击:弹出菜单;失败时兜底在「夜间/白天」间切换。 */
    @Override
    public void onClick(android.view.View v) {
        // If building the menu throws, the click still takes effect by toggling directly.
        try { showMenu(v.getContext(), v); } catch (Throwable t) {
            try { toggle(v.getContext()); } catch (Throwable ignored) {}
        }
    }

    /* -------- 三段式下拉: 自动 / 白天 / 夜间 --------
     * 弹层有透明外层(点击关闭,不穿透),视觉只有紧凑的小层:
     *  - 固定行宽,图标统一左对齐;
     *  - 当前选中的整行加底色,文字变白加粗;
     *  - 各项均匀间距。
     * 弹层水平居中于传入的 anchor,位于其上方,边缘夹紧。
     */

    private static int dp(android.content.Context ctx, float dp) {
        // Converts dp to pixels, rounded to the nearest pixel; for example 96dp at density 2.0
        // gives 192. If the resources can't be read, the dp value is used as pixels.
        float d; try { d = ctx.getResources().getDisplayMetrics().density; } catch (Throwable e) { return (int) dp; }
        return (int) (dp * d + 0.5f);
    }

    public static void showMenu(android.content.Context ctx, final android.view.View anchor) {
        if (ctx == null || anchor == null) return;
        // 取主弹层;取不到就直接切换
        android.widget.FrameLayout layer = null;
        try { layer = com.ixnezo.carlifevehicle.feip.FeipHome.getRootLayer(); } catch (Throwable ignored) {}
        // Without the root layer there is nowhere to host the popup, so the button falls back to a
        // plain toggle.
        if (layer == null) { toggle(ctx); return; }

        // 关掉旧弹层
        try { com.ixnezo.carlifevehicle.feip.FeipHome.closePopupsPublic(); } catch (Throwable ignored) {}

        final android.widget.FrameLayout root = new android.widget.FrameLayout(ctx);
        root.setTag("feip_home_popup");
        // The full-size root is clickable, so taps outside the menu are consumed here and close
        // the popup instead of reaching the views underneath.
        root.setClickable(true);
        root.setBackgroundColor(0x01000000);
        root.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                try { com.ixnezo.carlifevehicle.feip.FeipHome.closePopupsPublic(); } catch (Throwable ignored) {}
            }
        });

        // 固定宽,锁定所有项对齐;白色半透明圆角底
        final int INNER_W = dp(ctx, 96f);
        // Every row has width INNER_W, so the menu's outer width is INNER_W plus PAD on each side.
        // The placement code below relies on that sum because the menu has not been measured yet.
        final int PAD = dp(ctx, 6f);
        android.widget.LinearLayout menu = new android.widget.LinearLayout(ctx);
        menu.setOrientation(android.widget.LinearLayout.VERTICAL);
        menu.setPadding(PAD, PAD, PAD, PAD);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(0xF7FFFFFF);               // 白色半透
        bg.setCornerRadius(dp(ctx, 22f));      // 整体更圆
        menu.setBackground(bg);

        final String[] labels = { "自动", "白天", "夜间" };
        // icons[i] equals i, which is why MODE == idx marks the matching row and why idx is passed
        // straight to setMode.
        final int[] icons = { DayNight.MODE_AUTO, DayNight.MODE_DAY, DayNight.MODE_NIGHT };
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            final boolean mySel = (MODE == idx);
            android.widget.LinearLayout row = new android.widget.LinearLayout(ctx);
            row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            // 选中: 圆角药丸 + 蓝色底;未选中透明
            android.graphics.drawable.GradientDrawable rbg = new android.graphics.drawable.GradientDrawable();
            rbg.setCornerRadius(dp(ctx, 16f));
            rbg.setColor(mySel ? 0xFF3478F6 : 0x00000000);
            row.setBackground(rbg);
            row.setPadding(dp(ctx, 10f), dp(ctx, 7f), dp(ctx, 10f), dp(ctx, 7f));

            Icon ico = new Icon(ctx);
            // kind fixes each row's symbol to its own mode instead of following NIGHT, and sel
            // switches Icon to its selected colours.
            ico.kind = icons[i]; ico.sel = mySel;
            android.widget.LinearLayout.LayoutParams ip =
                    new android.widget.LinearLayout.LayoutParams(dp(ctx, 17f), dp(ctx, 17f));
            ip.rightMargin = dp(ctx, 7f);
            row.addView(ico, ip);

            android.widget.TextView tv = new android.widget.TextView(ctx);
            tv.setText(labels[i]);
            tv.setTextSize(14);
            tv.setTextColor(mySel ? 0xFFFFFFFF : 0xFF2A2E36);  // 选中行白字 / 未选深字
            tv.setTypeface(mySel ? android.graphics.Typeface.DEFAULT_BOLD : android.graphics.Typeface.DEFAULT);
            tv.setIncludeFontPadding(false);
            row.addView(tv, new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

            row.setClickable(true);
            // Picking a row saves and applies that mode, then closes the popup. Each step is
            // guarded separately, so a failure in setMode still closes the menu.
            row.setOnClickListener(new android.view.View.OnClickListener() {
                @Override public void onClick(android.view.View v) {
                    try { setMode(v.getContext(), idx); } catch (Throwable ignored) {}
                    try { com.ixnezo.carlifevehicle.feip.FeipHome.closePopupsPublic(); } catch (Throwable ignored) {}
                }
            });

            android.widget.LinearLayout.LayoutParams rp =
                    new android.widget.LinearLayout.LayoutParams(INNER_W, dp(ctx, 34f));
            // The first row gets no top margin, so gaps appear only between rows.
            rp.topMargin = (i == 0) ? 0 : dp(ctx, 3f);  // 各项间距
            menu.addView(row, rp);
        }

        final android.widget.FrameLayout.LayoutParams lp =
                new android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gravity is bottom-left, so bottomMargin measures from the layer's bottom edge up to the
        // menu.
        lp.gravity = android.view.Gravity.LEFT | android.view.Gravity.BOTTOM;
        try {
            int[] anLoc = new int[2]; anchor.getLocationInWindow(anLoc);
            int[] liLoc = new int[2]; layer.getLocationInWindow(liLoc);
            // The anchor position is taken relative to the layer by subtracting both window
            // locations, so the result holds wherever the layer sits in the window.
            int anCenterX = anLoc[0] - liLoc[0] + anchor.getWidth() / 2;
            int anTop = anLoc[1] - liLoc[1];
            int menuW = INNER_W + PAD * 2;
            // 水平居中于按钮,底部在按钮上方,边缘夹紧
            int left = anCenterX - menuW / 2;
            // The menu is kept 6dp from each side. If the layer is too narrow for that, maxL is
            // raised to minL and the menu sits at the left margin. At density 1, with menuW 108, a
            // layer 800 wide and the anchor centred at 30, left is -24 and is clamped to 6.
            int minL = dp(ctx, 6f), maxL = layer.getWidth() - menuW - dp(ctx, 6f);
            if (maxL < minL) maxL = minL;
            if (left < minL) left = minL;
            if (left > maxL) left = maxL;
            lp.leftMargin = left;
            // Puts the menu's bottom 10dp above the anchor's top. At density 1, with layer height
            // 480 and anchor top 420, bottomMargin is 70; it never drops below 6dp.
            lp.bottomMargin = Math.max(dp(ctx, 6f), layer.getHeight() - anTop + dp(ctx, 10f));
        } catch (Throwable t) {
            // Fixed position used if any size or location lookup throws.
            lp.leftMargin = dp(ctx, 10f); lp.bottomMargin = dp(ctx, 90f);
        }
        root.addView(menu, lp);
        layer.addView(root, new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
        // Registered only after the root has been added to the layer. The root's own click handler
        // and each row later call closePopupsPublic to dismiss it.
        try { com.ixnezo.carlifevehicle.feip.FeipHome.setPopupLayer(root); } catch (Throwable ignored) {}
    }

    /* -------- 矢量图标(Canvas,无外部图、按状态着色)--------
     * 白天:实心太阳。夜间:实心月牙 + 星点。自动:左暖右冷的半圆 + ink 描边与中线。
     * 按 sel(选中)与 onDark(深色底)调整颜色。
     */
    public static final class Icon extends android.view.View {
        int kind = -1;           // -1=按当前 NIGHT, 否则 0自动/1白天/2夜间
        boolean sel, onDark;

        /**
         * Paint, rect and paths are fields reused on every draw, so onDraw allocates nothing. Each
         * draw method resets the style and colour it needs.
         */
        private final android.graphics.Paint p =
                new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        private final android.graphics.RectF r = new android.graphics.RectF();
        private final android.graphics.Path pth = new android.graphics.Path();
        private final android.graphics.Path hole = new android.graphics.Path();

        public Icon(android.content.Context ctx) { super(ctx); }

        @Override
        protected void onDraw(android.graphics.Canvas c) {
            try {
            final int w = getWidth(), h = getHeight();
            // Nothing is drawn until layout has given the view a size.
            if (w <= 0 || h <= 0) return;
            final float cx = w / 2f, cy = h / 2f;
            // d is half the shorter side, so every shape below scales as a fraction of it.
            final float d = Math.min(w, h) / 2f;
            final int k = kind >= 0 ? kind : (NIGHT ? DayNight.MODE_NIGHT : DayNight.MODE_DAY);
            // Any kind other than day or night, including MODE_AUTO, draws the auto symbol.
            if (k == DayNight.MODE_DAY) sun(c, cx, cy, d);
            else if (k == DayNight.MODE_NIGHT) moon(c, cx, cy, d);
            else auto(c, cx, cy, d);
            } catch (Throwable ignored) {}
        }

        /* 配色: 选中=白/浅色; 否则按 onDark 选深色底或浅色底的配色。 */
        private int warm() { return sel ? 0xFFFFFFFF : (onDark ? 0xFFFFC24A : 0xFFE8A33A); }
        private int cool() { return sel ? 0xFFD9E5FF : (onDark ? 0xFF8AA6E8 : 0xFF7E97D0); }
        private int ink()  { return sel ? 0xFFFFFFFF : (onDark ? 0xFFFFFFFF : 0xFF5C6F96); }

        /** 白天: 太阳。实心暖色圆 + 8 道射线 + 左上高光。 */
        private void sun(android.graphics.Canvas c, float cx, float cy, float d) {
            final int warm = warm();
            p.setStyle(android.graphics.Paint.Style.FILL);
            // 柔和暖色外辉
            p.setColor(sel ? 0x33FFFFFF : 0x33FFC24A);
            c.drawCircle(cx, cy, d * 0.80f, p);
            // 8 道射线,每 45° 一道
            p.setStyle(android.graphics.Paint.Style.STROKE);
            p.setStrokeCap(android.graphics.Paint.Cap.ROUND);
            // Stroke width has a floor of 1.8px. A 17px icon gives d 8.5 and 0.15d of 1.275, so
            // the floor applies.
            p.setStrokeWidth(Math.max(1.8f, d * 0.15f));
            p.setColor(warm);
            // Rays run from 0.46d to 0.70d and start outside the 0.31d body, so they never touch
            // it.
            final float r0 = d * 0.46f, r1 = d * 0.70f;
            for (int i = 0; i < 8; i++) {
                // Steps of pi/4, that is 45 degrees, starting from the positive x axis.
                double a = Math.PI * i / 4.0;
                float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
                c.drawLine(cx + ca * r0, cy + sa * r0, cx + ca * r1, cy + sa * r1, p);
            }
            // 实心本体
            p.setStyle(android.graphics.Paint.Style.FILL);
            p.setColor(warm);
            c.drawCircle(cx, cy, d * 0.31f, p);
            // 左上高光点
            p.setColor(sel ? 0x44FFFFFF : 0x55FFF6D0);
            c.drawCircle(cx - d * 0.09f, cy - d * 0.09f, d * 0.14f, p);
        }

        /** 夜间: 实心月牙 + 右上四角星点缀。 */
        private void moon(android.graphics.Canvas c, float cx, float cy, float d) {
            int col = ink();
            p.setStyle(android.graphics.Paint.Style.FILL);
            // 淡月晕
            p.setColor(sel ? 0x2AFFFFFF : 0x2A8AA6E8);
            c.drawCircle(cx, cy, d * 0.80f, p);
            // 月牙: 由三段贝塞尔曲线围成
            float r = d * 0.60f;
            // The centre is nudged slightly left, leaving space for the star at the upper right.
            float ox = cx - d * 0.02f, oy = cy;
            pth.reset();
            pth.moveTo(ox + r * 0.62f, oy - r * 0.72f);
            pth.cubicTo(ox - r * 0.10f, oy - r * 1.05f, ox - r * 1.05f, oy - r * 0.62f, ox - r * 1.05f, oy);
            pth.cubicTo(ox - r * 1.05f, oy + r * 0.62f, ox - r * 0.10f, oy + r * 1.05f, ox + r * 0.62f, oy + r * 0.72f);
            pth.cubicTo(ox - r * 0.45f, oy + r * 0.38f, ox - r * 0.45f, oy - r * 0.38f, ox + r * 0.62f, oy - r * 0.72f);
            pth.close();
            p.setColor(col);
            c.drawPath(pth, p);
            // 四角星点缀
            float sx = cx + r * 0.9f, sy = cy - r * 0.74f;
            // The star has outer radius s and inner radius si = 0.22s. The path visits its eight
            // points clockwise from the top and is filled with the crescent's colour.
            float s = Math.max(1.1f, d * 0.14f);
            float si = s * 0.22f;
            hole.reset();
            hole.moveTo(sx, sy - s);
            hole.lineTo(sx + si, sy - si);
            hole.lineTo(sx + s, sy);
            hole.lineTo(sx + si, sy + si);
            hole.lineTo(sx, sy + s);
            hole.lineTo(sx - si, sy + si);
            hole.lineTo(sx - s, sy);
            hole.lineTo(sx - si, sy - si);
            hole.close();
            c.drawPath(hole, p);
        }

        /** 自动: 简单左右半 + 中线。左=暖色、右=冷色,外圈 ink 描边。 */
        private void auto(android.graphics.Canvas c, float cx, float cy, float d) {
            // Both 180-degree arcs share the same bounds, so they meet exactly on the vertical
            // line drawn last.
            float rad = d * 0.62f;
            // 极淡色晕
            p.setStyle(android.graphics.Paint.Style.FILL);
            p.setColor(sel ? 0x22FFFFFF : 0x2290A8E0);
            c.drawCircle(cx, cy, d * 0.84f, p);
            // 左半 暖色
            r.set(cx - rad, cy - rad, cx + rad, cy + rad);
            p.setColor(warm());
            // Android measures angles clockwise from three o'clock, so a start of 90 sweeping 180
            // covers the left half, and 270 sweeping 180 covers the right.
            c.drawArc(r, 90, 180, true, p);   // 左半圆
            // 右半 冷色
            p.setColor(cool());
            c.drawArc(r, 270, 180, true, p);  // 右半圆
            // 外圈描边
            p.setStyle(android.graphics.Paint.Style.STROKE);
            p.setStrokeWidth(Math.max(1.3f, d * 0.11f));
            p.setColor(ink());
            // The outline is drawn after both fills so it covers their edges.
            c.drawCircle(cx, cy, rad, p);
            // 中线
            p.setStrokeWidth(Math.max(1.0f, d * 0.055f));
            p.setColor(sel ? 0xFF2456B8 : (onDark ? 0xFF23324F : 0xFF43567A));
            c.drawLine(cx, cy - rad, cx, cy + rad, p);
        }
    }
}
