/*
 * Turns two key-event broadcast actions into hard-key codes (voice assist to 0x21, call to 0x2)
 * and passes them to the TouchListenerManager singleton. When the broadcast is ordered, it is then
 * aborted so lower-priority receivers do not also act on the key.
 */
package com.baidu.carlifevehicle.audioplayer.buttoncontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.carlifevehicle.touch.TouchListenerManager;

public class EcarxVoiceKeyReceiver extends BroadcastReceiver {
    private static final int HARDKEY_EVENT_VR_START = 0x21;
    private static final int HARDKEY_EVENT_PHONE_CALL = 0x2;

    @Override
    public void onReceive(
            Context context,
            Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                int keyCode;
                if ("ecarx.intent.action.ECARX_KEY_RVOICEASSIST_EVENT".equals(action)) {
                    keyCode = HARDKEY_EVENT_VR_START;
                    Log.d("CarLifeKey", "voice key -> VR_START(0x21)");
                } else if ("ecarx.intent.action.ECARX_KEY_RCALL_EVENT".equals(action)) {
                    keyCode = HARDKEY_EVENT_PHONE_CALL;
                    Log.d("CarLifeKey", "call key -> PHONE_CALL(0x2)");
                } else {
                    // Unmatched actions return before forwarding or aborting, so other receivers
                    // still get them.
                    return;
                }

                TouchListenerManager.getInstance().sendHardKeyCodeEvent(keyCode);
                // abortBroadcast only applies to ordered broadcasts, so it is guarded by this
                // check.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
            }
        }
    }
}
