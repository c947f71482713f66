/*
 * Shows a list of configuration options built by ConfigurationAdapter, reports a screen view to
 * Google Analytics when the fragment starts, and can run a one-step showcase tutorial over that
 * list. The activity and list view are kept in static fields set in onCreate and onCreateView, so
 * showTutorial works only after the fragment has created its view. The tutorial turns off paging
 * and disables the list rows, and its finish callback turns both back on.
 */
package com.veldato.signals.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.ShowcaseViews;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.adapters.ConfigurationAdapter;

public class ConfigurationFragment extends Fragment {
    
    Context context;
    
    static Activity activity;
    
    /**
     * Number of items handed to the adapter.
     */
    final static int NUM_OPTIONS_CONFIGURATION = 5;
    
    static ListView listview_configurations;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	context = getActivity();
	activity = getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_configuration, container, false);
	loadListView(view);
	return view;
    }
    
    @Override
    public void onStart() {
	super.onStart();
	EasyTracker tracker = EasyTracker.getInstance(getActivity());
	// &cd is the screen-name parameter, set before the app view is sent so the hit is labelled
	// with this fragment.
	tracker.set("&cd", "ConfigurationFragment");
	tracker.send(MapBuilder.createAppView().build());
    }
    
    private void loadListView(View view) {
	listview_configurations = (ListView) view.findViewById(R.id.listview_configurations);
	listview_configurations.setAdapter(new ConfigurationAdapter(context, NUM_OPTIONS_CONFIGURATION, getActivity()));
    }
    
    public static void showTutorial() {
	float SHOWCASE_BIG_SCALE = 1.3f;
	
	((MainActivity) activity).setPagingEnabled(false);
	
	disableViews();
	ShowcaseViews mViews = new ShowcaseViews(activity, new ShowcaseViews.OnShowcaseAcknowledged() {
	    
	    @Override
	    public void onShowCaseAcknowledged(ShowcaseView showcaseView) {
	    }
	    
	    @Override
	    public void onFinish() {
		((MainActivity) activity).setPagingEnabled(true);
		// Re-enables the rows that were disabled before the tutorial started.
		enableViews();
	    }
	    
	});
	
	mViews.addView(new ShowcaseViews.ItemViewProperties(R.id.listview_configurations, R.string.tutorial_menu_title,
		R.string.tutorial_menu_description, SHOWCASE_BIG_SCALE));
	
	mViews.show();
    }
    
    private static void disableViews() {
	// Only rows currently attached as children are disabled; rows the adapter creates later are
	// not touched.
	int numChilds = listview_configurations.getChildCount();
	for (int i = 0; i < numChilds; i++) {
	    listview_configurations.getChildAt(i).setEnabled(false);
	}
    }
    
    private static void enableViews() {
	int numChilds = listview_configurations.getChildCount();
	for (int i = 0; i < numChilds; i++) {
	    listview_configurations.getChildAt(i).setEnabled(true);
	}
    }
    
}
