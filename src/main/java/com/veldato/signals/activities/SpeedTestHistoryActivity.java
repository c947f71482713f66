/*
 * Lists saved speed tests of one connection type chosen in a spinner, and opens the detail screen
 * for a tapped row. onCreate sets the background for the build's app type, builds the spinner,
 * wires the back button and adds a header row to the list. The spinner's selection callback fills
 * the list: each choice maps to a type string, and loadSpeedtestHistories queries
 * SpeedtesthistoryRepository for it. It then replaces both the adapter and the click listener. A
 * tap passes the chosen record and the "horizontal" animation flag to SpeedtestActivity in a
 * Bundle.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.BuildConfig;
import com.veldato.signals.R;
import com.veldato.signals.adapters.SpeedtestAdapter;
import com.veldato.signals.adapters.SpinnerAdapter;
import com.veldato.signals.database.greendao.Speedtesthistory;
import com.veldato.signals.database.repository.SpeedtesthistoryRepository;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.FlavorsFields;

import java.util.List;

public class SpeedTestHistoryActivity extends Activity {
	
	Spinner spinner_speedtest;
	ImageView st_btn_back;
	RelativeLayout st_historial_layout;
	ListView listview_historial;
	Context context;
	
	String TAG = "SpeedtestHistoryFragment";
	
	// Fling related
	final int SWIPE_THRESHOLD_VELOCITY = 300;
	final int SWIPE_MIN_DISTANCE = 350;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speedtest_historial);

		context = this;
		
		// Client variant is fixed at build time
		switch(BuildConfig.APPTYPE) {
			// Only the Signals case runs, because APPTYPE is 1 in this build. The Inretel case is a
			// second background kept for another build.
			case FlavorsFields.APPTYPE_SIGNALS:
				// Uses the background named in preferences, or background1 when none is stored.
				// The name must match a drawable in this package, since getIdentifier looks it up
				// by name.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String background = prefs.getString(PreferencesFields.KEY_BACKGROUND, null);

		        if(background != null) {
						getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/" + background, null, context.getPackageName())));
		        } else {
					getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/background1", null, context.getPackageName())));
				}
				break;
			case FlavorsFields.APPTYPE_INRETEL:
				// This variant uses a fixed colour resource and ignores the background preference.
				getWindow().setBackgroundDrawable(context.getDrawable(R.color.color_inretel_background));
				break;
		}
	    
		// Runs before listview_historial is looked up below. The spinner reports its first
		// selection (position 0, wifi) from a later layout pass, after onCreate has assigned the
		// list, and loadSpeedtestHistories only uses the list from that callback.
		loadSpinners();

		st_btn_back = (ImageView) findViewById(R.id.st_btn_back);
		st_btn_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {			
				onBackPressed();
			}
		});
		
		
		st_historial_layout = (RelativeLayout) findViewById(R.id.st_historial_layout);
		listview_historial = (ListView) findViewById(R.id.listview_speedtest_historial);
		
		View header = View.inflate(this, R.layout.item_speedtest_history_header, null);
        // The header takes list position 0, so every data row sits one position past its index in
        // the loaded list. onItemClick relies on this offset.
        listview_historial.addHeaderView(header);
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Set after super.onBackPressed so the closing activity leaves with the fade-in and
	    // slide-out pair.
	    overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
	    finish();
	}
	
	public void onDestroy() {
	    super.onDestroy();
	    overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
	    // Skipped while the activity is recreated for a configuration change such as rotation.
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
	
	private void loadSpinners() {
		spinner_speedtest = (Spinner) findViewById(R.id.spinner_speedtest_historial);

	    String[] array = context.getResources().getStringArray(R.array.speedtest_array);

	    SpinnerAdapter spinnerArrayAdapter = new SpinnerAdapter(context, R.layout.spinner_item, array);
	    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);	    
	    spinner_speedtest.setAdapter(spinnerArrayAdapter);
	    
	    spinner_speedtest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Positions follow the order of R.array.speedtest_array, and each maps to the type
				// string the tests are stored under. Any position past 2 leaves the list as it is.
				switch(position) {
					case 0:
						loadSpeedtestHistories("wifi");
						break;
					case 1:
						loadSpeedtestHistories("mobile");
						break;
					case 2:
						loadSpeedtestHistories("mobile roaming");
						break;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
	    });                
	}
	
	private void loadSpeedtestHistories(String type) {
		SpeedtesthistoryRepository speedtestRepository = new SpeedtesthistoryRepository(context);
        // Final because the click listener below captures it. Each selection builds a new list,
        // adapter and listener, so a tap indexes the list behind the current adapter.
        final List<Speedtesthistory> lSpeedtest = speedtestRepository.getAllDescendByType(type);
        
        listview_historial.setAdapter(new SpeedtestAdapter(context, lSpeedtest));
        listview_historial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // load new Activity
                int headerNum = position - 1;
                
				// position - 1 undoes the header offset. Tapping the header gives -1 and is
				// ignored, while tapping position 3 opens lSpeedtest.get(2).
				if(headerNum >= 0) {
	                Speedtesthistory test = lSpeedtest.get(headerNum);
	               
	                Intent intent = new Intent(SpeedTestHistoryActivity.this.context, SpeedtestActivity.class);
	                Bundle bundle = new Bundle();
	            	// SpeedtestActivity reads these two keys. "horizontal" makes it show its
	            	// second close button and leave with the horizontal slide-out.
	            	bundle.putParcelable("speedtesthistory", test);
	            	bundle.putString("animation", "horizontal");  
	            	intent.putExtras(bundle);
	                SpeedTestHistoryActivity.this.context.startActivity(intent);
	                // Called right after startActivity so the detail screen slides in horizontally
	                // while this one fades.
	                overridePendingTransition(R.anim.slide_in_horizontal, R.anim.activity_fade_out);
	            }
            }
        });
	}
}
