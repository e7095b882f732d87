/*
 * Copies the stored audio transmission mode into the CarLife receiver's feature map, through one
 * shared instance.
 */
package com.baidu.carlifevehicle.logic;

import com.baidu.carlife.sdk.receiver.CarLife;
import com.baidu.carlifevehicle.util.CarlifeConfUtil;
import com.baidu.carlifevehicle.util.CustomConfUtil;

public class FeatureConfigManager {

    private static final FeatureConfigManager INSTANCE = new FeatureConfigManager();

    public static FeatureConfigManager getInstance() {
        return INSTANCE;
    }

    /** Puts the stored audio transmission mode into the receiver's features. */
    public void resetCustomFeature() {
        // With no stored value, the CarlifeConfUtil default "0" is used; that default is parsed on
        // every call, whether a stored value exists or not.
        int mode = CustomConfUtil.getInstance().getInt("AUDIO_TRANSMISSION_MODE",
                Integer.valueOf(CarlifeConfUtil.getInstance().propertyMap.get("AUDIO_TRANSMISSION_MODE")));
        CarLife.receiver().getFeatures().put("AUDIO_TRANSMISSION_MODE", mode);
    }
}
