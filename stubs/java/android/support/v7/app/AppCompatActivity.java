// Stand-in for the support library's AppCompatActivity, which cannot run here (its lifecycle
// artifacts are not served). The app's activities call only Activity's own members on it.
package android.support.v7.app;

import android.app.Activity;

/**
 * Lacks getSupportActionBar and the rest the real class adds.
 */
public class AppCompatActivity extends Activity {
}
