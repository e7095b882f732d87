package com.baidu.carlifevehicle.fragment;

/**
 * The main screen: the phone's picture without the settings.
 */
public class MainFragment extends BaseFragment {

    private static MainFragment mainFragment;

    public static MainFragment getInstance() {
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        return mainFragment;
    }
}
