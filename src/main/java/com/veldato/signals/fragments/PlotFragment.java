/*
 * Shows stored signal readings as a stacked bar chart over one day, one week or one month, with
 * arrows that step that window back or forward. A spinner selection resets the window to the
 * current period and loads on a background task, while the arrows move dateVisor by one period and
 * reload on the UI thread. Each load runs the same chain over shared fields:
 * spinnerDatesRangeSelected sets the range, slot count and axis mode, loadSignals and loadUmbral
 * fill the arrays, loadPlot styles the plot once, and loadSeries swaps in new series. The range
 * step must come first, because numX sizes every array. Static fields let showTutorial run a
 * two-step showcase walkthrough from outside an instance.
 */
package com.veldato.signals.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.ShowcaseViews;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.activities.AntennaWifiActivity;
import com.veldato.signals.adapters.SpinnerAdapter;
import com.veldato.signals.database.greendao.Signalhistory;
import com.veldato.signals.database.repository.SignalhistoryRepository;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class PlotFragment extends Fragment {

    /**
     * Host activity, set in onCreate; used for the repository, resources and starting activities.
     */
    Context context;
    /**
     * Holds the number of fetched records in loadSignals, then is overwritten with the series
     * length in loadSeries.
     */
    int count;
    /**
     * Number of x slots: 24 hours, 7 weekdays or the days in the month; sizes every series array.
     */
    int numX;
    String[] monthDays;
    /**
     * Static so the static showTutorial can reach the host, which it casts to MainActivity;
     * assigned in onCreate.
     */
    static Activity activity;

    ProgressBar pb_loading_plot;
    TextView tv_fecha;
    ImageView iv_next;
    /**
     * Static so disableViews and enableViews can reach it from the tutorial.
     */
    static ImageView st_antennas_wifis;
    XYPlot myBarPlot;
    /**
     * serie takes slot values at or above UMBRAL, serieUmbralBar those below it, and serieUmbral
     * is the flat threshold line.
     */
    XYSeries serie, serieUmbralBar, serieUmbral;
    Number[] serieNumbers, serieNumbersUmbralBar, serieUmbralNumbers;
    /**
     * Created in loadPlot, so loadSeries depends on loadPlot having run at least once, which the
     * plotLoaded check guarantees.
     */
    PointF minXY;
    PointF maxXY;

    /**
     * Date the shown window is built around; reset to now on each spinner selection and shifted by
     * the arrows.
     */
    DateTime dateVisor;
    DateTime minDate;
    DateTime maxDate;
    String textDate;
    /**
     * Spinner index: 0 is day, 1 is week, 2 is month.
     */
    int spinnerPosition;
    /**
     * Set with spinnerPosition to "d", "w" or "m"; picks the axis ticks, label and value format.
     */
    String option;
    /**
     * Threshold compared against absolute dBm values when splitting slots, and drawn as a
     * horizontal line.
     */
    final int UMBRAL = 92;
    /**
     * Keeps loadPlot to a single run per fragment instance.
     */
    boolean plotLoaded = false;
    /**
     * Latest load task; the arrows check it, onPause cancels it and onResume restarts it.
     */
    AsyncTask loadPlotAsyncTask;

    /**
     * The three formatters are created in loadPlot and reused for every new series in loadSeries.
     */
    MyBarFormatter selectionFormatter;
    MyBarFormatter selectionUmbralBarFormatter;
    LineAndPointFormatter selectionUmbralFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields get the same host activity; the static one serves showTutorial.
        context = getActivity();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_plot, container, false);
        myBarPlot = (XYPlot) rootView.findViewById(R.id.myBarPlot);
        Spinner spinner_dates_range = (Spinner) rootView.findViewById(R.id.spinner_dates_range);
        tv_fecha = (TextView) rootView.findViewById(R.id.tv_fecha);
        ImageView iv_previous = (ImageView) rootView.findViewById(R.id.iv_previous);
        iv_next = (ImageView) rootView.findViewById(R.id.iv_next);
        st_antennas_wifis = (ImageView) rootView.findViewById(R.id.st_antennas_wifis);
        pb_loading_plot = (ProgressBar) rootView.findViewById(R.id.pb_loading_plot);

        // The spinner entries come from a string array whose order must match the 0, 1, 2 cases
        // used throughout.
        String[] array = getResources().getStringArray(R.array.spinner_dates_range);
        SpinnerAdapter spinnerArrayAdapter = new SpinnerAdapter(context, R.layout.spinner_item, array);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_dates_range.setAdapter(spinnerArrayAdapter);

        spinner_dates_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Resetting to now means switching range always returns to the period holding
                // today.
                dateVisor = new DateTime();
                spinnerPosition = position;
                // The first load after a selection runs off the UI thread. The arrow buttons below
                // reload synchronously once it has finished.
                loadDataAndPlotAsyncTask();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        iv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows wait until the load started by the spinner has finished.
                if (loadPlotAsyncTask != null && loadPlotAsyncTask.getStatus() != AsyncTask.Status.FINISHED) return;
                // Moves back one whole period. In week mode a Wednesday moves to the previous
                // Wednesday, and spinnerDatesRangeSelected then snaps the range to its Monday.
                switch (spinnerPosition) {
                    case 0:
                        dateVisor = dateVisor.minusDays(1);
                        break;
                    case 1:
                        dateVisor = dateVisor.minusDays(7);
                        break;
                    case 2:
                        dateVisor = dateVisor.minusMonths(1);
                        break;
                }
                // Runs the full load chain on the UI thread.
                loadDataAndPlot();
            }
        });

        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows wait until the load started by the spinner has finished.
                if (loadPlotAsyncTask != null && loadPlotAsyncTask.getStatus() != AsyncTask.Status.FINISHED) return;
                // Mirrors the previous arrow; detectNextButtonVisible hides this arrow once the
                // period holds today, so the window cannot pass the current period.
                switch (spinnerPosition) {
                    case 0:
                        dateVisor = dateVisor.plusDays(1);
                        break;
                    case 1:
                        dateVisor = dateVisor.plusDays(7);
                        break;
                    case 2:
                        dateVisor = dateVisor.plusMonths(1);
                        break;
                }
                loadDataAndPlot();
            }
        });

        st_antennas_wifis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AntennaWifiActivity with a slide-in and fade-out transition.
                Intent intent = new Intent(context, AntennaWifiActivity.class);
                context.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.activity_fade_out);
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // Sets the Google Analytics screen name before sending an app-view hit each time the
        // fragment starts.
        easyTracker.set("&cd", "PlotFragment");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadPlotAsyncTask != null) {
            // Cancelling with interruption marks the task cancelled, which is what onResume checks
            // to start a fresh load.
            loadPlotAsyncTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts again a load that onPause stopped before it finished.
        if (loadPlotAsyncTask != null && loadPlotAsyncTask.isCancelled()) {
            loadDataAndPlotAsyncTask();
        }
    }

    /**
     * doInBackground runs the same chain as loadDataAndPlot; onPostExecute, on the UI thread,
     * hides the progress bar, reveals the plot, and updates the date text and next arrow.
     */
    private void loadDataAndPlotAsyncTask() {
        loadPlotAsyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... position) {
                spinnerDatesRangeSelected();
                loadSignals();
                loadUmbral();

                if (!plotLoaded) {
                    loadPlot();
                }

                loadSeries();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                pb_loading_plot.setVisibility(ProgressBar.GONE);
                myBarPlot.setVisibility(View.VISIBLE);
                tv_fecha.setText(textDate);
                detectNextButtonVisible();
                myBarPlot.redraw();
            }
        }.execute();
    }

    /**
     * The synchronous twin of the background load, used by the arrows; it leaves the progress bar
     * alone because the first load has already hidden it.
     */
    private void loadDataAndPlot() {
        spinnerDatesRangeSelected();
        loadSignals();
        loadUmbral();

        if (!plotLoaded) {
            loadPlot();
        }

        loadSeries();

        tv_fecha.setText(textDate);

        detectNextButtonVisible();

        myBarPlot.redraw();
    }

    /**
     * Hides the next arrow when dateVisor lies in the same day, week or month as now, and shows it
     * otherwise.
     */
    private void detectNextButtonVisible() {
        DateTime now = new DateTime();

        switch (spinnerPosition) {
            case 0:
                if (now.withTimeAtStartOfDay().isEqual(dateVisor.withTimeAtStartOfDay()) && now.getMonthOfYear() == dateVisor.getMonthOfYear() && now.getYear() == dateVisor.getYear()) {
                    iv_next.setVisibility(View.GONE);
                } else {
                    iv_next.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // Week numbers are compared together with their weekyear, so a week that spans
                // New Year matches too.
                if (now.getWeekOfWeekyear() == dateVisor.getWeekOfWeekyear() && now.getWeekyear() == dateVisor.getWeekyear()) {
                    iv_next.setVisibility(View.GONE);
                } else {
                    iv_next.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Month and year must both match, so the same month of last year still shows the
                // arrow.
                if (now.getMonthOfYear() == dateVisor.getMonthOfYear() && now.getYear() == dateVisor.getYear()) {
                    iv_next.setVisibility(View.GONE);
                } else {
                    iv_next.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Fills numX slots with UMBRAL so the threshold series spans the whole x range; must run after
     * numX is set.
     */
    private void loadUmbral() {
        serieUmbralNumbers = new Number[numX];

        for (int i = 0; i < numX; i++) {
            serieUmbralNumbers[i] = UMBRAL;
        }
    }

    /**
     * Fetches records between minDate and maxDate in millis and reduces them to one value per
     * slot: the hour in day mode, the weekday in week mode, the day of the month in month mode.
     */
    private void loadSignals() {
        SignalhistoryRepository signalhistoryRepository = new SignalhistoryRepository(context);
        List<Signalhistory> lSignalhistory = signalhistoryRepository.find_byDay_ge(minDate.getMillis(), maxDate.getMillis());

        count = lSignalhistory.size();

        serieNumbers = new Number[numX];
        serieNumbersUmbralBar = new Number[numX];
        // A slot at 0 counts as empty; the first reading fills it, and later ones are averaged
        // pairwise with the running value.
        int[] valors = new int[numX];
        int i;

        for (i = 0; i < count; i++) {
            Signalhistory signalhistory = lSignalhistory.get(i);
            DateTime auxTime = new DateTime(signalhistory.getDatetime());
            int dbm = signalhistory.getDbm();

            switch (spinnerPosition) {
                case 0:
                    int hourOfDay = auxTime.getHourOfDay();
                    // Pairwise averaging weighs later readings more. Readings 80, 90, 100 in one
                    // hour give 80, then (80+90)/2 = 85, then (85+100)/2 = 92 with integer
                    // division.
                    if (valors[hourOfDay] > 0) {
                        valors[hourOfDay] = (valors[hourOfDay] + Math.abs(dbm)) / 2;
                    } else {
                        valors[hourOfDay] = Math.abs(dbm);
                    }
                    break;
                case 1:
                    // Joda numbers Monday as 1 through Sunday as 7, so subtracting 1 gives slots 0
                    // to 6.
                    int dayOfWeek = auxTime.getDayOfWeek() - 1;
                    if (valors[dayOfWeek] > 0) {
                        valors[dayOfWeek] = (valors[dayOfWeek] + Math.abs(dbm)) / 2;
                    } else {
                        valors[dayOfWeek] = Math.abs(dbm);
                    }
                    break;
                case 2:
                    // Days 1 to 31 map to slots 0 to 30, which stay within numX because the range
                    // holds only one month.
                    int dayOfMonth = auxTime.getDayOfMonth() - 1;
                    if (valors[dayOfMonth] > 0) {
                        valors[dayOfMonth] = (valors[dayOfMonth] + Math.abs(dbm)) / 2;
                    } else {
                        valors[dayOfMonth] = Math.abs(dbm);
                    }
                    break;
                default:
                    break;
            }
        }

        // Each slot goes to exactly one of the two stacked series and puts 0 in the other. A value
        // of 85 lands in serieNumbersUmbralBar and 95 in serieNumbers; an empty slot is 0 in both.
        for (i = 0; i < numX; i++) {
            int value = valors[i];
            if (value < UMBRAL) {
                serieNumbers[i] = 0;
                serieNumbersUmbralBar[i] = value;
            } else {
                serieNumbers[i] = value;
                serieNumbersUmbralBar[i] = 0;
            }
        }
    }

    /**
     * Computes the half-open range from minDate up to maxDate, the slot count, the header text and
     * the axis mode, then sets the domain ticks for that mode.
     */
    private void spinnerDatesRangeSelected() {
        switch (spinnerPosition) {
            case 0:
                // Day mode: midnight to the next midnight, with one slot per hour.
                minDate = dateVisor.withTimeAtStartOfDay();
                maxDate = dateVisor.plusDays(1).withTimeAtStartOfDay();
                numX = 24;
                textDate = dateVisor.toString("dd MMM yyyy");
                option = "d";
                break;
            case 1:
                // Week mode snaps to a Monday-to-Monday range. On a Wednesday (3) minDate is two
                // days back and maxDate five days ahead; the header ends at maxDate minus one day,
                // the Sunday.
                switch (dateVisor.dayOfWeek().get()) {
                    case 1:
                        minDate = dateVisor.withTimeAtStartOfDay();
                        maxDate = dateVisor.plusDays(7).withTimeAtStartOfDay();
                        break;
                    case 2:
                        minDate = dateVisor.minusDays(1).withTimeAtStartOfDay();
                        maxDate = dateVisor.plusDays(6).withTimeAtStartOfDay();
                        break;
                    case 3:
                        minDate = dateVisor.minusDays(2).withTimeAtStartOfDay();
                        maxDate = dateVisor.plusDays(5).withTimeAtStartOfDay();
                        break;
                    case 4:
                        minDate = dateVisor.minusDays(3).withTimeAtStartOfDay();
                        maxDate = dateVisor.plusDays(4).withTimeAtStartOfDay();
                        break;
                    case 5:
                        minDate = dateVisor.minusDays(4).withTimeAtStartOfDay();
                        maxDate = dateVisor.plusDays(3).withTimeAtStartOfDay();
                        break;
                    case 6:
                        minDate = dateVisor.minusDays(5).withTimeAtStartOfDay();
                        maxDate = dateVisor.plusDays(2).withTimeAtStartOfDay();
                        break;
                    case 7:
                        minDate = dateVisor.minusDays(6).withTimeAtStartOfDay();
                        maxDate = dateVisor.plusDays(1).withTimeAtStartOfDay();
                        break;
                }
                numX = 7;
                textDate = minDate.toString("dd MMM yyyy") + " - " + maxDate.minusDays(1).toString("dd MMM yyyy");
                option = "w";
                break;
            case 2:
                // Month mode runs from the first day to the first day of the next month; numX is
                // the month length, for example 30 for April.
                minDate = dateVisor.dayOfMonth().withMinimumValue().withTimeAtStartOfDay();
                maxDate = dateVisor.dayOfMonth().withMaximumValue().plusDays(1).withTimeAtStartOfDay();
                textDate = minDate.toString("MMM yyyy");
                numX = dateVisor.dayOfMonth().getMaximumValue();
                option = "m";
                break;
        }

        // Every mode fixes the upper domain bound at numX and shows a label every second tick;
        // only the step differs: 1, 0.5 or 1.5.
        switch (option) {
            case "d":
                myBarPlot.getGraphWidget().setTicksPerDomainLabel(2);
                myBarPlot.setDomainUpperBoundary(numX, BoundaryMode.FIXED);
                myBarPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
                break;
            case "w":
                myBarPlot.getGraphWidget().setTicksPerDomainLabel(2);
                myBarPlot.setDomainUpperBoundary(numX, BoundaryMode.FIXED);
                myBarPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 0.5);
                break;
            default:
                myBarPlot.getGraphWidget().setTicksPerDomainLabel(2);
                myBarPlot.setDomainUpperBoundary(numX, BoundaryMode.FIXED);
                myBarPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1.5);
                break;
        }
    }

    /**
     * Replaces the three series with new ones built from the current arrays, sets bar width and
     * stacking, and sets the domain bounds and label format for the mode.
     */
    private void loadSeries() {
        //Remove old Series
        if (serie != null) {
            myBarPlot.removeSeries(serie);
            myBarPlot.removeSeries(serieUmbral);
            myBarPlot.removeSeries(serieUmbralBar);
        }

        // Equals numX, because loadSignals sizes serieNumbers with it.
        count = serieNumbers.length;

        // Y_VALS_ONLY makes each value's array index its x, so the slots sit at x = 0 to numX - 1.
        serie = new SimpleXYSeries(Arrays.asList(serieNumbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, getResources().getString(R.string.bad));
        serieUmbralBar = new SimpleXYSeries(Arrays.asList(serieNumbersUmbralBar), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, getResources().getString(R.string.good));
        serieUmbral = new SimpleXYSeries(Arrays.asList(serieUmbralNumbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, getResources().getString(R.string.threshold));

        myBarPlot.addSeries(serie, selectionFormatter);
        myBarPlot.addSeries(serieUmbralBar, selectionUmbralBarFormatter);
        myBarPlot.addSeries(serieUmbral, selectionUmbralFormatter);

        int barWidth;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        double logicalDensity = displayMetrics.density;

        // Picks bar width from the screen density. At 2.0 the width is 20, and any density not
        // listed falls back to 30.
        if (logicalDensity == 0.75) {
            barWidth = 30;
        } else if (logicalDensity == 1.0) {
            barWidth = 10;
        } else if (logicalDensity == 1.5) {
            barWidth = 15;
        } else if (logicalDensity == 2.0) {
            barWidth = 20;
        } else if (logicalDensity == 3.0) {
            barWidth = 30;
        } else if (logicalDensity == 4.0) {
            barWidth = 30;
        } else {
            barWidth = 30;
        }

        // The plot holds a MyBarRenderer because the bar series use MyBarFormatter; STACKED draws
        // both bar series in the same slot, where at most one is non-zero.
        MyBarRenderer renderer = (MyBarRenderer) myBarPlot.getRenderer(MyBarRenderer.class);
        renderer.setBarWidth(barWidth);
        renderer.setBarRenderStyle(BarRenderer.BarRenderStyle.STACKED);

        // The domain runs from 0 to the slot count, so in day mode x runs from 0 to 24.
        minXY.x = (float) 0.0;
        maxXY.x = (float) count;

        switch (option) {
            case "d":
                myBarPlot.setDomainLabel(getResources().getString(R.string.day_label));
                myBarPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
                myBarPlot.setDomainValueFormat(new DecimalFormat("0"));
                break;
            case "w":
                myBarPlot.setDomainLabel(getResources().getString(R.string.week_label));
                // Week mode ends at numX - 1 = 6, the last weekday slot, so the weekday labels
                // stay within the range.
                myBarPlot.setDomainBoundaries(minXY.x, maxXY.x - 1, BoundaryMode.FIXED);
                myBarPlot.setDomainValueFormat(new GraphXLabelFormat());
                break;
            default:
                myBarPlot.setDomainLabel(getResources().getString(R.string.month_label));
                myBarPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);

                // Month labels are "1" to numX, so slot 0 reads "1".
                monthDays = new String[numX];
                for (int i = 0; i < numX; i++) {
                    monthDays[i] = String.valueOf(i + 1);
                }
                MyIndexFormat mif = new MyIndexFormat();
                mif.Labels = monthDays;
                myBarPlot.getGraphWidget().setDomainValueFormat(mif);
                break;
        }

        myBarPlot.redraw();
    }

    /**
     * One-time styling: range floor at 0 with a top of at least 150, transparent backgrounds and
     * border, whole-number axis formats, and the three formatters.
     */
    private void loadPlot() {
        myBarPlot.setTicksPerRangeLabel(3);
        myBarPlot.setRangeLowerBoundary(0, BoundaryMode.FIXED);
        myBarPlot.getGraphWidget().setGridPadding(30, 10, 30, 0);
        myBarPlot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        myBarPlot.getGraphWidget().getGridBackgroundPaint().setColor(getResources().getColor(R.color.upper_background_light));
        myBarPlot.getBackgroundPaint().setColor(Color.TRANSPARENT);
        myBarPlot.setRangeTopMin(150);
        myBarPlot.getBorderPaint().setColor(Color.TRANSPARENT);
        myBarPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("###"));
        myBarPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("###"));

        // Each bar formatter uses one color for fill and border; the two bar series differ by
        // color only.
        selectionFormatter = new MyBarFormatter(Color.parseColor(getString(R.color.color_white)), Color.parseColor(getString(R.color.color_white)));
        selectionUmbralBarFormatter = new MyBarFormatter(Color.parseColor(getString(R.color.upper_background_light)), Color.parseColor(getString(R.color.upper_background_light)));
        selectionUmbralFormatter = new LineAndPointFormatter();
        selectionUmbralFormatter.configure(context, R.xml.line_point_formatter_umbral);
        // With no vertex paint the threshold series draws as a plain line without point markers.
        selectionUmbralFormatter.setVertexPaint(null);

        myBarPlot.calculateMinMaxVals();

        // minXY and maxXY are created here from the plot's calculated extents; loadSeries later
        // overwrites their x values for each load.
        minXY = new PointF(myBarPlot.getCalculatedMinX().floatValue(), myBarPlot.getCalculatedMinY().floatValue());
        maxXY = new PointF(myBarPlot.getCalculatedMaxX().floatValue(), myBarPlot.getCalculatedMaxY().floatValue());

        myBarPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);

        plotLoaded = true;

        myBarPlot.redraw();
    }

    /**
     * Disables ViewPager paging and the antenna button while the walkthrough runs, and re-enables
     * both in onFinish; needs onCreate and onCreateView to have run so the static fields are set.
     */
    public static void showTutorial() {
        final float SHOWCASE_KITTEN_SCALE = (float) 0.8;
        final float SHOWCASE_LIKE_SCALE = (float) 0.5;

        ((MainActivity) activity).setPagingEnabled(false);
        disableViews();

        ShowcaseViews mViews = new ShowcaseViews(activity, new ShowcaseViews.OnShowcaseAcknowledged() {
            @Override
            public void onShowCaseAcknowledged(ShowcaseView showcaseView) {

            }

            @Override
            public void onFinish() {
                ((MainActivity) activity).setPagingEnabled(true);
                enableViews();
            }
        });

        // Two steps in order: the date header, then the antenna button, each with its own scale.
        mViews.addView(new ShowcaseViews.ItemViewProperties(R.id.tv_fecha, R.string.tutorial_date_title, R.string.tutorial_date_description, SHOWCASE_KITTEN_SCALE));
        mViews.addView(new ShowcaseViews.ItemViewProperties(R.id.st_antennas_wifis, R.string.tutorial_antennas_wifis_title, R.string.tutorial_antennas_wifis_description, SHOWCASE_LIKE_SCALE));

        mViews.show();
    }

    private static void disableViews() {
        st_antennas_wifis.setEnabled(false);
    }

    private static void enableViews() {
        st_antennas_wifis.setEnabled(true);
    }

    /**
     * Turns an x value into the label at its nearest integer index, but only when the value lies
     * within 0.1 of that integer. 3.0 gives Labels[3], which is "4", while 4.5 rounds to 5 but is
     * 0.5 away and gives an empty string.
     */
    private class MyIndexFormat extends Format {

        public String[] Labels = null;

        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            // Returns a new buffer rather than appending to the one passed in; no labels, or an
            // index past the end, also give an empty string.
            float l_fFloat = ((Number) object).floatValue();
            int l_nIndex = Math.round(l_fFloat);
            return Labels != null && Labels.length > l_nIndex && !(Math.abs(l_fFloat - l_nIndex) > 0.1) ? new StringBuffer(Labels[l_nIndex])
                    : new StringBuffer("");
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            // Used only for display, so parsing returns null.
            return null;
        }
    }

    /**
     * Weekday axis labels from a string array, indexed by the x value rounded to the nearest
     * integer; x = 2.0 gives the third entry.
     */
    private class GraphXLabelFormat extends Format {
        private String[] labels = getResources().getStringArray(R.array.days_of_week);

        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {

            int parsedInt = Math.round(Float.parseFloat(object.toString()));
            String labelString = labels[parsedInt];

            buffer.append(labelString);
            return buffer;
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            // Parsing returns the index of a label, or -1 when the text is not one of the labels.
            return java.util.Arrays.asList(labels).indexOf(string);
        }
    }

    /**
     * Returns the series formatter for every bar index, so all bars of one series share one look.
     */
    class MyBarRenderer extends BarRenderer<MyBarFormatter> {
        public MyBarRenderer(XYPlot plot) {
            super(plot);
        }

        @Override
        public MyBarFormatter getFormatter(int index, XYSeries series) {
            return getFormatter(series);
        }
    }

    /**
     * Points the plot at MyBarRenderer, so series added with this formatter are drawn by that
     * renderer, which loadSeries then fetches by class.
     */
    class MyBarFormatter extends BarFormatter {
        public MyBarFormatter(int fillColor, int borderColor) {
            super(fillColor, borderColor);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return MyBarRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(XYPlot plot) {
            return new MyBarRenderer(plot);
        }
    }
}
