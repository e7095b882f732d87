/*
 * Stand-in for the AndroidX activity base class (served only as an AAR): the app's activities
 * extend it; here it is a plain android.app.Activity.
 */
package compat;

import android.app.Activity;

public class CompatActivity extends Activity {
}
