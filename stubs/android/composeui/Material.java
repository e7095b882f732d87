/*
 * Stand-in for the Compose Material text and icon emitters (served only as an AAR): text adds a
 * title line, secondaryText a smaller secondary line and icon a trailing arrow glyph to the
 * composer's group.
 */
package composeui;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.compose.runtime.Composer;

public final class Material {
    private Material() {}

    public static void text(String text, Object modifier, Composer composer, int changed, int defaults) {
        TextView t = new TextView(composer.group.getContext());
        t.setText(text);
        t.setTextSize(16);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        composer.group.addView(t);
    }

    public static void secondaryText(String text, Composer composer, int changed) {
        TextView t = new TextView(composer.group.getContext());
        t.setText(text);
        t.setTextSize(12);
        composer.group.addView(t);
    }

    public static void icon(int icon, Composer composer) {
        TextView t = new TextView(composer.group.getContext());
        t.setText("›");
        t.setTextSize(16);
        composer.group.addView(t);
    }
}
