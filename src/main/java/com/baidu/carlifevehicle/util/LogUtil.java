/*
 * Routes debug lines from Java callers to the SDK's Logger object.
 */
package com.baidu.carlifevehicle.util;

import com.baidu.carlife.sdk.util.Logger;

public class LogUtil {

    public static void d(String tag, String msg) {
        Logger.INSTANCE.d(tag, msg);
    }
}
