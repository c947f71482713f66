/*
 * Shows a scrollable history of stored Benchmark records, with a spinner choosing which list fills
 * the ListView. onCreate sets the window background from a saved preference, adds a header row,
 * then wires the spinner and the scroll listener. Each spinner selection replaces the adapter and
 * the item click handler. Spinner position 0 loads a paged list from getAllDescend_byNum_wifi, and
 * the scroll listener appends the next page through loadMoreDataBenchmark when the end of the list
 * is visible. Position 1 loads getAllDescendByMobile in one call. Tapping a row opens
 * BenchmarkDetailsActivity with that Benchmark as a parcelable extra.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.R;
import com.veldato.signals.adapters.BenchmarkAdapter;
import com.veldato.signals.adapters.SpinnerAdapter;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.database.repository.BenchmarkRepository;
import com.veldato.signals.statics.PreferencesFields;

import java.util.List;

public class BenchmarkHistoryActivity extends Activity {

    ImageView st_btn_back;

    Spinner spinner_benchmark;

    ListView listview_historial;

    Activity activity;
    private Context context;

    final int SWIPE_THRESHOLD_VELOCITY = 300;
    final int SWIPE_MIN_DISTANCE = 350;

    /**
     * Page size: each call to getAllDescend_byNum_wifi asks for this many rows starting at an
     * offset.
     */
    final int NUM_DATA_LOADED = 20;
    /**
     * Offset of the last page fetched; loadMoreDataBenchmark adds NUM_DATA_LOADED before each
     * fetch, so it goes 20, 40, 60 and so on, and selecting spinner position 0 resets it to 0.
     */
    int numBenchmark = 0;
    BenchmarkAdapter benchmarkWifiAdapter;
    /**
     * True while loadMoreDataBenchmark runs; onScroll only starts a page load when it is false.
     */
    boolean loadingMoreBenchmark = false;
    /**
     * Total from BenchmarkRepository.count(), set in loadBenchmarkWifi; loadMoreDataBenchmark
     * fetches nothing once the offset reaches it.
     */
    long countBenchmark = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benchmark_historial);

        context = this;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference holds a drawable name; when it is absent the background falls back to
        // drawable background1.
        String color = sharedPrefs.getString(PreferencesFields.KEY_BACKGROUND, null);
        if (color != null) {
            // getIdentifier resolves the name at runtime, so a stored value X looks up drawable/X
            // in this package.
            this.getWindow().setBackgroundDrawable(context.getResources().getDrawable(
                    context.getResources().getIdentifier("drawable/" + color, null, context.getPackageName())));
        } else {
            this.getWindow().setBackgroundDrawable(context.getResources().getDrawable(
                    context.getResources().getIdentifier("drawable/background1", null, context.getPackageName())));
        }

        st_btn_back = (ImageView) findViewById(R.id.st_btn_back);
        st_btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        listview_historial = (ListView) findViewById(R.id.listview_benchmark_historial);
        // The header takes list position 0, which is why both item click handlers subtract one
        // before indexing their data list.
        listview_historial.addHeaderView(View.inflate(this, R.layout.item_benchmark_history_header, null));

        // No list data is loaded here; it arrives through the spinner's onItemSelected callback.
        loadSpinners();
        loadListeners();
    }

    private void loadSpinners() {
        spinner_benchmark = (Spinner) findViewById(R.id.spinner_benchmark_historial);
        String[] array = context.getResources().getStringArray(R.array.benchmark_array);
        SpinnerAdapter spinnerArrayAdapter = new SpinnerAdapter(context, R.layout.spinner_item, array);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_benchmark.setAdapter(spinnerArrayAdapter);
        spinner_benchmark.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Position 0 resets the page offset so paging restarts from the first page;
                // position 1 loads the whole list with no paging. Any other position leaves the
                // list as it is.
                switch (position) {
                    case 0:
                        numBenchmark = 0;
                        loadBenchmarkWifi();
                        break;
                    case 1:
                        loadBenchmarkMobile();
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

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

        listview_historial.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Example: with 10 rows visible starting at position 15 and 25 items in total (24
                // rows plus the header), lastInScreen is 25, equals totalItemCount, and the next
                // page is requested.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && !(loadingMoreBenchmark)) {
                    loadMoreDataBenchmark();
                }
            }

        });

    }

    private void loadBenchmarkWifi() {
        final BenchmarkRepository benchmarkRepository = new BenchmarkRepository(context);
        // The first page starts at offset 0 and holds NUM_DATA_LOADED rows. Later pages are added
        // to this adapter by loadMoreDataBenchmark.
        final List<Benchmark> lBenchmark = benchmarkRepository.getAllDescend_byNum_wifi(0, NUM_DATA_LOADED);
        benchmarkWifiAdapter = new BenchmarkAdapter(context, lBenchmark);
        listview_historial.setAdapter(benchmarkWifiAdapter);
        // count() is read after the first page so loadMoreDataBenchmark can tell when its offset
        // has passed the stored rows.
        countBenchmark = benchmarkRepository.count();

        listview_historial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the header, so position 1 maps to index 0 of lBenchmark and a
                // tap on the header itself is ignored.
                int textIndex = position - 1;
                if (textIndex >= 0) {
                    Benchmark benchmark = lBenchmark.get(textIndex);

                    Intent gameIntent = new Intent(context, BenchmarkDetailsActivity.class);
                    Bundle bun = new Bundle();
                    bun.putParcelable("benchmark", benchmark);
                    bun.putString("animation", "horizontal");
                    gameIntent.putExtras(bun);
                    context.startActivity(gameIntent);
                    overridePendingTransition(R.anim.slide_in_horizontal, R.anim.activity_fade_out);
                }

            }
        });
    }

    private void loadBenchmarkMobile() {
        final BenchmarkRepository benchmarkRepository = new BenchmarkRepository(context);
        // Loads the full list in one call; the click handler below uses the same header offset as
        // the paged list.
        final List<Benchmark> lBenchmark = benchmarkRepository.getAllDescendByMobile();
        listview_historial.setAdapter(new BenchmarkAdapter(context, lBenchmark));

        listview_historial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int textIndex = position - 1;
                if (textIndex >= 0) {
                    Benchmark benchmark = lBenchmark.get(textIndex);

                    Intent gameIntent = new Intent(context, BenchmarkDetailsActivity.class);
                    Bundle bun = new Bundle();
                    bun.putParcelable("benchmark", benchmark);
                    bun.putString("animation", "horizontal");
                    gameIntent.putExtras(bun);
                    context.startActivity(gameIntent);
                    overridePendingTransition(R.anim.slide_in_horizontal, R.anim.activity_fade_out);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // The override follows super.onBackPressed so this fade-in and slide-out pair replaces the
        // default exit animation.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        this.finish();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        // finish() is skipped during a configuration change such as rotation, where the system
        // recreates the activity.
        if (!isChangingConfigurations())
            this.finish();

    }

    private void loadMoreDataBenchmark() {
        final BenchmarkRepository benchmarkRepository = new BenchmarkRepository(context);
        loadingMoreBenchmark = true;
        // Example: with countBenchmark 45, successive calls move the offset to 20 and 40 and fetch
        // at those offsets; the next call gives 60, fails the check, and fetches nothing.
        numBenchmark = numBenchmark + NUM_DATA_LOADED;
        if (numBenchmark < countBenchmark) {
            final List<Benchmark> lBenchmark = benchmarkRepository
                    .getAllDescend_byNum_wifi(numBenchmark, NUM_DATA_LOADED);
            // The page is appended to the adapter created in loadBenchmarkWifi, so
            // benchmarkWifiAdapter must already be set when this runs.
            benchmarkWifiAdapter.add(lBenchmark);
        }
        loadingMoreBenchmark = false;
    }

}
