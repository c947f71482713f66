/*
 * Builds a consumption screen with three tappable bubbles for calls, mobile data and SMS, plus a
 * rotating information card. On view creation it reads per-category limits from shared
 * preferences, converts the call seconds, the SMS count and the summed mobile bytes into 0–100
 * percentages, and uses those percentages to size the bubbles and fill their wheels. The card
 * fades in and out without end, and each fade-out refills it with a randomly chosen item.
 * Animations start in onResume and stop in onPause, and a receiver registered between those two
 * calls can restart or stop them. The static activity and bubble-layout references let the static
 * tutorial disable the bubbles while a showcase is on screen.
 */
package com.veldato.signals.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.ShowcaseViews;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.activities.AppConsumptionActivity;
import com.veldato.signals.activities.CallsActivity;
import com.veldato.signals.activities.SmsActivity;
import com.veldato.signals.database.greendao.Appdatalist;
import com.veldato.signals.database.greendao.Call;
import com.veldato.signals.database.greendao.Sms;
import com.veldato.signals.database.repository.AppdatalistRepository;
import com.veldato.signals.database.repository.CallRepository;
import com.veldato.signals.database.repository.SmsRepository;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.Utils;
import com.veldato.signals.utils.circle_progress_bar.ProgressWheel;
import com.veldato.signals.utils.circle_view.CircleView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/*******************************************************************
 * Fragment que muestra el consumo del día actual.
 * 
 * 
 * @see android.support.v4.app.Fragment
 *******************************************************************/
public class SignalsFragment extends Fragment {

	/**********************************************************
	 *  FINALS
	**********************************************************/

	static final String TAG = "SignalsFragment";
    /**
     * Broadcast action that restarts both the card fade loop and the bubble fill animation; the
     * receiver only hears it between onResume and onPause.
     */
    static final String ACTION_BALLS_ANIMATION = "ACTION_BALLS_ANIMATION";
    /**
     * Broadcast action that cancels the fill timer and breaks the fade loop without unregistering
     * the receiver.
     */
    static final String ACTION_STOP_SIGNALS_ANIMATION = "ACTION_STOP_SIGNALS_ANIMATION";
	
	/**********************************************************
	 * VIEWS
	**********************************************************/
	
    AppdatalistRepository appdatalistRepository;
	/**
	 * Progress wheels take degrees, not percent: the code writes percentage × 3.6, so 100 % is
	 * 360.
	 */
	ProgressWheel pw_datos;
	ProgressWheel pw_llamadas;
	ProgressWheel pw_sms;
	TextView tv_sms;
	TextView tv_datos;
	TextView tv_llamadas;
	/**
	 * Circles drawn behind each bubble; the touch listeners swap their paint between the normal
	 * and light variants.
	 */
	CircleView view_datos;
	CircleView view_llamadas;
	CircleView view_sms;
    /**
     * The three bubble layouts are static so the static tutorial helpers can reach them; they
     * point at the views of the most recently created instance.
     */
    static RelativeLayout rl_datos;
    static RelativeLayout rl_llamadas;
    static RelativeLayout rl_sms;
	TextView tv_duration_call;
	TextView tv_roaming_call;
	TextView tv_date;
	TextView tv_roaming_sms;
	TextView tv_num_call;
	TextView tv_num_sms;
	TextView tv_char;
	TextView tv_char_sms;
	TextView tv_mms_sms;
	TextView tv_app_data;
	TextView tv_date_sms;
	TextView tv_notification_title;
	LinearLayout ll_last_call;
	LinearLayout ll_last_sms;
	LinearLayout ll_best_app_consumption;
	LinearLayout ll_notifications;
	ImageView img_app;
	TextView tv_app_name;
	ProgressBar progressbar_app;
	
	/**********************************************************
	 * CONSTANTS
	**********************************************************/
	
	final int B_IN_GB = 1024*1024*1024;
	final int B_IN_MB = 1024*1024;
	final int B_IN_KB = 1024;
	/**
	 * Must equal the number of cases in the switch in showCardInformation, because the random pick
	 * is drawn from 0 up to this value minus one.
	 */
	final int NUM_NOTIFICATIONS = 6;
	/**
	 * Static so showTutorial can cast it to MainActivity; it is set on every onCreate.
	 */
	static Activity activity;
	
	/**********************************************************
	 * VARIABLES
	 **********************************************************/
	
