/*
 * Draws a home overlay over the host's main activity while the SDK receiver reports no link, and
 * keeps the receiver's connection type in line with a mode the user picks (wired, hotspot or
 * direct). init installs the crash filter, loads the saved mode, tracks the resumed main activity
 * and starts three loops: a worker thread that applies requested connection types, a poller thread
 * that caches link state and type every 300 ms, and a 120 ms main-thread loop. The main loop's
 * tick shows the overlay while unlinked and removes it about 1.2 s after a link appears. Mode taps
 * and feipApplyMode set the switching flag, persist the mode and queue a type request, and
 * restoreTick re-requests the saved mode up to eight times. All state is static and is read and
 * written by these threads and by UI callbacks.
 */
package com.ixnezo.carlifevehicle.feip;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlinx.coroutines.flow.MutableStateFlow;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import launcher.AppRestarter;

import screen.SettingsState;

public final class FeipHome {
    private FeipHome() {}

    private static final String TAG = "FeipHome";
    /**
     * UI work from the poller and worker threads is posted through this handler so views are only
     * touched on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Set in init, or filled lazily by feipCtx when init has not run.
     */
    private static Context appCtx;
    private static final String PREFS = "feip_home";
    private static final String K_MODE = "mode";

    /**
     * Persisted under K_MODE; typeOf treats any unknown value like "hotspot".
     */
    private static String mode = "hotspot";
    private static Bitmap carBmp, nightBmp;
    /**
     * Cached cross-fade for the cover; applyNight reuses it only while the cover still shows this
     * exact drawable.
     */
    private static TransitionDrawable td;
    private static ImageView coverIv;
    private static boolean lastNight = false;
    static View meteorView;
    private static TextView statusView;
    /**
     * Layout scale set by show as min(W/1280, H/720), floored at 0.7; px multiplies design sizes
     * by it. For 1024x600 it is min(0.8, 0.833) = 0.8; for 800x480 it is 0.625, raised to 0.7.
     */
    private static float uiK = 1f;

    /**
     * Reflected receiver methods, looked up on first use and reused after that.
     */
    private static Method mIsConn, mGetType, mSetType;
    /**
     * Stored only when the lookup returns non-null, so a missing receiver is looked up again on
     * the next call.
     */
    private static volatile Object cachedRecv;
    /**
     * REQ guards pendingType; -1 means no request. A new request overwrites one the worker has not
     * taken yet, so only the latest type is applied.
     */
    private static final Object REQ = new Object();
    private static int pendingType = -1;
    private static volatile boolean workerStarted;
    /**
     * Written by the poller thread every 300 ms and read on the main thread; volatile makes each
     * write visible without locking.
     */
    private static volatile boolean cachedConn;
    private static volatile int cachedType;

    /**
     * switching lasts from a mode choice until a link, a type match or switchDeadline; while
     * either flag is set, tick and syncShow do not build the overlay.
     */
    private static volatile boolean switching, forwarding;
    static boolean restarting;
    /**
     * Keeps at most one delayed hide pending.
     */
    private static volatile boolean hideScheduled;
    /**
     * blankPageTick does nothing until the overlay has been built at least once.
     */
    private static boolean homeShownOnce;
    private static volatile boolean pollerStarted;
    private static volatile boolean prevPollConn, permConnected;
    private static long lastImmersive, lastAllow, lastRestoreTry;
    private static volatile long lastSettingsOpen;
    private static long lastMenuScan, lastMenuNullScan;
    private static WeakReference<View> menuWinRef;
    private static float panelDx = 0f;
    /**
     * blankStreak counts blank checks close together; backTries caps synthetic back presses at
     * three until a link or switch resets it.
     */
    private static int blankStreak, backTries;
    private static long lastBlankSeen;
    /**
     * Counts automatic mode requests, capped at 8; a manual mode choice resets it, and at 8 in
     * direct mode tick marks directStuck.
     */
    private static int restoreTries;
    private static int lastType;
    private static final String TAG_ROOT = "feip_home_root";
    /**
     * The first restoreTick clears lastRestoreTry so its first attempt is not throttled.
     */
    private static final AtomicBoolean modeRestored = new AtomicBoolean(false);
    /**
     * switchDeadline is 4500 ms after a mode choice; restoreTick stays quiet for 3000 ms after
     * userModeTouch.
     */
    private static volatile long switchDeadline, userModeTouch;
    private static volatile boolean directStuck;
    private static View popupLayerView;
    private static volatile boolean settingsShown;
    private static volatile long lastLaunch;
    /**
     * Keeps autoLaunch from running twice at once when called from several threads.
     */
    private static final AtomicBoolean launchGate = new AtomicBoolean(false);
    /**
     * The overlay FrameLayout, tagged TAG_ROOT and added to the owner activity's decor view; null
     * while hidden.
     */
    static FrameLayout root;
    private static WeakReference<View> hostDecorRef;
    private static WeakReference<View> lastPanelView;
    private static WeakReference<View> lastSmallMenu;

