package com.zc1.h5style;

/** Fits media dimensions into a maximum rectangle without exceeding either axis. */
public final class ProjectionGeometry {
    private ProjectionGeometry() {}

    /**
     * @return width and height whose aspect ratio matches sourceWidth:sourceHeight while both dimensions
     * are less than or equal to the respective maxima; returns null if any argument is not positive.
     */
    public static int[] fit(int maxWidth, int maxHeight, int sourceWidth, int sourceHeight) {
        if (maxWidth <= 0 || maxHeight <= 0 || sourceWidth <= 0 || sourceHeight <= 0) {
            return null;
        }
        // Products are taken in long because two int dimensions can overflow int. For a 1920x1080
        // box and 640x480 source: 921600 > 691200, so height limits and width becomes 691200 / 480
        // = 1440.
        long widthLimitedHeight = (long) maxWidth * (long) sourceHeight;
        long heightLimitedWidth = (long) maxHeight * (long) sourceWidth;
        return widthLimitedHeight > heightLimitedWidth
                ? new int[]{Math.max(1, (int) (heightLimitedWidth / sourceHeight)), maxHeight}
                : new int[]{maxWidth, Math.max(1, (int) (widthLimitedHeight / sourceWidth))};
    }
}