	Context context;
	/**
	 * Wheel targets in degrees (percentage × 3.6); onFinish of the fill timer writes them as the
	 * final progress.
	 */
	double puntosLlamadas = 0;
	double puntosDatos = 0;
	double puntosSms = 0;
	/**
	 * Share of each limit, clamped to 100; loadData uses them to scale the bubbles and the fill
	 * timer uses them as its end value.
	 */
	double percentageLlamadas = 0;
	double percentageDatos = 0;
	double percentageSms = 0;
	/**
	 * Per-tick values of the fill animation, rising from 0 toward the matching percentage field.
	 */
	double auxPercentageLlamadas;
	double auxPercentageDatos;
	double auxPercentageSms;
	/**
	 * Limits from preferences in minutes, SMS and megabytes; 0 means no limit set, and calcularMax
	 * then supplies a ceiling.
	 */
	int myMaxNumMin;
	int myMaxNumSms;
	int myMaxNumDatos;
	int firstHeight = 0; 
	int firstWidth = 0;
	/**
	 * Index of the card shown last, kept so the next random pick differs; it starts at 0, so the
	 * first pick is never the last-call card.
	 */
	int lastNotification = 0;
	int sumTam;
	/**
	 * Set by each card filler only when it actually shows something; showCardInformation reads it
	 * to decide whether to fall back.
	 */
	boolean inserted = false;
	CountDownTimer ballsAnimationCountDown;
	Animation fadeIn;
	Animation fadeOut;
	Animation scaleAnimation;

	/**********************************************************
	 * OVERRIDE METHODS
	**********************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Context and activity are captured once here and used by every repository and listener,
		// so the view code assumes the fragment stays attached.
		super.onCreate(savedInstanceState);
		context = getActivity();
		activity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The views are loaded and the limits read before the num methods run, because those
		// methods read myMaxNum* and write into the text views.
		View view = inflater.inflate(R.layout.fragment_signals, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Before the tutorial flag is set, the bubbles start hidden; startBallsAnimation in
        // onResume makes them visible again.
        boolean tutorial = prefs.getBoolean(PreferencesFields.KEY_SIGNAL_TUTORIAL, false);
        myMaxNumMin = prefs.getInt(PreferencesFields.KEY_CALL_UMBRAL, 0);
        myMaxNumSms = prefs.getInt(PreferencesFields.KEY_SMS_UMBRAL, 0);
        myMaxNumDatos = prefs.getInt(PreferencesFields.KEY_DATA_UMBRAL, 0);
		// loadViews must run first because every later step here touches the fields it fills.
		loadViews(view);
        if (!tutorial){
            rl_llamadas.setVisibility(View.GONE);
            rl_datos.setVisibility(View.GONE);
            rl_sms.setVisibility(View.GONE);
        }
		// The three num calls compute the percentage fields that loadData reads next, so they must
		// come before it.
		numLlamadas();
		numSms();
		numDatos();
		// The animations are only created here; onResume relies on them being non-null when it
		// starts the fade loop.
		loadAnimations();
		loadData();
		// Fills the card once so it has content before the first fade-out replaces it.
		showCardInformation();

		return view;
	}

	/**
	 * Scales each bubble's size and text from its percentage, using the rl_llamadas height as the
	 * base size for all three.
	 */
	private void loadData() {
		// The bubble grows by dpi × percentage / FACTOR, so 100 % gives 1.5 × the base size; the
		// text grows by FACTOR_TEXTO, so 100 % gives 1.4 × the base text size.
		final double FACTOR = 200;
		final double FACTOR_TEXTO = 250;
		
		// The layout height is converted back to dp so the growth is computed in dp and turned
		// into pixels for the current screen.
		float dpi = Utils.convertPixelsToDp(rl_llamadas.getLayoutParams().height, context);
		float textSizeLlamadas = tv_llamadas.getTextSize();
		float textSizeDatos = tv_datos.getTextSize();
		float textSizeSms = tv_sms.getTextSize();
		// getTextSize returns pixels while setTextSize takes sp by default, so each size is first
		// converted with the same dp helper.
		float spLlamadas = Utils.convertPixelsToDp(textSizeLlamadas, context);
		float spDatos = Utils.convertPixelsToDp(textSizeDatos, context);
		float spSms = Utils.convertPixelsToDp(textSizeSms, context);
		
		// Llamadas
		float llamadasDpi = (float) (dpi + (dpi * percentageLlamadas)/FACTOR);
		int llamadasPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, llamadasDpi, 
				getResources().getDisplayMetrics());;
		rl_llamadas.getLayoutParams().height = llamadasPx;
		rl_llamadas.getLayoutParams().width = llamadasPx;
		// Example: 20 sp text at 40 % gives 20 + 20 × 40 / 250 = 23.2 sp.
		tv_llamadas.setTextSize((float) (spLlamadas + (spLlamadas * percentageLlamadas)/FACTOR_TEXTO));
		
