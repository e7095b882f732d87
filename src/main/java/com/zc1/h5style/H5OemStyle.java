/*
 * Static helpers sharing process-wide state, mostly run on the main thread, for four jobs. The
 * first keeps a projection SurfaceView covered by one full-pane ImageView gate that shows the last
 * cached frame whenever the Surface is paused, parked on an off-screen Surface or recreated.
 * Per-Surface generation counters stop stale first-frame polls and frame-cache loops. The second
 * pairs prepareCarMicrophone with releaseCarMicrophoneMode to switch into and out of communication
 * audio mode under a lock; these calls need the Activity that fitProjection records. The third
 * defers USB permission requests and device opens by calling into a scanner object through
 * reflection. The fourth restyles a settings window's view tree in repeated passes.
 */
package com.zc1.h5style;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Styling, projection-surface and USB/microphone helpers for the H5 CarLife client.
 */
public final class H5OemStyle {
    private static final String TAG = "H5OemStyle";
    /**
     * Longest a replacement Surface stays hidden waiting for a usable frame;
     * pollForFirstSurfaceFrame reveals it anyway once this much time has passed.
     */
    private static final long FIRST_FRAME_TIMEOUT_MS = 1_600L;
    /**
     * Even a usable frame is not revealed until at least this long after polling began.
     */
    private static final long MIN_REVEAL_DELAY_MS = 80L;
    /**
     * How long a non-resume gate keeps showing the cached frame before it falls back to the plain
     * background color.
     */
    private static final long LAST_FRAME_HOLD_MS = 180L;
    private static final long FRAME_CACHE_INTERVAL_MS = 500L;
    /**
     * Once a device's first deferred permission request is recorded, requests for it are deferred
     * until this much later; the first request at or after that deadline is let through.
     */
    private static final long USB_PERMISSION_CONFIRM_WINDOW_MS = 8_000L;
    private static final long USB_PERMISSION_RECHECK_MS = 250L;
    /**
     * Delay between a preauthorized device arriving and the reflective open call.
     */
    private static final long USB_PREAUTHORIZED_SETTLE_MS = 1_400L;
    /**
     * The second-stage rescan runs first 700 ms after it is scheduled, then every 350 ms, six
     * attempts in all, so the last attempt runs 2450 ms after scheduling.
     */
    private static final long USB_AOA_RESCAN_INITIAL_MS = 700L;
    private static final long USB_AOA_RESCAN_INTERVAL_MS = 350L;
    private static final int USB_AOA_RESCAN_ATTEMPTS = 6;

    /**
     * Palette shared by the settings styling, the gate background and the custom drawables;
     * COLOR_SECONDARY and COLOR_DISABLED are the primary grey at alpha 0x80 and 0x70.
     */
    private static final int COLOR_BG = 0xFF080A0D;
    private static final int COLOR_TOOLBAR = 0xFF0B0D10;
    private static final int COLOR_ACCENT = 0xFFD81B60;
    private static final int COLOR_PRIMARY = 0xFFD0D0D0;
    private static final int COLOR_SECONDARY = 0x80D0D0D0;
    private static final int COLOR_DISABLED = 0x70D0D0D0;
    private static final int COLOR_WHITE = 0xFFFFFFFF;

    /**
     * Created once at class load and reused by every styling pass.
     */
    private static final Typeface OEM_REGULAR =
            Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface OEM_MEDIUM =
            Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * Last role applied to each TextView, so typeface and size are reset only when the role
     * changes; weak keys let discarded views be collected.
     */
    private static final Map<TextView, String> TEXT_ROLES =
            new WeakHashMap<TextView, String>();
    /**
     * Recyclers that already carry the restyling scroll listener; the value is only a marker.
     */
    private static final Map<View, Object> DYNAMIC_STYLED_RECYCLERS =
            new WeakHashMap<View, Object>();
    /**
     * Every delayed step in this class is posted here, so the polls, cache loops, USB retries and
     * restyle passes all run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Generation number per SurfaceView; each async loop captures the number it started with and
     * stops once it changes.
     */
    private static final Map<SurfaceView, Integer> SURFACE_GENERATIONS =
            new WeakHashMap<SurfaceView, Integer>();
    /**
     * Elapsed-time deadline per device for deferring duplicate permission requests.
     */
    private static final Map<UsbDevice, Long>
            USB_PERMISSION_DEADLINES = new WeakHashMap<UsbDevice, Long>();
    /**
     * Devices whose open is currently in flight, shared by the delayed open and the second-stage
     * rescan so that neither opens a device the other is handling.
     */
    private static final Map<UsbDevice, Boolean>
            USB_PREAUTHORIZED_OPENS = new WeakHashMap<UsbDevice, Boolean>();
    /**
     * Guards carMicModeOwned and previousAudioMode between prepare and release.
     */
    private static final Object CAR_MIC_ROUTE_LOCK = new Object();

    /**
     * Most recent usable frame copied from a fully visible Surface; the gate displays it.
     * cacheProjectionFrame replaces and recycles it, and resetDisconnectedProjection drops it.
     */
    private static Bitmap lastProjectionFrame;
    /**
     * One gate for all Surfaces; ensureProjectionGate moves it between parents by creating a new
     * one.
     */
    private static ImageView projectionGate;
    private static ViewGroup projectionGateParent;
    /**
     * Weakly held so the Activity can be collected; the microphone methods get their AudioManager
     * through it and do nothing once it is gone.
     */
    private static WeakReference<Activity> currentActivity =
            new WeakReference<Activity>(null);
    /**
     * Incremented on every gate show and hide, so a delayed image clear posted by an older show
     * skips itself.
     */
    private static int projectionGateGeneration;
    /**
     * Volatile because it is written by park/restore calls and read by the rebind retries, which
     * may run on different threads.
     */
    private static volatile boolean projectionDecoderParked;
    private static Surface parkingSurface;
    private static SurfaceTexture parkingSurfaceTexture;
    /**
     * True only between a successful switch to communication mode and the next release.
     */
    private static boolean carMicModeOwned;
    private static int previousAudioMode = AudioManager.MODE_NORMAL;
    /**
     * Call and packet counters for throttled microphone logging.
     */
    private static int micPcmLogCounter;
    private static int micMessageBuiltCounter;
    private static int micDispatcherCounter;
    private static int micTransportCounter;
    private static int micUsbCounter;

    private H5OemStyle() {
    }

