/*
 * Shows the detailed result of one stored benchmark, which arrives in the intent as a parcelable
 * along with an "animation" string that picks the visible close button and the exit transition.
 * onCreate applies the saved background drawable, then runs loadViews, loadListeners, loadData and
 * loadPlot in that order; the later steps use the view fields that loadViews fills. loadData
 * prints each sub-score as a whole number and gives it a happy, normal or sad face from per-metric
 * cut-offs. loadPlot draws the measured download against the total score next to an exponential
 * threshold curve chosen by network type, using the list that loadDataUmbral builds.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.R;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.android_plot.SplineLineAndPointFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;

public class BenchmarkDetailsActivity extends Activity {
    Context context;
    Benchmark benchmark;
    String animation;
    LineAndPointFormatter selectionumbralFormatter;
    /**
     * Holds exactly one interleaved x,y pair: the total score in thousands and the download
     * divided by MB_TO_B.
     */
    ArrayList<Float> series1Numbers;
    /**
     * Interleaved x,y pairs of the threshold curve, 25 points, appended by load3G, load4G or
     * loadWifi.
     */
    ArrayList<Float> serieumbralNumbers;
    XYSeries serie, serieumbral;
    XYPlot xyPlot;

    LinearLayout ll_hardware, ll_cpu, ll_ram, ll_intern, ll_extern, ll_facebook, ll_whatsapp, ll_google, ll_signal, ll_speedtest;

    TextView tv_hardware_score, tv_cpu_score, tv_ram_score, tv_intern_score, tv_extern_score, tv_signal_score, tv_speedtest_score;
    TextView tv_hardware_opinion, tv_cpu_opinion, tv_ram_opinion, tv_intern_opinion, tv_extern_opinion, tv_facebook_opinion, tv_google_opinion, tv_whatsapp_opinion, tv_signal_opinion, tv_speedtest_opinion;
    TextView tv_benchmark_title;

    ImageView iv_hardware_face, iv_speedtest_face, iv_signal_face, iv_cpu_face, iv_ram_face, iv_intern_face, iv_extern_face;
    /**
     * Two close buttons, one per animation style. onCreate shows only one of them.
     */
    ImageView st_close1, st_close2;

    /**
     * 1024 * 1024. The download value is divided by this before it is plotted.
     */
    static final int MB_TO_B = 1048576;

    final int SWIPE_MIN_DISTANCE = 120;
    final int SWIPE_THRESHOLD_VELOCITY = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benchmark_details);

        context = this;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String background = prefs.getString(PreferencesFields.KEY_BACKGROUND, null);
        // The stored name is the one BackgroundActivity writes, for example "background3", and it
        // is turned into a drawable id by name at runtime. With no saved choice, background1 is
        // used.
        if (background != null) {
            getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/" + background, null, context.getPackageName())));
        } else {
            getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/background1", null, context.getPackageName())));
        }

        // Both extras are required, because later code reads benchmark and calls equals on
        // animation directly. Any value other than "vertical" selects the horizontal close button
        // and exit transition.
        benchmark = getIntent().getParcelableExtra("benchmark");
        animation = getIntent().getStringExtra("animation");

        st_close1 = (ImageView) findViewById(R.id.st_close1);
        st_close2 = (ImageView) findViewById(R.id.st_close2);
        if (animation.equals("vertical")) {
            st_close1.setVisibility(View.VISIBLE);
            st_close2.setVisibility(View.GONE);
        } else {
            st_close1.setVisibility(View.GONE);
            st_close2.setVisibility(View.VISIBLE);
        }

        // Order matters: the listener and data steps use view fields that loadViews assigns.
        loadViews();

        loadListeners();

        loadData();

        loadPlot();
    }

    private void loadViews() {
        xyPlot = (XYPlot) findViewById(R.id.xyplot);

        tv_hardware_score = (TextView) findViewById(R.id.tv_hardware_score);
        tv_cpu_score = (TextView) findViewById(R.id.tv_cpu_score);
        tv_ram_score = (TextView) findViewById(R.id.tv_ram_score);
        tv_intern_score = (TextView) findViewById(R.id.tv_intern_score);
        tv_extern_score = (TextView) findViewById(R.id.tv_extern_score);
        tv_signal_score = (TextView) findViewById(R.id.tv_signal_score);
        tv_speedtest_score = (TextView) findViewById(R.id.tv_speedtest_score);

        iv_signal_face = (ImageView) findViewById(R.id.iv_signal_face);
        iv_hardware_face = (ImageView) findViewById(R.id.iv_hardware_face);
        iv_cpu_face = (ImageView) findViewById(R.id.iv_cpu_face);
        iv_ram_face = (ImageView) findViewById(R.id.iv_ram_face);
        iv_intern_face = (ImageView) findViewById(R.id.iv_intern_face);
        iv_extern_face = (ImageView) findViewById(R.id.iv_extern_face);
        iv_speedtest_face = (ImageView) findViewById(R.id.iv_speedtest_face);

        tv_hardware_opinion = (TextView) findViewById(R.id.tv_hardware_opinion);
        tv_cpu_opinion = (TextView) findViewById(R.id.tv_cpu_opinion);
        tv_ram_opinion = (TextView) findViewById(R.id.tv_ram_opinion);
        tv_intern_opinion = (TextView) findViewById(R.id.tv_intern_opinion);
        tv_extern_opinion = (TextView) findViewById(R.id.tv_extern_opinion);
        tv_facebook_opinion = (TextView) findViewById(R.id.tv_facebook_opinion);
        tv_google_opinion = (TextView) findViewById(R.id.tv_google_opinion);
        tv_whatsapp_opinion = (TextView) findViewById(R.id.tv_whatsapp_opinion);
        tv_signal_opinion = (TextView) findViewById(R.id.tv_signal_opinion);
        tv_speedtest_opinion = (TextView) findViewById(R.id.tv_speedtest_opinion);

        ll_hardware = (LinearLayout) findViewById(R.id.ll_hardware);
        ll_cpu = (LinearLayout) findViewById(R.id.ll_cpu);
        ll_ram = (LinearLayout) findViewById(R.id.ll_ram);
        ll_intern = (LinearLayout) findViewById(R.id.ll_intern);
        ll_extern = (LinearLayout) findViewById(R.id.ll_extern);
        ll_facebook = (LinearLayout) findViewById(R.id.ll_facebook);
        ll_whatsapp = (LinearLayout) findViewById(R.id.ll_whatsapp);
        ll_google = (LinearLayout) findViewById(R.id.ll_google);
        ll_signal = (LinearLayout) findViewById(R.id.ll_signal);
        ll_speedtest = (LinearLayout) findViewById(R.id.ll_speedtest);

        tv_benchmark_title = (TextView) findViewById(R.id.tv_benchmark_title);
    }

    private void loadListeners() {
        st_close1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        st_close2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadData() {
        // The pattern "#" prints no fraction digits and rounds with DecimalFormat's default
        // HALF_EVEN mode, so 1234.5 shows as 1234 and 1235.5 as 1236.
        DecimalFormat df = new DecimalFormat("#");

        // Only the exact string "WIFI" gets the Wi-Fi title; every other network value gets the
        // mobile title.
        if (benchmark.getNetwork().equals("WIFI")) {
            tv_benchmark_title.setText(context.getString(R.string.benchmark_title_wifi));
        } else {
            tv_benchmark_title.setText(context.getString(R.string.benchmark_title_mobile));
        }

        tv_hardware_score.setText("" + df.format(benchmark.getHardware()));
        tv_cpu_score.setText("" + df.format(benchmark.getCpu()));
        tv_ram_score.setText("" + df.format(benchmark.getRam()));
        tv_intern_score.setText("" + df.format(benchmark.getInternstorage()));
        tv_extern_score.setText("" + df.format(benchmark.getExternstorage()));
        tv_signal_score.setText("" + df.format(benchmark.getSignal()));
        tv_speedtest_score.setText("" + df.format(benchmark.getSpeedtest()));

        paintHardwareFace(benchmark.getHardware());
        paintCpuFace(benchmark.getCpu());
        paintRamFace(benchmark.getRam());
        paintStorageInternFace(benchmark.getInternstorage());
        paintStorageExternFace(benchmark.getExternstorage());
        paintSignalFace(benchmark.getSignal());
        paintSpeedtestFace(benchmark.getSpeedtest());
    }

    /**
     * Builds two series in SimpleXYSeries interleaved format (x0, y0, x1, y1, ...): the threshold
     * curve and one measured point. It then fixes the axis bounds so that the point falls inside
     * the visible area.
     */
    private void loadPlot() {
        SplineLineAndPointFormatter series1Format;
        serieumbralNumbers = new ArrayList<>();
        series1Numbers = new ArrayList<>();

        //configure the threshold series
        selectionumbralFormatter = new LineAndPointFormatter();
        selectionumbralFormatter.configure(context,
                R.xml.line_point_formatter_umbral);
        // A null vertex paint draws the threshold as a line without point markers.
        selectionumbralFormatter.setVertexPaint(null);

        series1Format = new SplineLineAndPointFormatter();
        series1Format.setPointLabelFormatter(new PointLabelFormatter());
        series1Format.configure(context, R.xml.line_point_formatter);

        // Has to fill serieumbralNumbers before the series that wraps it is created.
        loadDataUmbral();

        serieumbral = new SimpleXYSeries(serieumbralNumbers, SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, context.getResources().getString(R.string.threshold));

        double score = benchmark.getTotal();
        // The x coordinate is the total score in thousands, truncated, so 23456 becomes 23.
        int value = (int) (score / 1000);
        float speedtestValue;

        // The y coordinate is the download divided by MB_TO_B, so 5242880 gives 5.0.
        speedtestValue = (float) (benchmark.getDownload()) / MB_TO_B;

        // Float.toString gives the shortest decimal text, so the BigDecimal holds that text and
        // not the float's full binary expansion. Rounding to two places half-up then turns 4.567
        // into 4.57, while the already whole score 23 stays 23.0.
        String str = Float.toString(value);
        BigDecimal bd = new BigDecimal(str);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        series1Numbers.add(bd.floatValue());

        str = Float.toString(speedtestValue);
        BigDecimal bd2 = new BigDecimal(str);
        bd2 = bd2.setScale(2, BigDecimal.ROUND_HALF_UP);
        series1Numbers.add(bd2.floatValue());

        serie = new SimpleXYSeries(series1Numbers, SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, context.getResources().getString(R.string.download));

        xyPlot.addSeries(serie, series1Format);

        // The range top is at least the download rounded down to tens plus 20: 5.0 gives 20 and
        // 37.8 gives 50.
        xyPlot.setRangeTopMin(((int) speedtestValue / 10) * 10 + 20);
        // The domain upper bound is the score rounded down to whole ten-thousands, written in
        // thousands, plus 10. For example, 23456 gives 2*10+10 = 30, which leaves room past the
        // plotted x of 23.
        xyPlot.setDomainUpperBoundary(((int) score / 10000) * 10 + 10, BoundaryMode.FIXED);

        xyPlot.addSeries(serieumbral, selectionumbralFormatter);

        xyPlot.setTicksPerRangeLabel(1);
        xyPlot.setTicksPerDomainLabel(1);

        xyPlot.setRangeLowerBoundary(0, BoundaryMode.FIXED);

        xyPlot.getGraphWidget().setGridPadding(30, 0, 30, 0);
        xyPlot.getGraphWidget().setTicksPerDomainLabel(1);
        xyPlot.getGraphWidget().setTicksPerRangeLabel(1);
        xyPlot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);

        // The colour is ARGB black with alpha 0x20, a faint dark tint behind the grid.
        xyPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.parseColor("#20000000"));
        xyPlot.getBackgroundPaint().setColor(Color.TRANSPARENT);
        xyPlot.getBorderPaint().setColor(Color.TRANSPARENT);

        xyPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("###"));
        xyPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("#####"));

        xyPlot.setDomainStepValue(10);
        xyPlot.setRangeStepValue(10);

        xyPlot.setDomainLabel("Score");
        xyPlot.setRangeLabel(context.getResources().getString(R.string.mbps));
        // Grid steps are 10 units on both axes. On the domain that is 10000 score points once the
        // labels are scaled.
        xyPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 10);
        xyPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 10);

        xyPlot.setDomainValueFormat(new Format() {

            @Override
            public StringBuffer format(Object object, @NonNull StringBuffer buffer, @NonNull FieldPosition field) {
                // domain values are the score in thousands, so show them scaled back up
                long timestamp = ((Number) object).intValue() * 1000;
                // intValue truncates before the multiplication, so a tick at 10 is labelled 10000.
                return new StringBuffer(String.valueOf(timestamp));
            }

            @Override
            public Object parseObject(String string, @NonNull ParsePosition position) {
                return null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed so the chosen exit transition replaces the default one.
        // The slide direction matches the close button shown in onCreate.
        if (animation.equals("vertical")) {
            overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        } else {
            overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out_horizontal);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (animation.equals("vertical")) {
            overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        } else {
            overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out_horizontal);
        }
        // Finishes only when the activity is not being recreated for a configuration change.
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

    /**
     * Picks the threshold curve by network type. "WIFI" and "LTE" are matched exactly, any other
     * string uses the 3G curve, and a null benchmark uses the Wi-Fi curve. Each loader appends to
     * serieumbralNumbers, so only one of them should run for each new list.
     */
    private void loadDataUmbral() {
        // threshold curves: y = a*exp(b*x)

        String typeNetwork;
        if (benchmark != null) {
            typeNetwork = benchmark.getNetwork();
            switch (typeNetwork) {
                case "WIFI":
                    loadWifi();
                    break;
                case "LTE":
                    load4G();
                    break;
                default:
                    load3G();
                    break;
            }
        } else {
            loadWifi();
        }
    }

    /**
     * Adds 25 points for x = 0..24 with y = 1.975 * e^(0.08x): x=0 gives 1.975, x=10 about 4.40
     * and x=24 about 13.5.
     */
    private void load3G() {
        double a = 1.975;
        double b = 0.080;

        for (int x = 0; x < 25; x++) {
            float result = (float) (a * Math.exp(b * x));
            serieumbralNumbers.add((float) x);
            serieumbralNumbers.add(result);
        }
    }

    /**
     * Same 25-point layout with a = 4.4076 and b = 0.1: x=0 gives 4.41, x=10 about 11.98 and x=24
     * about 48.6.
     */
    private void load4G() {
        double a = 4.4076;
        double b = 1 / 10.0;

        for (int x = 0; x < 25; x++) {
            float result = (float) (a * Math.exp(b * x));
            serieumbralNumbers.add((float) x);
            serieumbralNumbers.add(result);
        }
    }

    /**
     * Gives the same points as load4G, one for one.
     */
    private void loadWifi() {
        double a = 4.4076;
        double b = 1 / 10.0;

        for (int x = 0; x < 25; x++) {
            float result = (float) (a * Math.exp(b * x));
            serieumbralNumbers.add((float) x);
            serieumbralNumbers.add(result);
        }
    }

    /**
     * The cut-offs use strict greater-than, so exactly 700 shows the normal face and exactly 400
     * the sad one. Like every face method here, it makes the icon visible whichever branch ran.
     */
    private void paintSpeedtestFace(double speedtest) {
        if (speedtest > 700) {
            iv_speedtest_face.setImageResource(R.drawable.ic_face_happy);
        } else if (speedtest > 400) {
            iv_speedtest_face.setImageResource(R.drawable.ic_face_normal);
        } else {
            iv_speedtest_face.setImageResource(R.drawable.ic_face_sad);
        }
        iv_speedtest_face.setVisibility(View.VISIBLE);
    }

    /**
     * Happy above 2000, normal above 1000, otherwise sad.
     */
    private void paintSignalFace(double signal) {
        if (signal > 2000) {
            iv_signal_face.setImageResource(R.drawable.ic_face_happy);
        } else if (signal > 1000) {
            iv_signal_face.setImageResource(R.drawable.ic_face_normal);
        } else {
            iv_signal_face.setImageResource(R.drawable.ic_face_sad);
        }
        iv_signal_face.setVisibility(View.VISIBLE);
    }

    /**
     * A hardware score of 2500 falls in the middle band and shows the normal face.
     */
    private void paintHardwareFace(double hardware) {
        if (hardware > 3000) {
            iv_hardware_face.setImageResource(R.drawable.ic_face_happy);
        } else if (hardware > 2000) {
            iv_hardware_face.setImageResource(R.drawable.ic_face_normal);
        } else {
            iv_hardware_face.setImageResource(R.drawable.ic_face_sad);
        }
        iv_hardware_face.setVisibility(View.VISIBLE);
    }

    /**
     * The normal band is wider than for hardware: a CPU score above 1500 and up to 3000 inclusive
     * shows the normal face.
     */
    private void paintCpuFace(double cpu) {
        if (cpu > 3000) {
            iv_cpu_face.setImageResource(R.drawable.ic_face_happy);
        } else if (cpu > 1500) {
            iv_cpu_face.setImageResource(R.drawable.ic_face_normal);
        } else {
            iv_cpu_face.setImageResource(R.drawable.ic_face_sad);
        }
        iv_cpu_face.setVisibility(View.VISIBLE);
    }

    /**
     * RAM, internal storage and external storage share the same cut-offs of 900 and 1800, so 1800
     * exactly is still normal.
     */
    private void paintRamFace(double ram) {
        if (ram > 1800) {
            iv_ram_face.setImageResource(R.drawable.ic_face_happy);
        } else if (ram > 900) {
            iv_ram_face.setImageResource(R.drawable.ic_face_normal);
        } else {
            iv_ram_face.setImageResource(R.drawable.ic_face_sad);
        }
        iv_ram_face.setVisibility(View.VISIBLE);
    }

    private void paintStorageInternFace(double storageIntern) {
        if (storageIntern > 1800) {
            iv_intern_face.setImageResource(R.drawable.ic_face_happy);
        } else if (storageIntern > 900) {
            iv_intern_face.setImageResource(R.drawable.ic_face_normal);
        } else {
            iv_intern_face.setImageResource(R.drawable.ic_face_sad);
        }
        iv_intern_face.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the internal-storage bands to the external-storage score.
     */
    private void paintStorageExternFace(double storageExtern) {
        if (storageExtern > 1800) {
            iv_extern_face.setImageResource(R.drawable.ic_face_happy);
        } else if (storageExtern > 900) {
            iv_extern_face.setImageResource(R.drawable.ic_face_normal);
        } else {
            iv_extern_face.setImageResource(R.drawable.ic_face_sad);
        }
        iv_extern_face.setVisibility(View.VISIBLE);
    }

}
