/*
 * Stand-in for androidx.lifecycle's view-tree view-model-store owner (served only as an AAR): get
 * reads the view's view-model-store owner tag.
 */
package androidx.lifecycle;

import android.view.View;

import com.baidu.carlifevehicle.R;

public final class ViewTreeViewModelStoreOwner {
    private ViewTreeViewModelStoreOwner() {}

    public static Object get(View view) {
        return view.getTag(R.id.view_tree_view_model_store_owner);
    }
}
