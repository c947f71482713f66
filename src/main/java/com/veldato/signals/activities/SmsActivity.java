/*
 * Shows the SMS records of the current billing period as a list that grows five rows at a time.
 * onCreate sets the window background from a stored preference and works out the period start
 * dateMin from the billing day. It then loads the first page and installs a scroll listener. Each
 * time the list is scrolled to its last row, loadMoreData asks SmsRepository for the next page at
 * offset num, filtered by the same dateMin, and appends it to the adapter. The fields num, count
 * and dateMin carry the state between the first load and later pages.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.R;
import com.veldato.signals.adapters.SmsAdapter;
import com.veldato.signals.database.greendao.Sms;
import com.veldato.signals.database.repository.SmsRepository;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.Utils;

import java.util.List;

import org.joda.time.DateTime;

public class SmsActivity extends Activity {

	// Debug 
	final String TAG = "SmsDialog";
	
	/**
	 * Page size used by the first query and by every later page request.
	 */
	final int NUM_DATA_LOADED = 5;
	/**
	 * Offset of the last page requested. It grows by NUM_DATA_LOADED on each bottom-of-list event,
	 * even when nothing more is fetched.
	 */
	int num = 0;
	/**
	 * True only while loadMoreData runs, and onScroll skips loading while it is set.
	 */
	boolean loadingMore = false;
	
	ListView listview_sms;
	
	SmsAdapter smsAdapter;
	Context context;
	long count = 0;
	/**
	 * Start of the current billing period at midnight. The count and every page query filter by
	 * its millis.
	 */
	DateTime dateMin;
	ImageView st_close;
	TextView tv_no_data;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		
		context = this;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String background = prefs.getString(PreferencesFields.KEY_BACKGROUND, null);

        // getIdentifier resolves the stored name to a drawable in this package, so the name must
        // match one. With no stored value, background1 is used.
        if(background != null) {
				getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/" + background, null, context.getPackageName())));
        } else {
			getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/background1", null, context.getPackageName())));
		}
		
		
		listview_sms = (ListView) findViewById(R.id.listview_sms);		
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		
		st_close = (ImageView) findViewById(R.id.st_close);
		st_close.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {			
				onBackPressed();
			}
		});
		
		
		int day = prefs.getInt(PreferencesFields.KEY_BILLING_DAY, 1);
		DateTime dateUmbral = new DateTime();
				
		// If today's day of the month is before the billing day, the period began last month. With
		// billing day 15, the 10th takes the start from the previous month and the 20th from the
		// current one. With the default day 1 this test is never true.
		if(dateUmbral.getDayOfMonth() < day) {
			dateMin = Utils.billingDayIn(dateUmbral.minusMonths(1), day).withTimeAtStartOfDay();
		} else {
			dateMin = Utils.billingDayIn(dateUmbral, day).withTimeAtStartOfDay();
		}
				
		loadListViewSms();
		loadListViewListener();
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
	    finish();
	}
	
	public void onDestroy() {
	    super.onDestroy();
	    overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
	    // isChangingConfigurations is true while the activity is recreated, for example on
	    // rotation, so finish is called only on a real exit.
	    if (!isChangingConfigurations())
	    	finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// activityStart here and activityStop in onStop must stay paired so the analytics session
		// matches the visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	private void loadListViewSms() {
		SmsRepository smsRepository = new SmsRepository(context);
		List<Sms> lSms = smsRepository.getAllDescend_byNum_minDate(0, NUM_DATA_LOADED, dateMin.getMillis());
		// The period's count decides between the list and the empty message. It is also the upper
		// bound for paging.
		count = smsRepository.count_minDate(dateMin.getMillis());
		
		if(count > 0) {
			smsAdapter = new SmsAdapter(context, lSms);
			listview_sms.setAdapter(smsAdapter);
		} else {
			listview_sms.setVisibility(View.GONE);
			tv_no_data.setVisibility(View.VISIBLE);
		}
	}
	private void loadListViewListener() {
		listview_sms.setOnScrollListener(new AbsListView.OnScrollListener() {		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// This is true whenever the last row is on screen. That includes the first layout
				// when all rows fit, so a short list asks for the next page at once.
				if(lastInScreen == totalItemCount && !loadingMore) {
					loadMoreData();
				}
			}
		});
	}
	
	private void loadMoreData() {
		SmsRepository smsRepository = new SmsRepository(context);
		loadingMore = true;
		num += NUM_DATA_LOADED;
		
		Log.i(TAG + " COUNT: " + num);
		
		// Paging trace with count 12: offsets 0, 5 and 10 load rows, then num reaches 15 and
		// nothing is fetched. When count is 0 no adapter was set, and this check keeps smsAdapter
		// from being touched.
		if(num < count) {
			List<Sms> lSms = smsRepository.getAllDescend_byNum_minDate(num, NUM_DATA_LOADED, dateMin.getMillis());
			smsAdapter.add(lSms);
		}

		loadingMore = false;		
	}
}
