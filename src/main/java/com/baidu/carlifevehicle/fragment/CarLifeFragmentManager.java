package com.baidu.carlifevehicle.fragment;

import screen.SettingsState;

/**
 * Switches between the app's two screens: the settings panel is shown while SettingFragment is
 * the shown fragment, and MainFragment closes it.
 */
public class CarLifeFragmentManager {

    private static final CarLifeFragmentManager INSTANCE = new CarLifeFragmentManager();

    public static CarLifeFragmentManager getInstance() {
        return INSTANCE;
    }

    public void showFragment(BaseFragment fragment) {
        SettingsState cur = SettingsState.state.getValue();
        SettingsState.state.setValue(SettingsState.withShown(cur, fragment instanceof SettingFragment));
    }
}
