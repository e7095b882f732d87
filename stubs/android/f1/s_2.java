/*
 * Stand-in for the Compose runtime's composer (served only as an AAR): it holds the ViewGroup
 * that emitted views go into.
 */
package f1;

import android.view.ViewGroup;

public final class s_2 {
    public final ViewGroup group;

    public s_2(ViewGroup group) {
        this.group = group;
    }
}