		// Datos
		float datosDpi = (float) (dpi + (dpi * percentageDatos)/FACTOR);
		int datosPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, datosDpi, 
				getResources().getDisplayMetrics());;
		rl_datos.getLayoutParams().height = datosPx;
		rl_datos.getLayoutParams().width = datosPx;
		tv_datos.setTextSize((float) (spDatos + (spDatos * percentageDatos)/FACTOR_TEXTO));
		
		// Sms
		float smsDpi = (float) (dpi + (dpi * percentageSms)/FACTOR);
		int smsPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, smsDpi, 
				getResources().getDisplayMetrics());;
		rl_sms.getLayoutParams().height = smsPx;
		rl_sms.getLayoutParams().width = smsPx;
		tv_sms.setTextSize((float) (spSms + (spSms * percentageSms)/FACTOR_TEXTO));
	}

	private void loadAnimations() {
        // The fade pair drives the card loop; the scale animation is shared by all three bubbles.
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// "&cd" is the Analytics screen-name field, so the screen view sent next is recorded under
		// TAG.
		easyTracker.set("&cd",TAG);
		easyTracker.send(MapBuilder.createAppView().build());
	}

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so the two calls stay
        // paired across each resume and pause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BALLS_ANIMATION);
        intentFilter.addAction(ACTION_STOP_SIGNALS_ANIMATION);
        // Animations are restarted on every resume because onPause cancels them and removes their
        // listeners.
        startFadeAnimation();
        startBallsAnimation();
        context.registerReceiver(ballsAnimationReceiver, intentFilter);
    }

    @Override
	public void onPause(){
		super.onPause();
        // Unregistering first means no broadcast can restart the animations after stopAnimations
        // below has run.
        context.unregisterReceiver(ballsAnimationReceiver);
        stopAnimations();
	}
	
	/**
	 * Iniciamos la animación de cambio de visibilidad en el layout de notificaciones,
	 * mostrando una nueva notificación en cada ciclo
	 */
    private void startFadeAnimation(){
        // Listeners are attached on every start because stopAnimations sets them to null; without
        // this, the loop would run only one fade.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The card content is swapped while it is fully faded out, so each fade cycle
                // shows a new item.
                showCardInformation();
                ll_notifications.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fading in and then out again forms an endless chain; only stopAnimations, by
                // removing these listeners, breaks it.
                ll_notifications.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clearing first drops any running fade, so calling this again from the receiver restarts
        // the chain instead of starting a second one.
        ll_notifications.clearAnimation();
        ll_notifications.startAnimation(fadeOut);
    }

    /**
     * Cancels the fill timer and detaches the fade listeners so no end callback can schedule
     * another cycle. Each step is guarded, so this is harmless before the animations are created.
     */
    private void stopAnimations() {
        if(ballsAnimationCountDown != null) ballsAnimationCountDown.cancel();
        ll_notifications.clearAnimation();
        if (fadeIn != null) {
            fadeIn.cancel();
            fadeIn.setAnimationListener(null);
        }
        if (fadeOut != null){
            fadeOut.cancel();
            fadeOut.setAnimationListener(null);
        }
    }

    /**
     * Runs on the main thread and only calls the start and stop helpers, so it touches the same
     * fields as the lifecycle methods.
     */
    private BroadcastReceiver ballsAnimationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BALLS_ANIMATION)){
                startFadeAnimation();
                startBallsAnimation();
            } else if (intent.getAction().equals(ACTION_STOP_SIGNALS_ANIMATION)){
                stopAnimations();
            }
        }
    };

    /**
	 * Iniciamos la animación de las barras de progreso y los círculos de alrededor
	 */
	private void startBallsAnimation(){
        // The bubbles are made visible here, which undoes the GONE set in onCreateView when the
        // tutorial flag is not yet set.
        rl_llamadas.setVisibility(View.VISIBLE);
        rl_datos.setVisibility(View.VISIBLE);
        rl_sms.setVisibility(View.VISIBLE);
        // One scale animation instance is shared by all three bubbles, so they pop in together.
        rl_llamadas.clearAnimation();
        rl_datos.clearAnimation();
        rl_sms.clearAnimation();
        rl_llamadas.startAnimation(scaleAnimation);
        rl_datos.startAnimation(scaleAnimation);
        rl_sms.startAnimation(scaleAnimation);

        // Any earlier timer is cancelled so two timers never write to the wheels at the same time.
        if(ballsAnimationCountDown != null) ballsAnimationCountDown.cancel();

        final int interval = 10;
        // Over one second the timer ticks about every 10 ms and moves each wheel from 0 toward its
        // target.
        ballsAnimationCountDown = new CountDownTimer(1000, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The fraction elapsed is 1 − millisUntilFinished / 1000. Example: with 40 % and
                // 600 ms left, 40 − 40 × 0.6 = 16 %, which becomes 57 degrees.
                auxPercentageLlamadas = percentageLlamadas - percentageLlamadas*(millisUntilFinished/1000.0);
                auxPercentageDatos = percentageDatos - percentageDatos*(millisUntilFinished/1000.0);
                auxPercentageSms = percentageSms - percentageSms*(millisUntilFinished/1000.0);
                pw_llamadas.setProgress((int)(auxPercentageLlamadas*3.6));
                pw_datos.setProgress((int)(auxPercentageDatos*3.6));
                pw_sms.setProgress((int)(auxPercentageSms*3.6));
            }

            @Override
            public void onFinish() {
                // Ticks may stop short of the end, so the final degree values are written here
                // exactly.
                pw_datos.setProgress((int)puntosDatos);
                pw_llamadas.setProgress((int)puntosLlamadas);
                pw_sms.setProgress((int)puntosSms);
            }
        }.start();
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	
	/**********************************************************
	* PRIVATE METHODS
	**********************************************************/

	private void loadViews(View view){
		tv_sms = (TextView)view.findViewById(R.id.tv_sms);
		tv_datos = (TextView)view.findViewById(R.id.tv_datos);
		tv_llamadas = (TextView)view.findViewById(R.id.tv_llamadas);
		pw_llamadas = (ProgressWheel) view.findViewById(R.id.pw_llamadas);
        pw_datos = (ProgressWheel) view.findViewById(R.id.pw_datos);
        pw_sms = (ProgressWheel) view.findViewById(R.id.pw_sms);
        view_llamadas = (CircleView) view.findViewById(R.id.view_llamadas);
        // Each circle's background paint must be set before the first draw; the touch listeners
        // later swap it for the light variant and back.
        view_llamadas.setBackGroundPaint();
        view_datos = (CircleView) view.findViewById(R.id.view_datos);
        view_datos.setBackGroundPaint();
        view_sms = (CircleView) view.findViewById(R.id.view_sms);
        view_sms.setBackGroundPaint();
        rl_llamadas = (RelativeLayout) view.findViewById(R.id.rl_llamadas);
        rl_datos = (RelativeLayout) view.findViewById(R.id.rl_datos);
        rl_sms = (RelativeLayout) view.findViewById(R.id.rl_sms);
        ll_best_app_consumption = (LinearLayout)view.findViewById(R.id.ll_best_app_consumption);
        ll_last_call = (LinearLayout)view.findViewById(R.id.ll_last_call);
        ll_last_sms = (LinearLayout)view.findViewById(R.id.ll_last_sms);
        ll_notifications = (LinearLayout)view.findViewById(R.id.ll_notifications);
        tv_notification_title = (TextView)view.findViewById(R.id.tv_notification_title);
        tv_char = (TextView)view.findViewById(R.id.tv_char);
        tv_num_call = (TextView)view.findViewById(R.id.tv_num_call);
        tv_duration_call = (TextView)view.findViewById(R.id.tv_duration_call);
        tv_date = (TextView)view.findViewById(R.id.tv_date);
        tv_roaming_call = (TextView)view.findViewById(R.id.tv_roaming_call);
        tv_char_sms = (TextView)view.findViewById(R.id.tv_char_sms);
        tv_num_sms = (TextView)view.findViewById(R.id.tv_num_sms);
        tv_mms_sms = (TextView)view.findViewById(R.id.tv_mms_sms);
        tv_date_sms = (TextView)view.findViewById(R.id.tv_date_sms);
        tv_roaming_sms = (TextView)view.findViewById(R.id.tv_roaming_sms);
        img_app = (ImageView)view.findViewById(R.id.img_app);
        tv_app_name = (TextView)view.findViewById(R.id.tv_app_name);
        tv_app_data = (TextView)view.findViewById(R.id.tv_app_data);
        progressbar_app = (ProgressBar)view.findViewById(R.id.progressbar_app);
		// The size of the call bubble is recorded here, before loadData changes its layout params.
		firstHeight = rl_llamadas.getLayoutParams().height;
		firstWidth = rl_llamadas.getLayoutParams().width;

        // Each bubble opens its detail activity and replaces the default transition with a
        // slide-in.
        rl_datos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppConsumptionActivity.class);
                context.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.activity_fade_out);
            }
        });

        // Returning false leaves the event unconsumed, so the click listener still fires; the
        // circle turns light on press and returns to normal on release or cancel.
        rl_datos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        view_datos.setBackGroundPaintLight();
                        view_datos.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view_datos.setBackGroundPaint();
                        view_datos.invalidate();
                        break;
                }
                return false;
            }
        });

        rl_llamadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CallsActivity.class);
                context.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.activity_fade_out);
            }
        });

        rl_llamadas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        view_llamadas.setBackGroundPaintLight();
                        view_llamadas.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view_llamadas.setBackGroundPaint();
                        view_llamadas.invalidate();
                        break;
                }
                return false;
            }
        });

        rl_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SmsActivity.class);
                context.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.activity_fade_out);
            }
        });

        rl_sms.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        view_sms.setBackGroundPaintLight();
                        view_sms.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view_sms.setBackGroundPaint();
                        view_sms.invalidate();
                        break;
                }
                return false;
            }
        });

        // A tap on the card runs the fade-out at once, and the end of that fade-out loads a new
        // item, so tapping skips ahead.
        ll_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_notifications.clearAnimation();
                ll_notifications.startAnimation(fadeOut);
            }
        });
	}

	/**
	 * Mostramos información en la tarjeta inferior (Último sms, última llamada...)
	 * Si la notificación elegida está vacía se muestra la app con más consumo móvil
	 */
	private void showCardInformation(){
        // Every card section is hidden first, so only the section that the chosen filler makes
        // visible shows.
        ll_last_call.setVisibility(View.GONE);
        ll_last_sms.setVisibility(View.GONE);
        ll_best_app_consumption.setVisibility(View.GONE);
        tv_roaming_call.setVisibility(View.GONE);
        tv_mms_sms.setVisibility(View.GONE);
        inserted = false;
        int i;
        // The loop redraws until the pick differs from the last one. Cases 3 and 4 both show the
        // top mobile app, so that item is twice as likely as each of the others.
        do {
            i = (int) (Math.random() * NUM_NOTIFICATIONS);
        } while (lastNotification == i);
        lastNotification = i;
		switch (i){
			case 0: lastCalls();
				break;
			case 1: lastSms();
				break;
			case 2: bestWifiConsumption();
				break;
			case 3: bestMobileConsumption();
				break;
			case 4: bestMobileConsumption();
				break;
			case 5: dataConsumption();
				break;
		}
        // If the chosen filler found no data, the top mobile app is tried instead, and 3 is
        // recorded as the last pick. If that also finds nothing, every section stays hidden.
        if (!inserted) {
            lastNotification = 3;
            bestMobileConsumption();
        }
	}
	
	/**
	 * Mostramos el consumo de datos de una aplicación seleccionada aleatoriamente
	 * de las 5 que más datos consume
	 */
	private void dataConsumption() {
        // Shows one of the first five entries returned by position, or one of all entries when
        // there are fewer than five.
        appdatalistRepository = new AppdatalistRepository(context);
        int count = appdatalistRepository.count();
        if(count > 0){
            int random;
            // Example: with 3 entries, the position is 0, 1 or 2; with 12 entries, it is 0 to 4.
            if (count < 5) random = (int) (Math.random() * count);
            else random = (int) (Math.random() * 5);
            Appdatalist appdatalist = appdatalistRepository.find_byPosition(random);
            if (appdatalist != null) {
                ll_best_app_consumption.setVisibility(View.VISIBLE);
                tv_notification_title.setText(getString(R.string.app_data_consumption));
                long data = appdatalist.getTotalmobile();
                try {
                    // If the package no longer exists, the exception is printed and the previous
                    // icon stays in the image view.
                    Drawable icon = context.getPackageManager().getApplicationIcon(appdatalist.getPackagename());
                    img_app.setImageDrawable(icon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                tv_app_name.setText(appdatalist.getName());
                double dataConsumption = data;
                DecimalFormat df;
                // Bytes are shown with the largest unit below which they fall, capped at MB.
                // Example: 1,536 bytes are shown as "1.5 KB".
                if (dataConsumption < B_IN_KB) {
                    df = new DecimalFormat("#");
                    tv_app_data.setText(df.format(dataConsumption) + " B");
                } else if (dataConsumption < B_IN_MB) {
                    dataConsumption = dataConsumption / B_IN_KB;
                    df = new DecimalFormat("#.##");
                    tv_app_data.setText(df.format(dataConsumption) + " KB");
                } else {
                    dataConsumption = dataConsumption / B_IN_MB;
                    df = new DecimalFormat("#.##");
                    tv_app_data.setText(df.format(dataConsumption) + " MB");
                }
                // Progress is measured in KB. The limit is stored in MB, so it is multiplied by
                // 1024 to match; a 3 MB limit gives a maximum of 3,072, and 1,536 KB fills half
                // the bar.
                int intData = (int) (data / B_IN_KB);
                Log.i("SignalsFragment Progress: " + intData);
                Log.i("SignalsFragment setMax: " + (myMaxNumDatos * B_IN_KB));
                // numDatos runs before any card is built and stores its computed ceiling in
                // myMaxNumDatos; calcularMax never returns 0, so this field is non-zero by the
                // time this runs.
                if (myMaxNumDatos == 0) {
                    intData = calcularMax(intData);
                    progressbar_app.setMax(intData); //TODO: Corregir max
                } else progressbar_app.setMax(myMaxNumDatos * B_IN_KB);
                progressbar_app.setProgress(intData);
                inserted = true;
            }
        }
	}

	/**
	 * Shows the app returned by find_byBetter_Mobile with its mobile byte total; the bar is shown
	 * full because this app is the reference for the comparison.
	 */
	private void bestMobileConsumption() {
        appdatalistRepository = new AppdatalistRepository(context);
		long count = appdatalistRepository.count();
		if(count > 0){
            // Only the mobile total is displayed here; the roaming bytes that numDatos adds are
            // not part of this figure.
            Appdatalist appdatalist = appdatalistRepository.find_byBetter_Mobile();
			if (appdatalist != null) {
				ll_best_app_consumption.setVisibility(View.VISIBLE);
                tv_notification_title.setText(getString(R.string.most_mobile_consumption));
				long data = appdatalist.getTotalmobile();
		        try {
		            Drawable icon = context.getPackageManager().getApplicationIcon(appdatalist.getPackagename());
		            img_app.setImageDrawable(icon);
		        } catch (PackageManager.NameNotFoundException e) {
		            e.printStackTrace();
		        }
		        tv_app_name.setText(appdatalist.getName());
                double dataConsumption = data;
                DecimalFormat df;
                if (dataConsumption < B_IN_KB) {
                    df = new DecimalFormat("#");
                    tv_app_data.setText(df.format(dataConsumption) + " B");
                } else if (dataConsumption < B_IN_MB) {
                    dataConsumption = dataConsumption / B_IN_KB;
                    df = new DecimalFormat("#.##");
                    tv_app_data.setText(df.format(dataConsumption) + " KB");
                } else {
                    dataConsumption = dataConsumption / B_IN_MB;
                    df = new DecimalFormat("#.##");
                    tv_app_data.setText(df.format(dataConsumption) + " MB");
                }
		        // Progress and maximum are both 100, which shows a full bar.
		        progressbar_app.setProgress(100);
		        progressbar_app.setMax(100);
		        inserted = true;
			}
		}
	}
	
	/**
	 * Shows the app returned by find_byBetter_Wifi and its Wi-Fi byte total in the same layout as
	 * the mobile card, with a full bar.
	 */
	private void bestWifiConsumption() {
        appdatalistRepository = new AppdatalistRepository(context);
		long count = appdatalistRepository.count();
		if(count > 0){
			Appdatalist appdatalist = appdatalistRepository.find_byBetter_Wifi();
			if (appdatalist != null) {
                ll_best_app_consumption.setVisibility(View.VISIBLE);
                tv_notification_title.setText(getString(R.string.most_wifi_consumption));
				long data = appdatalist.getTotalwifi();
		        try {
		            Drawable icon = context.getPackageManager().getApplicationIcon(appdatalist.getPackagename());
		            img_app.setImageDrawable(icon);
		        } catch (PackageManager.NameNotFoundException e) {
		            e.printStackTrace();
		        }
		        tv_app_name.setText(appdatalist.getName());
                double dataConsumption = data;
                DecimalFormat df;
                if (dataConsumption < B_IN_KB) {
                    df = new DecimalFormat("#");
                    tv_app_data.setText(df.format(dataConsumption) + " B");
                } else if (dataConsumption < B_IN_MB) {
                    dataConsumption = dataConsumption / B_IN_KB;
                    df = new DecimalFormat("#.##");
                    tv_app_data.setText(df.format(dataConsumption) + " KB");
                } else {
                    dataConsumption = dataConsumption / B_IN_MB;
                    df = new DecimalFormat("#.##");
                    tv_app_data.setText(df.format(dataConsumption) + " MB");
                }
                progressbar_app.setProgress(100);
                progressbar_app.setMax(100);
                inserted = true;
			}
		}
	}

	/**
	 * Fills the SMS section from the repository's last record; the count check makes sure
	 * find_last has a row to return.
	 */
	private void lastSms(){
		SmsRepository smsRepository = new SmsRepository(context);
		if(smsRepository.count() > 0){
			Sms sms = smsRepository.find_last();
            ll_last_sms.setVisibility(View.VISIBLE);
            tv_notification_title.setText(getString(R.string.last_sms));
			String name = sms.getName();
			// With a contact name, the number is shown in parentheses after it; without one, only
			// the number is shown.
			if(name != null){
				tv_num_sms.setText(name + " (" + sms.getNumber() + ")");
			}else{
				tv_num_sms.setText(sms.getNumber());
			}
			// The MMS label is shown or hidden on every fill because the section is reused between
			// cycles.
			if(sms.getMms()){
                tv_mms_sms.setVisibility(View.VISIBLE);
				tv_mms_sms.setText(getString(R.string.mms));
			}else{
                tv_mms_sms.setVisibility(View.GONE);
				tv_mms_sms.setText("");
			}
			DateTime dateSms = new DateTime(sms.getDate());
			// Joda pattern: abbreviated weekday, day, abbreviated month and 24-hour time.
			tv_date_sms.setText(dateSms.toString("EEE dd MMM HH:mm"));
			if(!sms.getRoaming()){
				tv_roaming_sms.setVisibility(View.GONE);
				tv_roaming_sms.setText("");
			}else{
				tv_roaming_sms.setVisibility(View.VISIBLE);
				tv_roaming_sms.setText(getString(R.string.roaming)); 
			}
			// The avatar letter is the name's first character; with a null or empty name, the
			// fallback string resource is shown instead.
			if(name != null && !name.isEmpty()) {
				String character = name.substring(0, 1);
				tv_char_sms.setText(character);
			}else tv_char_sms.setText(context.getString(R.string.almohadilla));
			inserted = true;
		}
	}

	/**
	 * Rellena la tarjeta información de la última llamada
	 */
	private void lastCalls(){
		// Fills the call section the same way as lastSms, and adds the duration formatted by
		// getDuration.
		CallRepository callRepository = new CallRepository(context);
		if(callRepository.count() > 0){
			Call call = callRepository.find_last();
            ll_last_call.setVisibility(View.VISIBLE);
            tv_notification_title.setText(getString(R.string.last_call));
			String name = call.getName();
			if(name != null){
				tv_num_call.setText(name + " (" + call.getNumber() + ")");
			}else{
				tv_num_call.setText(call.getNumber());
			}
			// The duration is passed as seconds, so it is converted to int before formatting.
			tv_duration_call.setText(getDuration(call.getDuration().intValue()));
			DateTime dateCall = new DateTime(call.getDate());
			tv_date.setText(dateCall.toString("EEE dd MMM HH:mm"));
			if(!call.getRoaming()){
				tv_roaming_call.setVisibility(View.GONE);
				tv_roaming_call.setText("");
			}else{
				tv_roaming_call.setVisibility(View.VISIBLE);
				// The text is set from a resource id, which gives the same result as the getString
				// form used in lastSms.
				tv_roaming_call.setText(R.string.roaming); 
			}
			if(name != null && !name.isEmpty()) {
				String character = name.substring(0, 1);
				tv_char.setText(character);
			}else tv_char.setText(context.getString(R.string.almohadilla)); 
			inserted = true;
		}
	}

	
	/**
	 * Rellena la vista del número de sms
	 */
	private void numSms() {
		// Uses the repository's whole SMS count, with no date filter applied here.
		SmsRepository smsRepository = new SmsRepository(context);
		int numSms = (int)smsRepository.count();
		int maxNumSms;
		if (myMaxNumSms != 0) maxNumSms = myMaxNumSms;
		else maxNumSms = calcularMax(numSms);
		// Integer arithmetic truncates before the value is stored as a double. Example: 7 SMS over
		// a limit of 20 gives 35; 7 over 30 gives 23, not 23.3.
		percentageSms = (numSms*100)/maxNumSms;
		// A count above a user-set limit would pass 100, so it is clamped to keep the bubble and
		// wheel in range.
		if (percentageSms > 100) percentageSms = 100;
		puntosSms = percentageSms*3.6;
		sumTam = (int) Math.abs(percentageSms - 50);
		tv_sms.setText(numSms + " Sms");
	}

	
	/**
	 * Rellena la tarjeta cabecera con los minutos de llamadas
	 */
	private void numLlamadas() {
		// The result is divided by 60 and shown in minutes, so the repository value is treated as
		// seconds; integer division drops the remainder, so 119 becomes 1.
		CallRepository callRepository = new CallRepository(context);
		int minLLamadas = callRepository.find_byDay_ge();
		minLLamadas = minLLamadas / 60;
		int maxNumLlamadas;
		if (myMaxNumMin != 0) maxNumLlamadas = myMaxNumMin;
		else maxNumLlamadas = calcularMax(minLLamadas);
		// Example: 45 minutes with no limit set uses a ceiling of 50, giving 90 %, 324 degrees of
		// wheel, and a bubble 1.45 × the base size.
		percentageLlamadas = (minLLamadas*100)/maxNumLlamadas;
		if (percentageLlamadas > 100) percentageLlamadas = 100;
		puntosLlamadas = percentageLlamadas*3.6;
		sumTam = (int) Math.abs(percentageLlamadas - 50);
		tv_llamadas.setText(minLLamadas + " Min");
	}
	
	/**
	 * Rellena la tarjeta cabecera con los datos consumidos
	 */
	private void numDatos() { 
		double numDatos = 0;
        // Adds mobile and mobile-roaming bytes across all apps that have mobile data, into a
        // double total.
        AppdatalistRepository appdatalistRepository = new AppdatalistRepository(context);
        List<Appdatalist> lAppdatalist = appdatalistRepository.find_all_with_mobile_data();
		int count = lAppdatalist.size();
		for(int i=0; i<count; i++){
            Appdatalist appdatalist = lAppdatalist.get(i);
			// Each app's mobile and mobile-roaming bytes are summed as longs, so totals of 2 GB
			// or more are kept.
			long auxDatos = appdatalist.getTotalmobileroaming()+appdatalist.getTotalmobile();
			numDatos += auxDatos;
		}
		// Whole megabytes drive the percentage, so anything under 1 MB counts as 0 %.
		int megas = (int) (numDatos/(B_IN_MB));
		// The computed ceiling is written back into the field, so dataConsumption later reads it
		// as if it were the user's limit.
		if (myMaxNumDatos == 0) myMaxNumDatos = calcularMax(megas);
		percentageDatos = (megas*100)/myMaxNumDatos;
		if (percentageDatos > 100) percentageDatos = 100;
		puntosDatos = percentageDatos*3.6;
		DecimalFormat df;
		if (numDatos < B_IN_KB){	// < 1024 B = 1 KB
			df = new DecimalFormat("#");
			tv_datos.setText(df.format(numDatos) + " B");
		} else if(numDatos < B_IN_MB){	//< 1024*1024 B = 1 MB
			numDatos = numDatos/(B_IN_KB);
			df = new DecimalFormat("#.##");
			tv_datos.setText(df.format(numDatos) + " KB");
		} else if(numDatos < B_IN_GB){	//< 1024*1024*1024 = 1 GB
			numDatos = numDatos/(B_IN_MB);
			df = new DecimalFormat("#.##");
			tv_datos.setText(df.format(numDatos) + " MB");
		} else{
			// The division keeps the fraction, so the "#.##" format shows up to two decimals.
			// Example: 1.5 GB of bytes prints as "1.5 GB". The same applies to the KB and MB
			// branches above.
			numDatos = numDatos/(B_IN_GB);
			df = new DecimalFormat("#.##");
			tv_datos.setText(df.format(numDatos) + " GB");
		} 
	}
	
	/**
	 * Calculamos el max del círculo como el primer escalón fijo
	 * mayor o igual que el valor actual
	 * @param input valor actual
	 * @return el número max del círculo de progreso
	 */
	private int calcularMax(int input){
		int maxNum;
		if (input <= 10) {
			maxNum = 10;
		} else if (input <= 20) {
			maxNum = 20;
		} else if (input <= 50) {
			maxNum = 50;
		} else if (input <= 100) {
			maxNum = 100;
		} else if (input <= 150) {
			maxNum = 150;
		} else if (input <= 200) {
			maxNum = 200;
		} else if (input <= 500) {
			maxNum = 500;
		} else if (input <= 1000) {
			maxNum = 1000;
		} else if (input <= 2000) {
			maxNum = 2000;
		} else if (input <= 5000) {
			maxNum = 5000;
		} else if (input <= 10000) {
			maxNum = 10000;
		} else {
			maxNum = 1000000;
		}
		return maxNum;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	/**********************************************************
	* TUTORIAL
	**********************************************************/
	
	public static void showTutorial(){
		// Scale factor for the highlighted showcase area.
		final float SHOWCASE_BIG_SCALE = (float) 1.3;
        ((MainActivity)activity).setPagingEnabled(false);
        // Paging and the bubbles stay disabled until the showcase's onFinish turns them back on,
        // so taps cannot open other screens during the tutorial.
        disableViews();
        ShowcaseViews mViews = new ShowcaseViews(activity, new ShowcaseViews.OnShowcaseAcknowledged() {
            @Override
            public void onShowCaseAcknowledged(ShowcaseView showcaseView){}

            @Override
            public void onFinish() {
                ((MainActivity)activity).setPagingEnabled(true);
                enableViews();
            }
        });
		// Only the fragment container is highlighted, with the signals title and description.
		mViews.addView(new ShowcaseViews.ItemViewProperties(R.id.fl_container, R.string.tutorial_signals_title, 
				R.string.tutorial_signals_description, SHOWCASE_BIG_SCALE));
		mViews.show();
	}
	
	/**********************************************************
	 * AUXILIARS METHODS
	**********************************************************/
	
	public String getDuration(int duration){
		// Splits seconds into hours, minutes and seconds, each zero-padded to two digits. Example:
		// 3725 gives "01:02:05". Hours are not wrapped at 24.
		String dur = String.format("%02d:%02d:%02d", 
				TimeUnit.SECONDS.toHours(duration),
				TimeUnit.SECONDS.toMinutes(duration) - 
				TimeUnit.SECONDS.toHours(duration)*60,
				TimeUnit.SECONDS.toSeconds(duration) -
				TimeUnit.SECONDS.toMinutes(duration)*60);
		return dur;
	}

    /**
     * Disabling the bubbles blocks both their click and touch handling while the tutorial runs;
     * enableViews restores them.
     */
    private static void disableViews(){
        rl_llamadas.setEnabled(false);
        rl_datos.setEnabled(false);
        rl_sms.setEnabled(false);
    }

    private static void enableViews(){
        rl_llamadas.setEnabled(true);
        rl_datos.setEnabled(true);
        rl_sms.setEnabled(true);
    }
}