    /**
     * Records the Activity for the microphone helpers, then applies the edge-to-edge fit and
     * attaches the gate three times: now, on the next decor message after layout, and 350 ms
     * later. Geometry is logged on the last two passes, and each later pass reapplies whatever has
     * changed since the first. A null Activity does nothing; projectionRoot may be null, and the
     * gate is attached only when it is a ViewGroup.
     */
    public static void fitProjection(Activity activity, View projectionRoot) {
        if (activity == null) return;
        currentActivity = new WeakReference<Activity>(activity);
        startPersistentDiagnostics(activity);
        disableWindowTransitions(activity);
        applyProjectionFit(activity, projectionRoot);
        if (projectionRoot instanceof ViewGroup) {
            ensureProjectionGate((ViewGroup) projectionRoot);
        }
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                applyProjectionFit(activity, projectionRoot);
                if (projectionRoot instanceof ViewGroup) {
                    ensureProjectionGate((ViewGroup) projectionRoot);
                }
                logGeometry(activity, projectionRoot, "post-layout");
            }
        });
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyProjectionFit(activity, projectionRoot);
                logGeometry(activity, projectionRoot, "settled");
            }
        }, 350L);
    }

    /**
     * Switch audio to communication mode and prefer the built-in microphone
     * for the given recorder before recording begins.
     */
    public static void prepareCarMicrophone(AudioRecord recorder) {
        if (recorder == null) return;
        // The AudioManager comes from the Activity stored by fitProjection; without one, neither
        // the mode nor the route is changed.
        Activity activity = currentActivity.get();
        if (activity == null) {
            Log.w(TAG, "car microphone route unavailable: no current Activity");
            return;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(
                Context.AUDIO_SERVICE);
        if (audioManager == null) {
            Log.w(TAG, "car microphone route unavailable: no AudioManager");
            return;
        }
        // The owned flag keeps the mode switch to one per prepare/release pair. Example: mode
        // NORMAL, prepare saves NORMAL and sets IN_COMMUNICATION; a second prepare saves nothing;
        // release restores NORMAL. If setMode throws, the flag stays false, so the next prepare
        // tries again.
        synchronized (CAR_MIC_ROUTE_LOCK) {
            if (!carMicModeOwned) {
                previousAudioMode = audioManager.getMode();
                try {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    carMicModeOwned = true;
                    Log.i(TAG, "car microphone communication mode armed; previousMode="
                            + previousAudioMode);
                } catch (Throwable t) {
                    Log.w(TAG, "unable to arm communication audio mode", t);
                }
            }
        }
        // The first input reported as TYPE_BUILTIN_MIC wins, and devices listed after it are
        // neither checked nor logged; with no such device the recorder stays on its default route.
        try {
            AudioDeviceInfo preferred = null;
            AudioDeviceInfo[] inputs = audioManager.getDevices(
                    AudioManager.GET_DEVICES_INPUTS);
            if (inputs != null) {
                for (AudioDeviceInfo info : inputs) {
                    if (info == null) continue;
                    Log.i(TAG, "available microphone device id=" + info.getId()
                            + " type=" + info.getType()
                            + " address=" + info.getAddress());
                    if (info.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                        preferred = info;
                        break;
                    }
                }
            }
            if (preferred == null) {
                Log.w(TAG, "physical built-in microphone not reported; "
                        + "keeping policy route");
                return;
            }
            // The result is only logged, so a refused preference leaves recording on whatever
            // route the system picks.
            boolean accepted = recorder.setPreferredDevice(preferred);
            Log.i(TAG, "physical car microphone preference accepted="
                    + accepted + " id=" + preferred.getId()
                    + " type=" + preferred.getType());
        } catch (Throwable t) {
            Log.w(TAG, "unable to select physical car microphone", t);
        }
    }

    /**
     * Logs the recording state and the device the recorder is actually routed to, using -1 for id
     * and type when none is reported; comparing this with the preference set in
     * prepareCarMicrophone shows whether it took effect.
     */
    public static void noteCarMicrophoneStarted(AudioRecord recorder) {
        if (recorder == null) return;
        try {
            AudioDeviceInfo routed = recorder.getRoutedDevice();
            Log.i(TAG, "car microphone started state="
                    + recorder.getRecordingState()
                    + " routedId=" + (routed == null ? -1 : routed.getId())
                    + " routedType=" + (routed == null ? -1 : routed.getType()));
        } catch (Throwable t) {
            Log.w(TAG, "unable to inspect active car microphone route", t);
        }
    }

    public static void inspectCarMicrophonePcm(byte[] pcm, int length) {
        // Buffers shorter than two bytes are skipped without counting. Of the rest, only every
        // 16th call is analysed, because the counter is masked with 15: calls 16, 32, 48 and so
        // on.
        if (pcm == null || length <= 1) return;
        micPcmLogCounter++;
        if ((micPcmLogCounter & 15) != 0) return;
        // length is clamped to the array, and a trailing odd byte is ignored by the loop bound.
        int limit = Math.min(length, pcm.length);
        int peak = 0;
        int nonZero = 0;
        for (int i = 0; i + 1 < limit; i += 2) {
            // Little-endian signed 16-bit samples: the low byte is masked to 0..255 and the high
            // byte keeps its sign. Example: bytes 0x34, 0x12 give 0x1234 = 4660; bytes 0x00, 0x80
            // give -32768.
            int sample = (pcm[i] & 0xff) | (pcm[i + 1] << 8);
            if (sample > 32767) sample -= 65536;
            // -32768 is given magnitude 32768, the largest peak that can be reported.
            int magnitude = sample == Short.MIN_VALUE
                    ? 32768 : Math.abs(sample);
            if (magnitude > peak) peak = magnitude;
            if (sample != 0) nonZero++;
        }
        Log.i(TAG, "car microphone PCM length=" + limit
                + " nonZeroSamples=" + nonZero + " peak=" + peak);
    }

    /**
     * Counts packets at each named stage. The no-argument methods m and e are read reflectively as
     * numbers, and only messages whose m value equals 360449 are counted. Each stage group has its
     * own counter and logs its first packet and every 64th (64, 128, ...); any stage not named
     * here uses the last counter. Synchronized so that counters updated from several threads stay
     * consistent.
     */
    public static synchronized void traceCarMicrophoneMessage(
            String stage, Object message) {
        if (stage == null || message == null) return;
        try {
            Class<?> type = message.getClass();
            Method channelMethod = type.getMethod("m");
            Method lengthMethod = type.getMethod("e");
            int channel = ((Number) channelMethod.invoke(message))
                    .intValue();
            if (channel != 360449) return;
            int bodyLength = ((Number) lengthMethod
                    .invoke(message)).intValue();
            int count;
            if ("pcm-message-built".equals(stage)) {
                count = ++micMessageBuiltCounter;
            } else if ("dispatcher-enqueue".equals(stage)
                    || "dispatcher-write-complete".equals(stage)) {
                count = ++micDispatcherCounter;
            } else if ("transport-write".equals(stage)) {
                count = ++micTransportCounter;
            } else {
                count = ++micUsbCounter;
            }
            if (count == 1 || (count & 63) == 0) {
                Log.i(TAG, "car microphone packet stage=" + stage
                        + " count=" + count
                        + " bodyLength=" + bodyLength);
            }
        } catch (Throwable t) {
            Log.w(TAG, "unable to trace car microphone packet stage="
                    + stage, t);
        }
    }

    public static void releaseCarMicrophoneMode() {
        synchronized (CAR_MIC_ROUTE_LOCK) {
            // Undoes prepareCarMicrophone only while it owns the mode; the flag is cleared in
            // finally even when no Activity remains to restore the mode, so the next prepare
            // records the then-current mode afresh.
            if (!carMicModeOwned) return;
            Activity activity = currentActivity.get();
            AudioManager audioManager = activity == null
                    ? null
                    : (AudioManager) activity.getSystemService(
                            Context.AUDIO_SERVICE);
            try {
                if (audioManager != null) {
                    audioManager.setMode(previousAudioMode);
                }
                Log.i(TAG, "car microphone communication mode restored="
                        + previousAudioMode);
            } catch (Throwable t) {
                Log.w(TAG, "unable to restore previous audio mode", t);
            } finally {
                carMicModeOwned = false;
            }
        }
    }

    /**
     * Hide the projection Surface behind the last-frame gate before the task
     * is paused.
     */
    public static void captureProjectionSurfaceOnPause(
            Activity activity, View projectionRoot) {
        SurfaceView surface = findSurfaceView(projectionRoot);
        disableWindowTransitions(activity);
        // The gate shows, holding the cached frame only for LAST_FRAME_HOLD_MS, even when no
        // SurfaceView is found.
        showProjectionGate();
        if (surface == null) {
            Log.w(TAG, "projection Surface unavailable before pause");
            return;
        }
        // Bumping the generation stops any first-frame poll or cache loop for this Surface before
        // it is hidden.
        nextSurfaceGeneration(surface);
        surface.animate().cancel();
        surface.setAlpha(0f);
        Log.i(TAG, "projection session parked behind last-frame gate "
                + "before task transition");
    }

    /**
     * Keep the recreated SurfaceView hidden behind the gate until it shows a
     * usable frame, or show it at once when no frame has been cached.
     */
    public static void coverProjectionUntilFirstFrame(
            Activity activity, View projectionRoot, ViewGroup gateParent) {
        SurfaceView surface = findSurfaceView(projectionRoot);
        disableWindowTransitions(activity);
        // gateParent may differ from projectionRoot; ensureProjectionGate moves the single gate
        // into it.
        ensureProjectionGate(gateParent);
        if (surface == null) {
            Log.w(TAG, "replacement projection Surface unavailable");
            return;
        }
        // Starts the reflective rebind only when the decoder is parked.
        requestProjectionSurfaceRestore(surface);
        // With no cached frame there is nothing to cover with, so the Surface is shown at once,
        // and a new generation starts the cache loop that will fill the cache.
        if (!hasCachedProjectionFrame()) {
            surface.animate().cancel();
            surface.setAlpha(1f);
            hideProjectionGate();
            int generation = nextSurfaceGeneration(surface);
            scheduleProjectionFrameCache(surface, generation);
            Log.i(TAG, "replacement Surface shown immediately; no cached projection frame");
            return;
        }
        // Otherwise the gate keeps the cached frame (resume mode) while the hidden Surface is
        // polled from now under a fresh generation, which voids older polls.
        showProjectionResumeGate();
        surface.animate().cancel();
        surface.setAlpha(0f);
        final int generation = nextSurfaceGeneration(surface);
        pollForFirstSurfaceFrame(surface, generation, SystemClock.elapsedRealtime());
        Log.i(TAG, "waiting for replacement Surface first frame");
    }

    /**
     * Return a process-lifetime off-screen Surface for the decoder while the
     * visible Surface is gone.
     */
    public static synchronized Surface parkProjectionSurface(View projectionRoot) {
        // Synchronized so concurrent parks share one parking Surface; the visible Surface is
        // hidden under a new generation and the gate is shown.
        SurfaceView surface = findSurfaceView(projectionRoot);
        if (surface != null) {
            nextSurfaceGeneration(surface);
            surface.animate().cancel();
            surface.setAlpha(0f);
        }
        showProjectionGate();
        // Built once and reused while valid, on an off-screen SurfaceTexture with a 16x16 default
        // buffer; it is rebuilt only when it has become invalid.
        if (parkingSurface == null || !parkingSurface.isValid()) {
            parkingSurfaceTexture = new SurfaceTexture(false);
            parkingSurfaceTexture.setDefaultBufferSize(16, 16);
            parkingSurface = new Surface(parkingSurfaceTexture);
            Log.i(TAG, "persistent decoder parking Surface created");
        }
        projectionDecoderParked = true;
        Log.i(TAG, "projection decoder redirected to parking Surface");
        return parkingSurface;
    }

    /**
     * Show the newly created visible Surface, behind the frame gate when a
     * cached frame exists.
     */
    public static void onProjectionSurfaceCreated(View projectionRoot) {
        SurfaceView surface = findSurfaceView(projectionRoot);
        if (surface == null) return;
        // Clearing the flag here turns later requestProjectionSurfaceRestore calls and their
        // pending retries into no-ops.
        projectionDecoderParked = false;
        surface.animate().cancel();
        // The generation is bumped before either branch, so loops from the previous Surface
        // instance stop whichever path runs.
        int generation = nextSurfaceGeneration(surface);
        if (!hasCachedProjectionFrame()) {
            surface.setAlpha(1f);
            hideProjectionGate();
            scheduleProjectionFrameCache(surface, generation);
            Log.i(TAG, "visible Surface shown immediately; waiting for first cacheable frame");
            return;
        }
        showProjectionResumeGate();
        surface.setAlpha(0f);
        pollForFirstSurfaceFrame(surface, generation, SystemClock.elapsedRealtime());
        Log.i(TAG, "visible Surface attached; waiting behind frame gate");
    }

    /** Whether the decoder is currently parked on the off-screen Surface. */
    public static boolean shouldRestoreProjectionSurface() {
        return projectionDecoderParked;
    }

    /** Marks the parked decoder as rebound to the visible Surface. */
    public static void onProjectionSurfaceRestored(View projectionRoot) {
        // Clearing the flag also makes any retry still pending from
        // requestProjectionSurfaceRestore return without invoking anything.
        projectionDecoderParked = false;
        Log.i(TAG, "projection decoder rebound to current visible Surface on resume");
    }

    private static void requestProjectionSurfaceRestore(SurfaceView surface) {
        if (surface == null || !projectionDecoderParked) return;
        invokeProjectionSurfaceRestore(surface);
        // Repeat the rebind request a few times while the resumed window settles.
        Runnable retry = new Runnable() {
            @Override
            public void run() {
                invokeProjectionSurfaceRestore(surface);
            }
        };
        // Retries run 60, 180 and 420 ms from now, and each one checks the parked flag again
        // before invoking.
        surface.postDelayed(retry, 60L);
        surface.postDelayed(retry, 180L);
        surface.postDelayed(retry, 420L);
    }

    /**
     * Calls a public no-argument restoreProjectionSurfaceIfParked on the SurfaceView's runtime
     * class; when that class lacks it, the NoSuchMethodException is logged and nothing else
     * happens.
     */
    private static void invokeProjectionSurfaceRestore(SurfaceView surface) {
        if (surface == null || !projectionDecoderParked) return;
        try {
            Method method = surface.getClass().getMethod(
                    "restoreProjectionSurfaceIfParked");
            method.invoke(surface);
        } catch (Throwable t) {
            Log.w(TAG, "unable to rebind parked projection Surface", t);
        }
    }

    /**
     * Let the system USB permission confirmation handle the request; the SDK's
     * own request is used once the confirmation window has passed.
     */
    public static boolean deferDuplicateUsbPermissionRequest(
            final Object scanner, UsbDevice device) {
        if (scanner == null || device == null) return false;
        // The first request for a device opens an 8 s window, and every request inside it returns
        // true and schedules a recheck. The first request at or after the deadline removes the
        // entry and returns false, and the request after that opens a new window. Example: t=0
        // true (deadline 8000), t=3000 true, t=8000 false, t=8100 true (deadline 16100).
        long now = SystemClock.elapsedRealtime();
        boolean first = false;
        synchronized (USB_PERMISSION_DEADLINES) {
            Long deadline = USB_PERMISSION_DEADLINES.get(device);
            if (deadline == null) {
                deadline = Long.valueOf(now + USB_PERMISSION_CONFIRM_WINDOW_MS);
                USB_PERMISSION_DEADLINES.put(device, deadline);
                first = true;
            }
            if (now >= deadline.longValue()) {
                USB_PERMISSION_DEADLINES.remove(device);
                Log.w(TAG, "system USB confirmation timed out; using SDK permission fallback");
                return false;
            }
        }
        if (first) {
            Log.i(TAG, "deferring duplicate SDK USB permission request behind system confirmation");
        }
        // Each deferred request posts its own reflective call to the scanner's no-argument method
        // d after 250 ms, so three deferred requests make three calls.
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Method recheck = scanner.getClass().getMethod("d");
                    recheck.setAccessible(true);
                    recheck.invoke(scanner);
                } catch (Throwable t) {
                    Log.w(TAG, "unable to recheck deferred USB permission", t);
                }
            }
        }, USB_PERMISSION_RECHECK_MS);
        return true;
    }

    /**
     * Delay opening a preauthorized USB device so AOA enumeration can settle,
     * then look for the second-stage accessory if the device was not one yet.
     */
    public static boolean deferPreauthorizedUsbOpen(
            final Object scanner, final UsbDevice device) {
        if (scanner == null || device == null) return false;
        // Devices rejected by shouldIgnoreInternalUsbDevice, and devices whose open is already
        // pending, return true without any new open being scheduled, so at most one delayed open
        // is pending per device.
        if (shouldIgnoreInternalUsbDevice(device)) return true;
        synchronized (USB_PREAUTHORIZED_OPENS) {
            if (USB_PREAUTHORIZED_OPENS.containsKey(device)) return true;
            USB_PREAUTHORIZED_OPENS.put(device, Boolean.TRUE);
        }
        Log.i(TAG, "preauthorized USB open delayed for AOA settle: " + device.getDeviceName());
        // After the 1.4 s settle, the scanner's method c is called reflectively with the device.
        // If the device does not match isAndroidAccessory, the second-stage rescan starts. The
        // in-flight mark is removed in finally whether the call succeeded or threw.
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Method open = scanner.getClass().getMethod(
                            "c", UsbDevice.class);
                    open.setAccessible(true);
                    open.invoke(scanner, device);
                    Log.i(TAG, "preauthorized USB open released after settle: "
                            + device.getDeviceName());
                    if (!isAndroidAccessory(device)) {
                        scheduleSecondStageAccessoryOpen(
                                scanner, device, USB_AOA_RESCAN_ATTEMPTS);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "unable to open settled preauthorized USB device", t);
                } finally {
                    synchronized (USB_PREAUTHORIZED_OPENS) {
                        USB_PREAUTHORIZED_OPENS.remove(device);
                    }
                }
            }
        }, USB_PREAUTHORIZED_SETTLE_MS);
        return true;
    }

    /**
     * Rescan for an AOA accessory on the same bus as the initial device and
     * open it once it has permission.
     */
    private static void scheduleSecondStageAccessoryOpen(
            final Object scanner, final UsbDevice initialDevice, int attemptsRemaining) {
        if (scanner == null || initialDevice == null || attemptsRemaining <= 0) return;
        // Each attempt reads the scanner's field h, cast to UsbManager, and looks for a permitted
        // device that passes isAndroidAccessory on the same bus directory as the initial device.
        // The first such device is opened through c and the rescan ends. A matching device still
        // without permission ends this attempt early and leaves it to the next one.
        final int nextRemaining = attemptsRemaining - 1;
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Field hostField = scanner.getClass().getDeclaredField("h");
                    hostField.setAccessible(true);
                    UsbManager usbManager = (UsbManager) hostField.get(scanner);
                    if (usbManager != null) {
                        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
                            if (candidate == null
                                    || shouldIgnoreInternalUsbDevice(candidate)
                                    || !isAndroidAccessory(candidate)
                                    || !isSameExternalUsbBus(initialDevice, candidate)) {
                                continue;
                            }
                            if (!usbManager.hasPermission(candidate)) {
                                Log.i(TAG, "AOA second-stage device is waiting for permission: "
                                        + candidate.getDeviceName());
                                break;
                            }
                            // A candidate already marked in flight is being opened by the other
                            // path, so the rescan stops without retrying; otherwise it marks the
                            // candidate for the length of its own open.
                            synchronized (USB_PREAUTHORIZED_OPENS) {
                                if (USB_PREAUTHORIZED_OPENS.containsKey(candidate)) {
                                    Log.i(TAG, "AOA second-stage already owned by attach receiver: "
                                            + candidate.getDeviceName());
                                    return;
                                }
                                USB_PREAUTHORIZED_OPENS.put(candidate, Boolean.TRUE);
                            }
                            try {
                                Method open = scanner.getClass().getMethod(
                                        "c", UsbDevice.class);
                                open.setAccessible(true);
                                Object result = open.invoke(scanner, candidate);
                                Log.i(TAG, "AOA second-stage fallback open: "
                                        + candidate.getDeviceName() + ", result=" + result);
                            } finally {
                                synchronized (USB_PREAUTHORIZED_OPENS) {
                                    USB_PREAUTHORIZED_OPENS.remove(candidate);
                                }
                            }
                            return;
                        }
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "unable to rescan AOA second-stage USB device", t);
                }
                // Reached when nothing was opened: no manager, no match, a match still waiting for
                // permission, or an exception.
                if (nextRemaining > 0) {
                    scheduleSecondStageAccessoryOpen(scanner, initialDevice, nextRemaining);
                } else {
                    Log.w(TAG, "AOA second-stage device not found before retry window closed");
                }
            }
        }, attemptsRemaining == USB_AOA_RESCAN_ATTEMPTS
                ? USB_AOA_RESCAN_INITIAL_MS : USB_AOA_RESCAN_INTERVAL_MS);
    }

    private static boolean isAndroidAccessory(UsbDevice device) {
        // Matches only vendor id 0x18d1 with product ids 0x2d00 through 0x2d05 inclusive; a null
        // device never matches.
        if (device == null || device.getVendorId() != 0x18d1) return false;
        int product = device.getProductId();
        return product >= 0x2d00 && product <= 0x2d05;
    }

    private static boolean isSameExternalUsbBus(UsbDevice left, UsbDevice right) {
        // Compares names up to their last '/': "/dev/bus/usb/003/005" and "/dev/bus/usb/003/009"
        // share "/dev/bus/usb/003" and match, while a device under 001 does not. Null names, or
        // names whose last '/' is at position 0 or missing, never match.
        String leftName = left == null ? null : left.getDeviceName();
        String rightName = right == null ? null : right.getDeviceName();
        if (leftName == null || rightName == null) return false;
        int leftBus = leftName.lastIndexOf('/');
        int rightBus = rightName.lastIndexOf('/');
        return leftBus > 0 && rightBus > 0
                && leftName.substring(0, leftBus).equals(
                        rightName.substring(0, rightBus));
    }

    /**
     * Accept only devices on USB bus 003; devices excluded by H5UsbRouting are
     * ignored as well.
     */
    public static boolean shouldIgnoreInternalUsbDevice(UsbDevice device) {
        // A device that H5UsbRouting.excluded reports is ignored without logging. Otherwise a null
        // device, or any name outside "/dev/bus/usb/003/", is ignored and logged. Example:
        // "/dev/bus/usb/001/002" is ignored, while "/dev/bus/usb/003/004" passes.
        if (H5UsbRouting.excluded(device)) return true;
        if (device == null) return true;
        String name = device.getDeviceName();
        boolean ignored = name == null || !name.startsWith("/dev/bus/usb/003/");
        if (ignored) {
            Log.i(TAG, "ignoring USB outside CarLife bus003: " + name);
        }
        return ignored;
    }

    private static boolean hasCachedProjectionFrame() {
        // A recycled bitmap counts as no frame, so callers show the Surface directly instead of
        // waiting behind an empty gate.
        return lastProjectionFrame != null && !lastProjectionFrame.isRecycled();
    }

    private static void pollForFirstSurfaceFrame(
            final SurfaceView surface, final int generation, final long startedAt) {
        // Polls every 50 ms. An unsized Surface waits; a sized one is copied with PixelCopy into a
        // fresh bitmap and revealed once a copy succeeds, passes isUsableProjectionFrame and 80 ms
        // have passed since startedAt. After 1600 ms, or when no bitmap can be allocated, it is
        // revealed anyway. A newer generation ends the loop at its next step.
        if (!isCurrentSurfaceGeneration(surface, generation)) return;
        long elapsed = SystemClock.elapsedRealtime() - startedAt;
        if (elapsed >= FIRST_FRAME_TIMEOUT_MS) {
            Log.w(TAG, "replacement Surface first-frame timeout=" + elapsed + "ms");
            revealSurface(surface, generation);
            return;
        }
        if (surface.getWidth() <= 0 || surface.getHeight() <= 0) {
            MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollForFirstSurfaceFrame(surface, generation, startedAt);
                }
            }, 50L);
            return;
        }
        final Bitmap probe = allocateFrame(surface);
        if (probe == null) {
            revealSurface(surface, generation);
            return;
        }
        try {
            PixelCopy.request(
                    surface,
                    probe,
                    new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int result) {
                            // Measured from the original startedAt, so both the 80 ms minimum and
                            // the timeout count from when waiting began, not from this copy.
                            long measured = SystemClock.elapsedRealtime() - startedAt;
                            if (result == PixelCopy.SUCCESS
                                    && isUsableProjectionFrame(probe)
                                    && measured >= MIN_REVEAL_DELAY_MS) {
                                probe.recycle();
                                Log.i(TAG, "replacement Surface first frame ready in "
                                        + measured + "ms size=" + surface.getWidth()
                                        + "x" + surface.getHeight());
                                revealSurface(surface, generation);
                                return;
                            }
                            // Each probe is recycled on every path; the cached frame itself is
                            // never used as a probe.
                            probe.recycle();
                            MAIN.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pollForFirstSurfaceFrame(surface, generation, startedAt);
                                }
                            }, 50L);
                        }
                    },
                    MAIN);
        } catch (Throwable t) {
            probe.recycle();
            MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollForFirstSurfaceFrame(surface, generation, startedAt);
                }
            }, 50L);
        }
    }

    private static Bitmap allocateFrame(SurfaceView surface) {
        // ARGB_8888 at the Surface's current size, 4 bytes per pixel, e.g. 1280x720 takes
        // 3,686,400 bytes; if createBitmap throws, for instance on zero size or lack of memory,
        // the caller gets null.
        try {
            return Bitmap.createBitmap(
                    surface.getWidth(),
                    surface.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            Log.w(TAG, "unable to allocate projection Surface frame", t);
            return null;
        }
    }

    private static SurfaceView findSurfaceView(View view) {
        // Depth-first in child order: the view itself if it is a SurfaceView, else the first one
        // found below it, else null.
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            SurfaceView found = findSurfaceView(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static boolean isUsableProjectionFrame(Bitmap frame) {
        // Samples a grid of about 12 columns by 7 rows, starting half a step in, and counts points
        // whose brightest RGB channel exceeds 18. The frame is usable when at least max(4, sampled
        // / 20) points are that bright, so black or near-black frames are rejected. Example:
        // 1280x720 gives steps 106 and 102, 12 x 7 = 84 samples, and needs 4 bright ones.
        if (frame == null || frame.isRecycled()) return false;
        int xStep = Math.max(1, frame.getWidth() / 12);
        int yStep = Math.max(1, frame.getHeight() / 7);
        int sampled = 0;
        int brightSamples = 0;
        for (int y = yStep / 2; y < frame.getHeight(); y += yStep) {
            for (int x = xStep / 2; x < frame.getWidth(); x += xStep) {
                int color = frame.getPixel(x, y);
                int brightest = Math.max(Color.red(color),
                        Math.max(Color.green(color), Color.blue(color)));
                if (brightest > 18) brightSamples++;
                sampled++;
            }
        }
        return sampled > 0 && brightSamples >= Math.max(4, sampled / 20);
    }

    private static int nextSurfaceGeneration(SurfaceView surface) {
        // Starts at 1 for a Surface not seen before, then adds 1 on each call; an unregistered
        // Surface is never current in isCurrentSurfaceGeneration.
        Integer previous = SURFACE_GENERATIONS.get(surface);
        int next = previous == null ? 1 : previous.intValue() + 1;
        SURFACE_GENERATIONS.put(surface, Integer.valueOf(next));
        return next;
    }

    private static boolean isCurrentSurfaceGeneration(
            SurfaceView surface, int generation) {
        Integer current = SURFACE_GENERATIONS.get(surface);
        return current != null && current.intValue() == generation;
    }

    private static void revealSurface(SurfaceView surface, int generation) {
        // Only the current generation may reveal; the gate then fades out and frame caching starts
        // from the visible Surface under the same generation.
        if (!isCurrentSurfaceGeneration(surface, generation)) return;
        surface.animate().cancel();
        surface.setAlpha(1f);
        hideProjectionGate();
        scheduleProjectionFrameCache(surface, generation);
    }

    private static void disableWindowTransitions(Activity activity) {
        if (activity == null) return;
        // Clears the window animation style and any pending activity transition so the task switch
        // does not animate; a failure is only logged.
        try {
            activity.getWindow().setWindowAnimations(0);
            activity.overridePendingTransition(0, 0);
        } catch (Throwable t) {
            Log.w(TAG, "unable to disable CarLife task transition", t);
        }
    }

    private static void ensureProjectionGate(ViewGroup parent) {
        // One gate at a time: if it already sits in parent it is just raised. Otherwise it is
        // detached from its old parent and a new ImageView replaces it. The new gate starts GONE,
        // fills the parent and paints the background color around the centered frame. Being
        // clickable and focusable, it takes touches and focus while shown, so they do not reach
        // the projection beneath.
        if (parent == null) return;
        if (projectionGate != null && projectionGate.getParent() == parent) {
            projectionGateParent = parent;
            projectionGate.bringToFront();
            return;
        }
        if (projectionGate != null
                && projectionGate.getParent() instanceof ViewGroup) {
            ((ViewGroup) projectionGate.getParent()).removeView(projectionGate);
        }
        ImageView gate = new ImageView(parent.getContext());
        gate.setScaleType(ImageView.ScaleType.FIT_CENTER);
        gate.setBackgroundColor(COLOR_BG);
        gate.setClickable(true);
        gate.setFocusable(true);
        gate.setVisibility(View.GONE);
        parent.addView(gate, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Elevation 1000 draws it over siblings with lower elevation, and bringToFront also moves
        // it last in child order.
        gate.setElevation(1000f);
        gate.bringToFront();
        projectionGate = gate;
        projectionGateParent = parent;
        Log.i(TAG, "full-pane first-frame gate attached");
    }

    private static void showProjectionGate() {
        showProjectionGate(false);
    }

    private static void showProjectionResumeGate() {
        showProjectionGate(true);
    }

    private static void showProjectionGate(boolean keepFrame) {
        // Shows the cached frame over the background color at full alpha; a null cached frame
        // shows only the background. With keepFrame false, the image is cleared after 180 ms
        // unless a later show or hide has changed the generation or the gate is no longer visible.
        // The resume variant keeps the frame until the gate is hidden.
        final ImageView gate = projectionGate;
        if (gate == null) return;
        final int generation = ++projectionGateGeneration;
        gate.animate().cancel();
        gate.setAlpha(1f);
        gate.setBackgroundColor(COLOR_BG);
        gate.setImageBitmap(lastProjectionFrame);
        gate.setVisibility(View.VISIBLE);
        gate.bringToFront();
        if (keepFrame) return;
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation == projectionGateGeneration
                        && gate.getVisibility() == View.VISIBLE) {
                    gate.setImageDrawable(null);
                }
            }
        }, LAST_FRAME_HOLD_MS);
    }

    private static void hideProjectionGate() {
        final ImageView gate = projectionGate;
        // An already hidden gate is left alone. The generation bump voids a pending image clear,
        // and the 90 ms fade ends by clearing the image, setting GONE and restoring alpha 1 so
        // that the next show starts opaque.
        if (gate == null || gate.getVisibility() != View.VISIBLE) return;
        projectionGateGeneration++;
        gate.animate().cancel();
        gate.animate()
                .alpha(0f)
                .setDuration(90L)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        gate.setImageDrawable(null);
                        gate.setVisibility(View.GONE);
                        gate.setAlpha(1f);
                    }
                })
                .start();
    }

    /**
     * Periodically sample the live, fully visible projection Surface as the
     * gate's last frame, skipping samples while the gate is shown.
     */
    private static void scheduleProjectionFrameCache(
            final SurfaceView surface, final int generation) {
        // One step of the cache loop, 500 ms out; cacheProjectionFrame posts the next step.
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                cacheProjectionFrame(surface, generation);
            }
        }, FRAME_CACHE_INTERVAL_MS);
    }

    private static void cacheProjectionFrame(
            final SurfaceView surface, final int generation) {
        // Copies only from the current generation, a fully opaque Surface and a nonzero size, so a
        // Surface hidden behind the gate is never sampled.
        if (!isCurrentSurfaceGeneration(surface, generation)
                || surface.getAlpha() < 0.99f
                || surface.getWidth() <= 0
                || surface.getHeight() <= 0) {
            return;
        }
        final Bitmap next = allocateFrame(surface);
        if (next == null) return;
        try {
            PixelCopy.request(
                    surface,
                    next,
                    new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int result) {
                            // The copy becomes the cached frame only if it succeeded, looks
                            // usable, is still current and the gate is hidden, so the bitmap a
                            // visible gate displays is never swapped out. The replaced bitmap is
                            // recycled; a rejected copy is recycled instead.
                            if (result == PixelCopy.SUCCESS
                                    && isUsableProjectionFrame(next)
                                    && isCurrentSurfaceGeneration(surface, generation)
                                    && (projectionGate == null
                                    || projectionGate.getVisibility() != View.VISIBLE)) {
                                Bitmap old = lastProjectionFrame;
                                lastProjectionFrame = next;
                                if (old != null && old != next && !old.isRecycled()) {
                                    old.recycle();
                                }
                            } else if (!next.isRecycled()) {
                                next.recycle();
                            }
                            // The loop continues only while the generation is current; a request
                            // that throws reschedules unconditionally, and the generation check in
                            // the next run ends it if it has gone stale.
                            if (isCurrentSurfaceGeneration(surface, generation)) {
                                scheduleProjectionFrameCache(surface, generation);
                            }
                        }
                    },
                    MAIN);
        } catch (Throwable t) {
            if (!next.isRecycled()) next.recycle();
            scheduleProjectionFrameCache(surface, generation);
        }
    }

    private static void applyProjectionFit(Activity activity, View projectionRoot) {
        // Paints window, decor and projection root in the background color and zeroes their
        // padding, so the projection fills the window edge to edge; padding is written only when
        // some side is nonzero.
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(COLOR_BG));
        View decor = window.getDecorView();
        if (decor.getPaddingLeft() != 0 || decor.getPaddingTop() != 0
                || decor.getPaddingRight() != 0 || decor.getPaddingBottom() != 0) {
            decor.setPadding(0, 0, 0, 0);
        }
        decor.setBackgroundColor(COLOR_BG);
        if (projectionRoot != null) {
            projectionRoot.setBackgroundColor(COLOR_BG);
            if (projectionRoot.getPaddingLeft() != 0
                    || projectionRoot.getPaddingTop() != 0
                    || projectionRoot.getPaddingRight() != 0
                    || projectionRoot.getPaddingBottom() != 0) {
                projectionRoot.setPadding(0, 0, 0, 0);
            }
        }
    }

    public static void styleSettings(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);
        window.setBackgroundDrawable(new ColorDrawable(COLOR_BG));
        final View decor = window.getDecorView();
        if (decor.getPaddingLeft() != 0 || decor.getPaddingTop() != 0
                || decor.getPaddingRight() != 0 || decor.getPaddingBottom() != 0) {
            decor.setPadding(0, 0, 0, 0);
        }
        decor.setBackgroundColor(COLOR_BG);
        // Restyles the whole decor tree repeatedly so that views added or rebound later are styled
        // too. Passes run now, on the first pre-draw (after which the listener removes itself), on
        // the next decor message, at 160 ms, at 500 and 1200 ms, and 80 and 320 ms after every
        // window focus change. root_view stays at alpha 0 until the 160 ms pass.
        final View settingsRoot = findViewByEntry(decor, "root_view");
        // Keep the settings content invisible until it has been styled.
        if (settingsRoot != null) settingsRoot.setAlpha(0f);
        final Runnable pass = new Runnable() {
            @Override
            public void run() {
                styleTree(decor);
            }
        };
        // Style once more right before the first draw.
        decor.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        pass.run();
                        ViewTreeObserver observer =
                                decor.getViewTreeObserver();
                        if (observer.isAlive()) {
                            observer.removeOnPreDrawListener(this);
                        }
                        Log.i(TAG, "replacement settings first draw prepared");
                        return true;
                    }
                });
        pass.run();
        decor.post(pass);
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                pass.run();
                if (settingsRoot != null) settingsRoot.setAlpha(1f);
                Log.i(TAG, "replacement settings revealed");
            }
        }, 160L);
        decor.postDelayed(pass, 500L);
        decor.postDelayed(pass, 1_200L);
        decor.getViewTreeObserver().addOnWindowFocusChangeListener(
                new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        MAIN.postDelayed(pass, 80L);
                        MAIN.postDelayed(pass, 320L);
                    }
                });
    }

    /**
     * Pre-order: each view is styled before its children.
     */
    private static void styleTree(View view) {
        if (view == null) return;
        styleNode(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                styleTree(group.getChildAt(i));
            }
        }
    }

    private static void styleNode(View view) {
        String entry = resourceEntryName(view);
        String className = view.getClass().getName();

        // A "fab" FloatingActionButton is hidden and receives no other styling.
        if ("fab".equals(entry)
                && className.contains("FloatingActionButton")) {
            view.setVisibility(View.GONE);
            return;
        }

        if (view.getId() == android.R.id.content
                || "root_view".equals(entry)
                || "v_container".equals(entry)
                || "list_container".equals(entry)
                || "parentPanel".equals(entry)
                || "topPanel".equals(entry)
                || "contentPanel".equals(entry)
                || "customPanel".equals(entry)
                || "buttonPanel".equals(entry)
                || className.contains("RecyclerView")) {
            view.setBackgroundColor(COLOR_BG);
        }
        if (className.contains("RecyclerView")) {
            ensureDynamicRecyclerStyling(view);
        }
        // Action bar parts get the toolbar color and no elevation, and action_bar_container gets a
        // fixed height of 58 px, written only when different because setLayoutParams requests a
        // layout.
        if ("action_bar_root".equals(entry)) {
            view.setBackgroundColor(COLOR_BG);
        } else if ("action_bar_container".equals(entry)
                || "action_bar".equals(entry)
                || "decor_content_parent".equals(entry)) {
            view.setBackgroundColor(COLOR_TOOLBAR);
            view.setElevation(0f);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && "action_bar_container".equals(entry)
                    && params.height != 58) {
                params.height = 58;
                view.setLayoutParams(params);
            }
        }

        // One view can match several of the type branches below; for example, a CheckedTextView
        // gets both the text styling and the check mark.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            list.setBackgroundColor(COLOR_BG);
            list.setDivider(new ColorDrawable(0x55D81B60));
            list.setDividerHeight(1);
        }
        if (view instanceof TextView) {
            styleText((TextView) view, entry);
        }
        if (view instanceof CheckedTextView) {
            styleCheckedTextView((CheckedTextView) view);
        }
        if (view instanceof CompoundButton) {
            styleCompoundButton((CompoundButton) view);
        }
        // SeekBar is a ProgressBar, so it is tested first so that it also gets the thumb tint.
        if (view instanceof SeekBar) {
            styleSeekBar((SeekBar) view);
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setProgressTintList(
                    singleColor(COLOR_ACCENT));
        }
    }

    private static void ensureDynamicRecyclerStyling(View recycler) {
        // Registers, once per recycler, a scroll listener that restyles the recycler's subtree.
        // Removing the pending pass before posting debounces a burst of scroll events into one
        // pass. setOnScrollChangeListener replaces any listener set earlier on the view.
        if (DYNAMIC_STYLED_RECYCLERS.containsKey(recycler)) return;
        final Runnable pass = new Runnable() {
            @Override
            public void run() {
                styleTree(recycler);
            }
        };
        View.OnScrollChangeListener listener =
                new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(
                            View view, int scrollX, int scrollY,
                            int oldScrollX, int oldScrollY) {
                        MAIN.removeCallbacks(pass);
                        // Restyle rebound rows one frame after the latest scroll.
                        MAIN.postDelayed(pass, 16L);
                    }
                };
        recycler.setOnScrollChangeListener(listener);
        // The listener holds the view, so it is not the value: the weak key would never clear.
        DYNAMIC_STYLED_RECYCLERS.put(recycler, Boolean.TRUE);
    }

    private static void styleText(TextView view, String entry) {
        // Picks one role in a fixed order: any Button, then the category labels, then a "summary"
        // entry, then the action bar title or the two header strings, else title. Example: an
        // enabled plain TextView gets title, 20 px and COLOR_PRIMARY; the same view disabled gets
        // COLOR_DISABLED. Sizes are raw pixels.
        String text = String.valueOf(view.getText());
        String role;
        Typeface typeface;
        int color;
        float size;
        if (view instanceof Button) {
            role = "button";
            typeface = OEM_REGULAR;
            color = COLOR_WHITE;
            size = 24f;
            view.setMinHeight(60);
            if (!(view.getBackground() instanceof OemButtonDrawable)) {
                view.setBackground(new OemButtonDrawable());
            }
        } else if (isCategory(text)) {
            role = "category";
            typeface = OEM_MEDIUM;
            color = COLOR_ACCENT;
            size = 18f;
        } else if ("summary".equals(entry)) {
            role = "summary";
            typeface = OEM_REGULAR;
            color = view.isEnabled() ? COLOR_SECONDARY : COLOR_DISABLED;
            size = 16f;
        } else if ("action_bar_title".equals(entry)
                || "自定义设置".equals(text)
                || "设置".equals(text)) {
            role = "header";
            typeface = OEM_REGULAR;
            color = COLOR_WHITE;
            size = 24f;
        } else {
            role = "title";
            typeface = OEM_REGULAR;
            color = view.isEnabled() ? COLOR_PRIMARY : COLOR_DISABLED;
            size = 20f;
        }

        // Typeface and size are set only when the role differs from the one recorded for this
        // view, so repeated passes do not re-measure text; color is checked on every pass because
        // the enabled state can change between passes.
        if (!role.equals(TEXT_ROLES.get(view))) {
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            TEXT_ROLES.put(view, role);
        }
        if (view.getCurrentTextColor() != color) view.setTextColor(color);
        if ("title".equals(entry) || "summary".equals(entry)) {
            view.setIncludeFontPadding(false);
        }
        // Visible title and summary views also shape their clickable row: a 60 px minimum and
        // fixed height, the row drawable, and the one-line title/summary layout.
        if (("title".equals(entry) || "summary".equals(entry))
                && view.getVisibility() == View.VISIBLE) {
            View row = findClickableRow(view);
            if (row != null) {
                if (row.getMinimumHeight() != 60) row.setMinimumHeight(60);
                ViewGroup.LayoutParams rowParams = row.getLayoutParams();
                if (rowParams != null && rowParams.height != 60) {
                    rowParams.height = 60;
                    row.setLayoutParams(rowParams);
                }
                if (!(row.getBackground() instanceof OemRowDrawable)) {
                    row.setBackground(new OemRowDrawable());
                }
                stylePreferenceTextLayout(view, entry);
            }
        }
    }

    /**
     * Lay out a Preference row's title and summary on one vertically centered
     * line: the title at the start, the summary at the end.
     */
    private static void stylePreferenceTextLayout(
            TextView view, String entry) {
        // Returns unless the parent is a RelativeLayout; the parent's padding is zeroed before the
        // params check. Removing BELOW and the left/start alignments undoes the stacked layout.
        // The summary is pinned to the end, at most 430 px wide, and the title runs from the start
        // to 28 px before the android.R.id.summary view, both ellipsized on one line.
        if (!(view.getParent() instanceof RelativeLayout)) return;
        RelativeLayout row = (RelativeLayout) view.getParent();
        row.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof RelativeLayout.LayoutParams)) return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        lp.removeRule(RelativeLayout.BELOW);
        lp.removeRule(RelativeLayout.ALIGN_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_START);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        if ("summary".equals(entry)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            view.setMaxWidth(430);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            lp.addRule(RelativeLayout.START_OF, android.R.id.summary);
            lp.setMarginEnd(28);
            view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setLayoutParams(lp);
    }

    private static boolean isCategory(String text) {
        // Exact matches against five fixed labels; styleText tests this before any entry name, so
        // a "summary" view with one of these texts still becomes a category.
        return "方控相关".equals(text)
                || "音频相关".equals(text)
                || "画面相关".equals(text)
                || "CarLife相关".equals(text)
                || "自启动相关".equals(text);
    }

    private static View findClickableRow(View view) {
        // Walks at most six ancestors and returns the first clickable one; hitting a RecyclerView,
        // a non-View parent or the limit returns null, so the search never climbs above the list.
        View current = view;
        for (int i = 0; i < 6; i++) {
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) return null;
            current = (View) parent;
            if (current.isClickable()) return current;
            if (current.getClass().getName().contains("RecyclerView")) {
                return null;
            }
        }
        return null;
    }

    private static void styleCompoundButton(CompoundButton button) {
        // Switches, matched by type or class name, lose their background and button tint and get a
        // thumb that is accent when checked and grey otherwise, over a transparent track. Other
        // compound buttons tint the button, and the thumb and track where those setters exist.
        // ColorStateList picks the first matching state set, so the empty set is the unchecked
        // fallback.
        String className = button.getClass().getName();
        if (button instanceof Switch || className.contains("Switch")) {
            // Switches: drop background and button tint, tint only the thumb.
            button.setBackground(null);
            button.setButtonTintList(null);
            invokeTint(button, "setThumbTintList",
                    new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_checked},
                                    new int[0]
                            },
                            new int[]{
                                    COLOR_ACCENT,
                                    0xFF9A9DA3
                            }));
            invokeTint(button, "setTrackTintList",
                    singleColor(Color.TRANSPARENT));
            return;
        }
        ColorStateList checkedTint = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[0]
                },
                new int[]{
                        COLOR_ACCENT,
                        0xFF707276
                });
        button.setButtonTintList(checkedTint);
        invokeTint(button, "setThumbTintList", checkedTint);
        invokeTint(button, "setTrackTintList",
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[0]
                        },
                        new int[]{0x88D81B60, 0x55707276}));
    }

    private static void styleCheckedTextView(CheckedTextView view) {
        // The instanceof test installs the ring mark once instead of on every pass.
        if (!(view.getCheckMarkDrawable() instanceof OemCheckDrawable)) {
            view.setCheckMarkDrawable(new OemCheckDrawable());
        }
    }

    private static void styleSeekBar(SeekBar seekBar) {
        seekBar.setProgressTintList(singleColor(COLOR_ACCENT));
        seekBar.setThumbTintList(singleColor(COLOR_ACCENT));
    }

    private static ColorStateList singleColor(int color) {
        // The empty state set matches every state.
        return new ColorStateList(
                new int[][]{new int[0]},
                new int[]{color});
    }

    private static void invokeTint(
            Object object, String method, ColorStateList tint) {
        try {
            object.getClass()
                    .getMethod(method, ColorStateList.class)
                    .invoke(object, tint);
        } catch (Throwable ignored) {
            // Tint method not available on this widget.
        }
    }

    private static String resourceEntryName(View view) {
        // Returns "" for views without an id, or when the entry lookup throws, so the string
        // comparisons in styleNode never see null.
        int id = view.getId();
        if (id == View.NO_ID) return "";
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static View findViewByEntry(View view, String entry) {
        // Pre-order depth-first; returns the first match, or null.
        if (view == null) return null;
        if (entry.equals(resourceEntryName(view))) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = findViewByEntry(group.getChildAt(i), entry);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void styleProcessWindows(Activity activity) {
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getDeclaredMethod("getInstance").invoke(null);
            Field viewsField = globalClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            Object views = viewsField.get(global);
            if (!(views instanceof List)) return;
            for (View window : (List<View>) views) {
                if (window == null || !activity.getPackageName().equals(
                        window.getContext().getPackageName())) {
                    continue;
                }
                window.setBackgroundColor(COLOR_BG);
                styleTree(window);
            }
        } catch (Throwable t) {
            // The hidden WindowManagerGlobal API is not reachable; dialogs stay unstyled.
            Log.d(TAG, "Dialog window styling unavailable: "
                    + t.getClass().getSimpleName());
        }
    }

    private static void logGeometry(
            Activity activity, View projectionRoot, String phase) {
        try {
            View decor = activity.getWindow().getDecorView();
            int[] root = new int[2];
            // root stays 0,0 when projectionRoot is null.
            if (projectionRoot != null) projectionRoot.getLocationOnScreen(root);
            Log.i(TAG, phase
                    + " decor=" + decor.getWidth() + "x" + decor.getHeight()
                    + " padding=" + decor.getPaddingLeft() + ","
                    + decor.getPaddingTop() + ","
                    + decor.getPaddingRight() + ","
                    + decor.getPaddingBottom()
                    + " root=" + (projectionRoot == null ? "null"
                    : projectionRoot.getWidth() + "x" + projectionRoot.getHeight())
                    + " at=" + root[0] + "," + root[1]);
        } catch (Throwable t) {
            Log.w(TAG, "geometry log failed", t);
        }
    }

    public static void startPersistentDiagnostics(Activity activity) {
        // Intentionally empty.
    }

    public static void resetDisconnectedProjection() {
        // Forgets the cached frame and clears and fades out the gate. It then bumps every known
        // Surface generation, ending pending polls and cache loops, and shows each Surface at full
        // alpha. With no cached frame left, the next Surface creation or cover call reveals the
        // Surface at once instead of waiting behind the gate.
        lastProjectionFrame = null;
        ImageView gate = projectionGate;
        if (gate != null) gate.setImageDrawable(null);
        hideProjectionGate();
        for (Map.Entry<SurfaceView, Integer> entry
                : SURFACE_GENERATIONS.entrySet()) {
            entry.setValue(Integer.valueOf(
                    entry.getValue().intValue() + 1));
            SurfaceView surface = entry.getKey();
            if (surface != null) {
                surface.animate().cancel();
                surface.setAlpha(1f);
            }
        }
    }

    /**
     * Flat rectangle button background with one fill color when pressed and another otherwise;
     * declared opaque.
     */
    private static final class OemButtonDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean pressed;

        @Override
        protected boolean onStateChange(int[] states) {
            boolean next = false;
            for (int state : states) {
                if (state == android.R.attr.state_pressed) {
                    next = true;
                    break;
                }
            }
            // Returning true only when the flag flips makes the view redraw only when the look
            // changes.
            if (next != pressed) {
                pressed = next;
                invalidateSelf();
                return true;
            }
            return false;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(pressed ? 0xFF7A2144 : 0xFF66666A);
            canvas.drawRect(getBounds(), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }

    /**
     * Row background: an active row (pressed, focused or selected) gets a tinted fill and a 4 px
     * accent bar on its left edge; every row gets a 1 px divider from 72 px after the left edge to
     * 24 px before the right edge.
     */
    private static final class OemRowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean active;

        @Override
        protected boolean onStateChange(int[] states) {
            boolean next = false;
            for (int state : states) {
                if (state == android.R.attr.state_pressed
                        || state == android.R.attr.state_focused
                        || state == android.R.attr.state_selected) {
                    next = true;
                    break;
                }
            }
            if (next != active) {
                active = next;
                invalidateSelf();
                return true;
            }
            return false;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(active ? 0xFF251018 : COLOR_BG);
            canvas.drawRect(getBounds(), paint);
            if (active) {
                paint.setColor(COLOR_ACCENT);
                canvas.drawRect(getBounds().left, getBounds().top,
                        getBounds().left + 4, getBounds().bottom, paint);
            }
            // Inset bottom divider line.
            paint.setColor(0x22FFFFFF);
            canvas.drawRect(getBounds().left + 72,
                    getBounds().bottom - 1,
                    getBounds().right - 24,
                    getBounds().bottom, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }

    /**
     * A 24x24 check mark: an 8 px-radius ring stroked 2 px wide, plus a filled 4 px-radius dot
     * when checked.
     */
    private static final class OemCheckDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean checked;

        @Override
        protected boolean onStateChange(int[] states) {
            boolean next = false;
            for (int state : states) {
                if (state == android.R.attr.state_checked) {
                    next = true;
                    break;
                }
            }
            if (next != checked) {
                checked = next;
                invalidateSelf();
                return true;
            }
            return false;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        public int getIntrinsicWidth() {
            return 24;
        }

        @Override
        public int getIntrinsicHeight() {
            return 24;
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(checked ? COLOR_ACCENT : 0xFF707276);
            canvas.drawCircle(cx, cy, 8f, paint);
            if (checked) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, 4f, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because nothing is drawn outside the ring.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
