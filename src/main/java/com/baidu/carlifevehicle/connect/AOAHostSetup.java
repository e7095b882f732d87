/*
 * One shared instance holds the system USB manager for the connect code.
 */
package com.baidu.carlifevehicle.connect;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.ixnezo.carlifevehicle.application.MainApplication;

public class AOAHostSetup {

    private static final AOAHostSetup INSTANCE = new AOAHostSetup();

    public static AOAHostSetup getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched while the class loads, so MainApplication.instance must already be set before first
     * use.
     */
    public final UsbManager mUsbManager =
            (UsbManager) MainApplication.instance.getSystemService(Context.USB_SERVICE);
}
