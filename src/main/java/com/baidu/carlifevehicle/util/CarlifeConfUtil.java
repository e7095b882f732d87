/*
 * One shared map holds the fallback strings that callers parse when the user's store has no value
 * for a key.
 */
package com.baidu.carlifevehicle.util;

import java.util.HashMap;

/**
 * The default values of the settings that have no stored value.
 */
public class CarlifeConfUtil {

    private static final CarlifeConfUtil INSTANCE = new CarlifeConfUtil();

    public static CarlifeConfUtil getInstance() {
        return INSTANCE;
    }

    public final HashMap<String, String> propertyMap = new HashMap<String, String>();

    private CarlifeConfUtil() {
        propertyMap.put("AUDIO_TRACK_STREAM_TYPE", "3");
        propertyMap.put("VOICE_MIC", "1");
        // FeatureConfigManager parses this entry with Integer.valueOf, so it must stay a number.
        propertyMap.put("AUDIO_TRANSMISSION_MODE", "0");
    }
}
