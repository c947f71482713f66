/*
 * Lists the calls stored since the start of the current billing period, fetching them in pages of
 * NUM_DATA_LOADED as the list is scrolled to its end. onCreate computes dateMin from the
 * billing-day preference, loads the first page and the total count, and only then installs the
 * scroll listener that pages through the rest. Both paths read num, count and dateMin.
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
import com.veldato.signals.adapters.CallsAdapter;
import com.veldato.signals.database.greendao.Call;
import com.veldato.signals.database.repository.CallRepository;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.Utils;

import java.util.List;

import org.joda.time.DateTime;

public class CallsActivity extends Activity {
	
	
	ListView listview_calls;
	TextView tv_no_data;
	ImageView st_close;
	
	final int NUM_DATA_LOADED = 20;
	/**
	 * Offset of the last requested page; it is advanced before each fetch and never goes back.
	 */
	int num = 0;
	boolean loadingMore = false;
	
	CallsAdapter callsAdapter;
	
	Context context;
	
	/**
	 * Number of calls in the billing period. It decides both the empty view and when paging stops.
	 */
	long count = 0;
	
	/**
	 * Start of the billing period at the start of its day; its millisecond value bounds both
	 * repository queries.
	 */
	DateTime dateMin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calls);
		
		context = this;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String background = prefs.getString(PreferencesFields.KEY_BACKGROUND,null);
		if (background != null) {
			CallsActivity.this.getWindow().setBackgroundDrawable(
					context.getResources().getDrawable(
					context.getResources().getIdentifier("drawable/"+background, null, context.getPackageName()) ));
		} else {
			CallsActivity.this.getWindow().setBackgroundDrawable(
					context.getResources().getDrawable(
					context.getResources().getIdentifier("drawable/background1", null, context.getPackageName()) ));
		}
		
		listview_calls = (ListView) findViewById(R.id.listview_calls);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		st_close = (ImageView) findViewById(R.id.st_close);
		
	    st_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}		
		});
	    
	    // Calls are listed from the start of the current billing period
	    int day = prefs.getInt(PreferencesFields.KEY_BILLING_DAY, 1);
		// With a billing day of 15, on the 10th the period began on last month's billing day, and
		// on the 20th on this month's; Utils.billingDayIn gives the date itself.
		DateTime dateUmbral = new DateTime();
		if(dateUmbral.getDayOfMonth() < day ) {
			dateMin = Utils.billingDayIn(dateUmbral.minusMonths(1), day).withTimeAtStartOfDay();
		} else {
			dateMin = Utils.billingDayIn(dateUmbral, day).withTimeAtStartOfDay();
		}
		
		// The listener is set after the first load, so count and callsAdapter already exist when
		// any scroll callback reaches loadMoreData.
		loadListViewCalls();
		loadListViewListener();
	    
	}
	
	
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        this.finish();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        if (!isChangingConfigurations())
            this.finish();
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
	
	
	private void loadListViewListener() {
		listview_calls.setOnScrollListener(new AbsListView.OnScrollListener() {		

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }		

			@Override
			public void onScroll(AbsListView view,  int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// True when the last visible row is the last item. With no calls the list is
				// empty, this also holds, and loadMoreData only advances num because count is 0.
				if((lastInScreen == totalItemCount) && !(loadingMore)){
					loadMoreData();
				}
			}
		});
	
	}
	
	private void loadMoreData() {
		CallRepository callRepository = new CallRepository(context);

		loadingMore = true;

		num = num+NUM_DATA_LOADED;
		// With 45 calls, num goes 20, 40, 60: the first two steps fetch pages and from 60 on
		// nothing is loaded. When count is 0, callsAdapter is never touched.
		if(num < count) {
			List<Call> lCalls = callRepository.getAllDescend_byNum_minDate(num, NUM_DATA_LOADED, dateMin.getMillis());
			
			callsAdapter.add(lCalls);
		}

		loadingMore = false;
	}
	
	
	private void loadListViewCalls() {
		CallRepository callRepository = new CallRepository(context);
		
		List<Call> lCalls = callRepository.getAllDescend_byNum_minDate(0, NUM_DATA_LOADED, dateMin.getMillis());
		count = callRepository.count_minDate(dateMin.getMillis());
		if(count > 0) {
			callsAdapter = new CallsAdapter(context, lCalls);
			listview_calls.setAdapter(callsAdapter);
		} else {
			tv_no_data.setVisibility(View.VISIBLE);
			listview_calls.setVisibility(View.GONE);
		}
	}
	

}
