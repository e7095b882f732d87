/*
 * Stand-in for androidx.savedstate's view-tree saved-state owner (served only as an AAR): get
 * reads the view's saved-state-registry owner tag.
 */
package androidx.savedstate;

import android.view.View;

import com.baidu.carlifevehicle.R;

public final class ViewTreeSavedStateRegistryOwner {
    private ViewTreeSavedStateRegistryOwner() {}

    public static Object get(View view) {
        return view.getTag(R.id.view_tree_saved_state_registry_owner);
    }
}
