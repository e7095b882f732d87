/*
 * Stand-in for AndroidX's view-tree saved-state owner lookup (served only as an AAR): reads the
 * view's saved-state-registry owner tag.
 */
package viewtree;

import android.view.View;

import com.baidu.carlifevehicle.R;

public final class ViewTreeOwners {
    private ViewTreeOwners() {}

    public static Object savedStateOwner(View view) {
        return view.getTag(R.id.view_tree_saved_state_registry_owner);
    }
}
