/*
 * Checks the repositories behind calls, SMS, speed tests, benchmarks and antennas against a
 * Robolectric database. The cases are trimming on application start, deletion order, the
 * call-seconds sum of a billing cycle, speed-test filtering by type, per-network benchmark means
 * and the current antenna. Each test inserts rows through a repository built on the application,
 * then asserts what a query returns. Dates are offsets from now, which is read once per test
 * instance.
 */
package com.veldato.signals.database;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Antenna;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.database.greendao.Call;
import com.veldato.signals.database.greendao.Sms;
import com.veldato.signals.database.greendao.Speedtesthistory;
import com.veldato.signals.database.repository.AntennaRepository;
import com.veldato.signals.database.repository.BenchmarkRepository;
import com.veldato.signals.database.repository.CallRepository;
import com.veldato.signals.database.repository.SmsRepository;
import com.veldato.signals.database.repository.SpeedtesthistoryRepository;
import com.veldato.signals.statics.PreferencesFields;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final SignalsApplication app = (SignalsApplication) RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every date within one test is built from the
     * same instant.
     */
    private final long now = new DateTime().getMillis();
    /**
     * 86,400,000 ms, computed as a long from the last factor.
     */
    private final long day = 24 * 3600 * 1000L;

    private Call call(long date, int duration) {
        // The id is null, so the repository assigns one; only date and duration vary between
        // calls.
        return new Call(null, "600000000", "name", date, duration, false);
    }

    private Sms sms(long date) {
        return new Sms(null, date, 1, date, false, "600000000", "name", false);
    }

    /** The next start keeps the newest 300 calls and SMS and drops what is older than three months. */
    @Test
    public void startTrimsCallsAndSms() {
        CallRepository calls = new CallRepository(app);
        SmsRepository smsRepository = new SmsRepository(app);
        long old = new DateTime().minusMonths(4).getMillis();
        for (int i = 0; i < 350; i++) {
            // The first 290 rows are spaced an hour apart going back from now, about 12 days in
            // all. The last 60 are more than four months old, past the three-month limit.
            long date = i < 290 ? now - i * 3600000L : old - i * 3600000L;
            calls.insert(call(date, 10));
            smsRepository.insert(sms(date));
        }

        // Runs the application start again, which is where the trimming happens.
        app.onCreate();

        long cut = new DateTime().minusMonths(3).getMillis();
        // 290 is under the 300 kept, so only the three-month rule removes rows here: the 60 old
        // ones.
        assertEquals(290, calls.count());
        assertEquals(290, smsRepository.count());
        // With a limit of 300 and the three-month cut, the query still returns every kept row.
        assertEquals(290, calls.getAllDescend_byNum_minDate(0, 300, cut).size());
        assertEquals(290, smsRepository.getAllDescend_byNum_minDate(0, 300, cut).size());
    }

    /** delete_byNumber removes the oldest by date, not by id; delete_byDate keeps the row at the cut. */
    @Test
    public void deletesOldestFirst() {
        CallRepository calls = new CallRepository(app);
        SmsRepository smsRepository = new SmsRepository(app);
        // Rows are inserted out of date order, so insertion order and date order differ.
        for (long date : new long[]{now - day, now - 3 * day, now - 2 * day}) {
            calls.insert(call(date, 1));
            smsRepository.insert(sms(date));
        }

        // This removes the three-day-old row, the oldest by date. Had it removed the first one
        // inserted (one day old), the cut below would also drop the three-day row and leave one
        // row, not two.
        calls.delete_byNumber(1);
        smsRepository.delete_byNumber(1);
        // The row exactly at the cut, two days old, survives, so only rows strictly older are
        // removed.
        calls.delete_byDate(now - 2 * day);
        smsRepository.delete_byDate(now - 2 * day);

        assertEquals(2, calls.count());
        // The list is newest first, so index 1 is the row at the cut.
        assertEquals(now - 2 * day, (long) calls.getAllDescend_byNum_minDate(0, 5, 0).get(1).getDate());
        assertEquals(2, smsRepository.count());
        assertEquals(now - 2 * day, (long) smsRepository.getAllDescend_byNum_minDate(0, 5, 0).get(1).getDate());
    }

    /** find_byDay_ge sums the seconds of the calls since one month before the stored billing date. */
    @Test
    public void sumsCallSecondsOfCycle() {
        // Billing is five days ahead at midnight, so one month back lies about 25 days ago and now
        // falls inside the cycle.
        DateTime billing = new DateTime().plusDays(5).withTimeAtStartOfDay();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(PreferencesFields.KEY_BILLING_DATE, billing.getMillis()).commit();
        CallRepository calls = new CallRepository(app);
        calls.insert(call(now, 30));
        calls.insert(call(billing.minusMonths(1).getMillis(), 60));
        // This call is one millisecond before the cycle start, so it is outside; the sum is 30 +
        // 60 = 90, with the start itself counted.
        calls.insert(call(billing.minusMonths(1).getMillis() - 1, 1000));

        assertEquals(90, calls.find_byDay_ge());
    }

    /** The history's three choices split mobile tests by the roaming flag, newest first. */
    @Test
    public void filtersSpeedTestsByType() {
        SpeedtesthistoryRepository repository = new SpeedtesthistoryRepository(app);
        String[] types = {"wifi", "mobile", "mobile", "mobile"};
        // The rows, dated now + 0 to 3, are wifi, mobile, mobile in roaming and mobile.
        boolean[] roaming = {false, false, true, false};
        for (int i = 0; i < 4; i++) {
            Speedtesthistory test = new Speedtesthistory();
            test.setType(types[i]);
            test.setRoaming(roaming[i]);
            test.setDate(now + i);
            repository.insert(test);
        }

        assertEquals(1, repository.getAllDescendByType("wifi").size());
        List<Speedtesthistory> mobile = repository.getAllDescendByType("mobile");
        assertEquals(2, mobile.size());
        // Plain mobile excludes the roaming row at now + 2, leaving now + 3 and then now + 1.
        assertEquals(now + 3, (long) mobile.get(0).getDate());
        List<Speedtesthistory> roamingTests = repository.getAllDescendByType("mobile roaming");
        assertEquals(1, roamingTests.size());
        assertEquals(now + 2, (long) roamingTests.get(0).getDate());
    }

    /** checkBenchmark gives the means of one network's benchmarks, the unnamed network included. */
    @Test
    public void meansBenchmarksPerNetwork() {
        BenchmarkRepository repository = new BenchmarkRepository(app);
        // As the means show, the arguments are hardware, cpu, internal storage, external storage,
        // ram, total, signal, speed test and download. The LTE hardware mean is (100 + 300) / 2 =
        // 200, and the rest follow the same way.
        repository.insert(new Benchmark(null, 100.0, 200.0, 300.0, 400.0, 500.0, 1500.0, 10.0, 20.0, 1000L, 50L, 30, "LTE", now));
        repository.insert(new Benchmark(null, 300.0, 400.0, 500.0, 600.0, 700.0, 2500.0, 30.0, 40.0, 3000L, 50L, 30, "LTE", now));
        // The Wi-Fi and unnamed rows use 9 and 7 throughout, so mixing either into the LTE means
        // would move them off the asserted values.
        repository.insert(new Benchmark(null, 9.0, 9.0, 9.0, 9.0, 9.0, 9.0, 9.0, 9.0, 9L, 9L, 9, "WIFI", now));
        repository.insert(new Benchmark(null, 7.0, 7.0, 7.0, 7.0, 7.0, 7.0, 7.0, 7.0, 7L, 7L, 7, null, now));

        Benchmark mean = repository.checkBenchmark("LTE");
        assertEquals(200.0, mean.getHardware(), 0);
        assertEquals(300.0, mean.getCpu(), 0);
        assertEquals(600.0, mean.getRam(), 0);
        assertEquals(400.0, mean.getInternstorage(), 0);
        assertEquals(500.0, mean.getExternstorage(), 0);
        assertEquals(20.0, mean.getSignal(), 0);
        assertEquals(30.0, mean.getSpeedtest(), 0);
        assertEquals(2000L, (long) mean.getDownload());
        // A null network matches only the unnamed row, whose scores are all 7. Mixing in the other
        // rows would give cpu 154.
        assertEquals(7.0, repository.checkBenchmark(null).getCpu(), 0);
    }

    /** getCurrentAntenna gives 0 on an empty table, then the id of the antenna seen last. */
    @Test
    public void currentAntenna() {
        AntennaRepository repository = new AntennaRepository(app);
        // An empty table gives 0.
        assertEquals(0, repository.getCurrentAntenna());

        // insert returns the new row's id.
        long seenLast = repository.insert(new Antenna(null, null, null, 214, 7, 1, 1, 1, false, 0, 0, -80, now));
        // This row is inserted later but dated a day earlier, so the current antenna is chosen by
        // the last argument, not by insertion order.
        repository.insert(new Antenna(null, null, null, 214, 7, 1, 2, 1, false, 0, 0, -80, now - day));

        assertEquals(seenLast, repository.getCurrentAntenna());
    }
}
