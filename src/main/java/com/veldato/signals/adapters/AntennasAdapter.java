/*
 * Feeds a list view with one row per stored cell antenna, showing its cid/lac pair, its absolute
 * dBm and a signal-bars icon chosen from that value. Rows alternate background colours by position
 * and reuse the recycled view when one is given. Tapping a row opens AntennaActivity with that
 * antenna as the parcelable extra "antenna", and the held activity supplies the slide transition.
 * getItem and getItemId return placeholders, so row data comes only from the held list, which add
 * extends before refreshing the view.
 */
package com.veldato.signals.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldato.signals.R;
import com.veldato.signals.activities.AntennaActivity;
import com.veldato.signals.database.greendao.Antenna;

import java.util.List;

public class AntennasAdapter extends BaseAdapter{
	
	Context context;
	List<Antenna> lAntennas;
	Activity activity;
	
	public AntennasAdapter(Context context, List<Antenna> lAntennas, Activity activity){
		this.context = context;
		this.lAntennas = lAntennas;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return (lAntennas != null) ? lAntennas.size() : 0;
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
	public View getView(int position, View vistaReciclada,
			ViewGroup contenedor) {
		if (vistaReciclada == null) {
			LayoutInflater li = LayoutInflater.from(context);
			vistaReciclada = li.inflate(R.layout.item_antenna, null);
		}

		TextView tv_cid_lac = (TextView) vistaReciclada
				.findViewById(R.id.tv_cid_lac);
		TextView tv_dbm = (TextView) vistaReciclada
				.findViewById(R.id.tv_dbm);
		LinearLayout ll_item_antenna = (LinearLayout) vistaReciclada
				.findViewById(R.id.ll_item_antenna);
		ImageView iv_signal = (ImageView) vistaReciclada
				.findViewById(R.id.iv_signal);
		
		// Even positions get the "par" colour and odd ones the "impar" colour; both branches set
		// it because a recycled row would otherwise keep its old colour.
		if (position % 2 == 0) {
			ll_item_antenna.setBackgroundColor(context.getResources().getColor(
					R.color.listview_par_background_light));
		} else {
			ll_item_antenna.setBackgroundColor(context.getResources().getColor(
					R.color.listview_impar_background_light));
		}
		
		// Final so the click listener below captures this row's antenna.
		final Antenna antenna = lAntennas.get(position);
		
		tv_cid_lac.setText(antenna.getCid()+"/"+antenna.getLac());
		int absDbm = Math.abs(antenna.getDbm());
		tv_dbm.setText(absDbm+"");
		
		// Bands on the absolute value: below 78 gives four bars, 78 to 86 three, 87 to 92 two, 93
		// to 101 one, and 102 or more none; for example -90 dBm gives 90, which is two bars.
		if (absDbm < 78) {
			iv_signal
					.setImageResource(R.drawable.ic_signal_cellular_4_bar_white);
		} else if (absDbm >= 78 && absDbm < 87) {
			iv_signal
					.setImageResource(R.drawable.ic_signal_cellular_3_bar_white);
		} else if (absDbm >= 87 && absDbm < 93) {
			iv_signal
					.setImageResource(R.drawable.ic_signal_cellular_2_bar_white);
		} else if (absDbm >= 93 && absDbm < 102) {
			iv_signal
					.setImageResource(R.drawable.ic_signal_cellular_1_bar_white);
		} else {
			iv_signal
					.setImageResource(R.drawable.ic_signal_cellular_connected_no_internet_0_bar_white);
		}
		
		// A new listener is attached on every bind, so a recycled row opens the antenna now at its
		// position.
		ll_item_antenna.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AntennaActivity.class);
				Bundle bundle = new Bundle();
		        bundle.putParcelable("antenna", antenna);
		        intent.putExtras(bundle);
		        context.startActivity(intent);
		        activity.overridePendingTransition(R.anim.slide_in_horizontal, R.anim.activity_fade_out);			}
		});
		return vistaReciclada;
	}
	
	/**
	 * Appends to the list passed to the constructor, so that list must be modifiable.
	 */
	public void add(List<Antenna> lAntennas) {
		this.lAntennas.addAll(lAntennas);
		this.notifyDataSetChanged();
	}

}