    public static void init(Application app) {
        // Installed first so SDK crashes raised by anything started below are already filtered.
        installShield();
        appCtx = app;
        try {
            // A missing or unreadable value leaves the "hotspot" default.
            mode = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(K_MODE, "hotspot");
        } catch (Throwable ignored) {}
        try {
            // Only activities whose class name ends in ".MainActivity" are tracked as the overlay
            // host.
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityResumed(Activity a) {
                    if (isMain(a)) {
                        resumedMain = a;
                        mainForeground = true;
                        // Posted rather than called, so the overlay is built after onResume has
                        // returned.
                        MAIN.post(new Runnable() {
                            @Override public void run() { syncShow(); }
                        });
                    }
                }
                @Override public void onActivityPaused(Activity a) {
                    // Compares the instance, so a pause of some other activity does not clear the
                    // flag.
                    if (a == resumedMain) mainForeground = false;
                }
                @Override public void onActivityDestroyed(Activity a) {
                    if (a == resumedMain) { resumedMain = null; mainForeground = false; }
                }
                @Override public void onActivityCreated(Activity a, Bundle b) {}
                @Override public void onActivityStarted(Activity a) {}
                @Override public void onActivityStopped(Activity a) {}
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            });
        } catch (Throwable ignored) {}
        // The worker must exist before the poller's restoreTick issues its first requestType.
        startWorker();
        startPoller();
        startGlobalPoll();
    }

    // Swallows uncaught crashes that come from the CarLife SDK, forwards all others.
    private static void installShield() {
        try {
            // The earlier handler is kept so crashes not from the SDK still reach it.
            final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override public void uncaughtException(Thread th, Throwable e) {
                    try {
                        if (fromSdk(e)) {
                            Log.i(TAG, "shielded crash on " + th.getName() + ": " + e);
                            return;
                        }
                    } catch (Throwable ignored) {}
                    // With no earlier handler, nothing further is done for non-SDK errors either.
                    if (prev != null) prev.uncaughtException(th, e);
                }
            });
        } catch (Throwable ignored) {}
    }

    /**
     * Walks the throwable and at most seven causes (depth 0 to 7), answering true if any stack
     * frame's class name starts with the SDK package prefix. For example, an IllegalStateException
     * caused by a NullPointerException whose trace holds an SDK frame returns true at depth 1.
     */
    private static boolean fromSdk(Throwable e) {
        for (int depth = 0; e != null && depth < 8; e = e.getCause(), depth++) {
            StackTraceElement[] st = e.getStackTrace();
            if (st == null) continue;
            for (StackTraceElement el : st) {
                if (el != null && el.getClassName() != null
                        && el.getClassName().startsWith("com.baidu.carlife.sdk")) return true;
            }
        }
        return false;
    }

    private static boolean isMain(Activity a) {
        try { return a.getClass().getName().endsWith(".MainActivity"); }
        catch (Throwable t) { return false; }
    }

    /**
     * "wired" gives 2, "direct" gives 9, anything else, null included, gives 5; modeOfType maps
     * back and returns null for other numbers.
     */
    private static int typeOf(String m) {
        return "wired".equals(m) ? 2 : ("direct".equals(m) ? 9 : 5);
    }
    private static String modeName(String m) {
        // Labels read wired, direct and hotspot.
        return "wired".equals(m) ? "有线" : ("direct".equals(m) ? "直连" : "热点");
    }

    /**
     * Set on resume and cleared on pause or destroy of the tracked main activity; feipFront
     * reports it.
     */
    private static volatile boolean mainForeground;

    private static Activity resumedMain;

    /**
     * C_TEXT is also the colour checkModeButtons expects on unselected buttons, so changing it
     * here changes that check as well.
     */
    private static final int C_TEXT   = 0xFF1A2230;
    private static final int C_CHIP   = 0xFFF2F5FA;

    private static final int C_BLUE   = 0xFF4F8CFF;

    private static final int C_GREEN  = 0xFF2FB77C;
    private static final int C_ORANGE = 0xFFFF9F43;

    /**
     * State for the three-finger swipe in onMotion; volatile since it is read across touch events.
     */
    private static volatile boolean gestureFired, threeFingers;

    private static volatile float threeStartY;


    /**
     * A 120 ms main-thread loop that reposts itself even after an exception, so it runs for the
     * life of the process; each step throttles itself, such as 100 ms for immersive mode and 1800
     * ms for auto-allow.
     */
    private static void startGlobalPoll() {
        MAIN.postDelayed(new Runnable() {
            @Override public void run() {
                try {
                    tick();
                    immersiveTick();
                    autoAllowTick();
                    menuDodgeTick();
                    blankPageTick();
                    panelStyleTick();
                } catch (Throwable ignored) {}
                MAIN.postDelayed(this, 120);
            }
        }, 120);
    }

    /**
     * Runs the same tick as the loop right away, posted to the main thread.
     */
    public static void onTraffic() {
        MAIN.post(new Runnable() {
            @Override public void run() {
                try { tick(); } catch (Throwable ignored) {}
            }
        });
    }

    /**
     * Runs the helper ticks, then decides visibility from the cached link state: while linked it
     * schedules the hide, while unlinked it builds or repairs the overlay on the current main
     * activity.
     */
    private static void tick() {
        Context c = appCtx;
        if (c != null) {
            try { AutoSwitch.tick(c); DayNight.tick(c); } catch (Throwable ignored) {}
        }
        try { syncSettingsState(); } catch (Throwable ignored) {}
        boolean linked = cachedConn;
        int t = cachedType;

        // Switching ends on a link, on the cached type matching the chosen mode, or on timeout.
        // Choosing "direct" at uptime 10000 ends it by uptime 14500 at the latest, even if type 9
        // never arrives.
        if (switching && (linked || t == typeOf(mode) || SystemClock.uptimeMillis() > switchDeadline)) {
            switching = false;
            refreshStatus();
            if (root != null) refreshModeButtons();
        }

        if (linked) {
            if (directStuck) { directStuck = false; refreshStatus(); }
            scheduleHide();
        } else {
            // After eight failed restore attempts in direct mode, the status text switches to its
            // stuck state once, not on every tick.
            if (!switching && mode != null && "direct".equals(mode)
                    && restoreTries >= 8 && !directStuck) {
                directStuck = true; refreshStatus();
            }
            if (!forwarding && !switching && currentMain() != null) {
                Activity cm = currentMain();
                // An overlay owned by an older activity instance is dropped so the new one gets a
                // fresh overlay.
                if (root != null && rootOwner != cm) removeRoot();
                if (root == null) show(cm);
                healthCheck();
                checkModeButtons();
            }
        }
    }

    /**
     * Checks cachedConn again after 1200 ms, so a link that drops within that time leaves the
     * overlay in place.
     */
    private static void scheduleHide() {
        if (hideScheduled) return;
        hideScheduled = true;
        MAIN.postDelayed(new Runnable() {
            @Override public void run() {
                try {
                    if (cachedConn) {
                        removeRoot();
                        closePopups();
                    }
                } catch (Throwable ignored) {}
                // Cleared even if removal fails, so later hides can still be scheduled.
                hideScheduled = false;
            }
        }, 1200);
    }

    public static boolean keepOldUiHidden() {
        // True only while the overlay is attached and no link is reported.
        return root != null && root.getParent() != null && !cachedConn;
    }

    // Keeps every window of the process in immersive sticky fullscreen.
    private static void immersiveTick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastImmersive < 100) return;
        lastImmersive = now;
        try {
            // WindowManagerGlobal.mViews holds the root view of every window in this process; it
            // is read through reflection and may be a List or an array, so both are handled.
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object wm = wmg.getMethod("getInstance").invoke(null);
            Field vf = wmg.getDeclaredField("mViews"); vf.setAccessible(true);
            Object arr = vf.get(wm);
            int count = (arr instanceof List) ? ((List<?>) arr).size()
                    : (arr == null ? 0 : Array.getLength(arr));
            for (int i = 0; i < count; i++) {
                View v = (arr instanceof List) ? ((List<View>) arr).get(i)
                                               : (View) Array.get(arr, i);
                if (v == null) continue;
                int want = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                // Skips windows already carrying exactly these flags, so views are not updated on
                // every pass.
                if (v.getSystemUiVisibility() == want) continue;
                v.setSystemUiVisibility(want);
            }
        } catch (Throwable t) {}
    }

    // Clicks the first allow/confirm button found outside our overlay and the menu.
    private static void autoAllowTick() {
        long now = SystemClock.uptimeMillis();
        // Runs at most once per 1800 ms.
        if (now - lastAllow < 1800) return;
        lastAllow = now;
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object wm = wmg.getMethod("getInstance").invoke(null);
            Field vf = wmg.getDeclaredField("mViews"); vf.setAccessible(true);
            Object arr = vf.get(wm);
            int count = (arr instanceof List) ? ((List<?>) arr).size()
                    : (arr == null ? 0 : Array.getLength(arr));
            for (int i = 0; i < count; i++) {
                View v = (arr instanceof List) ? ((List<View>) arr).get(i)
                                               : (View) Array.get(arr, i);
                // The overlay, menu windows and large windows are skipped, so only smaller windows
                // such as dialogs are searched.
                if (v == null || isOverlayOrMenu(v)) continue;
                if (!(v instanceof ViewGroup)) continue;
                // Stops after the first click, so at most one button is pressed per run.
                if (walkAllow((ViewGroup) v, 0)) return;
            }
        } catch (Throwable t) {}
    }

    /**
     * True for the overlay, for any window holding both menu tab labels, and for any shown
     * ViewGroup window at least 60% of screen width and 45% of height other than the host decor.
     * On 1280x720 that is at least 768x324. Returns false while the overlay is absent, since the
     * screen size is read from it.
     */
    private static boolean isOverlayOrMenu(View v) {
        try {
            if (v == root) return true;
            if (containsMenuTab((ViewGroup) v, 0)) return true;
            View dec = hostDecorRef != null ? hostDecorRef.get() : null;
            if (v == dec) return false;
            DisplayMetrics dm = root != null ? root.getResources().getDisplayMetrics() : null;
            if (dm == null) return false;
            int W = dm.widthPixels, H = dm.heightPixels;
            if (!(v instanceof ViewGroup)) return false;
            if (!v.isShown()) return false;
            if (v.getWidth() < Math.round(W * 0.60f)) return false;
            if (v.getHeight() < Math.round(H * 0.45f)) return false;
            return true;
        } catch (Throwable t) { return false; }
    }

    /**
     * The two labels ("permissions" and "tasks") must be TextView children of the same group,
     * because the flags are local to each call; a match in separate groups is missed. Search stops
     * below depth 12.
     */
    private static boolean containsMenuTab(ViewGroup vg, int depth) {
        if (depth > 12) return false;
        try {
            boolean hasQuan = false, hasRen = false;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View c = vg.getChildAt(i);
                if (c instanceof TextView) {
                    CharSequence cs = ((TextView) c).getText();
                    if (cs != null) {
                        String s = cs.toString();
                        if ("权限".equals(s)) hasQuan = true;
                        if ("任务".equals(s)) hasRen = true;
                        if (hasQuan && hasRen) return true;
                    }
                } else if (c instanceof ViewGroup && depth < 12) {
                    if (containsMenuTab((ViewGroup) c, depth + 1)) return true;
                }
            }
        } catch (Throwable t) {}
        return false;
    }

    private static void pullMenuOnScreen(View panel, int[] loc, int pw, int ph, View any) {
        try {
            DisplayMetrics dm = any.getResources().getDisplayMetrics();
            int W = dm.widthPixels, H = dm.heightPixels;
            int left = loc[0], top = loc[1];
            int minX = Math.round(W * 0.25f), minY = Math.round(H * 0.25f);
            float dx = 0f, dy = 0f;
            if (left + pw < minX) dx = (float) (minX - (left + pw));
            else if (left > W - minX) dx = (float) (W - minX - left);
            if (top + ph < minY) dy = (float) (minY - (top + ph));
            else if (top > H - minY) dy = (float) (H - minY - top);
            float nx = panel.getTranslationX() + dx;
            float ny = panel.getTranslationY() + dy;
            if (Math.abs(dx) > 8f) panel.setTranslationX(nx);
            if (Math.abs(dy) > 8f) panel.setTranslationY(ny);
        } catch (Throwable t) {}
    }

    private static View scanMenuWindow() {
        long now = SystemClock.uptimeMillis();
        if (menuWinRef != null) {
            View v = menuWinRef.get();
            if (v != null && v.isShown()) return v;
            menuWinRef = null;
        }
        if (now - lastMenuNullScan < 2000) return null;
        try {
            View rootDec = hostDecorRef != null ? hostDecorRef.get() : null;
            DisplayMetrics dm = root != null ? root.getResources().getDisplayMetrics() : null;
            int W = 0, H = 0;
            if (dm != null) { W = dm.widthPixels; H = dm.heightPixels; }
            if (W <= 0 || H <= 0) return null;
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object wm = wmg.getMethod("getInstance").invoke(null);
            Field vf = wmg.getDeclaredField("mViews"); vf.setAccessible(true);
            Object arr = vf.get(wm);
            int count = (arr instanceof List) ? ((List<?>) arr).size()
                    : (arr == null ? 0 : Array.getLength(arr));
            for (int i = count - 1; i >= 0; i--) {
                View v = (arr instanceof List) ? ((List<View>) arr).get(i)
                                               : (View) Array.get(arr, i);
                if (v == null || !v.isShown()) continue;
                if (!(v instanceof ViewGroup)) continue;
                if (v == root || v == rootDec) continue;
                int minW = Math.round(W * 0.60f), minH = Math.round(H * 0.45f);
                if (v.getWidth() < minW || v.getHeight() < minH) continue;
                if (containsMenuTab((ViewGroup) v, 0)) { menuWinRef = new WeakReference<View>(v); return v; }
                menuWinRef = new WeakReference<View>(v);
                return v;
            }
        } catch (Throwable t) {}
        lastMenuNullScan = now;
        return null;
    }

    private static void panelStyleTick() {}

    private static void animatePanelDx(View panel, float targetDx) {
        panelDx = targetDx;
        try { panel.animate().translationX(targetDx).setDuration(240).start(); }
        catch (Throwable ignored) { panel.setTranslationX(targetDx); }
    }

    // Presses back when the main window stays without any visible text.
    private static void blankPageTick() {
        try {
            Activity a = currentMain();
            if (a == null || a.isFinishing()) return;
            if (!homeShownOnce) return;
            // A link, forwarding or switch resets the counters, so back presses start fresh
            // afterwards.
            if (cachedConn || forwarding || switching) { blankStreak = 0; backTries = 0; return; }
            // Only runs while the overlay is hidden, since the overlay itself shows text.
            if (root != null) return;
            View dec = a.getWindow().getDecorView();
            int[] cnt = new int[1];
            countVisibleText(dec, cnt, 0);
            boolean blank = cnt[0] == 0 && root == null;
            long now = SystemClock.uptimeMillis();
            if (blank) {
                if (now - lastBlankSeen > 1200) blankStreak = 0;
                lastBlankSeen = now;
                blankStreak++;
                if (blankStreak >= 2 && backTries < 3) {
                    backTries++;
                    blankStreak = 0;
                    long t = SystemClock.uptimeMillis();
                    // Down and up share a down time, with the up event 60 ms later, as a real key
                    // press would.
                    a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0));
                    a.dispatchKeyEvent(new KeyEvent(t, t + 60, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0));
                }
            } else {
                blankStreak = 0;
                if (root != null) backTries = 0;
            }
        } catch (Throwable t) {}
    }

    /**
     * Adds up the character count of visible TextViews, skipping invisible or gone subtrees and
     * anything deeper than 14 levels; the result goes into cnt[0].
     */
    private static void countVisibleText(View v, int[] cnt, int depth) {
        if (depth > 14 || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence cs = ((TextView) v).getText();
            if (cs != null) cnt[0] += cs.length();
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) countVisibleText(vg.getChildAt(i), cnt, depth + 1);
        }
    }

    /**
     * Depth-first search that clicks the first shown, clickable TextView whose text exactly
     * matches an allow label; non-clickable matches are passed over.
     */
    private static boolean walkAllow(ViewGroup vg, int depth) {
        try {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View c = vg.getChildAt(i);
                if (c instanceof TextView) {
                    CharSequence cs = ((TextView) c).getText();
                    if (cs != null && isAllowText(cs.toString())
                            && c.isClickable() && c.isShown()) {
                        c.performClick();
                        return true;
                    }
                } else if (c instanceof ViewGroup && depth < 14) {
                    if (walkAllow((ViewGroup) c, depth + 1)) return true;
                }
            }
        } catch (Throwable t) {}
        return false;
    }

    private static boolean isAllowText(String s) {
        // Exact matches only: allow, always allow, OK and agree.
        return "允许".equals(s) || "始终允许".equals(s) || "确定".equals(s) || "同意".equals(s);
    }

    private static String modeOfType(int t) {
        return t == 2 ? "wired" : (t == 9 ? "direct" : (t == 5 ? "hotspot" : null));
    }

    /**
     * Gets the SDK receiver through its static receiver() method by reflection; any failure
     * returns null.
     */
    private static Object receiver() {
        try {
            Object r = cachedRecv;
            if (r != null) return r;
            Class<?> k = Class.forName("com.baidu.carlife.sdk.receiver.CarLife");
            Object got = k.getMethod("receiver").invoke(null);
            if (got != null) cachedRecv = got;
            return got;
        } catch (Throwable t) { return null; }
    }

    /**
     * Any failure, including a missing receiver, counts as not connected.
     */
    private static boolean isConnectedRaw() {
        try {
            Object r = receiver(); if (r == null) return false;
            Method m = mIsConn; if (m == null) {
                m = r.getClass().getMethod("isConnected"); mIsConn = m; }
            return (Boolean) m.invoke(r);
        } catch (Throwable t) { return false; }
    }

    /**
     * Returns 0 on failure, which matches no mode's type, so restoreTick keeps trying.
     */
    private static int connectTypeRaw() {
        try {
            Object r = receiver(); if (r == null) return 0;
            Method m = mGetType; if (m == null) {
                m = r.getClass().getMethod("getConnectionType"); mGetType = m; }
            return (Integer) m.invoke(r);
        } catch (Throwable t) { return 0; }
    }

    private static void realSetConnectType(int type) {
        try {
            Object r = receiver(); if (r == null) return;
            Method m = mSetType; if (m == null) {
                m = r.getClass().getMethod("setConnectType", int.class); mSetType = m; }
            m.invoke(r, type);
            Log.i(TAG, "setConnectType -> " + type);
        } catch (Throwable t) { Log.i(TAG, "setConnectType fail: " + t); }
    }

    /**
     * Called from the main thread and the poller; the worker wakes on notifyAll.
     */
    private static void requestType(final int type) {
        synchronized (REQ) { pendingType = type; REQ.notifyAll(); }
    }

    /**
     * Starts one daemon worker that waits for a pending type and runs each SDK call on its own
     * daemon thread, waiting at most 8000 ms. If a call hangs, the worker moves on to the next
     * request and leaves that thread running, so the main loop never blocks on the SDK.
     */
    private static void startWorker() {
        if (workerStarted) return;
        workerStarted = true;
        Thread w = new Thread(new Runnable() {
            @Override public void run() {
                while (true) {
                    final int t;
                    synchronized (REQ) {
                        while (pendingType < 0) {
                            try { REQ.wait(); } catch (Throwable ignored) {}
                        }
                        // The request is taken and cleared inside the lock, so a type queued
                        // during the call is kept for the next round.
                        t = pendingType; pendingType = -1;
                    }
                    final Thread exec = new Thread(new Runnable() {
                        @Override public void run() {
                            try { realSetConnectType(t); } catch (Throwable ignored) {}
                        }
                    }, "feip-sdk-exec");
                    exec.setDaemon(true);
                    exec.start();
                    try { exec.join(8000); } catch (Throwable ignored) {}
                    if (exec.isAlive()) {
                        Log.i(TAG, "setConnectType(" + t + ") timeout, abandoned");
                    }
                }
            }
        }, "feip-sdk-worker");
        w.setDaemon(true);
        w.start();
    }

    /**
     * A daemon thread that reads link state and type every 300 ms, caches both for the main
     * thread, posts a tick only when either changes, and runs the launch and restore checks. The
     * local lastType hides the field of the same name.
     */
    private static void startPoller() {
        if (pollerStarted) return;
        pollerStarted = true;
        Thread p = new Thread(new Runnable() {
            @Override public void run() {
                int lastConn = -1;
                int lastType = -999;
                while (true) {
                    try {
                        boolean connB = isConnectedRaw(); int type = connectTypeRaw();
                        // connEdgeTick runs on this thread; it only posts launch timers to the
                        // main handler.
                        cachedConn = connB; cachedType = type; connEdgeTick(connB);
                        int conn = connB ? 1 : 0;
                        boolean changed = (conn != lastConn) || (type != lastType);
                        if (changed) {
                            lastConn = conn; lastType = type;
                            MAIN.post(new Runnable() {
                                @Override public void run() {
                                    try { tick(); } catch (Throwable ignored) {}
                                }
                            });
                        }
                        restoreTick(connB, type);
                    } catch (Throwable ignored) {}
                    try { Thread.sleep(300); } catch (Throwable ignored) {}
                }
            }
        }, "feip-sdk-poll");
        p.setDaemon(true);
        p.start();
    }

    /**
     * Runs on the poller thread. It re-requests the saved mode's type while unlinked and not
     * switching, waits at least 3500 ms between tries and 3000 ms after a user choice, and stops
     * after 8 tries. With "direct" saved and type 5 reported, tries fall at 0, 3.5, 7 s and so on
     * until the eighth.
     */
    private static void restoreTick(boolean conn, int curType) {
        if (modeRestored.compareAndSet(false, true)) lastRestoreTry = 0;
        int want = typeOf(mode);
        if (want <= 0) return;
        if (conn || curType == want || switching) return;
        if (restoreTries >= 8) return;
        long now = SystemClock.uptimeMillis();
        if (lastRestoreTry != 0 && now - lastRestoreTry < 3500) return;
        if (now - userModeTouch < 3000) return;
        lastRestoreTry = now;
        restoreTries++;
        requestType(want);
        Log.i(TAG, "retry mode -> " + mode + " try=" + restoreTries);

    }

    /**
     * The field is cleared before the view is detached, so code running in between sees no
     * overlay.
     */
    private static void removeRoot() {
        View r = root;
        root = null;
        panelDx = 0f;
        if (r != null) {
            try { ViewGroup par = (ViewGroup) r.getParent();
                  if (par != null) par.removeView(r); } catch (Throwable ignored) {}
        }
    }

    /**
     * Builds the overlay on resume unless a link, forwarding or switch is under way.
     */
    private static void syncShow() {
        try {
            if (forwarding || cachedConn || switching) return;
            Activity a = currentMain(); if (a == null) return;
            if (root != null && rootOwner != a) removeRoot();
            if (root == null) show(a);
        } catch (Throwable ignored) {}
    }

    /**
     * Rebuilds the overlay when it is detached, owned by another activity, or missing its tagged
     * panel or car view.
     */
    private static void healthCheck() {
        try {
            if (root == null || forwarding || switching) return;
            Activity a = currentMain(); if (a == null) return;
            if (menuWinRef != null && menuWinRef.get() != null
                    && menuWinRef.get().isShown()) {
                return;
            }
            boolean ok = rootOwner == a && root.getParent() != null
                    && root.findViewWithTag("feip_panel") != null
                    && root.findViewWithTag("feip_car") != null;
            if (!ok) { Log.i(TAG, "healthCheck: rebuild overlay"); removeRoot(); show(a); }
        } catch (Throwable t) {}
    }
    private static void persistMode() {
        try {
            Context c = appCtx; if (c == null) return;
            // apply writes in the background; the in-memory mode is used right away.
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putString(K_MODE, mode).apply();
        } catch (Throwable t) {}
    }

    /**
     * Returns the tracked main activity only while it is not finishing.
     */
    private static Activity currentMain() {
        try {
            Activity a = resumedMain;
            if (a != null && isMain(a) && !a.isFinishing()) return a;
            return null;
        } catch (Throwable t) { return null; }
    }

    /**
     * The activity whose decor holds root; compared against currentMain to detect a new instance.
     */
    public static Activity rootOwner;
    private static int px(float d) { return Math.round(d * uiK); }

    /**
     * Builds the overlay tree (cover, car image, mode row, status, bottom buttons, label) and
     * attaches it to the activity's decor. Sizes go through px after uiK is set here, so uiK must
     * be computed before any view is sized.
     */
    private static void show(final Activity a) {
        try {
            if (a.isFinishing()) return;
            ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
            hostDecorRef = new WeakReference<View>(decor);
            // If a tagged overlay is already in this decor, only the owner is updated and nothing
            // is built.
            if (decor.findViewWithTag(TAG_ROOT) != null) { rootOwner = a; return; }
            if (root != null && rootOwner != a) removeRoot();
            DisplayMetrics dm = a.getResources().getDisplayMetrics();
            int W = dm.widthPixels, H = dm.heightPixels;

            uiK = Math.min(W / 1280f, H / 720f);
            if (uiK < 0.7f) uiK = 0.7f;
            FrameLayout r = new FrameLayout(a);
            r.setTag(TAG_ROOT);
            r.setClickable(false); r.setLongClickable(false);
            r.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) { openSettings(a); return true; }
            });
            r.setBackgroundColor(0xFFE9EDF3);
            root = r; rootOwner = a; homeShownOnce = true;

            ImageView cover = new ImageView(a);
            // Looked up by name; 0 means the resource is absent, which leaves the cover empty and
            // keeps applyNight from making its cross-fade.
            int resId = a.getResources().getIdentifier("cover_wait", "drawable", a.getPackageName());
            if (resId != 0) cover.setImageResource(resId);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            r.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            coverIv = cover;

            LinearLayout panel = new LinearLayout(a);
            panel.setTag("feip_panel");
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView car = new ImageView(a);
            car.setTag("feip_car");
            try {
                // Decoded once from assets and reused across rebuilds unless recycled.
                if (carBmp == null || carBmp.isRecycled()) {
                    try (InputStream in = a.getAssets().open("feip_car.png")) { carBmp = BitmapFactory.decodeStream(in); }
                }
                if (carBmp != null) car.setImageBitmap(carBmp);
            } catch (Throwable t) { Log.i(TAG, "load feip_car fail: " + t); }
            car.setAdjustViewBounds(true);
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                    Math.round(W * 0.38f), ViewGroup.LayoutParams.WRAP_CONTENT);
            cp.gravity = Gravity.CENTER_HORIZONTAL;
            car.setAlpha(0f);
            panel.addView(car, cp);

            LinearLayout row = new LinearLayout(a);
            row.setTag("feip_modes_row");
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setClickable(true);
            GradientDrawable rowBg = new GradientDrawable();
            // A 999 dp radius clamps to half the height, giving pill ends.
            rowBg.setCornerRadius(dp(dm.density, 999)); rowBg.setColor(0xF2FFFFFF);
            row.setBackground(rowBg);
            int rp = px(14f);
            row.setPadding(rp, rp, rp, rp);
            buildModeButtons(a, row);
            LinearLayout.LayoutParams rp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rp2.topMargin = px(16f); rp2.gravity = Gravity.CENTER_HORIZONTAL;
            panel.addView(row, rp2);

            TextView st = txt(a, statusText(), 0, C_TEXT, Typeface.DEFAULT_BOLD);
            st.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(26f));
            st.setGravity(Gravity.CENTER);
            GradientDrawable sb = new GradientDrawable();
            sb.setCornerRadius(dp(dm.density, 999)); sb.setColor(0x99FFFFFF);
            st.setBackground(sb); st.setPadding(px(30f), px(10f), px(30f), px(10f));
            statusView = st;
            LinearLayout.LayoutParams sp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sp2.topMargin = px(20f); sp2.gravity = Gravity.CENTER_HORIZONTAL;
            panel.addView(st, sp2);

            FrameLayout.LayoutParams panelP = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Panel top sits at 20% of screen height, 144 px on a 720-high screen.
            panelP.topMargin = Math.round(H * 0.20f);
            r.addView(panel, panelP);

            LinearLayout bottom = new LinearLayout(a);
            bottom.setOrientation(LinearLayout.HORIZONTAL);
            bottom.setGravity(Gravity.CENTER_VERTICAL);
            bottom.setClickable(true);
            GradientDrawable bb = new GradientDrawable();
            bb.setColor(0xF2FFFFFF); bb.setCornerRadius(dp(dm.density, 999));
            bottom.setBackground(bb);
            int bp = px(10f);
            bottom.setPadding(bp, bp, bp, bp);
            // Bottom bar buttons: exit popup, system home, settings toggle and night mode.
            bottom.addView(circleBtn(a, "←", C_BLUE, safe(new Runnable() {
                @Override public void run() { showExitPopup(); }
            })), circleLp());
            bottom.addView(circleBtn(a, "⌂", C_GREEN, safe(new Runnable() {
                @Override public void run() { goCarHome(a); }
            })), circleLp());
            bottom.addView(circleBtn(a, "⚙", C_ORANGE, safe(new Runnable() {
                @Override public void run() { openSettings(a); }
            })), circleLp());
            bottom.addView(nightBtn(a), circleLp());
            FrameLayout.LayoutParams bp2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.START);
            bp2.leftMargin = px(20f); bp2.bottomMargin = px(20f);
            r.addView(bottom, bp2);

            TextView ver = txt(a, "百度Carlife5.5.0", 0, 0xFFFFFFFF, Typeface.DEFAULT_BOLD);
            ver.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(20f));
            ver.setShadowLayer(3f, 0f, 0f, 0x55FFFFFF);
            GradientDrawable vBg = new GradientDrawable();
            vBg.setCornerRadius(px(8f)); vBg.setColor(0xCC000000);
            vBg.setStroke(px(1f), 0x4DFFFFFF);
            ver.setBackground(vBg);
            int vp = px(12f), vpv = px(6f);
            ver.setPadding(vp, vpv, vp, vpv);
            FrameLayout.LayoutParams vp2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END);
            vp2.rightMargin = px(20f); vp2.bottomMargin = px(22f);
            r.addView(ver, vp2);

            // Added last to the decor, so it covers the activity's content.
            decor.addView(r, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Run after attaching so the meteor layer sits above the overlay's other children.
            addNightLayers(r);
        } catch (Throwable ignored) {}
    }

    private static void refreshStatus() {
        try { if (statusView != null) statusView.setText(statusText()); } catch (Throwable t) {}
    }

    /**
     * Runs the action on a later main-thread pass and logs any error, so a failing action cannot
     * crash the click dispatch.
     */
    private static View.OnClickListener safe(final Runnable r) {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                MAIN.post(new Runnable() {
                    @Override public void run() {
                        try { r.run(); } catch (Throwable t) { Log.i(TAG, "click err", t); }
                    }
                });
            }
        };
    }

    private static FrameLayout circleBtn(Context ctx, String glyph, int color, View.OnClickListener cl) {
        FrameLayout b = new FrameLayout(ctx);
        b.setClickable(true);
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.OVAL); g.setColor(color); b.setBackground(g);
        TextView t = txt(ctx, glyph, 0, 0xFFFFFFFF, Typeface.DEFAULT_BOLD);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(34f));
        t.setGravity(Gravity.CENTER);
        b.addView(t, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        b.setOnClickListener(cl);
        return b;
    }
    private static LinearLayout.LayoutParams circleLp() {
        // 74 design pixels square, scaled by uiK.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px(74f), px(74f));
        lp.rightMargin = px(8f); return lp;
    }
    private static LinearLayout.LayoutParams modeLp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, px(82f));
        lp.leftMargin = px(8f); lp.rightMargin = px(8f); return lp;
    }

    /**
     * The selected key gets white bold text on blue, others get C_TEXT on the chip colour. A tap
     * marks switching, saves the mode, sets a 4500 ms deadline, resets restore tries and the stuck
     * state, redraws, and queues the type for the worker.
     */
    private static TextView modeBtn(Activity a, String label, final String key) {
        TextView t = txt(a, label, 0, key.equals(mode) ? 0xFFFFFFFF : C_TEXT,
                key.equals(mode) ? Typeface.DEFAULT_BOLD : null);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(32f));
        t.setGravity(Gravity.CENTER);
        GradientDrawable g = new GradientDrawable();
        // Density 1 with 999 means a 999 px radius, clamped to a pill shape.
        g.setCornerRadius(dp(1f, 999));
        g.setColor(key.equals(mode) ? C_BLUE : C_CHIP); t.setBackground(g);
        t.setPadding(px(42f), 0, px(42f), 0); t.setClickable(true);
        t.setTag("feip_mode_" + key);
        t.setOnClickListener(safe(new Runnable() { @Override public void run() {
            userModeTouch = SystemClock.uptimeMillis();
            switching = true;
            mode = key; persistMode();
            switchDeadline = SystemClock.uptimeMillis() + 4500;
            restoreTries = 0; directStuck = false;
            refreshStatus(); refreshModeButtons();
            requestType(typeOf(key));
        }}));
        return t;
    }
    /**
     * The order wired, hotspot, direct must match the keys array in checkModeButtons.
     */
    private static void buildModeButtons(Activity a, LinearLayout row) {
        row.removeAllViews();
        row.addView(modeBtn(a, "有线", "wired"), modeLp());
        row.addView(modeBtn(a, "热点", "hotspot"), modeLp());
        row.addView(modeBtn(a, "直连", "direct"), modeLp());
    }
    /**
     * Rebuilds the whole row instead of restyling, so selection colours always follow mode.
     */
    private static void refreshModeButtons() {
        try {
            if (root == null) return;
            View row = root.findViewWithTag("feip_modes_row");
            if (row instanceof LinearLayout) buildModeButtons((Activity) row.getContext(), (LinearLayout) row);
        } catch (Throwable t) {}
    }

    /**
     * Rebuilds the row when it has not exactly three TextView children or a child's text colour
     * does not match the selection. With mode "hotspot", child 1 must be white and children 0 and
     * 2 must be C_TEXT.
     */
    private static void checkModeButtons() {
        try {
            if (root == null) return;
            if (menuWinRef != null && menuWinRef.get() != null && menuWinRef.get().isShown()) return;
            View rowV = root.findViewWithTag("feip_modes_row");
            if (!(rowV instanceof LinearLayout)) return;
            LinearLayout row = (LinearLayout) rowV;
            boolean corrupt = false;
            String[] keys = {"wired", "hotspot", "direct"};
            if (row.getChildCount() != 3) corrupt = true;
            for (int i = 0; i < row.getChildCount() && !corrupt; i++) {
                View c = row.getChildAt(i);
                if (!(c instanceof TextView)) { corrupt = true; break; }
                boolean sel = keys[i].equals(mode);
                int want = sel ? 0xFFFFFFFF : C_TEXT;
                if (((TextView) c).getCurrentTextColor() != want) corrupt = true;
            }
            if (corrupt) {
                Log.i(TAG, "mode buttons corrupt, rebuild");
                buildModeButtons((Activity) row.getContext(), row);
            }
        } catch (Throwable t) {}
    }

    /**
     * sp 0 keeps the default size; callers here set a pixel size afterwards.
     */
    private static TextView txt(Context ctx, String s, int sp, int color, Typeface tf) {
        TextView t = new TextView(ctx);
        t.setText(s);
        if (sp > 0) t.setTextSize(sp);
        t.setTextColor(color);
        if (tf != null) t.setTypeface(tf);
        return t;
    }
    static int dp(float density, int v) { return Math.round(v * density); }

    /**
     * Drops any open popup first so only one layer exists; tapping the dimmed backdrop closes it,
     * and its items restart or exit the app.
     */
    private static void showExitPopup() {
        closePopups();
        final Activity a = currentMain();
        if (a == null || root == null) return;
        FrameLayout ov = new FrameLayout(a);
        ov.setTag("feip_home_popup");
        ov.setClickable(true);
        ov.setBackgroundColor(0x22000000);
        ov.setOnClickListener(safe(new Runnable() { @Override public void run() { closePopups(); } }));
        LinearLayout menu = new LinearLayout(a);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER);
        GradientDrawable mb = new GradientDrawable();
        mb.setColor(0xFAFFFFFF);
        mb.setCornerRadius(px(32f));
        mb.setStroke(Math.max(1, px(1f)), 0x14000000);
        menu.setBackground(mb);
        if (Build.VERSION.SDK_INT >= 21) menu.setElevation(px(8f));
        int pad = px(16f);
        menu.setPadding(pad, pad, pad, pad);
        int PW = px(190f), PH = px(66f);
        menu.addView(exitItem(a, "重启", C_BLUE, new Runnable() {
            @Override public void run() { closePopups(); restartApp(a); }
        }, PW, PH));
        LinearLayout.LayoutParams div = new LinearLayout.LayoutParams(
                px(130f), Math.max(1, px(1f)));
        div.setMargins(0, px(10f), 0, px(10f));
        View d = new View(a);
        d.setBackgroundColor(0x1A000000);
        menu.addView(d, div);
        menu.addView(exitItem(a, "退出", C_TEXT, new Runnable() {
            @Override public void run() { closePopups(); killApp(); }
        }, PW, PH));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ov.addView(menu, lp);
        root.addView(ov, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stored so closePopups and scheduleHide can remove it later.
        popupLayerView = ov;
    }

    private static View exitItem(final Activity a, String text, int color, final Runnable r, int W, int H) {
        TextView t = txt(a, text, 0, color, Typeface.DEFAULT_BOLD);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(26f));
        t.setGravity(Gravity.CENTER);
        GradientDrawable g = new GradientDrawable();
        g.setCornerRadius(px(33f));
        // The restart item gets a blue tint, any other item a green tint.
        g.setColor("重启".equals(text) ? 0x1A4F8CFF : 0x142FB77C);
        t.setBackground(g);
        t.setClickable(true);
        t.setOnClickListener(safe(r));
        t.setLayoutParams(new LinearLayout.LayoutParams(W, H));
        return t;
    }
    private static void closePopups() {
        // The field is cleared before removal, so a second call does nothing.
        View p = popupLayerView; popupLayerView = null;
        if (p != null) {
            try { ViewGroup par = (ViewGroup) p.getParent();
                  if (par != null) par.removeView(p); } catch (Throwable ignored) {}
        }
    }

    public static boolean feipFront()        { return mainForeground; }
    /**
     * Launches the main activity only when it is not already in front.
     */
    public static void    feipLaunch()       { if (!feipFront()) { try { autoLaunch(); } catch (Throwable ignored) {} } }

    /**
     * Called on each link rising edge: one LaunchDelay after 1000 ms and two LaunchRetry after
     * 2400 and 4000 ms.
     */
    public static void    feipOnReady()      {
        try {
            if (MAIN != null) {
                MAIN.postDelayed(new LaunchDelay(), 1000);
                MAIN.postDelayed(new LaunchRetry(), 2400);
                MAIN.postDelayed(new LaunchRetry(), 4000);
            }
        } catch (Throwable ignored) {}
    }

    public static FrameLayout getRootLayer() { return root; }
    public static long    feipUserTouch()    { return userModeTouch; }
    public static boolean feipConn()         { return cachedConn; }
    /**
     * Falls back to the hidden ActivityThread.currentApplication and caches a non-null result.
     */
    public static Context feipCtx()          {
        Context c = appCtx;
        if (c == null) {
            try { c = ActivityThread.currentApplication(); if (c != null) appCtx = c; }
            catch (Throwable ignored) { c = appCtx; }
        }
        return c;
    }
    public static String  feipMode()         { return mode; }

    /**
     * Same steps as a mode button tap; a repeat of the current mode while a switch is under way is
     * ignored so its deadline is not pushed back.
     */
    public static void feipApplyMode(String m) {
        if (m == null) return;
        try {
            if (m.equals(mode) && switching) return;
            userModeTouch = SystemClock.uptimeMillis();
            switching = true; mode = m; persistMode();
            switchDeadline = SystemClock.uptimeMillis() + 4500;
            restoreTries = 0; directStuck = false;
            refreshStatus(); refreshModeButtons();
            requestType(typeOf(m));
        } catch (Throwable ignored) {}
    }

    // Toggles the settings screen through the shared settings state.
    private static void openSettings(final Activity a) {
        try {
            long now = SystemClock.uptimeMillis();
            // A 400 ms guard keeps a long press and a swipe landing together from toggling twice.
            if (now - lastSettingsOpen < 400) return;
            lastSettingsOpen = now;
            MutableStateFlow<SettingsState> sf = SettingsState.state;
            SettingsState cur = sf.getValue();
            sf.setValue(SettingsState.withShown(cur, !cur.shown));
        } catch (Throwable ignored) {}
    }

    private static void goCarHome(Activity a) {
        try {
            // A home intent starts whatever launcher the system resolves for it.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(i);
        } catch (Throwable ignored) {}
    }

    private static void tapView(View v, int x, int y) {
        try {
            long t = SystemClock.uptimeMillis();
            MotionEvent d = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
            v.dispatchTouchEvent(d); d.recycle();
            long t2 = t + 70;
            MotionEvent u = MotionEvent.obtain(t, t2, MotionEvent.ACTION_UP, x, y, 0);
            v.dispatchTouchEvent(u); u.recycle();
        } catch (Throwable ignored) {}
    }

    private static FrameLayout nightBtn(Context ctx) {
        try {
            // Built as a plain circle first, then its glyph is swapped for a DayNight.Icon; on any
            // failure the plain glyph button is returned.
            FrameLayout b = circleBtn(ctx, "夜", 0xE61B2A4A, DayNight.INSTANCE);
            DayNight.Icon ico = new DayNight.Icon(ctx);
            ico.onDark = true; DayNight.icon = ico;
            if (b.getChildCount() > 0) b.removeViewAt(0);
            b.addView(ico, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return b;
        } catch (Throwable t) {
            return circleBtn(ctx, "夜", 0xE61B2A4A, DayNight.INSTANCE);
        }
    }

    /**
     * Moves the single meteor view onto the new overlay: the old one is detached, a fresh one is
     * made by reflection, starts hidden, and the stored night state is applied without animation.
     */
    private static void addNightLayers(FrameLayout r) {
        try {
            if (r == null) return;
            Context c = r.getContext();

            View old = meteorView;
            if (old != null) {
                ViewParent op = old.getParent();
                if (op != null) ((ViewGroup) op).removeView(old);
            }
            Class<?> mc = Class.forName("com.ixnezo.carlifevehicle.feip.MeteorView");
            View ns = (View) mc.getConstructor(Context.class).newInstance(c);
            meteorView = ns;
            ns.setVisibility(View.GONE); r.addView(ns, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            DayNight.load(c); applyNight(DayNight.NIGHT, false);
        } catch (Throwable ignored) {}
    }

    public static void applyNight(boolean night) { applyNight(night, true); }

    /**
     * Cross-fades the cover from its day bitmap to the night asset. The night bitmap is decoded
     * once as RGB_565, and the transition is rebuilt whenever the cover's drawable is not td.
     * Night runs the fade over 1250 ms, or instantly without animation; day resets at once.
     */
    public static void applyNight(boolean night, boolean animate) {
        try {
            lastNight = night;
            if (coverIv != null) {
                TransitionDrawable trans = td;
                if (trans == null || coverIv.getDrawable() != trans) {
                    trans = null;
                    Context c = appCtx != null ? appCtx : coverIv.getContext();
                    Drawable cur = coverIv.getDrawable();
                    if (cur instanceof BitmapDrawable) {
                        Bitmap dayBmp = ((BitmapDrawable) cur).getBitmap();
                        if (dayBmp != null) {
                            Bitmap nb = nightBmp;
                            if (nb == null) {
                                BitmapFactory.Options o = new BitmapFactory.Options();
                                o.inPreferredConfig = Bitmap.Config.RGB_565;
                                try (InputStream is = c.getAssets().open("cover_night.png")) { nb = BitmapFactory.decodeStream(is, null, o); }
                                nightBmp = nb;
                            }
                            if (nb != null) {
                                trans = new TransitionDrawable(new Drawable[] {
                                        new BitmapDrawable(c.getResources(), dayBmp),
                                        new BitmapDrawable(c.getResources(), nb)
                                });
                                trans.setCrossFadeEnabled(true);
                                coverIv.setImageDrawable(trans);
                                td = trans;
                            }
                        }
                    }
                }
                if (trans != null) {
                    if (night) trans.startTransition(animate ? 1250 : 0);
                    else { trans.resetTransition(); }
                }
            }
            if (meteorView != null) meteorView.setVisibility(night ? View.VISIBLE : View.GONE);
        } catch (Throwable ignored) {}
    }

    /**
     * Acts only on a false-to-true change, so the launch timers are posted once per link.
     */
    public static void connEdgeTick(boolean conn) {
        try {
            boolean was = prevPollConn;
            if (conn && !was) feipOnReady();
            prevPollConn = conn;
        } catch (Throwable ignored) {}
    }

    private static void menuDodgeTick() {  }

    /**
     * Starts the main activity with an explicit component, falling back to the package's launch
     * intent. Calls within 4000 ms of the last launch, or while another call holds the gate,
     * return at once; the gate is always released in finally.
     */
    private static void autoLaunch() {
        long now = SystemClock.uptimeMillis();
        if (now - lastLaunch < 4000) return;
        if (!launchGate.compareAndSet(false, true)) return;
        lastLaunch = now;
        try {
            Context c = currentMain() != null ? currentMain() : appCtx;
            if (c == null) return;
            String pkg  = c.getPackageName();
            String main = "com.ixnezo.carlifevehicle.activity.MainActivity";
            Intent i = new Intent();
            i.setClassName(pkg, main);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                c.startActivity(i);
            } catch (Throwable e2) {
                Intent li = c.getPackageManager().getLaunchIntentForPackage(pkg);
                if (li != null) {
                    li.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    c.startActivity(li);
                }
            }
        } catch (Throwable t) { Log.i(TAG, "autoLaunch fail: " + t); }
        finally { launchGate.set(false); }
    }

    public static void permConnectTick(Activity a) {  }
    private static void scheduleRelaunchAlarm(Context ctx, Intent it, long delayMs) {
        try {
            int flags = Build.VERSION.SDK_INT >= 23
                    ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pi = PendingIntent.getActivity(ctx, 23063, it, flags);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            long triggerAt = SystemClock.elapsedRealtime() + delayMs;
            boolean exactOk;
            try {
                exactOk = Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms();
            } catch (Throwable t) { exactOk = false; }
            if (exactOk) {
                try {
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi);
                    return;
                } catch (Throwable ignored) {}
            }
            // An alarm clock takes wall-clock time, not the elapsed time above.
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + delayMs, pi), pi);
        } catch (Throwable ignored) {}
    }

    /**
     * The restarting flag blocks repeat taps; it is cleared if the restart call throws, and
     * RestartStarter also clears it.
     */
    private static void restartApp(Activity a) {
        if (restarting) return;
        restarting = true;
        try {
            AppRestarter.restart();
        } catch (Throwable t) { restarting = false; }
    }

    private static void killApp() {
        // System.exit is only reached if the kill does not end the process first.
        try { android.os.Process.killProcess(android.os.Process.myPid()); } catch (Throwable ignored) {}
        try { System.exit(0); } catch (Throwable ignored) {}
    }

    /**
     * Lets other code register a layer that closePopups will remove.
     */
    public static void setPopupLayer(View f) { popupLayerView = f; }

    public static void closePopupsPublic() {
        try { closePopups(); } catch (Throwable ignored) {}
    }

    /**
     * Texts read: switching to the mode; plug in a data cable, preferably the original one; turn
     * on WLAN and Bluetooth on car and phone; turn on a car or phone hotspot and Bluetooth.
     */
    private static String statusText() {
        if (switching) return "正在切换到" + modeName(mode) + "…";
        String m = mode;
        if ("wired".equals(m))  return "请插入数据线，尽可能使用原厂数据线";
        if ("direct".equals(m)) return "请打开车机与手机的 WLAN 和蓝牙";
        return "请打开车机或手机热点及蓝牙";
    }

    /**
     * Only while the overlay exists, and only on a change of the shown flag, posts a
     * SettingsBridge to the main thread.
     */
    private static void syncSettingsState() {
        try {
            if (root != null) {
                boolean on = SettingsState.state.getValue().shown;
                if (on != settingsShown) {
                    settingsShown = on;
                    MAIN.post(new SettingsBridge());
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Mean Y of all pointers in the event.
     */
    private static float avgY(MotionEvent e) {
        int n = e.getPointerCount();
        float s = 0;
        for (int i = 0; i < n; i++) s += e.getY(i);
        return s / n;
    }

    // A three-finger swipe down opens the settings screen.
    public static void onMotion(Activity a, MotionEvent e) {
        try {
            TapRouter.onTouch(a, e);
            int n = e.getPointerCount();
            int act = e.getActionMasked();
            // Three or more fingers down; the start Y is taken on the first such event. The swipe
            // fires once when the average moves down more than 40 dp, which is 60 px at density
            // 1.5. Any up, cancel or fewer fingers resets it.
            if (n >= 3 && act != MotionEvent.ACTION_UP && act != MotionEvent.ACTION_CANCEL
                    && act != MotionEvent.ACTION_POINTER_UP) {
                if (!threeFingers) {
                    threeFingers = true; gestureFired = false; threeStartY = avgY(e);
                } else if (!gestureFired && act == MotionEvent.ACTION_MOVE) {
                    float dy = avgY(e) - threeStartY;
                    float th = 40f * a.getResources().getDisplayMetrics().density;
                    if (dy > th) { gestureFired = true; openSettings(a); }
                }
            } else {
                threeFingers = false; gestureFired = false; threeStartY = 0;
            }
        } catch (Throwable ignored) {}
    }
}
