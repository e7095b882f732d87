package com.baidu.carlife.sdk.receiver

import android.content.Context
import com.baidu.carlife.sdk.util.Logger

/** Entry of the SDK: holds the one receiver of the app. */
object CarLife {
    @Volatile
    private var receiver: CarLifeReceiver? = null

    /**
     * Creates the receiver with these features and configs; a second call changes nothing.
     * appId and appKey are kept as given.
     */
    @Synchronized
    fun init(context: Context, appId: String, appKey: String, features: Map<String, Int>, configs: Map<String, Any>) {
        if (receiver != null) return
        Logger.level = (configs["CONFIG_LOG_LEVEL"] as? Number)?.toInt() ?: Logger.level
        receiver = CarLifeReceiver(context.applicationContext, appId, appKey, features.toMutableMap(), configs)
    }

    @JvmStatic
    fun receiver(): CarLifeReceiver = receiver ?: throw IllegalStateException("CarLife.init was not called")
}
