/*
 * Builds the main tabbed screen, tints the status bar, starts two background services when they
 * are not already running and, for the Signals app type, sets up the shared Play Games helper and
 * broadcasts a request for antenna data when the local repository is empty. The page listener only
 * records the selected tab in tabPosition and acts once scrolling settles. At that point it
 * broadcasts animation actions and, on the first visit to tabs 1 to 4, saves a preference flag and
 * shows that fragment's tutorial. onResume applies a background image named in preferences, and
 * resetTutorial rebuilds the screen by restarting the activity.
 */
package com.veldato.signals;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.example.games.basegameutils.GameHelper;
import com.veldato.signals.adapters.SamplePagerAdapter;
import com.veldato.signals.database.repository.AntennaRepository;
import com.veldato.signals.fragments.ConfigurationFragment;
import com.veldato.signals.fragments.PlotFragment;
import com.veldato.signals.fragments.SignalsFragment;
import com.veldato.signals.fragments.SpeedtestFragment;
import com.veldato.signals.services.DataCounterService;
import com.veldato.signals.services.ObserversLauncherService;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.FlavorsFields;
import com.veldato.signals.utils.MyViewPager;
import com.veldato.signals.view.SlidingTabLayout;

public class MainActivity extends ActionBarActivity {

    final String TAG = MainActivity.class.getSimpleName();
    
    Activity activity;
    
    /**
     * Written by onPageSelected and read when the pager becomes idle; it starts at 0, the first
     * tab.
     */
    int tabPosition = 0;
    
    SamplePagerAdapter adapter;
    MyViewPager myViewPager;
    SlidingTabLayout mSlidingTabLayout;
    
    LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// APPTYPE selects the screen setup; only the Signals case wires per-tab tutorials, the antenna
		// request and the Play Games check. Any other value leaves the activity with no content
		// view.
		switch (BuildConfig.APPTYPE) {
			// The content view must be set before setUpInterface, because that method finds the
			// pager, tabs and container by id in this layout.
			case FlavorsFields.APPTYPE_SIGNALS:
				
				setContentView(R.layout.activity_main);
				activity = this;
				
				setUpInterface();
				
				notificationBarColor();
				
				checkServices();
				
				checkGooglePlay();
				
				// Request the antenna data when the local repository is still empty
				AntennaRepository rep = new AntennaRepository(this);
				if(rep.count() == 0) {
					Intent intent = new Intent();
					intent.setAction("ANTENNA_ACTION");
					sendBroadcast(intent);
				}
				break;
			// This case builds the same pager with a simpler listener and does not call
			// checkGooglePlay or check the antenna repository.
			case FlavorsFields.APPTYPE_INRETEL: 
				
				setContentView(R.layout.activity_main);
				activity = this;
				
				setUpInterfaceInretel();
				
				notificationBarColor();
				
				checkServices();
				break;
				
				default: 
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		
		super.onActivityResult(requestCode, responseCode, intent);
		
		// Hands every activity result to the GameHelper stored on SignalsApplication, which
		// checkGooglePlay creates when it is still null.
		SignalsApplication.mHelper.onActivityResult(requestCode, responseCode, intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees the visible span of this screen.
		EasyTracker.getInstance(this).activityStart(this); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	}
	
	private void setUpInterface() {
				
		myViewPager = (MyViewPager) findViewById(R.id.viewpager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        container = (LinearLayout) findViewById(R.id.container);

        adapter = new SamplePagerAdapter(getSupportFragmentManager(), this);
        
        myViewPager.setAdapter(adapter);

        mSlidingTabLayout.setViewPager(myViewPager);
        
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// Only the position is stored here, so broadcasts and tutorials wait for the idle
				// state. Clicking tab 3 while on tab 0 sets 3 and then idles, so only tab 3's
				// branch runs.
				tabPosition = position;		
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
				
			@Override
			public void onPageScrollStateChanged(int state) {
				
				// Dragging and settling both pass through other states first, so this block runs
				// once per completed page change.
				if(state == ViewPager.SCROLL_STATE_IDLE) {
					
					final SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					
					Intent intent;
					boolean chargeTutorial;
					
					// Each tab shows its tutorial only the first time it is reached
					switch(tabPosition) {
						// Tab 0 has no tutorial; it restarts the bar animation and stops the
						// signals animation.
						case 0:
							intent = new Intent();
							intent.setAction("ACTION_BAR_ANIMATION");
							sendBroadcast(intent);
							intent = new Intent();
							intent.setAction("ACTION_STOP_SIGNALS_ANIMATION");
							sendBroadcast(intent);
							break;
						case 1:
							intent = new Intent();
							intent.setAction("ACTION_BALLS_ANIMATION");
							sendBroadcast(intent);
							
							// A missing key reads as false, so a fresh install shows the tutorial.
							// The flag is committed before the tutorial is shown, so it never
							// repeats, even if the tutorial is left unfinished.
							chargeTutorial = preferences.getBoolean(PreferencesFields.KEY_SIGNAL_TUTORIAL, false);
							if(!chargeTutorial){
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean(PreferencesFields.KEY_SIGNAL_TUTORIAL, true).commit();
								SignalsFragment.showTutorial();
							}
							break;
						case 2:
							intent = new Intent();
							intent.setAction("ACTION_STOP_SIGNALS_ANIMATION");
							sendBroadcast(intent);
							
							chargeTutorial = preferences.getBoolean(PreferencesFields.KEY_SPEEDTEST_TUTORIAL, false);
							if(!chargeTutorial){
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean(PreferencesFields.KEY_SPEEDTEST_TUTORIAL, true).commit();
								SpeedtestFragment.showTutorial();
							}	
							break;
						case 3:
							chargeTutorial = preferences.getBoolean(PreferencesFields.KEY_PLOT_TUTORIAL, false);
							if(!chargeTutorial){
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean(PreferencesFields.KEY_PLOT_TUTORIAL, true).commit();
								PlotFragment.showTutorial();
							}
							
							break;
						case 4:
							chargeTutorial = preferences.getBoolean(PreferencesFields.KEY_CONFIGURATION_TUTORIAL, false);
							if(!chargeTutorial){
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean(PreferencesFields.KEY_CONFIGURATION_TUTORIAL, true).commit();
								ConfigurationFragment.showTutorial();
							}
							
							break;
					}
				}
			}
		});
	}
	
