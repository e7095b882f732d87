package com.baidu.carlifevehicle.touch;

import com.baidu.carlife.protobuf.CarlifeCarHardKeyCodeProto;
import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage;
import com.baidu.carlife.sdk.receiver.CarLife;
import com.baidu.carlife.sdk.receiver.CarLifeReceiver;
import com.baidu.carlife.sdk.util.Logger;

/**
 * Sends car input to the phone; sendHardKeyCodeEvent forwards a hard key while linked.
 */
public class TouchListenerManager {
    private static final int MSG_CMD_CAR_HARD_KEY_CODE = 425992;

    private static final TouchListenerManager INSTANCE = new TouchListenerManager();

    public static TouchListenerManager getInstance() {
        return INSTANCE;
    }

    public void sendHardKeyCodeEvent(int keyCode) {
        final CarLifeReceiver receiver = CarLife.receiver();
        if (!receiver.isConnected()) return;
        byte[] payload = CarlifeCarHardKeyCodeProto.CarlifeCarHardKeyCode.newBuilder()
                .setKeycode(keyCode).build().toByteArray();
        final CarLifeMessage message = new CarLifeMessage(MSG_CMD_CAR_HARD_KEY_CODE, payload);
        // Written off the caller's thread: key events and broadcasts arrive on the main thread.
        new Thread(() -> {
            try {
                receiver.send(message);
            } catch (Exception e) {
                Logger.INSTANCE.w("CarLifeKey", "hard key not sent: ", e.getMessage());
            }
        }, "HardKeySender").start();
    }
}
