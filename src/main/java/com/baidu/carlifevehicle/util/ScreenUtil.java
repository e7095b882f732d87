/*
 * Reports the screen density in dots per inch, read fresh from the application's resources on each
 * call.
 */
package com.baidu.carlifevehicle.util;

import com.ixnezo.carlifevehicle.application.MainApplication;

public class ScreenUtil {

    private static final ScreenUtil INSTANCE = new ScreenUtil();

    public static ScreenUtil getInstance() {
        return INSTANCE;
    }

    public int getDPI() {
        return MainApplication.instance.getResources().getDisplayMetrics().densityDpi;
    }
}
