/*
 * Shows the FAQ as an expandable list built from two string arrays. Each question becomes a group
 * header, and the answer at the same index becomes that group's single child. The window
 * background and the container background are both set from the stored drawable name, falling back
 * to background1. prepareListData must run before the adapter is built, because the adapter takes
 * its header list and child map.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.R;
import com.veldato.signals.adapters.ExpandableListAdapter;
import com.veldato.signals.statics.PreferencesFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FaqActivity extends Activity {

	Context context;
	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	RelativeLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		this.context = this;
		container = (RelativeLayout) findViewById(R.id.container);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String background = pref.getString(PreferencesFields.KEY_BACKGROUND,
				null);
		if (background != null) {
			getWindow()
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									context.getResources().getIdentifier(
											"drawable/" + background, null,
											context.getPackageName())));
		} else {
			getWindow()
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									context.getResources().getIdentifier(
											"drawable/background1", null,
											context.getPackageName())));
		}

		// get the listview
		expListView = (ExpandableListView) findViewById(R.id.exp_lw_faq);

		// preparing list data
		prepareListData();

		// The adapter receives the header list and map built by the preceding prepareListData
		// call.
		listAdapter = new ExpandableListAdapter(this, listDataHeader,
				listDataChild);

		// setting list adapter
		expListView.setAdapter(listAdapter);

		// preparing list data
		prepareListData();
		ImageView st_btn_back = (ImageView) findViewById(R.id.st_btn_back);
		st_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setTheme();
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

	/*
	 * Preparing the list data
	 */
	private void prepareListData() {
		// Each call replaces both fields with new, empty collections rather than adding to the old
		// ones.
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		// Adding header data
		String[] array = context.getResources().getStringArray(
				R.array.faq_questions);
		// The order of the questions array sets the order of the groups.
		Collections.addAll(listDataHeader, array);

		// Adding child data
		array = context.getResources().getStringArray(R.array.faq_answers);

		// The index i pairs each answer with the question at the same position. The answers array
		// must not be longer than the questions array, or get(i) throws. A question without an
		// answer gets no map entry. If two questions have the same text, both map to the later
		// answer, because put replaces the earlier one.
		int i = 0;
		for (String string : array) {
			List<String> answerDetail = new ArrayList<String>();
			answerDetail.add(string);
			listDataChild.put(listDataHeader.get(i), answerDetail); // Header,
																	// Child
																	// data
			i++;
		}

	}

	/**
	 * getIdentifier returns 0 when no drawable has this name, and getDrawable(0) then throws
	 * Resources.NotFoundException.
	 */
	private int getImageId(String imageName) {
		return getResources().getIdentifier("drawable/" + imageName, null,
				getPackageName());
	}

	/**
	 * Applies the same background choice as onCreate to the container view, on top of the window
	 * background.
	 */
	private void setTheme() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String background = pref.getString(PreferencesFields.KEY_BACKGROUND,
				null);
		if (background != null) {
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				container.setBackgroundDrawable(getResources().getDrawable(
						getImageId(background)));
			else
				container.setBackground(getResources().getDrawable(
						getImageId(background)));
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				container.setBackgroundDrawable(getResources().getDrawable(
						getImageId("background1")));
			else
				container.setBackground(getResources().getDrawable(
						getImageId("background1")));
		}
	}
}
