// Stand-in for appcompat-v7's ActionBarActivity (not served here): a support-v4 r7 FragmentActivity
// with the onResumeFragments() that MainActivity overrides. The app uses no action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    protected void onResumeFragments() {
    }
}