	private void setUpInterfaceInretel() {
		
		myViewPager = (MyViewPager) findViewById(R.id.viewpager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        container = (LinearLayout) findViewById(R.id.container);

        adapter = new SamplePagerAdapter(getSupportFragmentManager(), this);
        
        myViewPager.setAdapter(adapter);

        mSlidingTabLayout.setViewPager(myViewPager);
        
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				tabPosition = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
				
			@Override
			public void onPageScrollStateChanged(int state) {
				

				// This variant reacts only when tab 0 settles, and it only broadcasts the bar
				// animation.
				if(state == ViewPager.SCROLL_STATE_IDLE && tabPosition == 0) {
					
					Intent intent = new Intent();
					intent.setAction("ACTION_BAR_ANIMATION");
					sendBroadcast(intent);

				}
			}
		});
	}
	
	@Override
	public void onResumeFragments() {
		
		super.onResumeFragments();
	}
	
	public int getTabPosition() {
		return tabPosition;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void notificationBarColor() {
		
		// setStatusBarColor exists from API 21, so older devices keep their default status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        getWindow().setStatusBarColor(getResources().getColor(R.color.upper_background_light));
		}
	}
	
	private void checkServices()	{

		// The running-service checks run on a background thread. Each service is started only when
		// its check reports that it is not running.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				
				if(!SignalsApplication.isObserversLauncherServiceRunning(MainActivity.this)){
					Intent observerLauncher = new Intent(MainActivity.this, ObserversLauncherService.class);
					startService(observerLauncher);
				}
				
				if(!SignalsApplication.isDataServiceRunning(MainActivity.this)) {
					Intent i = new Intent(MainActivity.this, DataCounterService.class);
					startService(i);
				}
				
				return null;
			}
		};
		
		task.execute();
	}
	
	public void setPagingEnabled(boolean isSwipeEnabled) {
		
		// Turns pager swiping and tab clicks on or off together, so neither one can change the
		// page while the other is locked.
		myViewPager.setPagingEnabled(isSwipeEnabled);
		mSlidingTabLayout.setMyClickable(isSwipeEnabled);
	}
	
	public boolean isSwipeEnabled() {
		
		return myViewPager.isSwipeEnabled();
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	protected void onResume() {
		
		super.onResume();
		
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		String img = preferences.getString(PreferencesFields.KEY_BACKGROUND, null);
		
		// Null means no background has been chosen, and the container keeps the background from
		// its layout.
		if(img != null) {
			
			// setBackground was added in API 16, so earlier versions use the older
			// setBackgroundDrawable call.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				container.setBackgroundDrawable(getResources().getDrawable(getImageId(img)));
			} else {
				container.setBackground(getResources().getDrawable(getImageId(img)));
			}
			
		}
	}

	private int getImageId(String imageName) {
	
		// Resolves the drawable at runtime from "drawable/" plus the stored name in this package.
		// getIdentifier returns 0 when no resource has that name.
		return getResources().getIdentifier("drawable/" + imageName, null, getPackageName());
	}
	
	public void resetTutorial() {
	
		// Finishing and then starting a new instance makes onCreate run again, which rebuilds the
		// pager, its listeners and the startup checks.
		Intent intent = new Intent(this, MainActivity.class);
	    finish();
	    startActivity(intent);
	}
	
	public void checkGooglePlay() {
		
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
        // Create the Google Api Client with access to the Play Game services
        if (SignalsApplication.mHelper == null) {
            // The helper is created once and kept in a static field on SignalsApplication, so
            // later instances of this activity reuse it.
            SignalsApplication.mHelper = new GameHelper(this, SignalsApplication.mRequestedClients);
            SignalsApplication.mHelper.enableDebugLog(true);
            SignalsApplication.mHelper.setup(SignalsApplication.helperListener);
            
        }
                
		// Sign-in starts automatically only when KEY_GOOGLE_PLAY_SIGNED is true and the helper
		// reports that it is not signed in. A missing preference counts as false.
		if(preferences.getBoolean(PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, false)) {
			if(!SignalsApplication.isSignedIn()) {
				SignalsApplication.beginUserInitiatedSignIn();
			}
		}
	}
}
