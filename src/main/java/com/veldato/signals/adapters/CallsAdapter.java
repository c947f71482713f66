/*
 * Feeds a list view with one row per logged call, showing the contact name and number, the
 * duration as hh:mm:ss, the day and time, a roaming label and an initial letter. Rows reuse
 * recycled views. add appends to the held list and refreshes the view.
 */
package com.veldato.signals.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldato.signals.R;
import com.veldato.signals.database.greendao.Call;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class CallsAdapter extends BaseAdapter {

	Context context;
	List<Call> lCalls;

	public CallsAdapter(Context context, List<Call> lCalls) {
		this.context = context;
		this.lCalls = lCalls;
	}

	@Override
	public int getCount() {
		return (lCalls != null) ? lCalls.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View vistaReciclada, ViewGroup contenedor) {
		if (vistaReciclada == null) {
			LayoutInflater li = LayoutInflater.from(context);
			vistaReciclada = li.inflate(R.layout.item_calls, null);
		}

		TextView tv_num_call = (TextView) vistaReciclada
				.findViewById(R.id.tv_num_call);
		TextView tv_duration_call = (TextView) vistaReciclada
				.findViewById(R.id.tv_duration_call);
		TextView tv_date = (TextView) vistaReciclada.findViewById(R.id.tv_date);
		TextView tv_roaming_call = (TextView) vistaReciclada
				.findViewById(R.id.tv_roaming_call);
		TextView tv_char = (TextView) vistaReciclada.findViewById(R.id.tv_char);

		Call call = lCalls.get(position);
		String name = call.getName();

		// With a name the row reads "Name (number)"; otherwise it shows only the number.
		if (name != null) {
			tv_num_call.setText(name + " (" + call.getNumber() + ")");
		} else {
			tv_num_call.setText(call.getNumber());
		}

		tv_duration_call.setText(getDuration(call.getDuration()));
		tv_date.setText(new DateTime(call.getDate()).toString("EEE dd MMM HH:mm"));
		
		// Both branches set visibility and text, so a recycled row never keeps the previous call's
		// roaming label.
		if (!call.getRoaming()) {
			tv_roaming_call.setVisibility(TextView.GONE);
			tv_roaming_call.setText("");
		} else {
			tv_roaming_call.setVisibility(TextView.VISIBLE);
			tv_roaming_call.setText("Roaming");
		}

		// A null or empty name falls back to the "almohadilla" string.
		if (name != null && !name.isEmpty()) {
			// The first character of the name serves as the row's initial.
			String character = name.substring(0, 1);
			tv_char.setText(character);
		} else {
			tv_char.setText(context.getString(R.string.almohadilla));
		}

		return vistaReciclada;
	}

	/**
	 * Splits a count of seconds into hours, remaining minutes and remaining seconds. For example,
	 * 3725 gives 1 hour, 62 - 60 = 2 minutes and 3725 - 62 × 60 = 5 seconds, printed as
	 * "01:02:05"; more than 99 hours prints with extra digits.
	 */
	public String getDuration(int duration) {
		
		long hours = TimeUnit.SECONDS.toHours(duration);
		long minutes = TimeUnit.SECONDS.toMinutes(duration) - TimeUnit.SECONDS.toHours(duration) * 60;
		long seconds = TimeUnit.SECONDS.toSeconds(duration)	- TimeUnit.SECONDS.toMinutes(duration) * 60;

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Appends to the list passed to the constructor, so that list must be modifiable.
	 */
	public void add(List<Call> lCalls) {
		this.lCalls.addAll(lCalls);
		this.notifyDataSetChanged();
	}

}
