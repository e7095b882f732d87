/*
 * Stand-in for androidx.core's ContextCompat (served only as an AAR): the one member the project
 * calls, answered by the framework's own permission check.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class ContextCompat {
    private ContextCompat() {}

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
