package core

import android.view.KeyEvent

import com.baidu.carlifevehicle.touch.TouchListenerManager

/** The car keys that are forwarded to the phone as hard keys. */
object KeyDispatcher {
    /** The hard key a car key is sent as; consumes keeps the key from the default handling. */
    data class Binding(val hardKey: Int, val consumes: Boolean)

    private val hardKeys = mapOf(
        KeyEvent.KEYCODE_VOICE_ASSIST to 0x21,
        KeyEvent.KEYCODE_CALL to 0x2,
    )

    fun isMapped(keyCode: Int, longPress: Boolean): Boolean = hardKeys.containsKey(keyCode)

    /** Slot 0 holds the mapping; slots 1 and 2 are empty. */
    fun binding(keyCode: Int, slot: Int): Binding? {
        if (slot != 0) return null
        return hardKeys[keyCode]?.let { Binding(it, true) }
    }

    /** Sends the bound hard key when the key is released. */
    fun dispatch(event: KeyEvent, action: KeyAction) {
        if (event.action != KeyEvent.ACTION_UP) return
        val binding = binding(action.keyCode, action.kind) ?: return
        TouchListenerManager.getInstance().sendHardKeyCodeEvent(binding.hardKey)
    }
}
