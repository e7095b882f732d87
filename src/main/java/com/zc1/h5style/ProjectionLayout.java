/*
 * Resizes a SurfaceView's layout params so it fills as much of its parent's padded area as the
 * source aspect ratio allows, using ProjectionGeometry.fit. A static weak map keeps one Binding
 * per surface, which listens for attach, detach and layout changes on the surface and for layout
 * changes on its current parent, recomputing the size each time.
 */
package com.zc1.h5style;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** Sizes a SurfaceView to the video aspect ratio within its parent's padded area. */
public final class ProjectionLayout {
    /**
     * Weak keys let a discarded surface drop out; Binding holds the surface only weakly, so the
     * value never keeps its key alive.
     */
    private static final WeakHashMap<SurfaceView, Binding> BINDINGS = new WeakHashMap<>();

    private ProjectionLayout() {}

    /** Fits the surface into its parent while keeping the source aspect ratio. */
    public static void fit(SurfaceView surfaceView, int sourceWidth, int sourceHeight) {
        if (surfaceView == null || sourceWidth <= 0 || sourceHeight <= 0) {
            return;
        }
        // Listeners are registered once per surface; later calls only replace the source size.
        Binding binding = BINDINGS.get(surfaceView);
        if (binding == null) {
            binding = new Binding(surfaceView);
            BINDINGS.put(surfaceView, binding);
            surfaceView.addOnAttachStateChangeListener(binding);
            surfaceView.addOnLayoutChangeListener(binding);
        }
        binding.sourceWidth = sourceWidth;
        binding.sourceHeight = sourceHeight;
        // With no parent yet this does nothing; attaching to a window calls update again.
        binding.update();
    }

    /** Keeps one viewport listener per surface and drops the listener on a previous parent. */
    private static final class Binding implements View.OnLayoutChangeListener, View.OnAttachStateChangeListener {
        private final WeakReference<SurfaceView> surfaceRef;
        private WeakReference<View> viewportRef = new WeakReference<View>(null);
        int sourceWidth;
        int sourceHeight;

        Binding(SurfaceView surfaceView) { surfaceRef = new WeakReference<SurfaceView>(surfaceView); }

        void unbind() {
            View viewport = viewportRef.get();
            if (viewport != null) viewport.removeOnLayoutChangeListener(this);
            viewportRef.clear();
        }

        void update() {
            SurfaceView surfaceView = surfaceRef.get();
            if (surfaceView == null || !(surfaceView.getParent() instanceof View)) return;
            View viewport = (View) surfaceView.getParent();
            // On reparenting the layout listener moves from the old parent to the new one.
            if (viewportRef.get() != viewport) {
                unbind();
                viewportRef = new WeakReference<View>(viewport);
                viewport.addOnLayoutChangeListener(this);
            }
            // Example: a 1080x1920 unpadded parent and a 1920x1080 source give 1080*1080 not
            // greater than 1920*1920, so the size is 1080 by 1166400/1920 = 607.
            int availableWidth = viewport.getWidth() - viewport.getPaddingLeft() - viewport.getPaddingRight();
            int availableHeight = viewport.getHeight() - viewport.getPaddingTop() - viewport.getPaddingBottom();
            int[] size = ProjectionGeometry.fit(availableWidth, availableHeight, sourceWidth, sourceHeight);
            // Null when the padded area is not positive, as before the first layout; the parent's
            // layout listener retries.
            if (size == null) return;
            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            // Setting params requests another layout, whose callback reenters here, so unchanged
            // sizes are skipped to end the cycle.
            if (params != null && (params.width != size[0] || params.height != size[1])) {
                params.width = size[0];
                params.height = size[1];
                surfaceView.setLayoutParams(params);
            }
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            update();
        }

        @Override
        public void onViewAttachedToWindow(View view) { update(); }

        /**
         * Surface listeners stay registered, so a later attach rebinds the parent.
         */
        @Override
        public void onViewDetachedFromWindow(View view) { unbind(); }
    }
}
