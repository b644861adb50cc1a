// Stand-in for appcompat-v7's AppCompatActivity (served only as an AAR): a plain Activity whose
// support action bar wraps the framework action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // A new wrapper on every call, not one kept instance.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
