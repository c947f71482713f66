/*
 * Robolectric tests of the app's first screens. AppStart launches the splash activity and returns
 * the activity that follows it, and the tests check which activity that is based on preferences
 * written beforehand. The second test also reads the main screen's tab strip and matches each
 * tab's text, in order, against a string resource.
 */
package com.veldato.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldato.signals.activities.MainWizardActivity;
import com.veldato.signals.statics.PreferencesFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** A fresh install: the launcher's splash opens the wizard after its timer. */
    @Test
    public void freshInstallOpensWizard() throws Exception {
        Activity splash = AppStart.launch();
        Activity next = AppStart.next(splash);
        assertTrue(next instanceof MainWizardActivity);
        assertTrue(splash.isFinishing());
    }

    /** Once configured the splash opens the main screen, whose five tabs are titled from the strings. */
    @Test
    public void configuredOpensMainWithFiveTabs() throws Exception {
        // Both flags are committed synchronously before launch, so the splash reads a configured
        // state.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PreferencesFields.KEY_CONFIGURED, true)
                .putBoolean(PreferencesFields.KEY_BENCHMARK_TUTORIAL, true).commit();
        AppStart.wifi();
        Activity main = AppStart.next(AppStart.launch());
        assertTrue(main instanceof MainActivity);
        // The first child of the sliding_tabs view is taken as the strip that holds one TextView
        // per tab. Both sides are upper-cased, so the check ignores how the tab styles its
        // capitals.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        int[] titles = {R.string.benchmark, R.string.consumption, R.string.speed_test, R.string.signal, R.string.menu};
        assertEquals(titles.length, strip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(main.getString(titles[i]).toUpperCase(),
                    ((TextView) strip.getChildAt(i)).getText().toString().toUpperCase());
        }
    }
}
