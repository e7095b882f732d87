/*
 * Stand-in for androidx.lifecycle's view-tree lifecycle owner (served only as an AAR): get and set
 * read and set the view's lifecycle owner tag.
 */
package androidx.lifecycle;

import android.view.View;

import com.baidu.carlifevehicle.R;

public final class ViewTreeLifecycleOwner {
    private ViewTreeLifecycleOwner() {}

    public static Object get(View view) {
        return view.getTag(R.id.view_tree_lifecycle_owner);
    }

    public static void set(View view, Object owner) {
        view.setTag(R.id.view_tree_lifecycle_owner, owner);
    }
}
