package com.baidu.carlifevehicle.connect;

import com.baidu.carlife.sdk.receiver.CarLife;
import com.baidu.carlifevehicle.util.CustomConfUtil;
import com.ixnezo.carlifevehicle.feip.FeipHome;

/**
 * Starts and stops the link of the connection kind chosen in the settings.
 */
public class ConnectManager {

    private static final ConnectManager INSTANCE = new ConnectManager();

    public static ConnectManager getInstance() {
        return INSTANCE;
    }

    public void stopAllConnectThread() {
        CarLife.receiver().terminate();
    }

    /** Wired (AOA) when CONNECT_TYPE_ANDROID is 1, otherwise the hotspot link. */
    public void startConnectThread() {
        boolean wired = CustomConfUtil.getInstance().getInt("CONNECT_TYPE_ANDROID", -1) == 1;
        FeipHome.feipApplyMode(wired ? "wired" : "hotspot");
    }
}
