package com.ixnezo.carlifevehicle.feip;

import android.app.Application;

import feature.OptionModule;

import util.AppInfo;

/**
 * The program's module: the crash log and the home overlay.
 */
public final class FeipModule implements OptionModule {
    @Override
    public String getName() {
        return "feip";
    }

    @Override
    public void setup() {
        Application app = (Application) AppInfo.INSTANCE.context();
        CrashCatcher.install(app);
        FeipHome.init(app);
    }
}
