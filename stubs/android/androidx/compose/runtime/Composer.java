/*
 * Stand-in for the Compose runtime's composer (served only as an AAR): it holds the ViewGroup
 * that emitted views go into.
 */
package androidx.compose.runtime;

import android.view.ViewGroup;

public final class Composer {
    public final ViewGroup group;

    public Composer(ViewGroup group) {
        this.group = group;
    }
}
