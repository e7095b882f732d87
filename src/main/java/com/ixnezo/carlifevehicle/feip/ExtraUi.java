/*
 * Builds the extra dialogs and the floating button shown on top of the app, all as views created
 * in code. showDisclaimer checks the stored disclaimer version and, once per pending cycle,
 * schedules showDisclaimerNow, which builds a centered two-button dialog; agreeing stores the
 * version, and dismissing re-runs the check. ensureAboutButton adds a small overlay button through
 * the WindowManager, and positionAboutButton moves it next to a given box. Clicking that button
 * opens showAbout. The static fields retry, pending and aboutBtnRef hold the state shared between
 * these calls, and Drag lets any WindowManager-hosted panel be moved by touch.
 */
package com.ixnezo.carlifevehicle.feip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ExtraUi {

    /**
     * Weak handle to the overlay button, so ensureAboutButton adds at most one live button and
     * positionAboutButton can find it; once the view is collected, get() returns null and both
     * treat the button as absent.
     */
    private static WeakReference aboutBtnRef;

    /**
     * Builds the pill-shaped text button used by both dialogs. Padding scales with screen density:
     * at a density of 2.0 it is 22 px top and bottom and 36 px left and right.
     */
    private static TextView makeCapsule(Context context, String text, int textColor, GradientDrawable background, boolean bold) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(17);
        if (bold)
            button.setTypeface(Typeface.DEFAULT_BOLD);
        else
            button.setTypeface(null);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setBackground(background);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dp = metrics.density;
        int verPadding = (int) (11 * dp), horPadding = (int) (18 * dp);
        button.setPadding(horPadding, verPadding, horPadding, verPadding);
        return button;
    }

    /**
     * Shows nothing if the stored disclaimer_ver already equals the current version string, so the
     * dialog appears only until the user agrees to this version. Any failure, such as a bad
     * activity, is swallowed.
     */
    public static void showDisclaimer(final Activity activity) {
        try {
            SharedPreferences pref = activity.getSharedPreferences("feip_extra", Context.MODE_PRIVATE);
            String ver = "45";
            String saved = pref.getString("disclaimer_ver", "");
            if (ver.equals(saved)) return;
            // The pending flag blocks a second one-second post while one is already queued, so
            // repeated calls during that second produce a single dialog.
            if (pending) return;
            pending = true;
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the activity checks, so a finished activity does not leave
                    // the flag stuck and block later calls.
                    pending = false;
                    if (activity == null) return;
                    if (activity.isFinishing()) return;
                    showDisclaimerNow(activity);
                }
            }, 1000);
        } catch (Throwable t) {
        }
    }

    /**
     * Counts failed attempts to build the dialog. It is static and only increments, so at most
     * three retries happen in the whole process lifetime.
     */
    public static int retry;
    public static boolean pending;

    /**
     * Builds and shows the disclaimer dialog at once, with no version check. If building fails, it
     * retries itself up to three times, 800 ms apart.
     */
    public static void showDisclaimerNow(final Activity activity) {
        try {
            Dialog dialog = new Dialog(activity);
            Window window = dialog.getWindow();
            Resources res = activity.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            float dp = metrics.density;
            int sw = metrics.widthPixels;

            LinearLayout thisBox = new LinearLayout(activity);
            thisBox.setOrientation(LinearLayout.VERTICAL);

            GradientDrawable bback = new GradientDrawable();
            bback.setColor(0xf7ffffff);
            bback.setCornerRadius(24 * dp);
            thisBox.setBackground(bback);
            int pad = (int) (40 * dp), vpad = (int) (36 * dp);
            thisBox.setPadding(pad, vpad, pad, vpad);
            thisBox.setGravity(Gravity.CENTER);

            // The card takes half the screen width: on a 1920 px wide screen it is 960 px. The
            // same width is applied again to the window after setContentView.
            FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams((int) (sw * 0.50f), ViewGroup.LayoutParams.WRAP_CONTENT);
            wlp.gravity = Gravity.CENTER;
            thisBox.setLayoutParams(wlp);

            TextView title = new TextView(activity);
            title.setText("免责声明");
            title.setTextSize(22);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(0xff1a1a1a);
            title.setGravity(Gravity.CENTER);
            thisBox.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tv = new TextView(activity);
            tv.setText("""
                    本软件仅供个人学习研究、技术体验，无商业价值。
                    严禁售卖、分销牟利。
                    使用软件产生的一切设备问题、风险由使用者自行承担。
                    若不同意请停止使用。""");
            tv.setTextSize(16);
            tv.setTextColor(0xff333333);
            tv.setGravity(Gravity.CENTER);
            tv.setLineSpacing(4 * dp, 1f);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tlp.topMargin = (int) (16 * dp);
            thisBox.addView(tv, tlp);

            LinearLayout btnBox = new LinearLayout(activity);
            btnBox.setOrientation(LinearLayout.HORIZONTAL);
            btnBox.setGravity(Gravity.CENTER);

            int buttonHeight = (int) (54 * dp);

            GradientDrawable disagreeBg = new GradientDrawable();
            disagreeBg.setColor(0xe6ffffff);
            disagreeBg.setStroke(2, 0xffc9cdd4);
            disagreeBg.setCornerRadius(30 * dp);
            TextView disagree = makeCapsule(activity, "不同意", 0xff444444, disagreeBg, false);

            GradientDrawable agreeBG = new GradientDrawable();
            agreeBG.setColor(0xff3d6bff);
            agreeBG.setCornerRadius(30 * dp);
            TextView agree = makeCapsule(activity, "同意并继续", 0xffffffff, agreeBG, true);

            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The version written here is the value showDisclaimer compares against,
                        // so after this apply() the dismiss listener's re-check returns early.
                        // apply() updates the in-memory preferences right away, before the disk
                        // write finishes.
                        activity.getSharedPreferences("feip_extra", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_agreed", true).putString("disclaimer_ver", "45").apply();
                        dialog.dismiss();
                    } catch (Throwable t) {
                    }
                }
            });
            disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing runs the dismiss listener, which may queue a new disclaimer.
                    // Killing the process right after ends everything, including that queued post.
                    dialog.dismiss();
                    try {
                        activity.finishAffinity();
                    } catch (Throwable t) {
                    }
                    Process.killProcess(Process.myPid());
                }
            });

            // Both buttons get weight 1 on a zero width, so they split the row equally, with 12 dp
            // on each side of the gap between them.
            LinearLayout.LayoutParams d1lp = new LinearLayout.LayoutParams(0, buttonHeight, 1);
            d1lp.rightMargin = (int) (12 * dp);
            btnBox.addView(disagree, d1lp);
            LinearLayout.LayoutParams d2lp = new LinearLayout.LayoutParams(0, buttonHeight, 1);
            d2lp.leftMargin = (int) (12 * dp);
            btnBox.addView(agree, d2lp);

            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            blp.topMargin = (int) (28 * dp);
            thisBox.addView(btnBox, blp);

            // The transparent window background lets the rounded corners of the card show, instead
            // of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.35f);

            dialog.setContentView(thisBox);
            dialog.getWindow().setLayout((int) (res.getDisplayMetrics().widthPixels * 0.50f), ViewGroup.LayoutParams.WRAP_CONTENT);

            // Dismissing always goes back through showDisclaimer. If the version was saved,
            // nothing happens; otherwise the dialog is scheduled again one second later.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    try {
                        final Activity a = activity;
                        if (a == null) return;
                        if (a.isFinishing()) return;
                        showDisclaimer(a);
                    } catch (Throwable e) {
                    }
                }
            });
            // Back presses and outside taps cannot close the dialog, so the only ways out are the
            // two buttons.
            dialog.setCancelable(false);
            dialog.show();

            // Blur is applied after show() so it acts on the window the dialog now has.
            applyBlurBehind(window);
        } catch (Throwable t) {
            if (retry < 3) {
                retry++;
                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset here as well, because a retry may come from a path that never went
                        // through showDisclaimer's post.
                        pending = false;
                        if (activity == null) return;
                        if (activity.isFinishing()) return;
                        showDisclaimerNow(activity);
                    }
                }, 800);
            }
        }
    }

    /**
     * Creates the overlay button only when no live one is held. Any failure, such as a missing
     * overlay permission when addView runs, is swallowed and leaves aboutBtnRef unchanged.
     */
    public static void ensureAboutButton(Context ctx) {
        try {
            if (aboutBtnRef != null) {
                View exist = (View) aboutBtnRef.get();
                if (exist != null) return;
            }
            TextView btn = new TextView(ctx);
            btn.setText("关于");
            btn.setTextSize(16);
            btn.setTypeface(Typeface.DEFAULT_BOLD);
            btn.setTextColor(0xff333333);
            btn.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xf0ffffff);
            float dp = ctx.getResources().getDisplayMetrics().density;
            bg.setCornerRadius(18 * dp);
            btn.setBackground(bg);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAbout(ctx);
                }
            });
            // The size is 48 by 26 dp. At a density of 3.0 that is 144 by 78 px.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = (int) (48 * dp);
            lp.height = (int) (26 * dp);
            // x and y count from the top-left corner.
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            // Not focusable, so the overlay never takes key input away from the window underneath.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // From Android O the application-overlay type is used; earlier versions use the toast
            // window type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else lp.type = WindowManager.LayoutParams.TYPE_TOAST;
            lp.format = PixelFormat.TRANSLUCENT;
            lp.x = 30;
            lp.y = 30;
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(btn, lp);
            // The reference is stored only after addView succeeds, so a failed add lets the next
            // call try again.
            aboutBtnRef = new WeakReference<>(btn);
        } catch (Throwable t) {
        }
    }

    /**
     * Places the overlay button just right of the given box, lined up with the box's top, with an
     * 8 px gap. For example, a box at (100, 50) that is 400 px wide puts the button at x 508, y
     * 58. It does nothing until ensureAboutButton has added a button.
     */
    public static void positionAboutButton(int boxX, int boxY, int boxW, int boxH) {
        try {
            if (aboutBtnRef == null) return;
            View v = (View) aboutBtnRef.get();
            if (v == null) return;
            ViewGroup.LayoutParams raw = v.getLayoutParams();
            // Only views hosted directly by the WindowManager carry these params, so any other
            // view is left alone.
            if (!(raw instanceof WindowManager.LayoutParams)) return;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) raw;
            int gap = 8;
            int targetX = boxX + boxW + gap;
            int targetY = boxY + gap;
            lp.x = targetX;
            lp.y = targetY;
            WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(v, lp);
        } catch (Throwable t) {
        }
    }

    /**
     * Looks up the layout named extraui_about by name at runtime. getIdentifier returns 0 when
     * there is no such layout, so the method returns null and the caller falls back to built-in
     * text.
     */
    private static View inflateAbout(Context ctx) {
        try {
            LayoutInflater inf = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutId = ctx.getResources().getIdentifier("extraui_about", "layout", ctx.getPackageName());
            if (layoutId > 0) {
                return inf.inflate(layoutId, null);
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Sets the blur-behind flag, then sets the blur radius through reflection. If the field does
     * not exist on the running platform, getField throws, the flag stays set and the radius is not
     * applied.
     */
    private static void applyBlurBehind(Window window) {
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager.LayoutParams.class.getField("blurBehindRadius").setInt(lp, 100);
            window.setAttributes(lp);
        } catch (Throwable t) {
        }
    }

    /**
     * Builds the about dialog the same way as the disclaimer, but 52% of the screen width and with
     * a single close button. The body comes from the extraui_about layout if there is one,
     * otherwise from the fixed text below. Any failure is swallowed, so nothing is shown.
     */
    public static void showAbout(final Context ctx) {
        try {
            Dialog dialog = new Dialog(ctx);
            Window window = dialog.getWindow();
            Resources res = ctx.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            float dp = metrics.density;
            int sw = metrics.widthPixels;

            LinearLayout box = new LinearLayout(ctx);
            box.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xf7ffffff);
            bg.setCornerRadius(24 * dp);
            box.setBackground(bg);
            int pad = (int) (16 * dp);
            box.setPadding(pad, pad, pad, pad);
            FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams((int) (sw * 0.52f), ViewGroup.LayoutParams.WRAP_CONTENT);
            blp.gravity = Gravity.CENTER;
            box.setLayoutParams(blp);

            View loaded = inflateAbout(ctx);
            if (loaded != null) {
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                box.addView(loaded, lp1);
            } else {
                TextView tv = new TextView(ctx);
                tv.setText("新版百度CarLife\n不限制车型品牌，兼容适配安卓4.0及以上所有车型！\n无需盒子模块，适配所有手机互联！\n\n【免责声明】\n本软件仅供个人学习研究、技术体验，无商业价值。\n严禁售卖、分销牟利。\n使用软件产生的一切设备问题、风险由使用者自行承担。\n若不同意请停止使用。");
                tv.setTextSize(16);
                tv.setTextColor(0xff333333);
                tv.setGravity(Gravity.CENTER);
                tv.setLineSpacing(4 * dp, 1f);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                box.addView(tv, lp);
            }

            GradientDrawable bBtn = new GradientDrawable();
            bBtn.setColor(0xff3d6bff);
            bBtn.setCornerRadius(30 * dp);
            TextView btn = makeCapsule(ctx, "知道了", 0xffffffff, bBtn, true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog == null) return;
                    try {
                        dialog.dismiss();
                    } catch (Throwable t) {
                    }
                }
            });
            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnLp.gravity = Gravity.CENTER;
            btnLp.topMargin = (int) (24 * dp);
            box.addView(btn, btnLp);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.35f);
            dialog.setContentView(box);
            dialog.getWindow().setLayout((int) (res.getDisplayMetrics().widthPixels * 0.52f), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so the only way out is the close button.
            dialog.setCancelable(false);
            dialog.show();

            applyBlurBehind(window);
        } catch (Throwable t) {
        }
    }

    /**
     * Makes the panel draggable. This only works if the panel is hosted by the WindowManager,
     * since Drag moves it through WindowManager.LayoutParams.
     */
    public static void attachPanelDrag(View panel) {
        try {
            panel.setOnTouchListener(new Drag());
        } catch (Throwable t) {
        }
    }

    /**
     * A DialogInterface listener that writes only the agreed flag. The disclaimer_ver key that
     * showDisclaimer checks is not changed.
     */
    static class AgreeClick implements DialogInterface.OnClickListener {

        private final Activity activity;

        public AgreeClick(Activity activity) { this.activity = activity; }

        public void onClick(DialogInterface i) {
            activity.getSharedPreferences("feip_extra", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_agreed", true).apply();
            i.dismiss();
        }

        // Interface entry point; delegates to the single-argument handler.
        @Override
        public void onClick(DialogInterface i, int which) {
            onClick(i);
        }
    }

    /**
     * A DialogInterface listener that closes the dialog, finishes the activity's task stack, then
     * kills the process.
     */
    static class ExitClick implements DialogInterface.OnClickListener {

        private final Activity activity;

        public ExitClick(Activity activity) { this.activity = activity; }

        public void onClick(DialogInterface i) {
            i.dismiss();
            try {
                activity.finishAffinity();
            } catch (Throwable t) {}
            Process.killProcess(Process.myPid());
        }

        // Interface entry point; delegates to the single-argument handler.
        @Override
        public void onClick(DialogInterface i, int which) {
            onClick(i);
        }
    }

    /**
     * A DialogInterface listener that only closes the dialog.
     */
    static class DismissClick implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface i) {
            i.dismiss();
        }

        // Interface entry point; delegates to the single-argument handler.
        @Override
        public void onClick(DialogInterface i, int which) {
            onClick(i);
        }
    }

    /**
     * Moves a WindowManager-hosted view by the finger's movement in screen coordinates. sx and sy
     * keep the last raw pointer position between events.
     */
    static class Drag implements View.OnTouchListener {
        private float sx;
        private float sy;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag starts only when the press lands within 90 px of the view's top and
                    // more than 100 px left of its horizontal center. For a 600 px wide view, that
                    // means x below 200.
                    if (e.getY() < 90) {
                        float x = e.getX();
                        float w = v.getWidth();
                        if (x < (w * 0.5f - 100) && !(x > (w * 0.5f + 100))) {
                            sx = e.getRawX();
                            sy = e.getRawY();
                            dragging = true;
                            // Returns false even when a drag starts, so the press still reaches
                            // the view's normal handling.
                            return false;
                        }
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        ViewGroup.LayoutParams raw = v.getLayoutParams();
                        if (raw instanceof WindowManager.LayoutParams) {
                            float cx = e.getRawX();
                            float cy = e.getRawY();
                            float dx = cx - sx;
                            float dy = cy - sy;
                            WindowManager.LayoutParams p = (WindowManager.LayoutParams) raw;
                            // The offset since the previous event is added to the window position,
                            // and then the baseline is reset. Each move shifts the view only by
                            // the most recent step. For example, a pointer going from 500 to 530
                            // raw x adds 30 px to p.x.
                            p.x = (int) (p.x + dx);
                            p.y = (int) (p.y + dy);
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
                    // Ending or cancelling the gesture stops the drag, so later moves are ignored
                    // until a new valid press.
                    dragging = false;
                    return false;
            }
            return false;
        }
    }
}
