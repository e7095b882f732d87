package com.baidu.carlife.sdk

import android.content.Context

/**
 * What a transport sees of the receiver: the application, the link state (0 idle, anything else
 * linking or linked), the configs given to CarLife.init and the prompts shown to the user.
 */
interface CarLifeContext {
    val applicationContext: Context

    val connectionState: Int

    /** The config under [key], typed by [default], which is returned when the key is absent. */
    fun <T> getConfig(key: String, default: T): T

    fun onConnectionPrompt(message: String)
}
