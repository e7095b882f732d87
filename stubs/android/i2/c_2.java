/*
 * Stand-in for the Compose Material text and icon emitters (served only as an AAR): m adds a
 * title line, p a smaller secondary line and b a trailing arrow glyph to the composer's group.
 */
package i2;

import android.graphics.Typeface;
import android.widget.TextView;

import f1.s_2;

public final class c_2 {
    private c_2() {}

    public static void m(String text, Object modifier, s_2 composer, int changed, int defaults) {
        TextView t = new TextView(composer.group.getContext());
        t.setText(text);
        t.setTextSize(16);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        composer.group.addView(t);
    }

    public static void p(String text, s_2 composer, int changed) {
        TextView t = new TextView(composer.group.getContext());
        t.setText(text);
        t.setTextSize(12);
        composer.group.addView(t);
    }

    public static void b(int icon, s_2 composer) {
        TextView t = new TextView(composer.group.getContext());
        t.setText("›");
        t.setTextSize(16);
        composer.group.addView(t);
    }
}
