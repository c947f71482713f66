/*
 * Displays every field of one antenna record handed over as a Parcelable intent extra named
 * "antenna". onCreate sets the window background from a stored drawable name and applies the
 * theme. It then calls loadViews to bind the text views and close button, and loadData copies the
 * record into them. The close button and the Back key share one exit path, which plays a
 * horizontal slide-out animation and finishes the activity. onStart and onStop report the screen's
 * visibility to analytics.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.BuildConfig;
import com.veldato.signals.R;
import com.veldato.signals.database.greendao.Antenna;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.FlavorsFields;

import org.joda.time.DateTime;

public class AntennaActivity extends Activity {

    /**
     * Null when the intent carries no "antenna" extra; loadData then leaves every text view with
     * its layout text.
     */
    Antenna antenna;

    TextView tv_date;
    TextView tv_timestamp_type;
    TextView tv_timestamp;
    TextView tv_mcc;
    TextView tv_mnc;
    TextView tv_lac;
    TextView tv_cid;
    TextView tv_psc;
    TextView tv_roaming;
    TextView tv_ss;
    TextView tv_ber;
    TextView tv_dbm;

    ImageView st_close;

    LinearLayout ll_antenna;

    Context context;


    final int SWIPE_MIN_DISTANCE = 120;
    final int SWIPE_THRESHOLD_VELOCITY = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_antenna);

        context = this;

        antenna = getIntent().getParcelableExtra("antenna");

        // APPTYPE is 1 in this build, so only the preference-driven background branch ever
        // runs; the Inretel case is never reached.
        switch (BuildConfig.APPTYPE) {
            case FlavorsFields.APPTYPE_SIGNALS:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The preference stores a drawable resource name, and getIdentifier looks up
                // "drawable/<name>" in this package. An unknown name makes getIdentifier return 0,
                // which getDrawable rejects with Resources.NotFoundException.
                String backString = prefs.getString(PreferencesFields.KEY_BACKGROUND, null);
                if (backString != null) {
                    getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/" + backString, null, context.getPackageName())));
                } else {
                    // With no saved choice the screen falls back to the drawable named
                    // background1.
                    getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/background1", null, context.getPackageName())));
                }
                break;
            case FlavorsFields.APPTYPE_INRETEL:
                getWindow().setBackgroundDrawable(context.getDrawable(R.color.color_inretel_background));
                break;
        }

        context.setTheme(R.style.Theme);

        // loadViews must run first: loadData writes into the view fields it assigns and would
        // throw NullPointerException on unassigned ones.
        loadViews();
        loadData();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has begun finishing, so the fade-in and horizontal
        // slide-out pair replaces the default exit transition.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out_horizontal);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out_horizontal);
        if (!isChangingConfigurations())
            finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with activityStop in onStop so the analytics tracker sees when this screen
        // becomes visible and hidden.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }



    private void loadViews() {

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_timestamp_type = (TextView) findViewById(R.id.tv_timestamp_type);
        tv_timestamp = (TextView) findViewById(R.id.tv_timestamp);
        tv_mcc = (TextView) findViewById(R.id.tv_mcc);
        tv_mnc = (TextView) findViewById(R.id.tv_mnc);
        tv_lac = (TextView) findViewById(R.id.tv_lac);
        tv_cid = (TextView) findViewById(R.id.tv_cid);
        tv_psc = (TextView) findViewById(R.id.tv_psc);
        tv_roaming = (TextView) findViewById(R.id.tv_roaming);
        tv_ss = (TextView) findViewById(R.id.tv_ss);
        tv_ber = (TextView) findViewById(R.id.tv_ber);
        tv_dbm = (TextView) findViewById(R.id.tv_dbm);

        st_close = (ImageView) findViewById(R.id.st_close);
        // Routes the close icon through onBackPressed so both ways out share the same animation.
        st_close.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            onBackPressed();
                                        }
                                    }
        );

    }



    private void loadData() {

        if (antenna != null) {

            DateTime date = new DateTime(antenna.getDate());

            // Day, abbreviated month and 24-hour time in the default locale, e.g. a record from 5
            // March at 14:07 shows "05 Mar 14:07".
            tv_date.setText(date.toString("dd MMM HH:mm"));
            tv_timestamp_type.setText(antenna.getTimestamptype());
            // The raw timestamp gets an "ns" suffix, e.g. 1234 shows as "1234ns".
            tv_timestamp.setText(antenna.getTimestamp() + "ns");
            // Each numeric getter returns an object whose toString is called, so a null field
            // throws NullPointerException and stops the rest of the display.
            tv_mcc.setText(antenna.getMcc().toString());
            tv_mnc.setText(antenna.getMnc().toString());
            tv_lac.setText(antenna.getLac().toString());
            tv_cid.setText(antenna.getCid().toString());
            tv_psc.setText(antenna.getPsc().toString());
            // Roaming is shown as the localised yes or no string rather than the raw value.
            if (antenna.getRoaming())
                tv_roaming.setText(context.getResources().getString(R.string.yes));
            else
                tv_roaming.setText(context.getResources().getString(R.string.no));
            tv_ss.setText(antenna.getSs().toString());
            tv_ber.setText(antenna.getBer().toString());
            tv_dbm.setText(antenna.getDbm().toString());

        }

    }


}
