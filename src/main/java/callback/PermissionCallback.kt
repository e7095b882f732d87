package callback

import com.baidu.carlife.sdk.util.Logger

/** Logs the result of the notification-permission request. */
class PermissionCallback(private val id: Int) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        Logger.d("CarLife_Vehicle", "【通知权限】", if (granted) "已授予" else "未授予")
    }
}
