/*
 * Shows how much data each app used, over mobile networks or over Wi-Fi as a spinner chooses, with
 * a total above the list scaled to B, KB, MB or GB. The mobile list is built in an AsyncTask that
 * sorts apps by home plus roaming mobile bytes, largest first, and sums them. The Wi-Fi list is
 * read, sorted and summed directly on the UI thread. asyncktask_data is shared state: onPause
 * cancels it if unfinished and choosing Wi-Fi cancels it, while onResume reloads the mobile view
 * when it finds it cancelled with mobile still selected. onCreate also works out dateMin, the
 * start of the current billing period, from the stored billing day.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.R;
import com.veldato.signals.adapters.MobileConsumptionAdapter;
import com.veldato.signals.adapters.SpinnerAdapter;
import com.veldato.signals.adapters.WifiConsumptionAdapter;
import com.veldato.signals.database.greendao.Appdatalist;
import com.veldato.signals.database.repository.AppdatalistRepository;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.Utils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class AppConsumptionActivity extends Activity {

    Context context;
    final String TAG = "AppConsumptionActivity";
    /**
     * Binary units of 2^30, 2^20 and 2^10 bytes: a total of 1572864 bytes is at least B_IN_MB and
     * below B_IN_GB, so it shows as 1.5 MB.
     */
    final int B_IN_GB = 1073741824;
    final int B_IN_MB = 1048576;
    final int B_IN_KB = 1024;

    ListView listview_apps;

    Spinner spinner_data_wifi;

    /**
     * The current mobile load; null until the first one starts, and replaced by each call to
     * loadListViewData.
     */
    AsyncTask asyncktask_data;

    CountDownTimer loadingAnimationCountDown;

    boolean loading = false;

    ImageView st_close;

    TextView total_data_count;

    DateTime dateMin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_consumption);

        context = this;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String backString = prefs.getString(PreferencesFields.KEY_BACKGROUND, null);
        // The stored drawable name is resolved with getIdentifier, falling back to background1
        // when no choice is saved.
        if (backString != null) {
            getWindow().setBackgroundDrawable(
                    context.getResources().getDrawable(
                            context.getResources().getIdentifier("drawable/" + backString, null,
                                    context.getPackageName())));
        } else {
            getWindow().setBackgroundDrawable(
                    context.getResources().getDrawable(
                            context.getResources().getIdentifier("drawable/background1",
                                    null, context.getPackageName())));
        }

        listview_apps = (ListView) findViewById(R.id.listview_apps);
        spinner_data_wifi = (Spinner) findViewById(R.id.spinner_data_wifi);
        total_data_count = (TextView) findViewById(R.id.totalDataCount);
        st_close = (ImageView) findViewById(R.id.st_close);
        st_close.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );


        // Start of the current billing period. If today is before the billing day, the period
        // began on that day of last month. Example: billing day 15 and today the 3rd give the 15th
        // of last month at 00:00. A day past the month's end, such as 31 in a 30-day month, gives
        // the month's last day.
        int day = prefs.getInt(PreferencesFields.KEY_BILLING_DAY, 1);
        DateTime dateUmbral = new DateTime();
        if (dateUmbral.getDayOfMonth() < day) {
            dateUmbral = dateUmbral.minusMonths(1);
            // withTimeAtStartOfDay works in the DateTime's zone, here the device default, so the
            // boundary is local midnight. The two branches differ only in which month is passed to
            // billingDayIn.
            dateMin = Utils.billingDayIn(dateUmbral, day).withTimeAtStartOfDay();
        } else {
            dateMin = Utils.billingDayIn(dateUmbral, day).withTimeAtStartOfDay();
        }

        String[] myResArray = context.getResources().getStringArray(
                R.array.data_wifi_array);

        final SpinnerAdapter spinnerArrayAdapter = new SpinnerAdapter(context,
                R.layout.spinner_item, myResArray);

        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinner_data_wifi.setAdapter(spinnerArrayAdapter);

        // The spinner fires onItemSelected for its initial position after layout, so the mobile
        // list loads when the screen opens.
        spinner_data_wifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                switch (position) {
                    case 0:
                        loadListViewData();
                        break;
                    case 1:
                        loadListViewWifi();
                        break;

                    default:
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        if (!isChangingConfigurations())
            finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling only sets a flag and tries to interrupt the task. If doInBackground has
        // already finished, onPostExecute is skipped, and the same happens for a pending timer.
        // A load that has ended is left alone, so onResume loads again only one cut short.
        if (asyncktask_data != null && asyncktask_data.getStatus() != AsyncTask.Status.FINISHED)
            asyncktask_data.cancel(true);

        if (loadingAnimationCountDown != null)
            loadingAnimationCountDown.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when a mobile load was cut short and mobile is still selected. On the first
        // resume the task is null, and the spinner's initial selection does the loading.
        if (asyncktask_data != null && asyncktask_data.isCancelled()
                && spinner_data_wifi.getSelectedItemPosition() == 0)
            loadListViewData();
    }

    private void loadListViewData() {
        Log.i(TAG + " loadListViewData");
        // Stays until onPostExecute writes the total; a cancelled task skips onPostExecute, so
        // this text remains until another load finishes.
        total_data_count.setText(getString(R.string.loading));
        asyncktask_data = new AsyncTask<Void, Void, Double>() {

            // Created together with the task object on the UI thread; only the query runs in the
            // background.
            AppdatalistRepository appdatalistRepository = new AppdatalistRepository(context);

            List<Appdatalist> lAppdatalist;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Double doInBackground(Void... params) {
                long suma;
                double total = 0;
                // Runs on a worker thread; lAppdatalist is written here and read in onPostExecute,
                // which AsyncTask runs afterwards on the UI thread.
                lAppdatalist = appdatalistRepository.find_all_with_mobile_data();
                Collections.sort(lAppdatalist, new ComparatorMobileData());
                for (Appdatalist appdatalist : lAppdatalist) {
                    // Home and roaming mobile bytes are added per app, e.g. 900 and 300 make 1200,
                    // and accumulate into a double total.
                    suma = appdatalist.getTotalmobileroaming() + appdatalist.getTotalmobile();
                    total += suma;
                }

                return total;
            }

            @Override
            protected void onPostExecute(Double total) {
                // Runs on the UI thread after doInBackground, so the list and the total change
                // together.
                listview_apps.setAdapter(new MobileConsumptionAdapter(context, lAppdatalist));

                // The thresholds pick the largest unit the total reaches. For example, 1200 bytes
                // passes B_IN_KB but not B_IN_MB, giving 1200 / 1024 = 1.171875, which "#.##"
                // prints as 1.17 KB with the locale's decimal separator.
                if (total < B_IN_KB) {
                    // Totals under one KB are printed whole by "#", e.g. 512 B.
                    DecimalFormat df = new DecimalFormat("#");
                    total_data_count.setText(context.getString(R.string.data_consumption) + " = " + df.format(total) + " B");
                } else if (total < B_IN_MB) {
                    total = (total / B_IN_KB);
                    DecimalFormat df = new DecimalFormat("#.##");
                    total_data_count.setText(context.getString(R.string.data_consumption) + " = " + df.format(total) + " KB");
                } else if (total < B_IN_GB) {
                    total = (total / B_IN_MB);
                    DecimalFormat df = new DecimalFormat("#.##");
                    total_data_count.setText(context.getString(R.string.data_consumption) + " = " + df.format(total) + " MB");
                } else {
                    total = (total / B_IN_GB);
                    DecimalFormat df = new DecimalFormat("#.##");
                    total_data_count.setText(context.getString(R.string.data_consumption) + " = " + df.format(total) + " GB");
                }
            }
        }.execute();
    }

    private void loadListViewWifi() {
        Log.i(TAG + " loadListViewWifi");
        // A mobile load still running would replace this list and total when it ends.
        if (asyncktask_data != null)
            asyncktask_data.cancel(true);
        // Unlike the mobile path, this query, sort and sum run on the UI thread.
        AppdatalistRepository appdatalistRepository = new AppdatalistRepository(context);
        long suma = 0;
        double total = 0;

        List<Appdatalist> lAppdatalist = appdatalistRepository.find_all_with_wifi_data();
        Collections.sort(lAppdatalist, new ComparatorWifiData());
        for (Appdatalist appdatalist : lAppdatalist) {
            // Only the Wi-Fi byte count goes into this total.
            suma = appdatalist.getTotalwifi();
            total += suma;
        }

        listview_apps.setAdapter(new WifiConsumptionAdapter(context, lAppdatalist));

        loading = false;

        // Same unit scaling as the mobile total.
        if (total < B_IN_KB) {
            DecimalFormat df = new DecimalFormat("#");
            total_data_count.setText(context.getString(R.string.data_consumption) + " = " + df.format(total) + " B");
        } else if (total < B_IN_MB) {
            total = (total / B_IN_KB);
            DecimalFormat df = new DecimalFormat("#.##");
            total_data_count.setText(context.getString(R.string.data_consumption) + " = " + df.format(total) + " KB");
        } else if (total < B_IN_GB) {
            total = (total / B_IN_MB);
            DecimalFormat df = new DecimalFormat("#.##");
            total_data_count.setText(context.getString(R.string.data_consumption) + " = " + df.format(total) + " MB");
        } else {
            total = (total / B_IN_GB);
            DecimalFormat df = new DecimalFormat("#.##");
            total_data_count.setText(context.getString(R.string.data_consumption) + " = " + df.format(total) + " GB");
        }
    }

    /**
     * Parameters are named in reverse, so apps with more Wi-Fi bytes sort first: for totals 5 and
     * 9, compare returns 1 for the 5, placing it after the 9. The getters return boxed values, so
     * equality uses equals, since == on two boxed objects compares identity while < unboxes them.
     */
    private class ComparatorWifiData implements Comparator<Appdatalist> {

        @Override
        public int compare(Appdatalist b, Appdatalist a) {
            return a.getTotalwifi() < b.getTotalwifi() ? -1
                    : a.getTotalwifi().equals(b.getTotalwifi()) ? 0
                    : 1;
        }

    }

    /**
     * Same descending order as the Wi-Fi comparator, keyed on mobile plus roaming bytes. The sums
     * are primitives, so == compares values. Equal sums give 0, and Collections.sort is stable, so
     * such apps keep their query order.
     */
    private class ComparatorMobileData implements Comparator<Appdatalist> {

        @Override
        public int compare(Appdatalist b, Appdatalist a) {
            return a.getTotalmobile() + a.getTotalmobileroaming() < b.getTotalmobile() + b.getTotalmobileroaming() ? -1
                    : a.getTotalmobile() + a.getTotalmobileroaming() == b.getTotalmobile() + b.getTotalmobileroaming() ? 0
                    : 1;
        }

    }

}
