/*
 * Tests the app's platform client against a PlatformServer on loopback. setUp starts the server,
 * points the static UrlFields.KEY_URL_SERVER at it, and grants phone-state permission with a fixed
 * device id; tearDown stops the server and restores the URL. One test lets app start register and
 * polls until the pending flag clears, then posts a benchmark and the push token with the stored
 * credentials. The other spoils the stored digest and expects a refusal.
 */
package com.veldato.signals.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.database.repository.BenchmarkRepository;
import com.veldato.signals.platform.publics.WebServicesBASE;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.statics.UrlFields;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformstub.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    private final SignalsApplication app = (SignalsApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final PlatformServer server = new PlatformServer();
    /**
     * The configured URL, saved at construction so tearDown can restore the static field for tests
     * that follow.
     */
    private final String serverUrl = UrlFields.KEY_URL_SERVER;

    @Before
    public void setUp() throws Exception {
        server.start();
        UrlFields.KEY_URL_SERVER = server.getUrl();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The registration body's device.imei comes from this id, as the check on server.apps
        // shows.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    @After
    public void tearDown() {
        server.stop();
        UrlFields.KEY_URL_SERVER = serverUrl;
    }

    /** A configured start registers the app; its credentials then carry a benchmark and the push token. */
    @Test
    public void registersAtStartThenPosts() throws Exception {
        // Configured, first join done, registration pending, and a push token ready to send later.
        prefs.edit().putBoolean(PreferencesFields.KEY_CONFIGURED, true)
                .putBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, true)
                .putBoolean(PreferencesFields.KEY_FIRST_JOIN, false)
                .putString(PreferencesFields.KEY_REGISTRATION_ID, "push-1").commit();

        // onCreate is called again so app start sees these preferences; registration finishes
        // asynchronously, so the loop polls up to 10 s for KEY_PLATFORM_REGISTER to turn false.
        app.onCreate();
        long deadline = System.currentTimeMillis() + 10000;
        while (prefs.getBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, true) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(prefs.getBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, true));
        String email = prefs.getString(PreferencesFields.KEY_EMAIL, null);
        // The client must keep the salt the server issued and the digest the server computed from
        // that salt and the device id.
        assertEquals(server.salts.get(email), prefs.getString(PreferencesFields.KEY_SALT, null));
        assertEquals(server.digests.get(email), prefs.getString(PreferencesFields.KEY_DIGEST, null));
        assertEquals("356938035643809", server.apps.get(0).getJSONObject("device").getString("imei"));

        // The date is given in milliseconds; the server receives seconds, so 1400000000000 arrives
        // as date_at 1400000000.
        new BenchmarkRepository(app).insert(new Benchmark(null, 1.0, 2.0, 3.0, 4.0, 5.0, 15.0, 6.0, 7.0, 800L, 90L, 30, "LTE", 1400000000000L));
        WebServicesBASE webServices = new WebServicesBASE(app);
        // A 201 means the X-WSSE header built from the stored e-mail and digest passed the
        // server's check.
        assertEquals(201, webServices.postLastBenchmark());
        assertEquals(201, webServices.postPushtoken());

        assertEquals("LTE", server.benchmarks.get(0).getJSONArray("benchmarks").getJSONObject(0).getString("network"));
        assertEquals(1400000000L, server.benchmarks.get(0).getJSONArray("benchmarks").getJSONObject(0).getLong("date_at"));
        assertEquals("push-1", server.pushtokens.get(0).getString("pushtoken"));
    }

    /** With a wrong stored digest the server refuses the push token and the client returns 401. */
    @Test
    public void wrongDigestIsRefused() {
        // Registers first, so a matching e-mail and salt exist before the digest is spoiled.
        assertEquals(201, new WebServicesBASE(app).postApp());
        prefs.edit().putString(PreferencesFields.KEY_DIGEST, "wrong").commit();

        // The spoiled digest makes the PasswordDigest mismatch, so the server answers 401 and
        // keeps no push token.
        assertEquals(401, new WebServicesBASE(app).postPushtoken());
        assertTrue(server.pushtokens.isEmpty());
    }
}
