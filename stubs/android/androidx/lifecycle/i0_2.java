/*
 * Stand-in for androidx.lifecycle's view-tree owner helpers (served only as an AAR): e and h read
 * and set the view's lifecycle owner tag, f reads its view-model-store owner tag.
 */
package androidx.lifecycle;

import android.view.View;

import com.baidu.carlifevehicle.R;

public final class i0_2 {
    private i0_2() {}

    public static Object e(View view) {
        return view.getTag(R.id.view_tree_lifecycle_owner);
    }

    public static void h(View view, Object owner) {
        view.setTag(R.id.view_tree_lifecycle_owner, owner);
    }

    public static Object f(View view) {
        return view.getTag(R.id.view_tree_view_model_store_owner);
    }
}
