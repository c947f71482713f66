/*
 * Lists stored antenna and Wi-Fi records in two ListViews, with a spinner choosing which one is
 * visible. Selecting the antenna entry resets the paging offset, then loads the first page of 20
 * antennas and the total row count. After that, a scroll listener appends the next page each time
 * the last row comes into view, sharing numAntenna, countAntenna and antennasAdapter as paging
 * state. Selecting the Wi-Fi entry rereads every Wi-Fi record and shows them in a fresh adapter.
 * loadViews must run before loadListeners, because the listener is attached to the antenna list
 * that loadViews looks up.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.BuildConfig;
import com.veldato.signals.R;
import com.veldato.signals.adapters.AntennasAdapter;
import com.veldato.signals.adapters.SpinnerAdapter;
import com.veldato.signals.adapters.WifisAdapter;
import com.veldato.signals.database.greendao.Antenna;
import com.veldato.signals.database.greendao.Wifi;
import com.veldato.signals.database.repository.AntennaRepository;
import com.veldato.signals.database.repository.WifiRepository;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.FlavorsFields;

import java.util.List;

public class AntennaWifiActivity extends Activity {

    Context context;

    Spinner spinner_antenna_wifi;

    ListView listview_antennas;
    ListView listview_wifis;

    ImageView st_btn_back;

    LinearLayout st_antennas_wifis_layout;

    /**
     * Built by loadListViewAntennas and extended by loadMoreDataAntenna; it stays null until the
     * antenna entry is first selected.
     */
    AntennasAdapter antennasAdapter;

    /**
     * Filled by loadWifis and read by loadListViewWifis.
     */
    List<Wifi> lWifis;

    final int SWIPE_THRESHOLD_VELOCITY = 300;
    final int SWIPE_MIN_DISTANCE = 350;

    /**
     * Page size for antenna paging: pages start at offsets 0, 20, 40 and so on.
     */
    final int NUM_DATA_LOADED = 20;
    /**
     * Offset of the most recently requested antenna page; reset to 0 whenever the antenna entry is
     * selected.
     */
    int numAntenna = 0;
    boolean loadingMoreAntenna = false;
    /**
     * Total number of stored antennas, refreshed on each full antenna load; paging stops once the
     * offset reaches it. While it is still 0, loadMoreDataAntenna only advances numAntenna and
     * never touches the still-null adapter.
     */
    long countAntenna = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_antennas_wifis);

        context = this;


        // APPTYPE 1 means only the preference-based background is used; the Inretel case never runs.
        switch (BuildConfig.APPTYPE) {
            case FlavorsFields.APPTYPE_SIGNALS:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String backString = prefs.getString(PreferencesFields.KEY_BACKGROUND, null);
                if (backString != null) {
                    getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/" + backString, null,
                            context.getPackageName())));
                } else {
                    getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/background1", null,
                            context.getPackageName())));
                }
                break;
            case FlavorsFields.APPTYPE_INRETEL:
                getWindow().setBackgroundDrawable(context.getDrawable(R.color.color_inretel_background));
                break;
        }

        // Order matters: loadListeners uses listview_antennas, which loadViews assigns.
        loadViews();
        loadListeners();

        st_btn_back = (ImageView) findViewById(R.id.st_btn_back);
        st_btn_back.setOnClickListener(new View.OnClickListener() {

                                           @Override
                                           public void onClick(View v) {
                                               onBackPressed();
                                           }
                                       }
        );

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

    private void loadListeners() {
        listview_antennas.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

                // The header row counts in totalItemCount, so with 20 antennas the list holds 21
                // items. A first visible index of 15 with 6 rows visible gives 21 and triggers the
                // next page.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Reached the end of the list: load the next page of antennas.
                if (lastInScreen == totalItemCount && !loadingMoreAntenna) {
                    loadMoreDataAntenna();
                }
            }

        });
    }

    private void loadViews() {
        listview_antennas = (ListView) findViewById(R.id.listview_antennas);
        // Headers are added before any adapter is set, which older Android versions require for
        // addHeaderView.
        listview_antennas.addHeaderView(View.inflate(this, R.layout.item_antenna_header, null));
        listview_wifis = (ListView) findViewById(R.id.listview_wifis);
        listview_wifis.addHeaderView(View.inflate(this, R.layout.item_wifi_header, null));
        spinner_antenna_wifi = (Spinner) findViewById(R.id.spinner_antenna_wifi);
        st_antennas_wifis_layout = (LinearLayout) findViewById(R.id.st_antennas_wifis_layout);

        String[] myResArray = context.getResources().getStringArray(R.array.antennas_wifis_array);
        final SpinnerAdapter spinnerArrayAdapter = new SpinnerAdapter(context, R.layout.spinner_item, myResArray);

        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_antenna_wifi.setAdapter(spinnerArrayAdapter);
        spinner_antenna_wifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection after layout, so position 0 also loads
                // the antenna list when the screen opens.
                switch (position) {
                    case 0:
                        // Resetting the offset keeps paging in step with the new adapter, which
                        // starts again from the first page.
                        numAntenna = 0;
                        loadListViewAntennas();
                        break;
                    case 1:
                        // Rereading on each selection makes the Wi-Fi list reflect the database at
                        // that moment.
                        loadWifis();
                        loadListViewWifis();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Fills lWifis before any spinner selection, so the list is ready even if Wi-Fi is never
        // reselected.
        loadWifis();
    }

    private void loadWifis() {
        WifiRepository wifiRepository = new WifiRepository(context);
        lWifis = wifiRepository.getAll();
    }

    private void loadListViewAntennas() {
        AntennaRepository antennaRepository = new AntennaRepository(context);
        List<Antenna> lAntennas = antennaRepository.getAllDescend_byNum(0, NUM_DATA_LOADED);
        // Feeds the stop test in loadMoreDataAntenna.
        countAntenna = antennaRepository.count();

        listview_antennas.setVisibility(View.VISIBLE);
        listview_wifis.setVisibility(View.GONE);

        // A new adapter replaces the old one, dropping any pages appended by earlier scrolling.
        antennasAdapter = new AntennasAdapter(context, lAntennas, this);
        listview_antennas.setAdapter(antennasAdapter);

    }

    private void loadListViewWifis() {
        listview_antennas.setVisibility(View.GONE);
        listview_wifis.setVisibility(View.VISIBLE);

        listview_wifis.setAdapter(new WifisAdapter(context, lWifis, this));
    }

    private void loadMoreDataAntenna() {
        AntennaRepository antennaRepository = new AntennaRepository(context);
        loadingMoreAntenna = true;
        // The offset advances before the check. With 45 antennas, two calls move it to 20 and then
        // 40, appending rows 20–39 and then 40–44. The next call moves it to 60, which fails the
        // test and appends nothing. Later calls keep raising it until the antenna entry is
        // selected again.
        numAntenna += NUM_DATA_LOADED;
        if (numAntenna < countAntenna) {
            List<Antenna> lAntennas = antennaRepository.getAllDescend_byNum(numAntenna, NUM_DATA_LOADED);
            antennasAdapter.add(lAntennas);
        }
        // Paging runs synchronously on the UI thread, so the flag is set and cleared within this
        // single call.
        loadingMoreAntenna = false;
    }


}
