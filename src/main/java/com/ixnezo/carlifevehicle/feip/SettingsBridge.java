/*
 * Hides the panel root while the settings state is shown and shows it otherwise. INVISIBLE keeps
 * the root's layout space.
 */
package com.ixnezo.carlifevehicle.feip;

import android.view.View;

import screen.SettingsState;

/** 根据 SettingsState 更新面板根视图的可见性。 */
public final class SettingsBridge implements Runnable {
    @Override
    public void run() {
        try {
            View r = FeipHome.root;
            if (r != null) r.setVisibility(SettingsState.state.getValue().shown ? View.INVISIBLE : View.VISIBLE);
        } catch (Throwable ignore) {
        }
    }
}
